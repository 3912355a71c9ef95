/*
 * Shows the web page for one ad. It loads the URL passed in the "url" intent extra, keeps followed
 * links inside the same WebView, and lets the back key step through the page history before the
 * screen closes. The title bar's left button closes the screen at once.
 */
package com.fenvirex.AdvertisementView;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.fenvirex.LMTitleView.LMTitleView;

public class AdvertisementWebActivity extends Activity {

    public LMTitleView titleView;
    public WebView webView;
    public class AdvertisementWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 页面中的链接继续在当前WebView中打开
            view.loadUrl(url);
            // Returning true after loading the URL in this view stops the link from being handed
            // to another app.
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.advertisement_web_activity);

        titleView = (LMTitleView) findViewById(ViewIds.lMTitleView);
        titleView.setLeftTextViewName("返回");
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertisementWebActivity.this.finish();
            }
        });

        webView = (WebView) findViewById(ViewIds.webview);
        // JavaScript is switched on for every page shown here, including pages reached through
        // links.
        webView.getSettings().setJavaScriptEnabled(true);

        // getStringExtra returns null when the intent carries no "url" extra.
        String url = getIntent().getStringExtra("url");
        Log.e("AdvertisementWebActivity", "加载网址:" + url);
        webView.loadUrl(url);
        webView.setWebViewClient(new AdvertisementWebViewClient());

        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);   // 滑到边缘时不显示越界效果

    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }
}
