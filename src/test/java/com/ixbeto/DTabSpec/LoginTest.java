/*
 * Covers two login scenarios. The first checks the empty-field toast and the wrong-password toast,
 * and that the login screen stays open after them. It then logs in as two accounts, checks the
 * session fields in LMApplication, and shows that a fresh login screen finishes by itself while a
 * session is stored. The second uploads a first face photo in RlsbAcitvity, then refuses a photo
 * of a different colour and accepts the same one, after which the main screen starts. Photos are
 * solid-colour bitmaps passed straight to onActivityResult instead of coming from a camera.
 */
package com.ixbeto.DTabSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.EditText;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest extends BackendTest {

    @Test
    public void loginKeepsTheSessionLogsInAgainUnlessLoggedOutAndRefusesAWrongPasswordOrAnEmptyField() throws Exception {
        // Built without the "flag" extra, and no account has logged in yet in this test, so the
        // screen is expected to stay open.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_login).performClick();
        // An empty user name is refused at once with a toast, before any request.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_userJobNamber)).setText("sg01");
        ((EditText) login.findViewById(R.id.et_userPassword)).setText("654321");
        login.findViewById(R.id.tv_login_login).performClick();
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        loginAs("xd01");
        // xd01 is a type "11" account whose id and remarks both read 2001, while sg01 below reads
        // type "1" and id 1001, which shows the second login replaced the first session.
        assertEquals("11", LMApplication.getUserType());
        assertEquals("2001", LMApplication.getNewUserId());
        assertEquals("2001", LMApplication.getUserRemarks());
        loginAs("sg01");
        assertEquals("1", LMApplication.getUserType());
        assertEquals("1001", LMApplication.getNewUserId());
        // Built again without "flag", but now sg01's session is stored, so the screen finishing by
        // itself shows the session was kept.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(again::isFinishing);
    }

    @Test
    public void faceCheckUploadsAFirstPhotoThenPassesTheSameFaceAndRefusesAnother() throws Exception {
        loginAs("sg02");
        Bitmap face = face(Color.rgb(200, 160, 120));
        RlsbAcitvity upload = Robolectric.buildActivity(RlsbAcitvity.class).setup().get();
        // The upload button is used only once pickMode reads "1", the mode expected for an account
        // with no stored photo.
        await(() -> "1".equals(upload.pickMode));
        upload.uploadButton.performClick();
        // Request code 3 with the bitmap in the "data" extra takes the same shape as a camera
        // thumbnail result.
        upload.onActivityResult(3, RESULT_OK, new Intent().putExtra("data", face));
        await(() -> isStarted(upload, TabMainActivity.class));

        RlsbAcitvity check = Robolectric.buildActivity(RlsbAcitvity.class).setup().get();
        // The check screen is used only after savedPhoto holds the photo stored by the upload
        // above.
        await(() -> check.savedPhoto != null);
        check.startButton.performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(check).getNextStartedActivityForResult().intent.getAction());
        // Request code 4 is the check path, and a bitmap of another colour must be refused.
        check.onActivityResult(4, RESULT_OK, new Intent().putExtra("data", face(Color.rgb(20, 40, 220))));
        await(() -> "人脸识别不成功，请调整后再试！".equals(ShadowToast.getTextOfLatestToast()));
        check.onActivityResult(4, RESULT_OK, new Intent().putExtra("data", face));
        await(() -> "人脸识别成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, isStarted(check, TabMainActivity.class));
    }

    /**
     * Same value as Activity.RESULT_OK.
     */
    private static final int RESULT_OK = -1;

    private static Bitmap face(int color) {
        // Two calls with the same colour give pixel-equal 150×150 images, which is what the
        // same-face check depends on.
        Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static boolean isStarted(android.app.Activity activity, Class<?> screen) {
        // Started intents are drained until one names the screen. Intents without a component,
        // such as the camera action, fail the check, and consumed intents are gone, so a later
        // call sees only later starts.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) return true;
        }
        return false;
    }
}
