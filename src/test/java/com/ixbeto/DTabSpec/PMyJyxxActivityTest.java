/*
 * Two me-tab list flows. xd01 opens the job list, searches job names by one character and opens
 * the first result's details. sg01 opens the support policies, whose list shows the content cut
 * short with "..." and whose detail screen shows it in full.
 */
package com.ixbeto.DTabSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PMyJyxxActivityTest extends MeTabTest {

    @Test
    public void jobsAreListedSearchedByNameAndShownInDetail() throws Exception {
        PMyJyxxActivity jobs = tap(meTab("xd01"), R.id.dtabJyxxLinearLayout2);
        awaitText(jobs, "职位名称：电工");
        SearchJyxxActivity search = tap(jobs, R.id.searchLinearLayout);
        awaitText(search, "请输入关键字");
        assertEquals("搜索职位名称", ((TextView) search.findViewById(R.id.titleTextView)).getText().toString());
        ((EditText) search.findViewById(R.id.cxtjEditText)).setText("厨");
        // The search is started by the title bar's right button.
        search.findViewById(R.id.rightRelativeLayout).performClick();
        awaitText(search, "职位名称：厨师");
        // The earlier job must be gone, so the search replaces the list rather than adding to it.
        assertFalse(Screens.texts(search.getWindow().getDecorView()).contains("职位名称：电工"));
        PMyJyxxXiangQingActivity detail = row(search, 0);
        awaitText(detail, "银川某餐厅");
        assertTrue(Screens.texts(detail.getWindow().getDecorView()).contains("面议"));
    }

    @Test
    public void supportPoliciesAreListedShortAndShownInFull() throws Exception {
        BangFuZhengCeActivity policies = tap(meTab("sg01"), R.id.dtabBfzcLinearLayout);
        awaitText(policies, "内容：符合条件的社区戒毒康复人员可享...");
        ZcxxXiangQingActivity detail = row(policies, 0);
        awaitText(detail, "符合条件的社区戒毒康复人员可享受职业技能培训补贴。");
    }
}
