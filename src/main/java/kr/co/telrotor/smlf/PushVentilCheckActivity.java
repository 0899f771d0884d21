/*
 * Shows a popup reporting that a device was switched on or off, using notification fields
 * inherited from PushActivity. onCreate fills the title, status line and detail line once. The
 * click listener then either opens the farm dashboard in MainActivity and ends the popup, or only
 * ends it.
 */
package kr.co.telrotor.smlf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PushVentilCheckActivity extends PushActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PushFogCheckActivity uses this same layout, so its ids must stay compatible with both
        // screens.
        setContentView(R.layout.activity_push_ventil_check_2);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvMid = (TextView) findViewById(R.id.tvMid);
        TextView tvText = (TextView) findViewById(R.id.tvText);
        TextView btnOk = (TextView) findViewById(R.id.tvOk);
        ImageView ivCancel = (ImageView) findViewById(R.id.ivCancel);

        btnOk.setOnClickListener(this.onClickListener);
        ivCancel.setOnClickListener(this.onClickListener);

        tvTitle.setText("알림" + "(" + sFarmName + ")");
        // Only the exact string "1" gives the on text, and every other value, including empty,
        // gives the off text. sStatus must be non-null.
        if (sStatus.equals("1")) {
            tvMid.setText("환풍기 켜짐");
        } else {
            tvMid.setText("환풍기 꺼짐");
        }

        // For example, sSubName "S" and sDateTime "T" give "S  (T)", with two spaces before the
        // parenthesis.
        tvText.setText(sSubName + "  (" + sDateTime + ")");
        btnOk.setText("상세보기");

    }

    // Click Listener
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent go_intent;

            switch (v.getId()) {
                case R.id.tvOk:
                    go_intent = new Intent(PushVentilCheckActivity.this, MainActivity.class);
                    // The farm code is appended to the dashboard URL, e.g. URL_DASH_MAIN +
                    // "?sFarmCode=A12".
                    go_intent.putExtra("URL",URL_DASH_MAIN+"?sFarmCode="+sFarmCode);
                    startActivity(go_intent);
                    // MainActivity is started first, then the popup ends with the OK tag, while
                    // cancel skips the dashboard.
                    end_popup("VENTIL_CHECK_POPUP OK");
                    break;

                case R.id.ivCancel:
                    end_popup("VENTIL_CHECK_POPUP CANCEL");
                    break;
            }
        }
    };

}
