/*
 * Checks that each of MessageDialog's confirm and cancel buttons calls its listener and closes the
 * dialog. The button row holds cancel, a divider, then confirm, so child 2 is confirm and child 0
 * is cancel. The dialog is shown again between the clicks, and the calls list proves the order.
 */
package app.ui.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void buttonsCallTheirListenersAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        MessageDialog dialog = MessageDialog.create(activity).setMessage("确定要删除吗？")
                .addConfirmButton("确定", v -> calls.add("确定"))
                .addCancelButton("取消", v -> calls.add("取消"));
        dialog.show();
        // Child 2 is confirm, so "确定" is recorded first.
        dialog.buttonLayout.getChildAt(2).performClick(); // [取消 | divider | 确定]
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.buttonLayout.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("确定", "取消"), calls);
    }
}
