/*
 * Job-seeking requests seen from both sides. xd01 checks the form's rules, saves a request and
 * finds it on the second page of the records after ten more are posted directly. xd01 then edits
 * the request and cancels it, and the cancellation is confirmed by querying the record through
 * post. sg01 posts a request for person 2001 and replies to it, after which xd01 sees the reply
 * and the replied request refuses cancellation.
 */
package com.ixbeto.DTabSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import app.res.ViewIds;
import app.ui.datepicker.OptionPickerDialog;

import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job-seeking requests: the person posts, pages, edits and cancels them; the worker replies. */
@RunWith(RobolectricTestRunner.class)
public class SjskQzxxActivityTest extends MeTabTest {

    @Test
    public void aPostedRequestIsListedEditedAndCancelled() throws Exception {
        SjskQzxxActivity form = tap(meTab("xd01"), R.id.dtabQzxxLinearLayout2);
        click(form, "保存");
        assertEquals("请选择职业技能", ShadowToast.getTextOfLatestToast());
        // The skill options load in the background, and three are expected before the picker
        // opens; index 2 is then picked.
        await(() -> form.skillPicker.years.size() == 3);
        click(form, "请选择职业技能");
        OptionPickerDialog picker = (OptionPickerDialog) ShadowDialog.getLatestDialog();
        // The selection is animated, so the wheel is settled before OK reads it.
        picker.dateWheel.setSelectedItem(2, true);
        Touch.settle();
        picker.findViewById(ViewIds.okButton).performClick();
        click(form, "保存");
        assertEquals("请输入求职描述", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.hdmsEditText)).setText("想找一份厨师工作");
        click(form, "保存");
        answer("保存成功", "确定");
        assertTrue(form.isFinishing());

        // Ten later requests for person 2001 fill a first page of ten, so the request saved
        // through the form lands at index 10, the first row of the second page, as checked below.
        for (int i = 0; i < 10; i++) post(form, "app/qz/save", "ryid", "2001", "qzms", "较早的求职" + i, "zyjn", "ZY01");
        QiuZhiXinXiJiLuActivity records = tap(form, R.id.rightRelativeLayout);
        ListView list = records.findViewById(android.R.id.list);
        await(() -> list.getCount() == 10);
        // Scrolling to the last row and dragging up is the pull that asks for the next page.
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        Touch.dragUp(records.listView, 400);
        await(() -> list.getCount() > 10);
        // The adapter items are JSON objects, and item 10 is the form's request.
        assertEquals("想找一份厨师工作", ((org.json.JSONObject) list.getAdapter().getItem(10)).optString("qzms"));

        QiuZhiXinxiXiangQingActivity detail = row(records, 10);
        awaitText(detail, "厨师");
        SjskQzxxXiuGaiActivity edit = tap(detail, R.id.btnAlter);
        awaitText(edit, "想找一份厨师工作");
        ((EditText) edit.findViewById(R.id.hdmsEditText)).setText("想找一份厨师或帮厨工作");
        click(edit, "保存");
        answer("保存成功", "确定");
        // The record id comes from the detail screen's intent, so the check reads the very record
        // that was opened.
        String id = detail.getIntent().getStringExtra("id");
        assertTrue(post(detail, "app/qz/getQzById", "id", id).contains("想找一份厨师或帮厨工作"));
        click(detail, "撤销");
        answer("撤销成功", "确定");
        // After cancelling, the same lookup returns the missing-record text instead of the record.
        assertEquals("记录不存在", post(detail, "app/qz/getQzById", "id", id));
    }

    @Test
    public void theWorkerRepliesAndARepliedRequestCannotBeCancelled() throws Exception {
        DTabSpecActivity me = meTab("sg01");
        // Posted in the worker's context but for person 2001, so it shows in the worker's list and
        // later in xd01's records.
        post(me, "app/qz/save", "ryid", "2001", "qzms", "希望做焊接工作", "zyjn", "ZY02");
        SgQiuZhiXinXiJiLuActivity requests = tap(me, R.id.dtabQzxxhfLinearLayout);
        awaitText(requests, "求职描述：希望做焊接工作");
        QiuZhiXinxiHuiFuActivity reply = row(requests, 0);
        awaitText(reply, "焊工");
        click(reply, "提交回复");
        assertEquals("请输入求职回复", ShadowToast.getTextOfLatestToast());
        ((EditText) reply.findViewById(R.id.hdmsEditText)).setText("已推荐到银川某物业公司");
        click(reply, "提交回复");
        answer("回复成功", "确定");
        assertTrue(reply.isFinishing());

        // The request just replied to is the newest, so it is row 0 of xd01's records.
        QiuZhiXinXiJiLuActivity records = tap(tap(meTab("xd01"), R.id.dtabQzxxLinearLayout2), R.id.rightRelativeLayout);
        awaitText(records, "回复状态：已回复");
        QiuZhiXinxiXiangQingActivity detail = row(records, 0);
        awaitText(detail, "已推荐到银川某物业公司");
        click(detail, "撤销");
        // Once replied to, a request can no longer be cancelled, and the refusal comes as a toast.
        await(() -> "该信息已经被回复，不可以进行撤销操作！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
