/*
 * Shows an HTML message that arrives Base64-encoded in an intent extra, in a portrait popup that
 * can wake the screen and appear over the lock screen. It extends Activity directly rather than
 * PushActivity, so it reads its own extras instead of inherited notification fields and has no
 * end_popup. OK opens MainActivity with no extras and finishes, and cancel just finishes.
 */
package kr.co.telrotor.smlf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class PushHtmlActivity_back extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_push_html);

        // Together these flags turn the screen on, show the window above the lock screen and
        // dismiss a non-secure keyguard, so the popup can be seen on a locked device.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // getExtras() returns null when the intent carries no extras, and this line then throws.
        // The sender must supply a "message" extra.
        Bundle bundle = getIntent().getExtras();
        String SMS_content = bundle.getString("message");
        // Base64.DEFAULT accepts line breaks in the input, and bad padding throws
        // IllegalArgumentException. The decoded bytes become text using the platform default
        // charset.
        byte[] data = Base64.decode(SMS_content, Base64.DEFAULT);
        String htmlData = new String(data);
        Log.d("pushActivity", htmlData);

        TextView content = (TextView) findViewById(R.id.notiText);
        content.setText(Html.fromHtml(htmlData));
        TextView okbtn = (TextView) findViewById(R.id.btnOk);
        TextView cancelbtn = (TextView) findViewById(R.id.btnCancel);

        okbtn.setOnClickListener(this.onClickListener);
        cancelbtn.setOnClickListener(this.onClickListener);
        // Scrolling lets long decoded content move inside the TextView instead of being cut off at
        // the view's height.
        content.setMovementMethod(new ScrollingMovementMethod());
    }

    // Click Listener
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOk:
                    Intent intent = new Intent(PushHtmlActivity_back.this, MainActivity.class);
                    startActivity(intent);
                    // finish() runs after startActivity, so this popup leaves the back stack and
                    // returning from MainActivity does not show it again.
                    finish();
                    break;
                case R.id.btnCancel:
                    finish();
                    break;
            }
        }
    };
}
