package com.ixbeto.DTabSpec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

import com.fenvirex.TabMainActivity.TabMainActivity;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers for the "me" tab: open it from the main screen's tab bar, follow its rows. */
public abstract class MeTabTest extends BackendTest {

    /** Logs in, starts the main screen and taps its "我的" tab. */
    public static DTabSpecActivity meTab(String account) throws Exception {
        loginAs(account);
        // The main screen starts its first tab at once, and the tab bar is looked up in that
        // screen.
        Activity first = next(Robolectric.buildActivity(TabMainActivity.class).setup().get());
        ViewGroup bar = first.findViewById(R.id.tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Matching is by label. A missing label clicks nothing, and next() below then has no
            // intent to build.
            if ("我的".contentEquals(((TextView) bar.getChildAt(i)).getText())) bar.getChildAt(i).performClick();
        }
        DTabSpecActivity me = next(first);
        while (shadowOf(me).getNextStartedActivity() != null) ; // screens started before it are done with
        return me;
    }

    /** Taps a view and opens the screen it starts. */
    public static <T extends Activity> T tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return next(screen);
    }

    /** The screen the given one started last, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Unchecked cast, so a wrong T fails only where the caller uses the result.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the view showing that text. */
    public static void click(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches are case-insensitive substrings. The first match in view order is clicked, and
        // IndexOutOfBoundsException is thrown if none is found.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Taps a row of the screen's list and opens the screen it starts. */
    public static <T extends Activity> T row(Activity screen, int position) throws Exception {
        ListView list = screen.findViewById(android.R.id.list);
        // The adapter makes a fresh row view, so positions off screen can be tapped too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return next(screen);
    }

    public static void awaitText(Activity screen, String text) throws InterruptedException {
        await(() -> Screens.texts(screen.getWindow().getDecorView()).contains(text));
    }

    /** Waits for a message dialog with that text and taps its button with that label. */
    public static void answer(String message, String label) throws InterruptedException {
        // The isShowing check skips an earlier dismissed dialog with the same text.
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((MessageDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString()));
        ViewGroup buttons = ((MessageDialog) ShadowDialog.getLatestDialog()).buttonLayout;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View b = buttons.getChildAt(i);
            // Every button with that label is clicked, not only the first.
            if (b instanceof TextView && label.contentEquals(((TextView) b).getText())) b.performClick();
        }
    }

    /** A call to the server stand-in through the app's own client (setup and checks). */
    public static String post(Context context, String path, String... keysAndValues) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        // Arguments come in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        // A one-slot array, since a lambda cannot assign a local.
        String[] got = new String[1];
        HttpHelper.requestPost(context, "test", path, params, null, (code, text) -> got[0] = text);
        // Waiting ends only on non-null text, so a callback with null text keeps it waiting.
        await(() -> got[0] != null);
        return got[0];
    }
}
