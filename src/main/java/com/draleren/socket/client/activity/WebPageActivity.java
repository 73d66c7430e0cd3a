package com.draleren.socket.client.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.draleren.socket.client.R;
import com.draleren.socket.client.utils.UtilityMethods;

/**
 * Shows the page whose address comes in the "PINE_LABS_URL" extra (legal terms from the login
 * screen, a feed link from the news list). The progress bar stays until the page has loaded.
 */
public class WebPageActivity extends AppCompatActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        final ProgressBar progressBar = findViewById(R.id.activity_web_page_progress_bar);
        mWebView = findViewById(R.id.activity_web_page_wv);
        // Links open inside this view instead of handing over to a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        String url = getIntent() != null ? getIntent().getStringExtra("PINE_LABS_URL") : null;
        if (UtilityMethods.checkNotNull(url)) {
            mWebView.loadUrl(url);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen from the first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
