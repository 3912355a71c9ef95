/*
 * Main menu screen that shows a pending-count badge and opens a set of sub-screens. onCreate
 * inflates the layout, colors the title bar and caches the badge view. onResume then asks
 * app/getSyTx for the current user's count each time the screen becomes visible, and
 * showPendingCount hides or fills the badge from the reply. The remaining public methods have the
 * View-parameter shape Android uses for layout onClick handlers, and each one starts one activity;
 * the four that open ShenQinActivity differ only in the "sqlx" extra they pass.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.http.HttpHelper;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：服务社工主页面
 */
public class FuWuSheGongActivity extends MyActivity {

    /**
     * Badge for the count. It is null until findViews runs, so loadPendingCount's callback relies
     * on onCreate having finished, which Android completes before onResume.
     */
    public TextView pendingCountView;

    public void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initTitleBar and findViews, because both look up
        // views with findViewById.
        setContentView(R.layout.activity_fu_wu_she_gong);
        initTitleBar();
        findViews();
        initData();
    }

    public final void initTitleBar()
    {
        LMTitleView v = (LMTitleView)findViewById(R.id.lMTitleView);
        v.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
    }

    public final void findViews() {
        pendingCountView = (TextView) findViewById(R.id.rwpdTextView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the badge every time the user comes back
        // from a sub-screen.
        loadPendingCount();
    }

    public void loadPendingCount()
    {
        Map<String, String> params = new HashMap<>();
        params.put("zgid", LMApplication.getNewUserId());
        HttpHelper.requestPost(LMApplication.appContext, "查询管控提醒数量", "app/getSyTx", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String msg) {
                // Only type 1 is handled. Types 0, 2 and 3 leave the badge unchanged, so a failed
                // request keeps showing the last count.
                switch (type)
                {
                    case 0:
                        break;
                    case 1:
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            // A missing "rwpd" key yields 0, which hides the badge. A reply that
                            // is not a JSON object is only logged and leaves the badge as it was.
                            long rwpd = jsonObject.optLong("rwpd", 0);
                            showPendingCount(pendingCountView, rwpd);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 2:
                        break;
                    case 3:
                        break;
                }
            }
        });
    }

    public void showPendingCount(TextView textView, long count) {
        // INVISIBLE rather than GONE keeps the badge's space in the layout. A count of 7 shows
        // "7"; a negative count is shown too, since only zero is tested.
        if (count == 0) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText("" + count);
        }

    }

    public void renwupaidan(View v)
    {
        startActivity(new Intent(this, RenWuPaiDanActivity.class));
    }

    public void dakaguanli(View v)
    {
        startActivity(new Intent(this, DaKaGuanLiActivity.class));
    }

    public void zaigangdengji(View v)
    {
        startActivity(new Intent(this, ZaiGangDenJiActivity.class));
    }

    public void gongzuoshangbao(View v)
    {
        startActivity(new Intent(this, GongZuoShangBaoActivity.class));
    }

    public void gongzuorizhi(View v)
    {
        startActivity(new Intent(this, GongZuoRiZhiActivity.class));
    }

    public void qingjiaguanli(View v)
    {
        // The four ShenQinActivity launches differ only in "sqlx": "1" here, then "3", "2" and "4"
        // below, so one screen serves all four buttons.
        Intent i = new Intent(this, ShenQinActivity.class);
        i.putExtra("sqlx", "1");
        startActivity(i);
    }

    public void chuchaishengqing(View v)
    {
        Intent i = new Intent(this, ShenQinActivity.class);
        i.putExtra("sqlx", "3");
        startActivity(i);
    }

    public void waichudengji(View v)
    {
        Intent i = new Intent(this, ShenQinActivity.class);
        i.putExtra("sqlx", "2");
        startActivity(i);
    }

    public void jiabandengji(View v)
    {
        Intent i = new Intent(this, ShenQinActivity.class);
        i.putExtra("sqlx", "4");
        startActivity(i);
    }
}
