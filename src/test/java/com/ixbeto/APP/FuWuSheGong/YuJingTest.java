/*
 * Opens a gathering warning on the map, where tapping the marker shows details and tapping the map
 * closes them. Reading the warning moves it from the open list to the history. A test warning's
 * row opens the person's record screen instead. Warnings are found by yjid in each screen's data
 * array, not by position, because the open list changes once a warning is read.
 */
package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YuJingTest extends BackendTest {

    /** Open warnings: a gathering warning is marked read, shown on the map and moves to the history. */
    @Test
    public void openWarningIsReadOnTheMapAndThenListedInTheHistory() throws Exception {
        loginAs("sg01");
        YuJingActivity open = Robolectric.buildActivity(YuJingActivity.class).setup().get();
        await(() -> row(open.data, "2202") >= 0);
        assertTrue(Screens.texts(open.getWindow().getDecorView()).containsAll(List.of("尿检预警", "赵某某本周期未尿检", "去检测", "人员聚集预警", "查看")));

        Appr.tap(open, row(open.data, "2202"));
        YuJingMapActivity map = Appr.next(open, YuJingMapActivity.class).get();
        // The markers and the info window live in the first child of the map view.
        ViewGroup board = (ViewGroup) ((ViewGroup) map.findViewById(R.id.bmapView)).getChildAt(0);
        // The board holds two children once the map has loaded: the map itself and one marker.
        await(() -> board.getChildCount() == 2);
        List<String> shown = Screens.texts(map.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("人员聚集预警", "地图 38.48,106.23 缩放 15.0", "标注 38.481,106.231")));
        assertFalse(shown.contains("百度地图"));
        // Tapping the marker adds the person's details to the board.
        board.getChildAt(1).performClick();
        assertTrue(Screens.texts(board).containsAll(List.of("钱某某", "640104198001010003", "兴庆区解放街")));
        board.getChildAt(0).performClick();
        // Tapping the map closes the details again, back to two children.
        assertEquals(2, board.getChildCount());
        // Having been read, 2202 leaves the open list while 2201 stays.
        await(() -> row(open.data, "2202") < 0 && row(open.data, "2201") >= 0);

        Appr.tap(open, row(open.data, "2201"));
        assertEquals("2002", Appr.next(open, NiaoJianXiangQingActivity.class).get().getIntent().getStringExtra("ryid"));
        open.findViewById(R.id.rightRelativeLayout).performClick();
        YuJingLiShiActivity history = Appr.next(open, YuJingLiShiActivity.class).get();
        await(() -> row(history.data, "2202") >= 0);
        Appr.tap(history, row(history.data, "2202"));
        // The history opens the same map screen, passing type 7.
        assertEquals("7", Appr.next(history, YuJingMapActivity.class).get().getIntent().getStringExtra("type"));
    }

    private static int row(JSONArray rows, String yjid) {
        // Position of the warning with that yjid, or -1 when none matches.
        for (int i = 0; i < rows.length(); i++) if (yjid.equals(rows.optJSONObject(i).optString("yjid"))) return i;
        return -1;
    }
}
