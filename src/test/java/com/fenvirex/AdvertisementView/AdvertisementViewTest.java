/*
 * Tests AdvertisementView against a local HTTP server that serves small one-colour PNGs: red for
 * /red.png and blue for any other path. The flipper gets two image URLs and the banner two ad page
 * URLs. The test waits for the first picture, swipes to the second, then taps, and checks that the
 * tap opens AdvertisementWebActivity with the URL of the ad being shown. Pictures load off the
 * main thread, so shown polls and runs the main looper until a drawable appears.
 */
package com.fenvirex.AdvertisementView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvertisementViewTest {

    /**
     * A 4x4 bitmap filled with one colour, encoded as PNG; PNG is lossless, so a decoded pixel
     * gives exactly that colour back.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The colour of the picture the banner shows, waiting for it to come (0: none came). */
    static int shown(AdvertisementView banner) throws InterruptedException {
        ImageView shown = (ImageView) banner.flipper.getCurrentView();
        for (int i = 0; i < 200 && shown.getDrawable() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return shown.getDrawable() == null ? 0 : ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(1, 1);
    }

    static void touch(AdvertisementView banner, int action, float x) {
        // Event time 0 and y 100 for every call; only the action and x vary between calls.
        banner.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    @Test
    public void eachAdShowsItsPictureASwipeShowsTheNextAndATapOpensTheShownAdsPage() throws Exception {
        byte[] red = png(Color.RED), blue = png(Color.BLUE);
        // Port 0 lets the system choose a free port, which is read back below to build the URLs.
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/red.png") ? red : blue;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        pictures.start();
        String at = "http://127.0.0.1:" + pictures.getAddress().getPort() + "/";
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AdvertisementView banner = new AdvertisementView(page, null);
        banner.adUrls = new JSONArray(List.of("http://ad.example/1.html", "http://ad.example/2.html"));
        banner.flipper.setImageUrl(new JSONArray(List.of(at + "red.png", at + "blue.png")));
        assertEquals(Color.RED, shown(banner));

        // Down at 300 and up at 100 moves 200 px to the left: a swipe that shows the next picture.
        touch(banner, MotionEvent.ACTION_DOWN, 300);
        touch(banner, MotionEvent.ACTION_UP, 100);
        assertEquals(Color.BLUE, shown(banner));
        // Down and up at the same x is a tap, which opens the page of the ad now shown, the second
        // one.
        touch(banner, MotionEvent.ACTION_DOWN, 200);
        touch(banner, MotionEvent.ACTION_UP, 200);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(AdvertisementWebActivity.class.getName() + " http://ad.example/2.html",
                opened.getComponent().getClassName() + " " + opened.getStringExtra("url"));
        // stop(0) shuts the server down without waiting for open exchanges.
        pictures.stop(0);
    }
}
