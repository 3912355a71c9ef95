package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

/** Test steps shared by the approvals, remote-control and warning screens' tests. */
final class Appr {

    private Appr() {}

    /** The screen the activity started last, of the given class, set up and resumed. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A different screen fails here, not at some later step.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Taps row i of a screen's pull-to-refresh list. */
    static void tap(Activity screen, int i) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // The row view comes straight from the adapter, so the tap works even when the list has
        // not been laid out.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
    }

    static int rows(Activity screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // No adapter means nothing has loaded yet, which counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Waits for the message dialog, checks its text and presses its button. */
    static void confirm(String message) throws InterruptedException {
        BackendTest.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, dialog.messageView.getText().toString());
        // Presses the last button in the dialog's button row.
        dialog.buttonLayout.getChildAt(dialog.buttonLayout.getChildCount() - 1).performClick();
    }

    /** A server record read back through the app's own client. */
    static String post(Context context, String path, String... keyValues) throws InterruptedException {
        // A one-slot array lets the callback pass the reply text out of the lambda.
        String[] got = new String[1];
        Map<String, String> params = new HashMap<>();
        // keyValues alternate key and value. An odd count throws when the last key has no value.
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        HttpHelper.requestPost(context, "test", path, params, null, (code, text) -> got[0] = text);
        // Waits until the callback has run with a non-null text.
        BackendTest.await(() -> got[0] != null);
        return got[0];
    }
}
