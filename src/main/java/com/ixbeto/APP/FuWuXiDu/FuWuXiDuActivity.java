/*
 * Serves as a menu screen whose handlers each open another screen. Four handlers open
 * AWebViewActivity with a title in the "name" extra and a page address in the "date" extra. That
 * address is LMApplication.xdryBaseUrl plus an apph5 path plus the current user's remarks as the
 * ryid query value. The other handlers start local activities with no extras. onCreate sets the
 * layout and then tints the title bar with the user-type color.
 */
package com.ixbeto.APP.FuWuXiDu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jinducon.R;

public class FuWuXiDuActivity extends MyActivity {

    /**
     * Builds the address by plain concatenation: base URL, then apph5/xybz.html?ryid=, then
     * getUserRemarks(). The remarks string is appended as is, with no encoding. The View parameter
     * lets the method act as a click handler; the view itself is never read.
     */
    public void xuyaobangzhu(View view){
        Intent intent = new Intent(FuWuXiDuActivity.this, AWebViewActivity.class);
        intent.putExtra("name","需要帮助");
        intent.putExtra("date",LMApplication.xdryBaseUrl+"apph5/xybz.html?ryid="+LMApplication.getUserRemarks());
        startActivity(intent);
    }
    public void xinyongjifen(View view){
        Intent intent = new Intent(FuWuXiDuActivity.this, AWebViewActivity.class);
        intent.putExtra("name","信用积分自评");
        // Unlike the other web handlers here, this path has no .html suffix; it uses the same ryid
        // query value.
        intent.putExtra("date",LMApplication.xdryBaseUrl+"apph5/getXiDuRenYuanZiCeList?ryid="+LMApplication.getUserRemarks());
        startActivity(intent);
    }
    public void xiansuojubao(View view){
        Intent intent = new Intent(FuWuXiDuActivity.this, AWebViewActivity.class);
        intent.putExtra("name","线索举报");
        intent.putExtra("date",LMApplication.xdryBaseUrl+"apph5/xsjb.html?ryid="+LMApplication.getUserRemarks());
        startActivity(intent);
    }
    public void shijidizhi(View view){
        // The native screens started from this menu receive no extras, so they get nothing from
        // this activity beyond the launch itself.
        Intent intent = new Intent(FuWuXiDuActivity.this, JuZhuDiXDAddActivity.class);
        startActivity(intent);
    }
    public void shengqingqingjia(View view){
        Intent intent = new Intent(FuWuXiDuActivity.this, ShenQinQinJiaActivity.class);
        startActivity(intent);
    }
    public void shengqingyidiguankong(View view){
        Intent intent = new Intent(FuWuXiDuActivity.this, ShenQinYiDiGuanKongActivity.class);
        startActivity(intent);
    }
    public void yidiniaojiandengji(View view){
        Intent intent = new Intent(FuWuXiDuActivity.this, YiDiNiaoJianDenJiActivity.class);
        startActivity(intent);
    }
    public void yijianjianyi(View view){
        Intent intent = new Intent(FuWuXiDuActivity.this, AWebViewActivity.class);
        intent.putExtra("name","意见建议");
        intent.putExtra("date",LMApplication.xdryBaseUrl+"apph5/yjjy.html?ryid="+LMApplication.getUserRemarks());
        startActivity(intent);
    }
    public void shipinghudong(View view){
        Intent intent = new Intent(FuWuXiDuActivity.this, JianMianJiaFangQueRenActivity.class);
        startActivity(intent);
    }
    public void gongyihuodong(View view){
        Intent intent = new Intent(FuWuXiDuActivity.this, GongYiHuoDongAddActivity.class);
        startActivity(intent);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fu_wu_xi_du);
        // The title bar must be set up after setContentView, because findViewById finds
        // lmTitleView only once the layout has been inflated.
        initTitleBar();
        initViews();
        initData();
    }
    public final void initTitleBar(){
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
    }
    public final void initViews(){

    }
    public void initData(){
    }
}
