package com.ixbeto.APP.FuWuXiDu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvirex.LMApplication.LMApplication;
import com.tianyou.jinducon.BackendTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YiDiNiaoJianDanWeiTest extends BackendTest {

    @Test
    public void unitPageLoadsThePickerAndTheBridgeReturnsThePickedUnit() throws Exception {
        YiDiNiaoJianDanWeiActivity page = Robolectric.buildActivity(YiDiNiaoJianDanWeiActivity.class).setup().get();
        assertEquals(LMApplication.xdryBaseUrl + "apph5/jcdwShu.html?type=1", shadowOf(page.webView).getLastLoadedUrl());
        page.xuanZe("金凤区禁毒办", "DW640106");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("DW640106", shadowOf(page).getResultIntent().getStringExtra("id"));
        assertEquals("金凤区禁毒办", shadowOf(page).getResultIntent().getStringExtra("name"));
    }
}
