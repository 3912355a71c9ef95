/*
 * Checks a three-level linked OptionsPicker: provinces, the cities of each province, and the
 * districts of each city. Each wheel is dragged up by one row, then submit passes the three chosen
 * indices to the builder's callback and closes the dialog. Index 1 on every wheel can only be
 * reached if the lower wheels reload from the choice above them, since only 甘肃 has a second city,
 * 天水, and only 天水 has a second district, 麦积区.
 */
package app.ui.picker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import app.res.ViewIds;

import com.tianyou.jinducon.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsPickerTest {

    @Test
    public void linkedWheelsReportTheChosenIndices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set by the submit callback to the indices of the three wheels.
        int[] chosen = new int[3];
        @SuppressWarnings("unchecked")
        OptionsPicker<String> picker = (OptionsPicker<String>) new OptionsPicker.OptionsPickerBuilder(activity,
                (o1, o2, o3, v) -> {
                    chosen[0] = o1;
                    chosen[1] = o2;
                    chosen[2] = o3;
                }).setTitleText("城市选择").build();
        picker.setMultiItems(asList("宁夏", "甘肃"),
                asList(asList("银川"), asList("兰州", "天水")),
                asList(asList(asList("兴庆区")), asList(asList("城关区"), asList("秦州区", "麦积区"))));
        picker.show();
        Touch.settle();

        // Each wheel moves on one item; the 2nd and 3rd can only because they follow the wheels before them.
        for (int id : new int[]{ViewIds.options1, ViewIds.options2, ViewIds.options3}) {
            View wheel = picker.findViewById(id);
            // A fifth of the wheel's height is treated as one row, so each drag moves one item on.
            Touch.dragUp(wheel, wheel.getHeight() / 5f);
        }
        picker.findViewById(ViewIds.btnSubmit).performClick();
        // 1, 1, 1 means 甘肃, 天水 and 麦积区.
        assertArrayEquals(new int[]{1, 1, 1}, chosen);
        assertFalse(picker.dialog.isShowing());
    }
}
