/*
 * Checks OptionPickerDialog, which is given a list of labels and a parallel list of values. After
 * the third row is chosen and OK is pressed, getSelectedYear must give that row's label and
 * getSelectedMonth its value, and the dialog must close. When there are labels but no values, the
 * selected value reads as an empty string.
 */
package app.ui.datepicker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import app.res.ViewIds;

import com.tianyou.jinducon.Touch;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionPickerDialogTest {

    @Test
    public void okGivesTheSelectedLabelAndValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OptionPickerDialog dialog = new OptionPickerDialog(activity, "请选择尿检类型");
        dialog.setData(asList("常规尿检", "突击尿检", "异地尿检"), asList("1", "2", "3"));
        String[] got = new String[2];
        dialog.setOkListener(v -> {
            got[0] = dialog.getSelectedYear();
            got[1] = dialog.getSelectedMonth();
        });
        dialog.show();
        // Row 2 is "异地尿检" with value "3"; Touch.settle lets the wheel finish moving before OK is
        // read.
        dialog.dateWheel.setSelectedItem(2, true);
        Touch.settle();

        dialog.findViewById(ViewIds.okButton).performClick();
        assertEquals("异地尿检", got[0]);
        assertEquals("3", got[1]);
        assertFalse(dialog.isShowing());

        // One label and an empty value list: the value getter must give "" rather than fail.
        dialog.setData(asList("常规尿检"), new ArrayList<>());
        assertEquals("", dialog.getSelectedMonth());
    }
}
