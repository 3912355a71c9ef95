/*
 * Checks the worker's control tab. It covers the tab's place in the tab bar, the approval-count
 * badges against what the server reports for worker 1001, and which screen each menu entry and the
 * title's right button start.
 */
package com.ixbeto.APP.FuWuSheGong;

import static com.ixbeto.APP.FuWuSheGong.Ctl.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvirex.TabMainActivity.TabMainActivity;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuanKongTest extends BackendTest {

    @Test
    public void theWorkersControlTabShowsTheCountsToApproveAndOpensEachScreen() throws Exception {
        loginAs("sg01");
        java.util.List<String> names = new java.util.ArrayList<>();
        for (TabMainActivity.Tab each : TabMainActivity.tabs()) names.add(each.name);
        int index = names.indexOf("管控");
        assertEquals(GuanKongActivity.class, TabMainActivity.tabs().get(index).screen);
        // The learning tab must follow the control tab directly in the tab order.
        assertEquals(index + 1, names.indexOf("学习"));
        GuanKongActivity tab = Robolectric.buildActivity(GuanKongActivity.class,
                new Intent().putExtra(TabMainActivity.EXTRA_TAB, index)).setup().get();
        // Every tab name must appear somewhere on the built screen, which shows the tab bar is
        // drawn with it.
        assertTrue(Screens.texts(tab.getWindow().getDecorView()).containsAll(names));
        // The expected counts are read straight from the server, so the badge checks follow the
        // seed; the jldj check makes sure at least one badge is non-zero.
        JSONObject counts = (JSONObject) post("app/getSyTx", "zgid", "1001");
        assertEquals(1, counts.getInt("jldj"));
        int[] badges = {R.id.jlTextView, R.id.qxjTextView, R.id.ydgkTextView, R.id.ydnjTextView, R.id.jzdbgTextView};
        String[] keys = {"jldj", "qjsp", "ydgksp", "ydnjsp", "shiJiJuZhuDiBianGen"};
        await(() -> {
            for (int i = 0; i < badges.length; i++) {
                TextView badge = tab.findViewById(badges[i]);
                int count = counts.optInt(keys[i]);
                // A zero count hides its badge as INVISIBLE, which keeps its space; any other
                // count shows it with the number as its text. A key missing from the reply counts
                // as 0 through optInt.
                if (badge.getVisibility() != (count == 0 ? View.INVISIBLE : View.VISIBLE)) return false;
                if (count > 0 && !badge.getText().toString().equals("" + count)) return false;
            }
            return true;
        });

        Object[][] menu = {{"管控人员", GuanKongRenYuanActivity.class}, {"家访登记", JiaFangDengJiActivity.class},
                {"尿检记录", NiaoJianDenJiActivity.class}, {"人员接领", RenYuanJieLingActivity.class},
                {"居住地登记", JuZhuDiDengJiActivity.class}, {"异地管控登记", YdgkDengJiActivity.class},
                {"请假审批", ShenPiQingJiaActivity.class}, {"异地管控审批", ShenPiYiDiGuanKongActivity.class},
                {"异地尿检审批", ShenPiYiDiNiaoJianActivity.class}, {"居住地变更审批", ShenPiJuZhuDiActivity.class},
                {"社工工作一览表", AWebViewActivity.class}};
        for (Object[] item : menu) {
            tapText(tab, (String) item[0]);
            // getNextStartedActivity takes the intent off the queue, so each pass reads only the
            // start caused by its own tap.
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        }
        tab.findViewById(R.id.rightRelativeLayout).performClick();
        assertEquals(YuJingActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }
}
