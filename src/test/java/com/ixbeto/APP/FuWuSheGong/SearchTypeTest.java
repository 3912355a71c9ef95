/*
 * Checks each of six lists in turn. Each list's search button must open the shared search screen
 * with a list-specific type. Searching a keyword there must find one person, and tapping the hit
 * must open the screen that belongs to that list. The search screen is built from the very intent
 * the list started, so the type it receives is the one asserted.
 */
package com.ixbeto.APP.FuWuSheGong;

import static com.ixbeto.APP.FuWuSheGong.Ctl.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTypeTest extends BackendTest {

    @Test
    public void eachListsSearchFindsAPersonByKeywordAndOpensThatListsScreen() throws Exception {
        loginAs("sg01");
        // Each row gives the tab title, the list screen, the expected type extra, and the screen a
        // hit should open; for 居住地登记 that is an add screen rather than a detail.
        Object[][] lists = {
                {"家访登记", JiaFangDengJiActivity.class, 1, JiaFangDengJiXiangQingActivity.class},
                {"尿检记录", NiaoJianDenJiActivity.class, 2, NiaoJianXiangQingActivity.class},
                {"人员接领", RenYuanJieLingActivity.class, 3, RenYuanJieLingXiangQingActivity.class},
                {"居住地登记", JuZhuDiDengJiActivity.class, 4, JuZhuDiSGAddActivity.class},
                {"管控人员", GuanKongRenYuanActivity.class, 5, GuanKongRenYuanXiangQingActivity.class},
                {"异地管控登记", YdgkDengJiActivity.class, 6, YdgkXqActivity.class}};
        for (Object[] each : lists) {
            Activity list = fromTab((String) each[0], (Class<? extends Activity>) each[1]);
            list.findViewById(R.id.searchLinearLayout).performClick();
            Intent start = shadowOf(list).getNextStartedActivity();
            assertEquals(each[2], start.getIntExtra("type", 0));
            SearchTypeActivity search = Robolectric.buildActivity(SearchTypeActivity.class, start).setup().get();
            // Before searching, the screen must show its empty prompt, which tells the test it has
            // finished setting up.
            await(() -> "请输入关键字".equals(search.reminderView.nameText.getText().toString()));
            type(search, R.id.cxtjEditText, "640104198001010003");
            search.findViewById(R.id.rightRelativeLayout).performClick();
            awaitRows(search, 1);
            assertEquals("钱某某", ((org.json.JSONObject) list(search).getAdapter().getItem(0)).optString("xm"));
            tapRow(search, 0);
            Intent opened = shadowOf(search).getNextStartedActivity();
            assertEquals(((Class<?>) each[3]).getName(), opened.getComponent().getClassName());
            // Every list must pass the person's id as the ryid extra, whatever screen it opens.
            assertEquals("2003", opened.getStringExtra("ryid"));
        }
        settle();
    }
}
