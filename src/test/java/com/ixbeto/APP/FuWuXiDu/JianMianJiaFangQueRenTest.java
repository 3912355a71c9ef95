/*
 * Checks that the QR code drawn on the visit screen holds the person's id, the current time and
 * the granted location. Coarse location is granted before the screen is built, so the screen
 * already holds it when it starts. The test waits until latitude is set and lets pending work run
 * so the code is redrawn. It then decodes the drawn bitmap with ZXing and compares the JSON
 * fields.
 */
package com.ixbeto.APP.FuWuXiDu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.Touch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JianMianJiaFangQueRenTest extends BackendTest {

    @Test
    public void visitCodeCarriesThePersonTheTimeAndTheLocation() throws Exception {
        loginAs("xd01");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        JianMianJiaFangQueRenActivity screen = Robolectric.buildActivity(JianMianJiaFangQueRenActivity.class).setup().get();
        await(() -> !screen.latitude.isEmpty());
        Touch.settle(); // the code is drawn again a second after opening, now with the location
        Bitmap code = ((BitmapDrawable) screen.qrCodeView.getDrawable()).getBitmap();
        // getPixels copies the ARGB values row by row into one array of width times height
        // entries, the layout RGBLuminanceSource reads.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        JSONObject content = new JSONObject(text);
        // Type, person id, latitude and longitude are joined with spaces, so a single assert
        // compares all four.
        assertEquals("1 2001 38.4872 106.2309", content.getString("type") + " " + content.getString("ryid")
                + " " + content.getString("latitude") + " " + content.getString("longitude"));
        // The date field is epoch milliseconds and may be up to 60000 ms, one minute, away from
        // now.
        assertEquals(System.currentTimeMillis(), content.getLong("date"), 60000);
    }
}
