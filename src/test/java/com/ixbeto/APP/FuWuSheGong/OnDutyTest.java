/*
 * Opens the on-duty screen from the services tab and checks that the position it obtains is shown
 * as coordinates, as a place name and on the map view.
 */
package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnDutyTest extends SvcTest {

    @Test
    public void onDutyShowsTheCurrentPlaceOnTheMap() throws Exception {
        FuWuSheGongActivity tab = servicesTab();
        tab.zaigangdengji(null);
        ZaiGangDenJiActivity duty = next(tab, ZaiGangDenJiActivity.class);
        await(() -> text(duty, R.id.zuobiaoTextView).equals("38.4872,106.2309"));
        assertEquals("宁夏回族自治区银川市兴庆区银川市民大厅", text(duty, R.id.weizhiTextView));
        // The map view's texts list its centre at zoom 18.0 and a position marker on the same
        // point.
        assertTrue(Screens.texts(duty.findViewById(R.id.bmapView))
                .contains("地图 38.4872,106.2309 缩放 18.0\n我的位置 38.4872,106.2309"));
    }
}
