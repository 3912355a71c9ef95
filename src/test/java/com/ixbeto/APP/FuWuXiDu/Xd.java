/*
 * Gives the tests short steps for the service screens. next pairs a started intent with its
 * expected class and brings that screen up, and text reads a TextView. confirm, sheet and date
 * drive the latest dialog, photo runs the gallery and crop round trip, and post calls the backend
 * directly. The dialog helpers all act on ShadowDialog.getLatestDialog(), so each must run right
 * after the click that opened its dialog; any later dialog would be taken instead.
 */
package com.ixbeto.APP.FuWuXiDu;

import static com.tianyou.jinducon.BackendTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import app.actionsheet.ActionSheet;
import app.ui.alert.MessageDialog;

import com.fenvirex.LMApplication.LMApplication;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test helper for the person's service screens: opening started screens, dialogs, pickers, the server. */
final class Xd {

    private Xd() {}

    /** Starts, as the app would, the screen the activity has just asked for. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the oldest started intent off the queue, so each call consumes one start; a class
        // mismatch fails with the intent in the message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!screen.getName().equals(intent.getComponent().getClassName())) throw new AssertionError(intent);
        // Building from that same intent gives the new screen the extras the app set.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the message dialog of a server answer, presses its confirm button and gives its message. */
    static String confirm() throws InterruptedException {
        // The server answer arrives asynchronously, so the dialog must be both the latest one and
        // showing before it is used.
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        // The last child of the button row is taken as the confirm button; the message is read
        // afterwards from the same dialog object.
        dialog.buttonLayout.getChildAt(dialog.buttonLayout.getChildCount() - 1).performClick();
        return dialog.messageView.getText().toString();
    }

    /**
     * Clicks the button at the given index in the sheet; photo uses index 1 to choose the gallery.
     */
    static void sheet(int item) {
        ((ActionSheet) ShadowDialog.getLatestDialog()).buttonContainer.getChildAt(item).performClick();
    }

    static void date(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so a call with 4 for April passes 3.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive click queued on the main looper, so the chosen date is in place
        // when the call returns.
        ShadowLooper.idleMainLooper();
    }

    /** Picks a photo from the gallery for the grid cell and hands back the crop (other apps). */
    static void photo(Activity form, android.widget.GridView grid, int cell, int color) throws Exception {
        // Clicking the cell with its own view, position and id opens the photo-source sheet.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        sheet(1);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // The gallery pick is answered at once with a fixed content uri, which makes the form
        // start its crop request.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The crop request names its output file in EXTRA_OUTPUT; a 20x20 PNG of the given colour
        // is written there before the OK result arrives, so the form reads it as the cropped
        // photo.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** Posts to the server stand-in as the app does and gives its RESULT. */
    static Object post(String path, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Pairs are joined as key=value with & between them and each value URL-encoded, e.g.
        // ryid=2001&hdsj=2024-04-21; an odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        // The path gets a .json suffix under the app's base URL, and setDoOutput makes the request
        // a POST with the form as its body.
        HttpURLConnection http = (HttpURLConnection) new URL(LMApplication.xdryBaseUrl + path + ".json").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The body must be a JSON object with a RESULT key; that value is returned as it is, a
        // JSONArray for list paths and a JSONObject for single records, which callers cast.
        return new JSONObject(body).get("RESULT");
    }

    /**
     * The fill colour for photo, checked again by getPixel after a round trip through base64.
     */
    static final int RED = Color.rgb(200, 30, 30);
}
