package com.ixbeto.APP.FuWuSheGong;

import static com.tianyou.jinducon.BackendTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.actionsheet.ActionSheet;
import app.ui.alert.MessageDialog;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Test helpers for the worker's control screens: following the app from screen to screen. */
final class Ctl {

    private Ctl() {}

    /** The screen the activity started last, built and shown with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Returns the built, shown activity. Appr.next returns its controller instead.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the control tab and taps a menu item: the screen it opens. */
    static <T extends Activity> T fromTab(String item, Class<T> screen) {
        // Builds a new control tab on every call.
        GuanKongActivity tab = Robolectric.buildActivity(GuanKongActivity.class).setup().get();
        tapText(tab, item);
        return next(tab, screen);
    }

    /** Taps the person's row in a list of people: the screen it opens. */
    static <T extends Activity> T person(Activity list, String ryid, Class<T> screen) throws InterruptedException {
        // Waits for the person's row to load before tapping it.
        tapRow(list, awaitRow(list, "ryid", ryid));
        return next(list, screen);
    }

    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
    }

    static void awaitRows(Activity a, int rows) throws InterruptedException {
        await(() -> list(a).getAdapter().getCount() == rows);
    }

    static void tapRow(Activity a, int row) {
        ListView list = list(a);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
    }

    /** The row whose record has this value under the key, or -1. */
    static int rowOf(Activity a, String key, String value) {
        ListView list = list(a);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item must be a JSONObject; any other item throws here.
            if (value.equals(((JSONObject) list.getAdapter().getItem(i)).optString(key))) return i;
        }
        return -1;
    }

    static int awaitRow(Activity a, String key, String value) throws InterruptedException {
        await(() -> rowOf(a, key, value) >= 0);
        // Looks the row up again after the wait, so the index returned is taken after loading.
        return rowOf(a, key, value);
    }

    /** Taps the text shown on screen (or the clickable row holding it), as a finger would. */
    static void tapText(Activity a, String text) {
        View view = find(a.getWindow().getDecorView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Depth-first, in child order. It returns the first TextView whose whole text equals the given
     * text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void awaitText(Activity a, int id, String text) throws InterruptedException {
        await(() -> text.equals(text(a, id)));
    }

    /** Picks the date in the date picker just opened. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month here counts from 1, while the dialog counts from 0, so pickDate(2024, 5, 6) sets
        // month 4.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posted, so the screen shows the chosen value when this
        // returns.
        ShadowLooper.idleMainLooper();
    }

    /** Picks the time in the time picker just opened. */
    static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps an item of the action sheet just opened. */
    static void pickSheet(int item) {
        ((ActionSheet) ShadowDialog.getLatestDialog()).buttonContainer.getChildAt(item).performClick();
    }

    /** Waits for a message dialog with this text and taps its last button. */
    static void confirm(String message) throws InterruptedException {
        // Matching the text as well means an older dialog still showing cannot satisfy the wait.
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((MessageDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString()));
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        dialog.buttonLayout.getChildAt(dialog.buttonLayout.getChildCount() - 1).performClick();
    }

    /** Waits until no request shown with a loading message is still running (so none ends in the next test). */
    static void settle() throws InterruptedException {
        // Only ProgressDialogs count. Requests made without one are not waited for.
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
    }

    /** Posts to the server stand-in as the app does and gives the RESULT. */
    static Object post(String path, String... keysAndValues) throws Exception {
        // Pairs become "&k=v" with the value URL-encoded but not the key. The leading '&' is
        // dropped below.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append('&').append(keysAndValues[i]).append('=').append(java.net.URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
                com.fenvirex.LMApplication.LMApplication.xdryBaseUrl + path + ".json").openConnection();
        http.setDoOutput(true);
        // With no pairs the form is empty and substring(1) throws.
        http.getOutputStream().write(form.substring(1).getBytes("UTF-8"));
        // The reply must be a JSON object; its "RESULT" field is returned as the raw JSON value.
        return new JSONObject(new String(http.getInputStream().readAllBytes(), "UTF-8")).get("RESULT");
    }

    /** Answers the camera (or gallery) and then the crop screen with a photo, as those apps would. */
    static void givePhoto(Activity a, java.util.function.Supplier<Uri> cropUri) throws Exception {
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The first result is the picked image. The screen then starts the crop, so the order of
        // the two results matters.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // cropUri is read only after the first result, so it sees the uri the screen holds by
        // then.
        File file = new File(cropUri.get().getPath());
        file.getParentFile().mkdirs();
        // Writes a 20×20 JPEG where the crop result is expected, because the crop result carries
        // no data and the screen reads the file.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
    }
}
