/*
 * Hosts the ad carousel. It inflates a layout holding an AdvertisementViewFlipper and an
 * AdvertisementPageControl, and keeps the dots in step with the flipper through the flipper's
 * display-changed listener. Touch gestures become page changes, or a tap that opens the ad
 * currently shown. A tap looks up adUrls by the flipper's displayed child index, so the URL list
 * must be in the same order as the images given to the flipper.
 */
package com.fenvirex.AdvertisementView;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import app.res.LayoutRes;
import app.res.ViewIds;

import org.json.JSONArray;

// 广告展示View组件
public class AdvertisementView extends RelativeLayout {

    public Context context;

    public AdvertisementPageControl pageControl;
    public AdvertisementViewFlipper flipper;

    /**
     * Stays null until it is assigned from outside this class; while it is null or has fewer than
     * two entries, every touch is consumed and ignored.
     */
    public JSONArray adUrls;    // 广告url列表

    public float downX,downY,upX,upY;
    public AdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        context = this.context = context;
        View view = LayoutInflater.from(context).inflate(LayoutRes.advertisement_view, null);
        this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        pageControl = (AdvertisementPageControl) view.findViewById(ViewIds.adsIndexLinearLayout);
        flipper = (AdvertisementViewFlipper) view.findViewById(ViewIds.adsViewFlipper);

        // 设置切换监听器
        flipper.setOnDisplayChagnedListener(new AdvertisementViewFlipper.OnDisplayChangedListener() {
            @Override
            public void onDisplayChanged(ViewFlipper view, int index) {
                // 更改指示点
                pageControl.setIndex(index);
                // 重新开始自动切换
                flipper.startAutoFlipping();
            }
        });

    }

    /**
     * Returning true on every path claims the gesture at ACTION_DOWN, which is what lets the later
     * ACTION_UP reach this method.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (adUrls == null) return true;
        if (adUrls.length() < 2) return true; // 当小于2张时，不响应操作
        switch (event.getAction()) {
            // 手指落下
            case MotionEvent.ACTION_DOWN:
                Log.e("onTouchEvent", "ACTION_DOWN");
                // 停止自动滚动效果
                flipper.stopAutoFlipping();
                downX = event.getX();
                downY = event.getY();

                break;
            // 手指抬起
            case MotionEvent.ACTION_UP:
                Log.e("onTouchEvent", "ACTION_UP");
                upX = event.getX();
                upY = event.getY();
                // Horizontal travel is checked first, so a drag from x 200 to x 120 (80 pixels)
                // shows the next ad even if it also moved far vertically; only a movement within
                // 50 pixels on both axes counts as a tap.
                if ((downX - upX) > 50) {
                    // 若手指离开位置距离手指落下位置50像素以上，则向左切换
                    flipper.showNext();
                } else if ((upX - downX) > 50) {
                    // 若手指离开位置距离手指落下位置50像素以上，则向右切换
                    flipper.showPrevious();
                } else if (((downY - upY) > 50) || ((upY - downY) > 50)) {
                    // 若手指上下滑动距离超过50像素，则不作处理
                    return true;
                } else {
                    // 若滑动距离过小，判断为单击事件，打开这一页广告内网页
                    if (adUrls == null) return true;
                    int displayIndex = flipper.getDisplayedChild(); // 获取当前
                    // optString gives an empty string for an index past the end and "null" for a
                    // JSON null, which is why both values are rejected below.
                    String adUrl = adUrls.optString(displayIndex);
                    if (adUrl == null || adUrl.equals("") || adUrl.equals("null")) {
                        Log.e("AdvertisementView","打开广告详情失败，无广告网址");
                    } else {
                        Intent intent = new Intent(context,AdvertisementWebActivity.class);
                        intent.putExtra("url",adUrl);
                        context.startActivity(intent);
                    }

                }
                break;
        }
        return true;
    }

}
