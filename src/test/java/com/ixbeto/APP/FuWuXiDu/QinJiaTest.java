/*
 * Tests the leave form, its records list and the detail screen. The first test checks the type
 * prompt and picks the first type from the action sheet. It sets the start and end through wheel
 * dialogs, first with an end equal to the start to get the order error, then with the default
 * next-day end for 24 hours. It then picks a region and checks the stored row. The second test
 * seeds a pending leave, follows the records to the detail and the edit form, and cancels it. It
 * then seeds a record with a later status and shows that its detail refuses cancelling.
 */
package com.ixbeto.APP.FuWuXiDu;

import static com.ixbeto.APP.FuWuXiDu.Xd.confirm;
import static com.ixbeto.APP.FuWuXiDu.Xd.next;
import static com.ixbeto.APP.FuWuXiDu.Xd.post;
import static com.ixbeto.APP.FuWuXiDu.Xd.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.res.ViewIds;

import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Touch;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QinJiaTest extends BackendTest {

    @Test
    public void applyingForLeaveSavesTypeTimesPlaceAndReasonOrNamesTheProblem() throws Exception {
        loginAs("xd01");
        ShenQinQinJiaActivity form = Robolectric.buildActivity(ShenQinQinJiaActivity.class).setup().get();
        // The two leave types and the region options load asynchronously and must be present
        // before the sheet and the picker are used.
        await(() -> form.typeList.length() == 2 && !form.options1Items.isEmpty());
        form.save(null);
        assertEquals("请选择请假类型", ShadowToast.getTextOfLatestToast());
        form.type(null);
        // Item 0 of the type sheet is what ends up saved as type 1 in the row checked below.
        Xd.sheet(0);
        form.kaishishijian(null); // today 09:00
        Touch.settle();
        // Accepting the start dialog as opened keeps its default of today at 09:00.
        form.datePickerDialog_kaishi.findViewById(ViewIds.okButton).performClick();
        form.jieshushijian(null); // tomorrow 09:00
        Touch.settle();
        form.datePickerDialog_jieshu.setWheelPosition(0, 7, false); // today: ends when it starts
        form.datePickerDialog_jieshu.findViewById(ViewIds.okButton).performClick();
        form.save(null);
        // Equal times are rejected too: the check fails whenever the start is not strictly before
        // the end.
        assertEquals("开始时间大于或等于结束时间", ShadowToast.getTextOfLatestToast());
        form.jieshushijian(null);
        Touch.settle();
        // Reopening the end dialog and accepting it unchanged gives tomorrow at 09:00 again, 24
        // hours after the start, shown as 24.0.
        form.datePickerDialog_jieshu.findViewById(ViewIds.okButton).performClick();
        assertEquals("共计 24.0 小时", text(form, R.id.shichangTextView));
        form.cityTextView.performClick();
        // Submitting the region picker unchanged keeps its initial region, saved as 640104.
        form.pvOptions.findViewById(ViewIds.btnSubmit).performClick();
        form.dizhiEditText.setText("兴庆区人民医院");
        form.beizhuEditText.setText("复查身体");
        form.save(null);
        assertEquals("提交成功", confirm());
        assertTrue(form.isFinishing());
        JSONObject saved = ((JSONArray) post("app/qj/getQjListByRyid", "ryid", "2001")).getJSONObject(0);
        // The start date is today in the default time zone, so the expected text is built when the
        // test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The saved start is today 09:00:00, the 24.0 hours from the dialogs and status 0 for a
        // fresh application.
        assertEquals("1 " + today + " 09:00:00 24.0 640104 兴庆区人民医院 复查身体 0", String.join(" ", saved.getString("qjlx"),
                saved.getString("kssj"), saved.getString("sc"), saved.getString("qjqcxzqh"), saved.getString("qjqcxxdz"),
                saved.getString("qjsy"), saved.getString("shzt")));
    }

    @Test
    public void recordsOpenTheDetailWhereOnlyAPendingLeaveIsCancelledOrEdited() throws Exception {
        loginAs("xd01");
        // A type-2 leave of nine hours with region 640106 is seeded directly; the list and detail
        // show the type and region as the label texts asserted below.
        post("app/qj/save", "ryid", "2001", "qjlx", "2", "kssj", "2024-06-03 09:00:00", "jssj", "2024-06-03 18:00:00",
                "sc", "9.0", "qjqcxzqh", "640106", "qjqcxxdz", "金凤区医院", "qjsy", "看病");
        ShenQinQinJiaActivity form = Robolectric.buildActivity(ShenQinQinJiaActivity.class).setup().get();
        form.findViewById(R.id.rightRelativeLayout).performClick();
        QinJiaJiLuActivity records = next(form, QinJiaJiLuActivity.class);
        ListView rows = ((PullToRefreshListView) records.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        await(() -> rows.getChildCount() > 1);
        assertEquals("专干待审核", text(records, R.id.staueTextView));
        assertEquals("请假类型：病假", text(records, R.id.typeTextView));

        rows.performItemClick(null, 0, 0);
        QinJiaXiangQingActivity detail = next(records, QinJiaXiangQingActivity.class);
        await(() -> text(detail, R.id.shztTextView).equals("专干待审核"));
        assertEquals("9.0小时", text(detail, R.id.shichangTextView));
        assertEquals("请假详情", text(detail, R.id.titleTextView));
        assertEquals("金凤区 金凤区医院 看病", text(detail, R.id.cityTextView) + " " + text(detail, R.id.dizhiTextView) + " " + text(detail, R.id.beizhuTextView));
        // For the applicant this section is visible, while the hand-off test finds it GONE when
        // sg01 opens a detail.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.xiduLinearLayout).getVisibility());
        detail.findViewById(R.id.btnAlter).performClick();
        ShenQinQinJiaActivity edit = next(detail, ShenQinQinJiaActivity.class);
        // The edit form fills from the server; the reason text appearing marks it done, and the
        // title then reads the edit wording.
        await(() -> "看病".equals(edit.beizhuEditText.getText().toString()));
        assertEquals("请假申请修改 病假 共计 9.0 小时", text(edit, R.id.titleTextView) + " " + text(edit, R.id.typeTextView) + " " + text(edit, R.id.shichangTextView));
        // The detail is still alive under the edit form, so its cancel button is pressed directly.
        detail.findViewById(R.id.btnCancel).performClick();
        assertEquals("撤销成功", confirm());
        assertTrue(detail.isFinishing());

        // This second record carries status 5 and a review opinion, so it is shown with the later
        // status text and the opinion asserted below.
        post("app/qj/save", "ryid", "2001", "qjlx", "1", "shzt", "5", "shyj", "同意", "shzgxm", "张社工");
        String id = ((JSONArray) post("app/qj/getQjListByRyid", "ryid", "2001")).getJSONObject(0).getString("id");
        // The detail is rebuilt from the first detail's own intent with its id replaced, so any
        // other extras it held carry over.
        QinJiaXiangQingActivity reviewed = Robolectric.buildActivity(QinJiaXiangQingActivity.class,
                detail.getIntent().putExtra("id", id)).setup().get();
        await(() -> text(reviewed, R.id.shztTextView).equals("乡镇街道待审核"));
        assertEquals("同意 张社工", text(reviewed, R.id.shyjTextView) + " " + text(reviewed, R.id.shrTextView));
        reviewed.findViewById(R.id.btnCancel).performClick();
        // The server refuses the cancel with a toast instead of showing the confirm dialog.
        await(() -> "该记录已经被审核，不可以进行撤销操作！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, reviewed.findViewById(R.id.rightRelativeLayout).getVisibility());
    }
}
