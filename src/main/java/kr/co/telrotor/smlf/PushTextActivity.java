/*
 * Shows the inherited content string as HTML in a popup with clickable links. Both the OK text and
 * the cancel icon only call end_popup, with different tags.
 */
package kr.co.telrotor.smlf;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PushTextActivity extends PushActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_text_2);
        TextView tvText = (TextView) findViewById(R.id.tvText);
        TextView btnOk = (TextView) findViewById(R.id.tvOk);
        ImageView ivCancel = (ImageView) findViewById(R.id.ivCancel);

        btnOk.setOnClickListener(this.onClickListener);
        ivCancel.setOnClickListener(this.onClickListener);

        tvText.setLinksClickable(true);
        // LinkMovementMethod lets taps on links in the rendered HTML open them. Without it, links
        // would show but not respond.
        tvText.setMovementMethod(LinkMovementMethod.getInstance());

        try {
            // Any exception during rendering is ignored, so the text view keeps whatever the
            // layout gave it and the popup still opens.
            tvText.setText( Html.fromHtml(content) );
        } catch(Exception e ){
        }
    }


    // Click Listener
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvOk:
                    // OK opens no other screen here, and only the tag differs from cancel.
                    end_popup("TEXT_POPUP OK");
                    break;

                case R.id.ivCancel:
                    end_popup("TEXT_POPUP CANCEL");
                    break;

            }
        }
    };

}
