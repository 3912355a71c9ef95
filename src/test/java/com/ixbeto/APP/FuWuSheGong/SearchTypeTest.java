package com.ixbeto.APP.FuWuSheGong;

import static com.ixbeto.APP.FuWuSheGong.Ctl.*;
import static org.junit.Assert.assertEquals;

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
        Object[][] lists = {
                {JiaFangDengJiActivity.class, 1, JiaFangDengJiXiangQingActivity.class},
                {NiaoJianDenJiActivity.class, 2, NiaoJianXiangQingActivity.class},
                {RenYuanJieLingActivity.class, 3, RenYuanJieLingXiangQingActivity.class},
                {JuZhuDiDengJiActivity.class, 4, JuZhuDiSGAddActivity.class},
                {GuanKongRenYuanActivity.class, 5, GuanKongRenYuanXiangQingActivity.class},
                {null, 6, YdgkXqActivity.class}};
        for (Object[] each : lists) {
            Intent start = new Intent().putExtra("type", (int) each[1]);
            if (each[0] != null) {
                Activity list = Robolectric.buildActivity((Class<? extends Activity>) each[0]).setup().get();
                list.findViewById(R.id.searchLinearLayout).performClick();
                start = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
            }
            SearchTypeActivity search = Robolectric.buildActivity(SearchTypeActivity.class, start).setup().get();
            await(() -> "请输入关键字".equals(search.reminderView.nameText.getText().toString()));
            type(search, R.id.cxtjEditText, "640104198001010003");
            search.findViewById(R.id.rightRelativeLayout).performClick();
            awaitRows(search, 1);
            assertEquals("钱某某", ((org.json.JSONObject) list(search).getAdapter().getItem(0)).optString("xm"));
            tapRow(search, 0);
            Intent opened = org.robolectric.Shadows.shadowOf(search).getNextStartedActivity();
            assertEquals(((Class<?>) each[2]).getName(), opened.getComponent().getClassName());
            assertEquals("2003", opened.getStringExtra("ryid"));
        }
    }
}
