/*
 * Tests the residence-change form, its record list and the detail screen. The first test waits for
 * the person's info and the province list, checks the old address, fails a save on the missing new
 * region and takes the picker's initial region. It then fills the address and reason and checks
 * the stored row. The second seeds eleven records so the list first shows a page of ten and loads
 * the rest when dragged up. It then opens the newest record to edit and cancel it, and shows that
 * a record reviewed on the server can no longer be cancelled.
 */
package com.ixbeto.APP.FuWuXiDu;

import static com.ixbeto.APP.FuWuXiDu.Xd.confirm;
import static com.ixbeto.APP.FuWuXiDu.Xd.next;
import static com.ixbeto.APP.FuWuXiDu.Xd.post;
import static com.ixbeto.APP.FuWuXiDu.Xd.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Touch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JuZhuDiTest extends BackendTest {

    @Test
    public void applyingForAChangeOfResidenceSavesTheFormOrNamesTheMissingField() throws Exception {
        loginAs("xd01");
        JuZhuDiXDAddActivity form = Robolectric.buildActivity(JuZhuDiXDAddActivity.class).setup().get();
        // userInfo supplies the old address and provinceList feeds the region picker; both arrive
        // asynchronously and are needed before any step below.
        await(() -> form.userInfo != null && !form.provinceList.isEmpty());
        assertEquals("宁夏银川市兴庆区胜利街10号", text(form, R.id.oldcityTextView));
        form.save(null);
        assertEquals("请选择变更后行政区划", ShadowToast.getTextOfLatestToast());
        form.cityView.performClick();
        // Submitting the picker without moving it keeps its initial selection, which the assert
        // shows as the Xingqing district text and which is later saved as 640104.
        form.optionsPicker.findViewById(app.res.ViewIds.btnSubmit).performClick();
        assertEquals("宁夏回族自治区银川市兴庆区", text(form, R.id.cityTextView));
        ((EditText) form.findViewById(R.id.dizhiEditText)).setText("兴庆区文化街3号");
        ((EditText) form.findViewById(R.id.sqyyEditText)).setText("租房搬家");
        form.save(null);
        assertEquals("提交成功", confirm());
        assertTrue(form.isFinishing());
        JSONObject saved = ((JSONArray) post("app/shiJiJuZhuDiBianGen/xdryBgList", "ryid", "2001")).getJSONObject(0);
        // Six saved fields are joined with spaces so one assert compares them; the old address
        // comes from userInfo, and shzt is 1 for this fresh application.
        assertEquals("640104 兴庆区文化街3号 租房搬家 宁夏银川市兴庆区胜利街10号 1001 1",
                String.join(" ", saved.getString("bghxzqh"), saved.getString("bghxz"), saved.getString("sqyy"),
                        saved.getString("bgqdz"), saved.getString("zgid"), saved.getString("shzt")));
    }

    @Test
    public void recordsPageOnAndAPendingChangeCanBeEditedOrCancelled() throws Exception {
        loginAs("xd01");
        for (int i = 0; i < 11; i++) {
            // An empty bgid makes each call a new record; eleven is one more than the ten rows of
            // the list's first page.
            post("app/shiJiJuZhuDiBianGen/xdrySave", "ryid", "2001", "bgid", "", "bghxzqh", "640106", "bghxz", "北京路" + i + "号", "sqyy", "工作");
        }
        JuZhuDiXDAddActivity form = Robolectric.buildActivity(JuZhuDiXDAddActivity.class).setup().get();
        form.findViewById(R.id.rightRelativeLayout).performClick();
        JuZhuDiBianGengJiLuActivity records = next(form, JuZhuDiBianGengJiLuActivity.class);
        PullToRefreshListView list = records.findViewById(R.id.pullToRefreshListView);
        ListView rows = list.getRefreshableView();
        await(() -> rows.getAdapter().getCount() == 10);
        // The total is read from the server, so the check does not depend on how many rows existed
        // before the eleven were added.
        int all = ((JSONArray) post("app/shiJiJuZhuDiBianGen/xdryBgList", "ryid", "2001")).length();
        rows.setSelection(9);
        Touch.settle();
        // Selecting row 9 puts the list at its end, and dragging up by 300 from there asks for the
        // next page.
        Touch.dragUp(list, 300);
        await(() -> rows.getAdapter().getCount() == all);
        // Rows come newest first, so index 10, the eleventh row, is the record saved first with i
        // = 0.
        assertEquals("北京路0号", ((JSONObject) rows.getAdapter().getItem(10)).getString("bghxz"));

        rows.performItemClick(null, 0, 0); // the newest
        JuZhuDiXDXiangQingActivity detail = next(records, JuZhuDiXDXiangQingActivity.class);
        // The detail loads from the server; the status text appearing marks that loading is done.
        await(() -> text(detail, R.id.shztTextView).equals("专干待审核"));
        assertEquals("北京路10号", text(detail, R.id.dizhiTextView));
        detail.findViewById(R.id.btnAlter).performClick();
        JuZhuDiXDAddActivity edit = next(detail, JuZhuDiXDAddActivity.class);
        await(() -> text(edit, R.id.dizhiEditText).equals("北京路10号"));
        // The detail stays alive under the edit form, so its cancel button still works and then
        // finishes the detail.
        detail.findViewById(R.id.btnCancel).performClick();
        assertEquals("撤销成功", confirm());
        assertTrue(detail.isFinishing());
        // Cancelling removes the record, so the server list shrinks by exactly one.
        assertEquals(all - 1, ((JSONArray) post("app/shiJiJuZhuDiBianGen/xdryBgList", "ryid", "2001")).length());

        rows.performItemClick(null, 1, 0);
        JuZhuDiXDXiangQingActivity reviewed = next(records, JuZhuDiXDXiangQingActivity.class);
        // This detail loaded before the review posted below, so it still shows the record as
        // pending when its cancel button is pressed.
        await(() -> text(reviewed, R.id.shztTextView).equals("专干待审核"));
        post("app/shiJiJuZhuDiBianGen/shenHeXdrySq", "bgid", reviewed.getIntent().getStringExtra("bgid"), "shzt", "2"); // reviewed meanwhile
        reviewed.findViewById(R.id.btnCancel).performClick();
        // The server refuses the cancel with this toast, and the count stays at all - 1.
        await(() -> "该记录已经被审核，不可以进行撤销操作！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(all - 1, ((JSONArray) post("app/shiJiJuZhuDiBianGen/xdryBgList", "ryid", "2001")).length());
    }
}
