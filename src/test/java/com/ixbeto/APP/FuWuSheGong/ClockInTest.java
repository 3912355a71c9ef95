/*
 * Drives the punch-in screen against the test backend and checks what the punch history then
 * lists. The screen helpers come from SvcTest; the first test relies on a seeded punch of
 * 2024-04-29, and the second seeds twelve punches over HTTP and pages through them.
 */
package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.Touch;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.tianyou.jinducon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockInTest extends SvcTest {

    @Test
    public void clockInAtTheCurrentPlaceThenSeeItInTheHistory() throws Exception {
        FuWuSheGongActivity tab = servicesTab();
        tab.dakaguanli(null);
        DaKaGuanLiActivity punch = next(tab, DaKaGuanLiActivity.class);
        tap(punch, R.id.beizhuEditText);
        punch.save(null);
        assertEquals("请选择打卡类型", toast());
        // The location view is tagged only after the address lookup answers, so reading the
        // address before that would find it empty.
        await(() -> punch.locationView.getTag() != null);
        assertEquals("宁夏回族自治区银川市兴庆区银川市民大厅", text(punch, R.id.jieguoTextView));
        tap(punch, R.id.jianceriqiTextView);
        sheet(0);
        type(punch, R.id.beizhuEditText, "准时到岗");
        punch.save(null);
        assertEquals("打卡成功", answer());

        titleRight(punch);
        DaKaJiLuActivity history = next(punch, DaKaJiLuActivity.class);
        assertEquals("上班签到 2024-04-29 08:55:00 兴庆区胜利街道办 备注：暂无", rows(history).get(1));
        // The list is newest first, and the new punch's date and time come from the clock, so each
        // is matched as any run of non-blank characters.
        assertTrue(rows(history).get(0).matches("上班签到 \\S+ \\S+ 宁夏回族自治区银川市兴庆区银川市民大厅 备注：准时到岗"));
    }

    @Test
    public void historyPagesTenAtATime() throws Exception {
        loginAs("sg02");
        for (int i = 1; i <= 12; i++) {
            // Each address is its loop number, so the row order shows in the word before the
            // remark: 12 comes first and 1 comes last.
            post("app/kh/saveKq.json", "zgid=1003&dklx=2&dkxxdz=" + i + "&bz=");
        }
        DaKaJiLuActivity history = Robolectric.buildActivity(DaKaJiLuActivity.class).setup().get();
        assertEquals(10, rows(history).size());
        PullToRefreshListView pull = history.findViewById(R.id.pullToRefreshListView);
        pull.getRefreshableView().setSelection(9);
        Touch.settle();
        Touch.dragUp(pull, 600);
        List<String> rows = rows(history);
        assertEquals(12, rows.size());
        assertTrue(rows.get(0).startsWith("下班签退 ") && rows.get(0).endsWith(" 12 备注：暂无"));
        assertTrue(rows.get(11).endsWith(" 1 备注：暂无"));
    }

    private static void post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url() + path).openConnection();
        // With output on, HttpURLConnection sends a POST; reading the response code sends the
        // request and fails the test unless the server answers 200.
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, http.getResponseCode());
    }
}
