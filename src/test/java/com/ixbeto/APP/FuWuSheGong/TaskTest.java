/*
 * Completes the one open dispatched task from start to end. The tab's badge shows 1, and the
 * task's detail leads to a submit form whose date checks are tried first. After a valid submit,
 * the detail, the badge and the history list each show the task as done.
 */
package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTest extends SvcTest {

    @Test
    public void completeAnOpenTaskThenFindItInTheHistory() throws Exception {
        FuWuSheGongActivity tab = servicesTab();
        assertTrue(Screens.texts(tab.getWindow().getDecorView()).contains("服务"));
        await(() -> text(tab, R.id.rwpdTextView).equals("1"));
        tab.renwupaidan(null);
        RenWuPaiDanActivity open = next(tab, RenWuPaiDanActivity.class);
        assertEquals("[核实赵某某现居住地址 派单人：李主任 派单时间：2024-04-20 应完成时间：2024-05-20 未完成]", rows(open).toString());
        row(open, 0);
        RenWuPaiDanXiangQingActivity detail = next(open, RenWuPaiDanXiangQingActivity.class);
        // The detail loads asynchronously; waiting for the status keeps the later checks from
        // reading empty views.
        await(() -> text(detail, R.id.wcztTextView).equals("未完成"));
        assertEquals("任务派单详情", text(detail, R.id.titleTextView));
        tap(detail, R.id.btnWanChen);
        RenWuPaiDanSubmitActivity submit = next(detail, RenWuPaiDanSubmitActivity.class);
        submit.save(null);
        assertEquals("请选择完成时间", toast());
        tap(submit, R.id.wanchengriqiTextView);
        // This date is one day before the dispatch date shown in the row, so it is refused; one
        // day after is then accepted.
        pickDate(2024, 4, 19);
        submit.save(null);
        assertEquals("所选完成时间不能小于派单时间", toast());
        tap(submit, R.id.wanchengriqiTextView);
        pickDate(2024, 4, 21);
        type(submit, R.id.xiangqingEditText, "已上门核实");
        submit.save(null);
        assertEquals("提交成功", answer());
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());

        back(detail);
        await(() -> text(detail, R.id.wcztTextView).equals("已完成"));
        assertEquals("2024-04-21", text(detail, R.id.wcsjTextView));
        // Once the task is completed, the action area is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.shegongLinearLayout).getVisibility());
        back(tab);
        // With no open task left, the badge becomes INVISIBLE rather than showing 0.
        await(() -> tab.pendingCountView.getVisibility() == View.INVISIBLE);
        titleRight(open);
        RenWuPaiDanJiLuActivity history = next(open, RenWuPaiDanJiLuActivity.class);
        assertTrue(rows(history).get(0).startsWith("核实赵某某现居住地址 "));
    }
}
