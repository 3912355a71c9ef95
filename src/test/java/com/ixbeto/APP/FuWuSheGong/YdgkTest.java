/*
 * A Robolectric end-to-end test that logs in as "sg01" and walks the list screen, a person's
 * detail, the add form, the new record and its edit form. Each step moves to the next screen
 * through Appr.next. Rows and loaded data appear asynchronously, so the test waits for them with
 * await instead of asserting at once. The form's validation is checked in order through the latest
 * toast: no start time, start not before end, and unit chosen before destination. pickDate drives
 * the system date dialog for each date field.
 */
package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import app.res.ViewIds;

import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;
import com.tianyou.jinducon.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YdgkTest extends BackendTest {

    /** A person's remote-control records: add one through the form, open it, edit it. */
    @Test
    public void workerAddsOpensAndEditsARemoteControlRecord() throws Exception {
        loginAs("sg01");
        YdgkDengJiActivity people = Robolectric.buildActivity(YdgkDengJiActivity.class).setup().get();
        await(() -> Appr.rows(people) == 3);
        assertTrue(Screens.texts(people.getWindow().getDecorView()).containsAll(java.util.List.of("王某某", "640104198001010001", "正常管控", "请假外出")));
        people.findViewById(R.id.searchLinearLayout).performClick();
        // The search bar must open SearchTypeActivity with "type" 6.
        assertEquals(6, Appr.next(people, SearchTypeActivity.class).get().getIntent().getIntExtra("type", 0));
        // Taps the third row (index 2).
        Appr.tap(people, 2);
        ActivityController<YdgkXqActivity> person = Appr.next(people, YdgkXqActivity.class);
        await(() -> Appr.rows(person.get()) > 0);
        // The row count before adding; after the save exactly one more row is expected.
        int before = Appr.rows(person.get());
        assertTrue(Screens.texts(person.get().getWindow().getDecorView()).containsAll(java.util.List.of("钱某某", "2024-05-01", "大武口区")));

        person.get().findViewById(R.id.rightRelativeLayout).performClick();
        YdgkTjActivity form = Appr.next(person.get(), YdgkTjActivity.class).get();
        form.findViewById(R.id.rightRelativeLayout).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pickDate(form, R.id.startTextView, 2024, 5, 10);
        // The end date 2024-05-01 is earlier than the start date 2024-05-10, so submit must refuse
        // it.
        pickDate(form, R.id.endTextView, 2024, 5, 1);
        form.submit();
        assertEquals("开始时间大于或等于结束时间", ShadowToast.getTextOfLatestToast());
        pickDate(form, R.id.endTextView, 2024, 6, 30);
        form.unitView.performClick();
        assertEquals("请先选择目的地", ShadowToast.getTextOfLatestToast());
        // The destination picker is opened only after both provinces have loaded.
        await(() -> form.provinceNames.size() == 2);
        form.destinationView.performClick();
        Touch.settle();
        View provinces = form.destinationPicker.findViewById(ViewIds.options1);
        // After the wheel is dragged up by a fifth of its height, submitting leaves no tag.
        // Dragging back by the same distance then gives a full selection whose text is the three
        // names joined without separators.
        Touch.dragUp(provinces, provinces.getHeight() / 5f);
        form.destinationPicker.submitButton.performClick();
        assertNull(form.destinationView.getTag());
        form.destinationView.performClick();
        Touch.dragUp(provinces, -provinces.getHeight() / 5f);
        form.destinationPicker.submitButton.performClick();
        assertEquals("宁夏回族自治区银川市兴庆区", form.destinationView.getText().toString());
        form.unitView.performClick();
        // The unit picker's dialog appears only after its data arrives, so it is awaited before
        // submitting.
        await(() -> form.unitPicker.dialog.isShowing());
        form.unitPicker.submitButton.performClick();
        assertEquals("兴庆区禁毒办", form.unitView.getText().toString());
        form.addressEditText.setText("兴庆区文化街3号");
        form.submit();
        Appr.confirm("提交成功");
        assertTrue(form.isFinishing());

        // Pause and resume make the detail screen reload, so the new record shows up as before + 1
        // rows.
        person.pause().resume();
        await(() -> Appr.rows(person.get()) == before + 1);
        // Index 0 is expected to be the record just added.
        Appr.tap(person.get(), 0);
        ActivityController<YdgkjlxqActivity> record = Appr.next(person.get(), YdgkjlxqActivity.class);
        await(() -> Screens.texts(record.get().getWindow().getDecorView()).contains("兴庆区文化街3号"));
        assertTrue(Screens.texts(record.get().getWindow().getDecorView()).containsAll(java.util.List.of("2024-05-10", "兴庆区", "兴庆区禁毒办")));
        record.get().findViewById(R.id.rightRelativeLayout).performClick();
        YdgkTjActivity edit = Appr.next(record.get(), YdgkTjActivity.class).get();
        // The edit form fills the saved address asynchronously, so the test waits for it before
        // changing it.
        await(() -> "兴庆区文化街3号".equals(edit.addressEditText.getText().toString()));
        edit.addressEditText.setText("兴庆区文化街5号");
        edit.submit();
        Appr.confirm("提交成功");
        record.pause().resume();
        await(() -> Screens.texts(record.get().getWindow().getDecorView()).contains("兴庆区文化街5号"));
    }

    private static void pickDate(YdgkTjActivity form, int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // pickDate takes a 1-based month, but the dialog's month is 0-based, so May is passed as
        // 4.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks queued by the positive button, so the field is updated before
        // the next step.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
