/*
 * Writes a work log, then finds it in the history list, opens it, edits it and revokes it. Each
 * save shows a toast when a check fails and a dialog when it succeeds. back() resumes an earlier
 * screen so that it fetches the change.
 */
package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tianyou.jinducon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkLogTest extends SvcTest {

    @Test
    public void writeListViewEditAndRevokeAWorkLog() throws Exception {
        FuWuSheGongActivity tab = servicesTab();
        tab.gongzuorizhi(null);
        GongZuoRiZhiActivity log = next(tab, GongZuoRiZhiActivity.class);
        log.save(null);
        assertEquals("请选择日期", toast());
        tap(log, R.id.rizhiTextView);
        pickDate(2024, 5, 6);
        // The title is 32 characters (13 + 13 + 6), two over the limit of 30.
        type(log, R.id.rzbtEditText, "这是一个超过三十个字的标题这是一个超过三十个字的标题这是一个超过");
        log.save(null);
        assertEquals("标题长度不超过30字", toast());
        type(log, R.id.rzbtEditText, "入户走访");
        type(log, R.id.contentEditText, "走访两户家庭。");
        log.save(null);
        assertEquals("保存成功", answer());
        // A successful save closes the form.
        assertTrue(log.isFinishing());

        titleRight(log);
        GongZuoRiZhiJiLuActivity list = next(log, GongZuoRiZhiJiLuActivity.class);
        // The new log is the first row, with its label-value texts joined by spaces.
        assertEquals("标题：入户走访 内容：走访两户家庭。 日期：2024-05-06", rows(list).get(0));
        row(list, 0);
        GongZuoRiZhiXiangQingActivity detail = next(list, GongZuoRiZhiXiangQingActivity.class);
        await(() -> text(detail, R.id.rzbtTextView).equals("入户走访"));
        assertEquals("2024-05-06", text(detail, R.id.timeTextView));

        detail.xiugai(null);
        GongZuoRiZhiUpdateActivity edit = next(detail, GongZuoRiZhiUpdateActivity.class);
        await(() -> text(edit, R.id.rzbtEditText).equals("入户走访"));
        type(edit, R.id.rzbtEditText, "入户走访（补记）");
        edit.save(null);
        assertEquals("保存成功", answer());
        back(detail);
        await(() -> text(detail, R.id.rzbtTextView).equals("入户走访（补记）"));

        detail.chexiao(null);
        assertEquals("撤销成功", answer());
        // Revoking closes the detail, and the list then no longer shows the title.
        assertTrue(detail.isFinishing());
        back(list);
        assertFalse(rows(list).toString().contains("入户走访"));
    }
}
