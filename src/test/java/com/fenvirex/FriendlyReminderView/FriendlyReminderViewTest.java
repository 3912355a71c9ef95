/*
 * Checks FriendlyReminderView's states: loading, failure and timeout, each showing its own text
 * and an icon of its own colour. It also checks that a tap after failure returns the view to
 * loading. The listener records every state it is given, and across the three taps those must be
 * 2, 2, 3. hide makes the view GONE.
 */
package com.fenvirex.FriendlyReminderView;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendlyReminderViewTest {

    FriendlyReminderView view = new FriendlyReminderView(RuntimeEnvironment.getApplication(), null);

    /**
     * Visible, showing the given text, and with an icon whose centre pixel has the given colour.
     */
    void assertShows(String text, String iconColor) {
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(text, view.nameText.getText().toString());
        Bitmap icon = ((BitmapDrawable) view.icon.getDrawable()).getBitmap();
        assertEquals(Color.parseColor(iconColor), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    @Test
    public void statesShowTheirIconAndTextAndTapRetries() {
        List<Integer> states = new ArrayList<>();
        view.setOnListener(states::add);
        // A new view starts in the loading state.
        assertShows("正在加载", "#438eb9");
        view.setFriendlyReminderStateFailure("暂无数据");
        assertShows("暂无数据", "#d53c3e");
        view.performClick();
        assertShows("正在加载", "#438eb9");
        view.performClick();
        view.setFriendlyReminderStateOvertime("网络连接超时");
        assertShows("网络连接超时", "#e6a23c");
        view.performClick();
        assertEquals(Arrays.asList(2, 2, 3), states);
        view.hide();
        assertEquals(View.GONE, view.getVisibility());
    }
}
