/*
 * Resolves the launcher activity from the package manager instead of naming it, starts it and logs
 * its texts and a screenshot through Screens. It then checks that the launcher went on to the
 * guide: a three-page pager whose enter button, reached on the last page, closes it. The server
 * address comes from BackendTest's class setup, which runs first.
 */
package com.tianyou.jinducon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.fenvirex.GuidanceActivity.GuidanceActivity;
import com.fenvirex.LMApplication.LMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The start command: launches the manifest's launcher activity, prints what it shows and writes a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends BackendTest {

    @Test
    public void appStartsOnItsLauncherWithTheGuideOnTheFirstRun() throws Exception {
        // The cast fails the test with ClassCastException if the manifest's application class is
        // not LMApplication.
        LMApplication app = (LMApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // If the manifest declares no launcher, launch is null and the next line fails with
        // NullPointerException.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work posted during setup, so the screen is complete and any activity start it
        // posts has happened before capture.
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + launcher.getName() + " -> " + Screens.png(activity, "start"));
        System.out.println("Texts: " + Screens.texts(activity.getWindow().getDecorView()));

        // Gives null if the launcher started nothing, and the next line then fails.
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuidanceActivity.class.getName(), guide.getComponent().getClassName());
        Activity guidance = Robolectric.buildActivity(GuidanceActivity.class, guide).setup().get();
        ViewPager pager = guidance.findViewById(R.id.myViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(Screens.texts(pager).contains(app.getString(R.string.guide_1)));
        // With three pages, index 2 is the last; false skips the scroll animation, so one idle is
        // enough.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        guidance.findViewById(R.id.enterButton).performClick();
        assertTrue(guidance.isFinishing());
    }
}
