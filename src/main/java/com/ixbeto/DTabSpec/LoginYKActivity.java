/*
 * Shows a screen with a title bar tinted by the user-type color and a WebView that loads either a
 * URL passed in the launching intent or a default page under the application base URL. onCreate
 * must set the layout before it calls initTitleBar and initWebView, because both look up their
 * views by id in that layout. Links clicked in the page open in the same WebView.
 */
package com.ixbeto.DTabSpec;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

public class LoginYKActivity extends MyActivity {

    public WebView webView;

    public final void initTitleBar() {
        RelativeLayout barLinearLayout = (RelativeLayout) findViewById(R.id.barLinearLayout);
        // Color.parseColor throws IllegalArgumentException if the returned color string cannot be
        // parsed.
        barLinearLayout.setBackgroundColor(Color.parseColor(LMApplication.getUserTypeColor()));
        TextView iv_back = findViewById(R.id.iv_back_person);
        iv_back.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           finish();
                                       }
                                   }
        );
    }

    public final void initWebView() {
        webView = (WebView) findViewById(R.id.atab_webview);
        // The extra under the key "date" carries the page URL; it is null when the caller sent
        // none, which the fallback before loadUrl handles.
        String url = getIntent().getStringExtra("date");
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultFontSize(16);

        webSettings.setDefaultTextEncodingName("utf-8");

        // LOAD_NO_CACHE makes each load fetch from the network instead of reusing cached
        // responses.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         // Loading the URL here and returning true keeps
                                         // navigation inside this WebView instead of handing it to
                                         // another app.
                                         view.loadUrl(url);
                                         return true;
                                     }
                                 }
        );
        // For example, with no extra the page loaded is baseUrl followed by "infoAPP/main.html".
        String strURL = url != null ? url : LMApplication.baseUrl + "infoAPP/main.html";
        webView.loadUrl(strURL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginyk_activity);
        initTitleBar();
        initWebView();
    }

}
