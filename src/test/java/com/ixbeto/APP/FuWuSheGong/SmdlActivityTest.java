/*
 * Feeds the screen's scanner results straight into onActivityResult, one code per case. Each
 * outcome is read from the confirmation dialog or from the status view.
 */
package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tianyou.jinducon.BackendTest;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SmdlActivityTest extends BackendTest {

    /** The home-visit QR check: scanner first, then the person, the code's age and the distance. */
    @Test
    public void scannedHomeVisitCodeIsCheckedForPersonAgeAndDistance() throws Exception {
        loginAs("sg01");
        SmdlActivity smdl = Robolectric.buildActivity(SmdlActivity.class,
                new Intent().putExtra("ryid", "2002").putExtra("name", "赵某某")).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(smdl).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Request code 6 is the one that scanned() answers with.
        assertEquals(6, scan.requestCode);
        await(() -> !smdl.sgLatitude.isEmpty());

        scanned(smdl, "2001", 0, "38.4872", "106.2309");
        Appr.confirm("确认失败,请扫赵某某家访确认二维码");
        scanned(smdl, "2002", 60, "38.4872", "106.2309");
        Appr.confirm("确认失败,该二维码已过期");
        assertEquals("确认失败", smdl.statusText.getText().toString());
        // 0.1 degree of latitude away from the other codes' point is about 11 km and is refused.
        // The next code is off by 0.0008 and 0.0001 degrees, roughly 90 m, and is accepted.
        scanned(smdl, "2002", 0, "38.5872", "106.2309");
        Appr.confirm("未在面对面家访指定距离内，验证失败");
        assertEquals("0", smdl.statusText.getTag());
        scanned(smdl, "2002", 0, "38.4880", "106.2310");
        await(() -> "1".equals(smdl.distanceCheckResult));
        assertEquals("确认成功", smdl.statusText.getText().toString());
    }

    private static void scanned(SmdlActivity smdl, String ryid, int secondsOld, String lat, String lng) {
        // The code is JSON whose date is epoch milliseconds. secondsOld 60 dates it one minute
        // back, which the screen reports as expired, while 0 gives the current time. The L keeps
        // the product in long arithmetic.
        String code = "{\"ryid\":\"" + ryid + "\",\"date\":\"" + (System.currentTimeMillis() - secondsOld * 1000L)
                + "\",\"latitude\":\"" + lat + "\",\"longitude\":\"" + lng + "\"}";
        smdl.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("data", code));
    }
}
