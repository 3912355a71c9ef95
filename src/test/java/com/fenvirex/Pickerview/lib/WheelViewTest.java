/*
 * Checks that after a drag WheelView settles on the nearest item and tells its listener, and that
 * a long drag back stops at index 0. A fifth of the wheel's height is taken as one item, so drag
 * distances are given in items.
 */
package com.fenvirex.Pickerview.lib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.tianyou.jinducon.Touch;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void settlesOnTheNearestItemAfterADrag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity, null);
        wheel.setItems(Arrays.asList("一", "二", "三", "四", "五", "六"));
        // -1 means the listener has not been called yet.
        int[] told = {-1};
        wheel.setOnItemSelectedListener(index -> told[0] = index);
        activity.setContentView(wheel, new ViewGroup.LayoutParams(-1, -2));
        Touch.settle();

        float item = wheel.getHeight() / 5f;
        // 2.4 items rounds to 2, so the wheel moves from item 0 to item 2.
        Touch.dragUp(wheel, 2.4f * item);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals(2, told[0]);

        // A negative distance drags downward; ten items back from item 2 stops at item 0.
        Touch.dragUp(wheel, -10 * item);
        assertEquals(0, wheel.getCurrentItem());
    }
}
