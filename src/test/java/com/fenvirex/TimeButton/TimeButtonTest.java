/*
 * Checks TimeButton's countdown: start disables the button and shows the seconds left, timer ticks
 * count down, and when the count runs out the button shows its own text again and is enabled. The
 * real timer is stopped right after start, and the ticks are delivered by calling the handler
 * directly, so the test decides when each tick happens.
 */
package com.fenvirex.TimeButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeButtonTest {

    @Test
    public void countsDownDisabledThenReturnsToItsText() {
        TimeButton button = new TimeButton(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "获取验证码").build());
        // 2000 ms shows as 2 seconds when the countdown starts.
        button.durationMillis = 2000;
        button.start();
        // Stops the timer so only the ticks below change the button.
        button.stopTimer();
        assertEquals("2秒后重新获取", button.getText().toString());
        assertFalse(button.isEnabled());
        // the timer's ticks, one a second
        button.handler.handleMessage(Message.obtain());
        // The text reads 1 second only after this second tick.
        button.handler.handleMessage(Message.obtain());
        assertEquals("1秒后重新获取", button.getText().toString());
        assertFalse(button.isEnabled());
        // The third tick ends the countdown.
        button.handler.handleMessage(Message.obtain());
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }
}
