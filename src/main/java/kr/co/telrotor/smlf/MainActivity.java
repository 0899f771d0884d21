/*
 * Shows a web page in a WebView whose links keep loading in that same view. The launching intent
 * picks the first page: a URL extra is used as given, otherwise the main dashboard, with the
 * sFarmCode extra appended as a query parameter when present.
 */
package kr.co.telrotor.smlf;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The farm dashboard. Opens the "URL" extra, else the dashboard of the "sFarmCode" extra, else
 * the main dashboard.
 */
public class MainActivity extends AppCompatActivity implements ServerInfo {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = (WebView) findViewById(R.id.WebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClientClass());

        String sUrl = getIntent().getStringExtra("URL");
        String sFarmCode = getIntent().getStringExtra("sFarmCode");
        if (sUrl == null) {
            // For example, sFarmCode "F01" with no URL gives URL_DASH_MAIN + "?sFarmCode=F01"; a
            // URL extra always wins over the farm code.
            sUrl = sFarmCode == null ? URL_DASH_MAIN : URL_DASH_MAIN + "?sFarmCode=" + sFarmCode;
        }
        webView.loadUrl(sUrl);
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true tells the WebView the app handled it, so
            // links open in this view rather than in another app.
            view.loadUrl(url);

            return true;
        }
    }
}
