/*
 * Shows a single web page whose address comes from the "date" intent extra and whose title comes
 * from "name", with full-screen support for page video. FullscreenChromeClient swaps the WebView
 * for the page's custom view inside fullscreenContainer, forces landscape and shows
 * titleBarLayout, then reverses all of it on hide. orientationState is shared between that client
 * and onConfigurationChanged to decide when a rotation reloads the page. PageWebViewClient keeps
 * every navigation inside this WebView. On back, title-bar back, pause, resume, destroy and each
 * finished page, the activity runs the page's addPlayTimes JavaScript function.
 */
package com.ixbeto.BTabSpec;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

public class CWebViewActivity extends MyActivity {

    public LMTitleView titleView;
    public WebView webView;
    public RelativeLayout titleBarLayout;
    public FrameLayout fullscreenContainer;
    public FullscreenChromeClient chromeClient;

    //初始化网页设置
    public final void setupWebView() {
        WebSettings settings = webView.getSettings();
        //设置自动播放
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        //设置 JavaScript 可以自动 打开Windows
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultFontSize(20);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Pages are always fetched from the network, never from the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setAllowFileAccessFromFileURLs exists only from API 16, hence the version check; DOM
        // storage is enabled inside the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setDomStorageEnabled(true);
        }
        //填充数据
        Log.e("网址---------", getIntent().getStringExtra("date"));
        webView.loadUrl(getIntent().getStringExtra("date"));
        // chromeClient is kept in a field because the back image set up in initViews calls its
        // onHideCustomView at click time.
        chromeClient = new FullscreenChromeClient();
        PageWebViewClient pageWebViewClient = new PageWebViewClient();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(pageWebViewClient);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, an HTTPS page may not load any HTTP sub-resource.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    //0表示竖屏  2表示横屏
    public int orientationState = 0;

    /**
     * orientationState holds 0, 1 or 2, and a rotation reloads the page only when going from 0 to
     * landscape or from 2 to portrait. Example: a plain rotation to landscape moves 0 to 2 and
     * reloads, and rotating back moves 2 to 0 and reloads. Entering full-screen video sets 1, so
     * the forced landscape change neither reloads nor alters the state; on hide the state is
     * already 0, so the forced portrait change does not reload either.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 判断是横屏还是竖屏，并在监听里面刷新
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The window fullscreen flags follow the orientation on every change, whatever
            // orientationState holds.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (orientationState == 0) {
                orientationState = 2;
                webView.loadUrl(getIntent().getStringExtra("date"));
                Log.e("onS--0", "-----------横屏-----------");
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            if (orientationState == 2) {
                Log.e("onS--2", "-------------竖屏-----------");
                orientationState = 0;
                webView.loadUrl(getIntent().getStringExtra("date"));
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before setupWebView, which uses the webView field it assigns.
        setContentView(R.layout.activity_cwebview);
        initViews();
        setupWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before the remaining teardown calls and destroy.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.loadUrl("javascript:addPlayTimes()");
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is consumed here and closes the screen; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回按钮时通知网页并关闭页面
            webView.loadUrl("javascript:addPlayTimes()");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // pauseTimers and resumeTimers act on all WebViews in the process, not only this one.
        super.onPause();
        webView.loadUrl("javascript:addPlayTimes()");
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.loadUrl("javascript:addPlayTimes()");
        webView.resumeTimers();
    }

    public final void initViews() {
        titleView = findViewById(R.id.lMTitleView);
        // The back arrow calls addPlayTimes before finishing, just as the hardware Back key does.
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleName(getIntent().getStringExtra("name"));
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:addPlayTimes()");
                finish();
            }
        });

        titleBarLayout = findViewById(R.id.barLinearLayout);

        ImageView img = findViewById(R.id.backToNo);
        // Lets the user leave full-screen video; chromeClient is read when clicked, and
        // setupWebView assigns it after initViews returns.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chromeClient.onHideCustomView();
            }
        });
        fullscreenContainer = findViewById(R.id.mFrameLayout);
        webView = findViewById(R.id.atab_webview);
    }

    /**
     * Holds at most one full-screen custom view at a time in customView, together with the
     * callback needed to release it.
     */
    public class FullscreenChromeClient extends WebChromeClient {
        public View customView;
        public CustomViewCallback customViewCallback;

        public FullscreenChromeClient() {
        }

        @Override
        public void onHideCustomView() {
            // The state reset, hiding titleBarLayout and showing the WebView happen even when no
            // custom view is present, so tapping the back image with nothing shown still restores
            // the normal layout.
            orientationState = 0;
            titleBarLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            if (customView == null) {
                return;
            }
            titleView.setVisibility(View.VISIBLE);
            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            // The page is told its view was hidden before the reference is dropped; portrait is
            // then forced, and that change reaches onConfigurationChanged with orientationState
            // already 0.
            customViewCallback.onCustomViewHidden();
            customView = null;

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
            Log.e("onS--4", "----" + orientationState);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second show request while one view is active is refused at once through its own
            // callback, leaving the current view in place.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            fullscreenContainer.addView(customView);
            customViewCallback = callback;
            webView.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            titleView.setVisibility(View.GONE);
            titleBarLayout.setVisibility(View.VISIBLE);
            Log.e("onS--3", "----" + orientationState);
            // Setting 1 keeps the landscape change that follows from reloading the page, since
            // onConfigurationChanged reloads only from 0.
            orientationState = 1;
        }
    }

    public class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this WebView and true is returned, so no navigation is
            // handed to another app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(url);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load, and nothing is shown to the user here.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs addPlayTimes after every finished load, including each reload triggered from
            // onConfigurationChanged.
            webView.loadUrl("javascript:addPlayTimes()");
        }
    }
}
