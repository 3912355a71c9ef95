/*
 * Tests pull to refresh on PullToRefreshListView by dispatching made-up drags. In mode BOTH, a
 * long pull down refreshes from the start and a long pull up refreshes from the end, and the
 * listener counts each refresh. A pull while a refresh is running is ignored. Short pulls and
 * directions the mode does not allow do nothing, and setRefreshing starts a refresh from the
 * start. Each test starts with a new view in a new activity and refreshes at zero.
 */
package com.fenvirex.PullView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    PullToRefreshListView view;
    int refreshes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new PullToRefreshListView(activity, null);
        activity.setContentView(view);
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes++;
            }
        });
        // Runs pending main-thread work so the view is set up before touches arrive.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Down at fromY, a small move a tenth of the way, a move to toY, then up at toY; events are 10
     * ms apart at x 240.
     */
    void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {fromY, fromY + (toY - fromY) / 10, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], 240, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void pullDownRefreshesFromStartAndPullUpLoadsFromEnd() {
        view.setMode(PullToRefreshBase.Mode.BOTH);
        // A 300 px pull downward.
        drag(100, 400);
        assertEquals(1, refreshes);
        assertTrue(view.isRefreshing());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, view.getCurrentMode());
        drag(100, 400);
        // The view is still refreshing, so this pull must not add a refresh.
        assertEquals("no second pull while refreshing", 1, refreshes);

        view.onRefreshComplete();
        assertFalse(view.isRefreshing());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, view.getCurrentMode());
        // A 300 px pull upward, now allowed because the first refresh has finished.
        drag(400, 100);
        assertEquals(2, refreshes);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, view.getCurrentMode());
    }

    @Test
    public void shortPullDoesNotRefresh() {
        // A 50 px pull is too short to start a refresh.
        drag(100, 150);
        assertEquals(0, refreshes);
        assertFalse(view.isRefreshing());
    }

    @Test
    public void startOnlyAndDisabledRefusePullUp() {
        view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        drag(400, 100);
        assertEquals(0, refreshes);
        view.setMode(PullToRefreshBase.Mode.DISABLED);
        drag(400, 100);
        // With DISABLED, neither direction refreshes.
        drag(100, 400);
        assertEquals(0, refreshes);
    }

    @Test
    public void setRefreshingRefreshesFromStart() {
        view.setMode(PullToRefreshBase.Mode.BOTH);
        drag(400, 100);
        view.onRefreshComplete();
        // Called after a pull-up refresh has finished; it counts as the second refresh and
        // switches the current mode back to the start.
        view.setRefreshing(false);
        assertEquals(2, refreshes);
        assertTrue(view.isRefreshing());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, view.getCurrentMode());
    }
}
