/*
 * Checks that TabMainActivity sends each user type to its own set of tabs. The main activity
 * starts the first tab's activity, so openFirstTab builds the main activity, takes the intent it
 * started and builds that activity. User sg01 sees five tabs, and tapping the last one starts a
 * screen with tab index 4 in EXTRA_TAB. User xd01 sees four tabs, without 管控.
 */
package com.fenvirex.TabMainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest extends BackendTest {

    @Test
    public void eachUserTypeReachesItsOwnTabsAndATabOpensTheNext() throws Exception {
        loginAs("sg01");
        Activity first = openFirstTab();
        assertEquals(Arrays.asList("服务", "管控", "学习", "通讯录", "我的"), Screens.texts(first.findViewById(R.id.tab_bar)));
        ((android.view.ViewGroup) first.findViewById(R.id.tab_bar)).getChildAt(4).performClick();
        Intent me = shadowOf(first).getNextStartedActivity();
        assertEquals(4, me.getIntExtra(TabMainActivity.EXTRA_TAB, -1));

        loginAs("xd01");
        assertEquals(Arrays.asList("服务", "学习", "通讯录", "我的"), Screens.texts(openFirstTab().findViewById(R.id.tab_bar)));
    }

    private static Activity openFirstTab() {
        Activity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        Intent tab = shadowOf(main).getNextStartedActivity();
        // The intent is passed in so the tab activity gets the extras it was started with.
        return Robolectric.buildActivity(loadClass(tab), tab).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            // Loads the started component's class by name; if no such class exists, the test fails
            // with an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
