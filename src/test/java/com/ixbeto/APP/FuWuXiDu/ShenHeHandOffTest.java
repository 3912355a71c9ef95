/*
 * Logs in as sg01 and seeds one leave, one remote-control and one urine-test record across two
 * persons, each pending. The helper id fetches a record's id, and handOff opens its detail with
 * the record and person ids. handOff waits until the person's name and the worker section show,
 * checks that the applicant section is hidden and presses the given button. It then checks that
 * the started review screen got the same id and that the detail is finishing. The type extra it
 * returns is compared per screen in the test.
 */
package com.ixbeto.APP.FuWuXiDu;

import static com.ixbeto.APP.FuWuXiDu.Xd.post;
import static com.ixbeto.APP.FuWuXiDu.Xd.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixbeto.APP.FuWuSheGong.ShenHeActivity;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The worker opens the person's pending leave, remote control and urine test and hands each to review. */
@RunWith(RobolectricTestRunner.class)
public class ShenHeHandOffTest extends BackendTest {

    @Test
    public void workerSeesThePersonAndHandsThePendingRecordToReview() throws Exception {
        loginAs("sg01");
        post("app/qj/save", "ryid", "2002", "qjlx", "1", "kssj", "2024-06-03 09:00:00", "jssj", "2024-06-03 18:00:00");
        post("app/ydgk/save", "ryid", "2003", "ksrq", "2024-07-01", "jsrq", "2024-08-01", "ydgkjzd", "长城路9号");
        post("app/ydjc/save", "ryid", "2002", "jcsj", "2024-04-20", "jcjg", "0", "shzt", "0");
        // Each id is taken from the first row of that person's list, under the key that list uses
        // for its id.
        String qj = id("app/qj/getQjListByRyid", "2002", "id"), gk = id("app/ydgk/getYdgkListByRyid", "2003", "ydgkid"),
                nj = id("app/ydjc/getYdjcListByRyid", "2002", "jcid");
        // Each screen hands over its own type value on its own button; the expected values are
        // asserted as given.
        assertEquals("qj5", handOff(QinJiaXiangQingActivity.class, qj, "2002", "赵某某", R.id.btnSugg));
        assertEquals("gk2", handOff(YiDiGuanKongXiangQingActivity.class, gk, "2003", "钱某某", R.id.btnRefuse));
        assertEquals("nj1", handOff(YiDiNiaoJianXiangQingActivity.class, nj, "2002", "赵某某", R.id.btnSugg));
    }

    private static String id(String path, String ryid, String key) throws Exception {
        return ((JSONArray) post(path, "ryid", ryid)).getJSONObject(0).getString(key);
    }

    private static String handOff(Class<? extends Activity> screen, String id, String ryid, String name, int button) throws Exception {
        // The intent carries both the record id and ryid; the wait below checks the name shown for
        // that ryid.
        Activity detail = Robolectric.buildActivity(screen, new Intent().putExtra("id", id).putExtra("ryid", ryid)).setup().get();
        // The name and the worker section load asynchronously; both must be in place before any
        // button is pressed.
        await(() -> text(detail, R.id.tv_nickNames).equals(name)
                && detail.findViewById(R.id.shegongLinearLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.xiduLinearLayout).getVisibility());
        detail.findViewById(button).performClick();
        Intent review = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShenHeActivity.class.getName() + " " + id, review.getComponent().getClassName() + " " + review.getStringExtra("id"));
        // Handing off also closes the detail, so the worker does not come back to it.
        assertTrue(detail.isFinishing());
        return review.getStringExtra("type");
    }
}
