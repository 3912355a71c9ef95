/*
 * Shows one web page under a title bar. The page address comes from the starting Intent's "date"
 * extra and the title from its "name" extra, as ATabSpecActivity sets them. onCreate builds the
 * title bar first and then the WebView. The title bar's back handler and onDestroy both use the
 * webView field that initWebView assigns.
 */
package com.ixbeto.ATabSpec;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

public class AWebViewActivity extends MyActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atatwebview);
        // The back handler reads webView only when clicked, so building the title bar before
        // initWebView assigns the field is fine.
        initTitleBar();
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent, then stopped, its scripts turned off, and its
        // history and content cleared before destroy(). This way nothing in the view tree still
        // holds it when it is torn down.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();
    }


    public final void initTitleBar() {
        LMTitleView lmTitleView = findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setTitleName(getIntent().getStringExtra("name"));
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // finish() only requests closing, so the page is still loaded when this script
                // call is made. onDestroy runs later.
                webView.loadUrl("javascript:addPlayTimes()");//修改播放量
            }
        });
    }

    public final void initWebView() {

        webView = this.findViewById(R.id.atab_webview);
        Log.e("网址------",getIntent().getStringExtra("date"));
        webView.loadUrl(getIntent().getStringExtra("date"));
        WebSettings settings = webView.getSettings();
        //设置支持自动播放
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        //允许js自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Must stay enabled, because the back handler runs a javascript: URL in this page.
        settings.setJavaScriptEnabled(true);
        //设置WebView是否允许通过javascript脚本打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置WebView推荐使用的窗口。使用html的<meta> 标签
        settings.setUseWideViewPort(true);
        //缩放至屏幕大小
        settings.setLoadWithOverviewMode(true);
        //支持缩放
        settings.setSupportZoom(true);
        //设置WebView是否使用其内置的变焦机制，该机制结合屏幕缩放控件使用，默认false（不使用内置变焦机制）
        settings.setBuiltInZoomControls(false);
        // 设置是否加载图片资源 加载完后自动显示
        settings.setLoadsImagesAutomatically(true);
        // Font size is in CSS pixels, applied to text that has no size of its own.
        settings.setDefaultFontSize(16);//设置中等文字大小
        // webview的编码
        settings.setDefaultTextEncodingName("utf-8");
        //不使用缓存，只从网络获取数据
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() { //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true tells WebView the app has handled the
                // navigation, so the page opens in this same view.
                view.loadUrl(url);
                return true;
            }
        });
    }

}
