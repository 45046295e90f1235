/*
 * Plays a stream inside a full-screen WebView by posting the encoded stream URL and poster to a
 * player page on the configured base URL. It reads url, userAgent and poster from the launching
 * intent, turns on JavaScript and DOM storage for that page, and shows a progress bar while any
 * page loads.
 */
package com.live.androidnettv;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.iptv.androidwatch.R;

public class WebViewFullscreenActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview_fullscreen);

        webView = (WebView) findViewById(R.id.fullscreen_content);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // An empty value, which the launchers send when StreamInfo has none, makes the WebView
        // fall back to its default user agent.
        webSettings.setUserAgentString(getIntent().getStringExtra("userAgent"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Focus moves to the WebView after each load, so key events reach the page.
                webView.requestFocus();
            }
        });
        // The player page is requested by POST, not GET, so the stream URL travels in the body and
        // not in the address.
        postToPlayer(getIntent().getStringExtra("url"));
    }

    private void postToPlayer(String url) {
        // The body is data= followed by the base64 of the URL, a $ and the poster. For example,
        // URL u and poster p are encoded from the text u$p.
        String postData = ("data="+ ChannelHelper.base64Encode(url+"$"+getIntent().getStringExtra("poster")));
        // getBytes uses the platform default charset, and postUrl sends these bytes as a form body
        // to the base URL's player.nettv/ path.
        webView.postUrl(new SettingsStore(this).getBaseUrl()+"player.nettv/", postData.getBytes());
    }


}
