/*
 * Tests the me tab, as MeTabTest's meTab opens it for the worker and the person accounts, and the
 * scan login. A face is first stored through RlsbAcitvity. Each tap on the scan row then goes from
 * camera to crop to face comparison, and on a match on to the QR scanner. The date in the scanned
 * JSON decides between the confirm screen and the timeout page. face makes solid-colour bitmaps,
 * checkFace feeds the camera and crop results, and scan draws a QR code with ZXing and passes it
 * through CaptureActivity's result.
 */
package com.ixbeto.DTabSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixbeto.APP.FuWuSheGong.SmdlQueRenActivity;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DTabSpecActivityTest extends MeTabTest {

    @Test
    public void meTabShowsTheUserAndTheRowsOfTheirType() throws Exception {
        DTabSpecActivity me = meTab("sg01");
        // The worker's street appears once the profile has loaded.
        awaitText(me, "兴庆区胜利街道");
        System.out.println("me tab: " + Screens.png(me, "me_tab"));
        assertTrue(Screens.texts(me.getWindow().getDecorView()).containsAll(java.util.List.of("张社工", "扫码登录", "求职信息回复", "我的")));
        // The worker's tab hides dtabLinearLayout2, while the person's tab hides
        // dtabLinearLayout1.
        assertEquals(View.GONE, me.findViewById(R.id.dtabLinearLayout2).getVisibility());
        assertEquals(PersonActivity.class, tap(me, R.id.iv_back_person).getClass());
        Activity score = tap(me, R.id.dtabScoreLinearLayout);
        // The score row passes its page URL in the extra named date, ending with the user id 1001.
        assertTrue(score.getIntent().getStringExtra("date").endsWith("infoAPP/dh.html?userId=1001"));
        me.findViewById(R.id.dtabPhoneLinearLayout).performClick();
        // The service dialog's 呼叫 button starts ACTION_CALL for the number shown in the dialog.
        answer("服务时间：8:30-18:00\n服务电话：0000-1234567", "呼叫");
        Intent call = shadowOf(me).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:0000-1234567", call.getAction() + " " + call.getData());

        DTabSpecActivity person = meTab("xd01");
        assertEquals(View.GONE, person.findViewById(R.id.dtabLinearLayout1).getVisibility());
        assertTrue(Screens.texts(person.getWindow().getDecorView()).contains("求职信息"));
    }

    @Test
    public void scanningThePcCodeNeedsTheSameFaceThenConfirmsTheLoginAndAnOldCodeShowsTheTimeoutPage() throws Exception {
        DTabSpecActivity me = meTab("sg01");
        RlsbAcitvity upload = Robolectric.buildActivity(RlsbAcitvity.class).setup().get();
        // The upload screen waits for pickMode "1" before its button is used.
        await(() -> "1".equals(upload.pickMode));
        upload.uploadButton.performClick();
        // The crop result arrives with request code 3 and the bitmap under data; this colour
        // becomes the stored face.
        upload.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", face(Color.rgb(200, 160, 120))));
        await(upload::isFinishing);
        while (shadowOf(me).getNextStartedActivity() != null) ; // the main screen the upload opens

        // A blue face does not match the stored colour, so a failure toast shows and no activity
        // is started.
        checkFace(me, face(Color.rgb(20, 40, 220)));
        await(() -> "人脸识别不成功，请调整后再试！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(me).peekNextStartedActivity());

        checkFace(me, face(Color.rgb(200, 160, 120)));
        // A date of the current time counts as fresh, and the confirm screen receives the code's
        // id PC-7.
        scan(me, "{\"date\":\"" + System.currentTimeMillis() + "\",\"id\":\"PC-7\"}");
        await(() -> shadowOf(me).peekNextStartedActivity() != null);
        SmdlQueRenActivity confirm = next(me);
        assertEquals("PC-7", confirm.getIntent().getStringExtra("id"));
        click(confirm, "确认登录");
        assertTrue(confirm.isFinishing());
        // the app ignores the answer and only logs it
        await(() -> ShadowLog.getLogsForTag("[确认登录]请求成功").stream().anyMatch(log -> "登录成功".equals(log.msg)));

        checkFace(me, face(Color.rgb(200, 160, 120)));
        // A timestamp far older than now opens the page named 扫码超时！ in place of the confirm
        // screen.
        scan(me, "{\"date\":\"1500000000000\",\"id\":\"PC-8\"}");
        await(() -> shadowOf(me).peekNextStartedActivity() != null);
        assertEquals("扫码超时！", next(me).getIntent().getStringExtra("name"));
    }

    private static Bitmap face(int color) {
        // The bitmap is 150x150 and filled with one colour, so two faces match only when their
        // colours are the same.
        Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The row asks for a photo of the face: the camera's shot goes to the crop, whose picture is compared. */
    private static void checkFace(DTabSpecActivity me, Bitmap face) {
        me.findViewById(R.id.dtabSmdlLinearLayout).performClick();
        // The first intent is the camera; its empty result leads to a second intent, the crop,
        // whose data bitmap is the picture that gets compared.
        Intent camera = shadowOf(me).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(me).receiveResult(camera, Activity.RESULT_OK, new Intent());
        shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", face));
    }

    /** A passing face opens the scanner; it is handed a photo of the code and its answer goes back. */
    private static void scan(DTabSpecActivity me, String text) throws Exception {
        // The scanner opens only after the face check passes, which finishes later, so the test
        // waits for the intent.
        await(() -> shadowOf(me).peekNextStartedActivity() != null);
        CaptureActivity capture = next(me);
        capture.findViewById(R.id.cameraButton).performClick();
        // ZXing encodes the text as a 240x240 matrix, which is drawn pixel by pixel in black on
        // white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) photo.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        // The capture screen's camera button started an activity; its result gives the photo, and
        // the capture screen decodes it into its own result.
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The capture screen's result goes back to the me tab with the capture's starting intent
        // as the request.
        shadowOf(me).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }
}
