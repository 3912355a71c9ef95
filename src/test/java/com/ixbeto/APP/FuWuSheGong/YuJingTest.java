package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YuJingTest extends BackendTest {

    /** A gathering warning on the map: centre, the persons' markers and a marker's info window. */
    @Test
    public void gatheringWarningShowsItsPersonsOnTheMap() throws Exception {
        loginAs("sg01");
        YuJingMapActivity map = Robolectric.buildActivity(YuJingMapActivity.class,
                new Intent().putExtra("yjid", "2202").putExtra("type", "7")).setup().get();
        ViewGroup board = (ViewGroup) ((ViewGroup) map.findViewById(R.id.bmapView)).getChildAt(0);
        await(() -> board.getChildCount() == 2);
        List<String> shown = Screens.texts(map.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("人员聚集预警", "地图 38.48,106.23 缩放 15.0", "标注 38.481,106.231")));
        assertFalse(shown.contains("百度地图"));
        board.getChildAt(1).performClick();
        assertTrue(Screens.texts(board).containsAll(List.of("钱某某", "640104198001010003", "兴庆区解放街")));
        board.getChildAt(0).performClick();
        assertEquals(2, board.getChildCount());
    }
}
