/*
 * Logs in as xd01, builds the main tab screen and follows it to the services screen, then clicks
 * every tile and records what each one started. A tile that starts a screen is recorded by that
 * screen's short class name. A tile whose intent carries a "date" extra is recorded by its "name"
 * extra plus that extra with the base URL removed. One web tile is then opened for real to check
 * its title and loaded URL. A second login as sg01 checks that none of that user's tabs is the
 * services screen.
 */
package com.ixbeto.APP.FuWuXiDu;

import static com.ixbeto.APP.FuWuXiDu.Xd.next;
import static com.ixbeto.APP.FuWuXiDu.Xd.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuWuXiDuTest extends BackendTest {

    @Test
    public void servicesAreThePersonsFirstTabAndEachTileOpensItsScreen() throws Exception {
        loginAs("xd01");
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        // next both checks that the main screen asked for the services screen and builds it from
        // that intent, so the first tab label can then be read from the new screen.
        FuWuXiDuActivity services = next(main, FuWuXiDuActivity.class);
        LinearLayout bar = services.findViewById(R.id.tab_bar);
        assertEquals("服务", ((TextView) bar.getChildAt(0)).getText().toString());

        List<String> opened = new ArrayList<>();
        // The tile rows are the siblings of the title view inside its parent; child 0 is the title
        // itself, so the loop starts at row 1.
        ViewGroup tiles = (ViewGroup) ((ViewGroup) services.findViewById(R.id.lMTitleView).getParent());
        for (int row = 1; row < tiles.getChildCount(); row++) {
            ViewGroup cells = (ViewGroup) tiles.getChildAt(row);
            for (int i = 0; i < cells.getChildCount(); i++) {
                View tile = cells.getChildAt(i);
                tile.performClick();
                // Reading the started intent right after each click pairs it with that tile; an
                // intent left in the queue would shift every later pairing by one.
                Intent intent = shadowOf(services).getNextStartedActivity();
                // Drops everything up to the last dot, so a component ending in
                // .ShenQinQinJiaActivity leaves ShenQinQinJiaActivity.
                String name = intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
                // For web tiles the "date" extra holds the full URL, so removing the base URL
                // leaves a relative path such as apph5/xybz.html?ryid=2001, with 2001 the
                // logged-in person's id.
                opened.add(((TextView) tile).getText() + ":" + (intent.hasExtra("date")
                        ? intent.getStringExtra("name") + " " + intent.getStringExtra("date").replace(LMApplication.xdryBaseUrl, "") : name));
            }
        }
        assertEquals(List.of("申请请假:ShenQinQinJiaActivity", "异地管控:ShenQinYiDiGuanKongActivity", "异地尿检:YiDiNiaoJianDenJiActivity",
                "住地变更:JuZhuDiXDAddActivity", "见面家访:JianMianJiaFangQueRenActivity", "公益活动:GongYiHuoDongAddActivity",
                "需要帮助:需要帮助 apph5/xybz.html?ryid=2001", "信用积分:信用积分自评 apph5/getXiDuRenYuanZiCeList?ryid=2001",
                "线索举报:线索举报 apph5/xsjb.html?ryid=2001", "意见建议:意见建议 apph5/yjjy.html?ryid=2001"), opened);

        ((ViewGroup) tiles.getChildAt(3)).getChildAt(0).performClick();
        // Row 3's first cell is expected to be the help tile, the seventh in the list above, so
        // the web screen built here must load that same URL.
        AWebViewActivity web = next(services, AWebViewActivity.class);
        assertEquals("需要帮助", text(web, R.id.titleTextView));
        assertEquals(LMApplication.xdryBaseUrl + "apph5/xybz.html?ryid=2001", shadowOf(web.webView).getLastLoadedUrl());

        loginAs("sg01");
        // tabs() is read after the second login, so the tab set follows whoever is logged in; sg01
        // must get no tab for the services screen.
        for (TabMainActivity.Tab tab : TabMainActivity.tabs()) assertFalse(tab.screen == FuWuXiDuActivity.class);
    }
}
