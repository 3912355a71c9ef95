/*
 * Edits a controlled person's profile from the control tab and checks that the profile shows the
 * saved values. The local pick helper runs the option picker by hand. It builds the picker from
 * the intent the edit screen asked for, taps its grid options and feeds the picker's result back
 * to the edit screen, since Robolectric does not carry results between screens built apart.
 */
package com.ixbeto.APP.FuWuSheGong;

import static com.ixbeto.APP.FuWuSheGong.Ctl.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuanKongRenYuanTest extends BackendTest {

    @Test
    public void theProfileIsEditedWithTheMultiSelectPickerAndShowsTheChange() throws Exception {
        loginAs("sg01");
        GuanKongRenYuanActivity people = fromTab("管控人员", GuanKongRenYuanActivity.class);
        GuanKongRenYuanXiangQingActivity profile = person(people, "2001", GuanKongRenYuanXiangQingActivity.class);
        assertEquals("the worker's people", 3, list(people).getAdapter().getCount());
        awaitText(profile, R.id.nameTextView, "王某某");
        assertEquals("管控人员详情", text(profile, R.id.titleTextView));
        assertEquals("172cm", text(profile, R.id.shengaoTextView));
        // Before the edit the QQ field shows the placeholder; after saving it must show the typed
        // number.
        assertEquals("暂无", text(profile, R.id.qqTextView));

        profile.findViewById(R.id.rightRelativeLayout).performClick();
        GuanKongRenYuanXiuGaiActivity edit = next(profile, GuanKongRenYuanXiuGaiActivity.class);
        awaitText(edit, R.id.phoneEditText, "13900000001");
        // Seven digits is too short, so the save must stop at the eleven-digit toast.
        type(edit, R.id.phoneEditText, "1390000");
        edit.findViewById(R.id.rightRelativeLayout).performClick();
        assertEquals("请输入11位联系电话", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.phoneEditText, "13900000009");
        type(edit, R.id.qqEditText, "123456");
        pick(edit, R.id.zyjnTextView, 1, 0);
        // No options are given, so this picker is only confirmed and the field keeps its
        // placeholder, as checked after saving.
        pick(edit, R.id.sdyyTextView);
        assertEquals("厨师", text(edit, R.id.zyjnTextView));
        edit.findViewById(R.id.rightRelativeLayout).performClick();
        confirm("保存成功");

        // Robolectric does not resume the profile when the edit screen finishes, so onResume is
        // called to make it reload.
        profile.onResume();
        awaitText(profile, R.id.zyjnTextView, "厨师");
        assertEquals("13900000009", text(profile, R.id.lxdhTextView));
        assertEquals("123456", text(profile, R.id.qqTextView));
        assertEquals("暂无", text(profile, R.id.sdyyTextView));
        settle();
    }

    /** Opens the picker of a field, taps the options (group, option) given, and confirms. */
    private static void pick(Activity edit, int field, int... groupAndOption) throws Exception {
        edit.findViewById(field).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
        GuanKongRenYuanXiuGaiJTSJActivity picker = Robolectric.buildActivity(GuanKongRenYuanXiuGaiJTSJActivity.class, intent).setup().get();
        await(() -> picker.expandAdapter != null);
        // Arguments come in pairs, so an odd count would read past the end of the array.
        for (int i = 0; i < groupAndOption.length; i += 2) {
            // Child 0 of a group holds its option grid; a fresh view is built each time, with a
            // throwaway parent and no recycled view.
            GridView options = picker.expandAdapter.getChildView(groupAndOption[i], 0, true, null, new FrameLayout(picker))
                    .findViewById(R.id.GridView);
            options.performItemClick(null, groupAndOption[i + 1], 0);
        }
        picker.findViewById(R.id.rightRelativeLayout).performClick();
        shadowOf(edit).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
