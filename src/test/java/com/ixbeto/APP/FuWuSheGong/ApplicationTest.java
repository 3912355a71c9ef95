/*
 * Walks an overtime application through the service tab. It opens the form, checks its validation
 * messages in order, sets the times and the reason, and submits. It then finds the record at the
 * top of the list, opens its detail, edits the reason, and revokes it. The record text is built
 * from today's date because pick always leaves the day wheel on today.
 */
package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.res.ViewIds;
import app.ui.timepicker.DatePickerDialog2;

import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Touch;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest extends SvcTest {

    @Test
    public void applyForOvertimeThenListViewEditAndRevokeIt() throws Exception {
        FuWuSheGongActivity tab = servicesTab();
        tab.jiabandengji(null);
        ShenQinActivity form = next(tab, ShenQinActivity.class);
        assertEquals("加班", text(form, R.id.typeTextView));
        form.save(null);
        assertEquals("请选择开始时间", toast());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        form.kaishishijian(null);
        // The time wheel has six rows an hour from 00:00, so row 54 is 9 × 6 = 09:00, row 48 is
        // 08:00 and row 111 is 18.5 × 6 = 18:30.
        pick(form.startPicker, 54); // 09:00
        form.jieshushijian(null);
        pick(form.endPicker, 48); // 08:00
        form.save(null);
        // An end earlier than the start is refused before the reason is checked.
        assertEquals("开始时间大于或等于结束时间", toast());
        form.jieshushijian(null);
        pick(form.endPicker, 111); // 18:30
        // 09:00 to 18:30 is 9.5 hours, shown with two decimals.
        assertEquals("共计 9.50 小时", text(form, R.id.shichangTextView));
        form.save(null);
        assertEquals("请输入申请事由", toast());
        type(form, R.id.beizhuEditText, "整理档案");
        form.save(null);
        assertEquals("提交成功", answer());

        ShenQinJiLuActivity list = next(form, ShenQinJiLuActivity.class);
        // The new record is first in the list, pending review, with today's date in both times.
        assertTrue(rows(list).get(0).matches("加班 申请时长：9.50小时 申请时间：.* 开始时间：" + today + " 09:00 结束时间：" + today + " 18:30 待审核"));
        row(list, 0);
        ShengQinXiangQingActivity detail = next(list, ShengQinXiangQingActivity.class);
        await(() -> text(detail, R.id.shiyouTextView).equals("整理档案"));
        // The button row shows for a pending record; the edit and revoke below use it.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonLinearLayout).getVisibility());

        detail.xiugai(null);
        ShenQinXiuGaiActivity edit = next(detail, ShenQinXiuGaiActivity.class);
        await(() -> text(edit, R.id.beizhuEditText).equals("整理档案"));
        assertEquals("共计 9.50 小时", text(edit, R.id.shichangTextView));
        type(edit, R.id.beizhuEditText, "整理档案并归档");
        edit.save(null);
        assertEquals("提交成功", answer());
        back(detail);
        // Going back to the detail must reload it to show the edited reason.
        await(() -> text(detail, R.id.shiyouTextView).equals("整理档案并归档"));
        detail.chexiao(null);
        assertEquals("撤销成功", answer());
        back(list);
        // After the revoke, the list has no rows left.
        assertTrue(rows(list).isEmpty());
    }

    /** Today (row 7 of the day wheel) at the time of the given row of the time wheel. */
    private static void pick(DatePickerDialog2 picker, int time) {
        // Wheel 1 is the time wheel; the day wheel stays where it opened.
        picker.setWheelPosition(1, time, true);
        Touch.settle();
        picker.findViewById(ViewIds.okButton).performClick();
    }
}
