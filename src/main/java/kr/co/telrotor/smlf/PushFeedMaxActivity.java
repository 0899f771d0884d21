/*
 * Popup for a feed-maximum alert. PushActivity.onCreate supplies the farm and facility names from
 * the push payload, and this class only fills the title and text and wires the two buttons.
 * Confirming opens the main dashboard for the farm; both buttons log a "FEED_MAX_POPUP2" result
 * through end_popup, which also dismisses the notification and closes the popup.
 */
package kr.co.telrotor.smlf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PushFeedMaxActivity extends PushActivity {
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sCheckLog;
            int id = v.getId();
            Intent intent;

            switch (id) {
                case R.id.tvOk:
                    sCheckLog = "FEED_MAX_POPUP2 OK";

                    intent = new Intent(PushFeedMaxActivity.this, MainActivity.class);
                    // The dashboard URL carries the farm code; sFarmCode is empty when the push
                    // used the short "name#weight" form.
                    intent.putExtra("URL", URL_DASH_MAIN + "?sFarmCode=" + sFarmCode);
                    startActivity(intent);
                    end_popup(sCheckLog);
                    break;

                case R.id.ivCancel:
                    sCheckLog = "FEED_MAX_POPUP2 CANCEL";
                    end_popup(sCheckLog);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so that the fields used below are already decoded.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_feed_max_2);

        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        TextView tvText = (TextView)findViewById(R.id.tvText);
        TextView tvOk = (TextView)findViewById(R.id.tvOk);
        ImageView ivCancel = (ImageView)findViewById(R.id.ivCancel);
        tvOk.setOnClickListener(onClickListener);
        ivCancel.setOnClickListener(onClickListener);

        tvTitle.setText("알림(" + sFarmName + ")");
        tvText.setText("(" + sSubName + ")");

        tvOk.setText("상세보기");

    }
}
