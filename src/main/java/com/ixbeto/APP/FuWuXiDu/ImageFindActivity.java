/*
 * Pages full-screen through the image list stored by LMApplication.setPhoto, starting at the index
 * given by the "c" extra. onCreate must read the list and the index first, because initTitle,
 * initFlipper and initGestureDetector all use `images` and currentIndex. One flipper page is built
 * per entry, and the title shows "position/total". Swipes reach the flipper only through
 * gestureDetector, which is set to null for lists of one or fewer images; the touch listener then
 * declines the events.
 */
package com.ixbeto.APP.FuWuXiDu;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.tianyou.jinducon.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageFindActivity extends AppCompatActivity {
    public ViewFlipper flipper;
    public GestureDetector gestureDetector;
    public int currentIndex;
    public LMTitleView titleView;
    public JSONArray images = null;

    public final void initFlipper() {
        flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        // Returning true while a detector exists consumes the whole touch stream, so onFling
        // receives the matching down and up events.
        flipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,MotionEvent event) {
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                } else {
                    return false;
                }
                return true;
            }
        });
        LayoutInflater inflater =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i=0;i<images.length();i++) {
            View view = inflater.inflate(R.layout.cell_image_ms_find, null);
            ImageView imageView = view.findViewById(R.id.imgImageView);
            LMApplication.decodeBase64Image(imageView, images.optString(i), R.mipmap.default_image_s);
            flipper.addView(view);
        }
        // Jumps straight to the tapped image without animation, because no in/out animations are
        // set yet. Fling handling sets them later.
        flipper.setDisplayedChild(currentIndex);
    }
    public void initGestureDetector() {
        GestureListener listener = new GestureListener();
        gestureDetector = new GestureDetector(this,listener);
        // With a single image there is nothing to swipe to
        if (images.length() <= 1) {
            gestureDetector = null;
        }
    }
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A leftward fling (start x greater than end x) shows the next page and a rightward
            // fling shows the previous one. ViewFlipper wraps around, so flinging left on page 3
            // of 3 shows 1/3.
            if (e1.getX() > e2.getX()) {
                flipper.setInAnimation(ImageFindActivity.this, R.anim.advertisement_view_left_in);
                flipper.setOutAnimation(ImageFindActivity.this, R.anim.advertisement_view_left_out);
                flipper.showNext();
            }
            if (e1.getX() < e2.getX()){
                flipper.setInAnimation(ImageFindActivity.this, R.anim.advertisement_view_right_in);
                flipper.setOutAnimation(ImageFindActivity.this, R.anim.advertisement_view_right_out);
                flipper.showPrevious();
            }
            // The displayed child is 0-based, so child 0 of 5 is shown as "1/5".
            titleView.setTitleName((flipper.getDisplayedChild()+1)+"/"+images.length());
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    public final void initTitle() {
        titleView = findViewById(R.id.lMTitleView);
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Uses the same 1-based format as the flings. For example, extra "2" with 4 images shows
        // "3/4".
        titleView.setTitleName((currentIndex+1)+"/"+(images.length()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_find);

        try {
            Bundle bundle=getIntent().getExtras();
            // The list comes from LMApplication.getPhoto as JSON text, and the starting index
            // comes from the string extra "c".
            images=new JSONArray(LMApplication.getPhoto());
            currentIndex=Integer.parseInt(bundle.getString("c"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initTitle();
        initFlipper();
        initGestureDetector();
    }
}
