/*
 * Checks DatePickerDialog2, which has a day wheel and a time wheel, each with display texts and
 * matching values. After one wheel is set directly and the other is dragged, OK must give the two
 * texts through getSelectedTime and the two values through getSelectedValue, each joined by a
 * space, and the dialog must close.
 */
package app.ui.timepicker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import app.res.ViewIds;

import com.tianyou.jinducon.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialog2Test {

    @Test
    public void okGivesTheSelectedTextsAndValues() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DatePickerDialog2 dialog = new DatePickerDialog2(activity, "请选择开始时间");
        dialog.setData(asList("今天", "明天", "后天"), asList("2024-05-01", "2024-05-02", "2024-05-03"),
                asList("08:00", "08:30"), asList("08:00:00", "08:30:00"));
        String[] got = new String[2];
        dialog.setOkListener(v -> {
            got[0] = dialog.getSelectedTime();
            got[1] = dialog.getSelectedValue();
        });
        dialog.show();
        // Sets the time wheel to row 1, 08:30, as the expected result shows; the day wheel is left
        // for the drag below.
        dialog.setWheelPosition(1, 1, true);
        Touch.settle();

        // The day wheel starts on row 0, so two rows on is row 2, 后天.
        Touch.dragUp(dialog.leftWheel, 160); // rows are 100 px: settles 2 rows on
        dialog.findViewById(ViewIds.okButton).performClick();
        assertEquals("后天 08:30", got[0]);
        assertEquals("2024-05-03 08:30:00", got[1]);
        assertFalse(dialog.isShowing());
    }
}
