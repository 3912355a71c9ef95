/*
 * Shows a server web page listing inspection units and returns the unit the user picks to the
 * activity that started this one. onCreate builds the title bar and configures the WebView. It
 * then registers this activity as the JavaScript object "app" and loads apph5/jcdwShu.html?type=1
 * under LMApplication.xdryBaseUrl. The page calls app.xuanZe, which stores the choice in the
 * result intent and closes the screen. onDestroy then takes the WebView apart.
 */
package com.ixbeto.APP.FuWuXiDu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

/*
 * 选择检测单位
 */

public class YiDiNiaoJianDanWeiActivity extends MyActivity {

    /**
     * This field is assigned in initWebSettings, so that method must run before loadPage or
     * onDestroy touches it.
     */
    public WebView webView; //内置网页


    //标题栏
    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleName("选择检测单位");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化WebView设置
     */
    public final void initWebSettings() {

        webView = (WebView) findViewById(R.id.atab_webview);

        WebSettings webSettings = webView.getSettings();

        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        //设置WebView能够执行JavaScript脚本
        webSettings.setJavaScriptEnabled(true);

        //设置JavaScript能否打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //支持自动适配
        webSettings.setUseWideViewPort(true);
        //设置是否使用画面缩放机制
        webSettings.setLoadWithOverviewMode(true);
        //支持缩放，是下面那个的前提
        webSettings.setSupportZoom(true);
        //设置是否使用view的缩放容器
        webSettings.setBuiltInZoomControls(false);

        //自动加载页面中的图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置文本默认的显示字体大小
        webSettings.setDefaultFontSize(22);
        //设置默认汉字的解码方式
        webSettings.setDefaultTextEncodingName("utf-8");

        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    public final void loadPage() {
        // The interface is added before loadUrl, so the "app" object already exists when the page
        // script first runs. Of this activity's methods, only xuanZe carries @JavascriptInterface,
        // so it is the one exposed to the page.
        webView.addJavascriptInterface(this, "app");//绑定JS映射的对象

        String xdryBaseUrl = LMApplication.xdryBaseUrl + "apph5/jcdwShu.html?type=1";
        Log.e("检测单位网址", xdryBaseUrl);
        webView.loadUrl(xdryBaseUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_di_niao_jian_dan_wei);
        initTitleBar();
        initWebSettings();
        loadPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from the view tree first. Then loading stops, scripting is
        // turned off, and it is cleared before destroy releases it.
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

    /**
     * JS选择单位后回调，返回所选单位的id和名称
     */
    @JavascriptInterface
    public void xuanZe(String name, String id) {
        // Arguments arrive as name then id. They are stored under the extras "id" and "name" with
        // RESULT_OK, and finish hands them back to the starting activity.
        Log.e("接收到JS回调", id + ":" + name);
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        setResult(RESULT_OK, intent);
        finish();
    }

}
