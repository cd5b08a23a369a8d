/*
 * Shows the web page named by the url intent extra in an in-app WebView with JavaScript on,
 * keeping followed links inside the view. The Up button closes the screen on the first page and
 * otherwise steps back one page in the WebView history.
 */
package com.meltetec.rush2.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltetec.rush2.R;

public class WebActivity extends AppCompatActivity {

    WebView web;
    String baseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        web = findViewById(R.id.webview);

        web.setWebViewClient(new MyWebViewClicnt());
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);

        baseUrl = getIntent().getStringExtra("url");
        web.loadUrl(baseUrl);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is an exact string comparison. Any current URL that differs from the extra,
                // including one reached by a redirect, counts as a deeper page and triggers
                // goBack.
                if(web.getUrl().equals(baseUrl))
                {
                    finish();
                }else{
                    web.goBack();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class MyWebViewClicnt extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing links to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
