/*
 * Shows the web page at sUrl in a popup whose OK and cancel buttons both only close it, through
 * end_popup with different tags. Scripts on the page can call into the app through the object
 * registered as smlf, whose one method opens the phone dialer. Links are loaded back into the same
 * WebView, so navigation stays inside the popup.
 */
package kr.co.telrotor.smlf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class PushInjectlCheckActivity extends PushActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_injectl_check);

        webView = (WebView) findViewById(R.id.WebView);
        // Page scripts reach this object as smlf, so they must call smlf.tel(number). Only methods
        // annotated @JavascriptInterface are exposed to them.
        webView.addJavascriptInterface(new WebAppInterface(this), "smlf");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(sUrl);
        webView.setWebViewClient(new WebViewClientClass());
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setUseWideViewPort(true);
        // With a wide viewport enabled, an initial scale of 1 starts the page at the smallest
        // zoom, so its full width fits the screen.
        webView.setInitialScale(1);

        TextView btnOk = (TextView) findViewById(R.id.btnOk);
        TextView btnCancel = (TextView) findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(this.onClickListener);
        btnCancel.setOnClickListener(this.onClickListener);
    }

    // Click Listener
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOk:
                    end_popup("INJECT_CHECK_POPUP OK");
                    break;

                case R.id.btnCancel:
                    end_popup("INJECT_CHECK_POPUP CANCEL");
                    break;
            }
        }
    };

    /**
     * The inner class can call the activity's startActivity directly, so the stored context is not
     * needed for dialing.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void tel(String data)
        {
            String tel="tel:" + data;
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call. For example, data "0101234" becomes the URI tel:0101234.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
        }

    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);

            return true;
        }
    }
}
