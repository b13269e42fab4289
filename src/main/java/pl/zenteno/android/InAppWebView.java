package pl.zenteno.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at REDIRECT_URI. With inapp_like_browser_view, links followed stay in this view.
 */
public class InAppWebView extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        if (getIntent().getBooleanExtra("inapp_like_browser_view", true)) {
            webView.setWebViewClient(new WebViewClient());
        }
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("REDIRECT_URI"));
    }
}
