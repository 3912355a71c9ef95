/*
 * Logs in, opens the services tab, and offers short steps for screens, dialogs, pickers and lists.
 * next() builds each screen from the intent the previous one started and keeps its controller in a
 * static map. back() later pauses and resumes that controller so the screen fetches again. Dialog
 * helpers act on whichever dialog was shown last, so each must run right after the step that opens
 * it.
 */
package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import app.actionsheet.ActionSheet;
import app.ui.alert.MessageDialog;

import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The worker's services tab against the server stand-in, and the steps its tests share. */
abstract class SvcTest extends BackendTest {

    static FuWuSheGongActivity servicesTab() throws Exception {
        loginAs("sg01");
        // The tab activity starts the services screen, which is built from that recorded intent.
        return next(Robolectric.buildActivity(TabMainActivity.class).setup().get(), FuWuSheGongActivity.class);
    }

    /** Builds the screen that the activity started last, with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns from the queue, so each start can
        // be followed only once.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> built = Robolectric.buildActivity(screen, intent).setup();
        // Only screens built here can be passed to back(); any other gets null from the map and a
        // NullPointerException.
        controllers.put(built.get(), built);
        return built.get();
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    static void titleRight(Activity a) {
        // The right part is looked up inside the title view, so a view with the same id elsewhere
        // on the screen is not hit.
        a.findViewById(R.id.lMTitleView).findViewById(R.id.rightRelativeLayout).performClick();
    }

    /** Comes back to a screen built by next() (it resumes). */
    static void back(Activity screen) {
        controllers.get(screen).pause().resume();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Items count from 0, in the order the sheet lists its buttons.
     */
    static void sheet(int item) {
        ((ActionSheet) ShadowDialog.getLatestDialog()).buttonContainer.getChildAt(item).performClick();
    }

    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months here start at 1, so 5 becomes 4 for DatePickerDialog, whose months start at 0.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets work posted by the date listener finish before the test
        // reads the result.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the message dialog, presses its button and gives its message. */
    static String answer() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        // The last child of the button row is pressed, which is the only one when the dialog has a
        // single button.
        dialog.buttonLayout.getChildAt(dialog.buttonLayout.getChildCount() - 1).performClick();
        return dialog.messageView.getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The rows the list screen shows once its first page has come, each as its texts joined. */
    static List<String> rows(Activity a) throws InterruptedException {
        PullToRefreshListView pull = a.findViewById(R.id.pullToRefreshListView);
        // Reading earlier could return an empty or partial list.
        await(() -> !pull.isRefreshing() && a.findViewById(R.id.friendlyReminderView).getVisibility() == View.GONE);
        Adapter adapter = pull.getRefreshableView().getAdapter();
        List<String> rows = new ArrayList<>();
        // Each row's texts are joined with spaces, so a row of label-value texts reads as one
        // line, as WorkLogTest compares.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(String.join(" ", Screens.texts(adapter.getView(i, null, pull))));
        return rows;
    }

    /** Taps row i of the list screen. */
    static void row(Activity a, int i) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // Header views come before the data rows, so their count is added: with one header, i = 0
        // clicks position 1.
        list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
    }
}
