/*
 * Drives one record through its life as a logged-in worker. From a person's list it fills and
 * saves a new record, then checks that the list gains a positive row. It then opens that row's
 * detail and edits one field through the same add screen. Each screen is built from the intent the
 * previous one started, and each step waits for its asynchronous load before acting.
 */
package com.ixbeto.APP.FuWuSheGong;

import static com.ixbeto.APP.FuWuSheGong.Ctl.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.ixbeto.APP.FuWuXiDu.YiDiNiaoJianDanWeiActivity;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NiaoJianTest extends BackendTest {

    @Test
    public void aPositiveTestIsRecordedShownAsPositiveAndEdited() throws Exception {
        loginAs("sg01");
        NiaoJianXiangQingActivity tests = person(fromTab("尿检记录", NiaoJianDenJiActivity.class), "2002", NiaoJianXiangQingActivity.class);
        // Waits for record 601 to appear and keeps its position plus one; after the save the list
        // must reach one more row than this.
        int before = awaitRow(tests, "jcid", "601") + 1;
        assertEquals(View.VISIBLE, tests.findViewById(R.id.zhouqiLinearLayout).getVisibility());
        tests.findViewById(R.id.rightRelativeLayout).performClick();
        NiaoJianAddActivity add = next(tests, NiaoJianAddActivity.class);
        awaitText(add, R.id.danweiTextView, "兴庆区禁毒办");
        // Dictionary items and the type picker's years load asynchronously, so no choice is made
        // until both are non-empty.
        await(() -> add.dictItems.length() > 0 && add.typePicker.years.size() > 0);
        tapText(add, "检测时间");
        pickDate(2024, 4, 9);
        await(() -> "701".equals(add.periodTipView.getTag()));
        tapText(add, "检测结果");
        pickSheet(1);
        tapText(add, "检测单位");
        // The unit field starts a chooser for a result; the test checks which screen was asked for
        // and answers with the id and name the detail later shows.
        Intent unit = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(YiDiNiaoJianDanWeiActivity.class.getName(), unit.getComponent().getClassName());
        shadowOf(add).receiveResult(unit, Activity.RESULT_OK, new Intent().putExtra("id", "DW640106").putExtra("name", "金凤区禁毒办"));
        tapText(add, "检测种类");
        // Pressing OK without moving the picker keeps its default, which the detail later shows as
        // the type.
        add.typePicker.findViewById(app.res.ViewIds.okButton).performClick();
        type(add, R.id.shenherenEditText, "李主任");
        type(add, R.id.tbrEditText, "张社工");
        // Saving with the phone still empty is refused by a toast, not by the success dialog.
        add.findViewById(R.id.rightRelativeLayout).performClick();
        assertEquals("请输入11位检测人电话", ShadowToast.getTextOfLatestToast());
        type(add, R.id.iphoneEditText, "13800000001");
        ((GridView) add.findViewById(R.id.gv_judge_gridview)).performItemClick(null, 0, 0);
        pickSheet(1);
        givePhoto(add, () -> add.cropUri);
        add.findViewById(R.id.rightRelativeLayout).performClick();
        confirm("保存成功");
        assertTrue(add.isFinishing());

        // The list is resumed by hand so it fetches again, and the new record is expected at
        // position 0.
        tests.onResume();
        awaitRows(tests, before + 1);
        assertEquals("阳性", ((android.widget.TextView) list(tests).getAdapter().getView(0, null, list(tests)).findViewById(R.id.jieguoTextView)).getText().toString());
        tapRow(tests, 0);
        NiaoJianJiLuXiangQingActivity detail = next(tests, NiaoJianJiLuXiangQingActivity.class);
        awaitText(detail, R.id.jcjgTextView, "阳性");
        assertEquals("金凤区禁毒办", text(detail, R.id.danweiTextView));
        assertEquals("吗啡类", text(detail, R.id.typeTextView));

        detail.findViewById(R.id.rightRelativeLayout).performClick();
        NiaoJianAddActivity edit = next(detail, NiaoJianAddActivity.class);
        // The edit screen is the add screen filled from the stored record; typing waits until that
        // fill has arrived.
        awaitText(edit, R.id.shenherenEditText, "李主任");
        assertEquals("阳性", text(edit, R.id.jieguoTextView));
        type(edit, R.id.shenherenEditText, "王主任");
        edit.findViewById(R.id.rightRelativeLayout).performClick();
        confirm("保存成功");
        // Resuming the detail by hand makes it show the saved change.
        detail.onResume();
        awaitText(detail, R.id.shrTextView, "王主任");
        settle();
    }
}
