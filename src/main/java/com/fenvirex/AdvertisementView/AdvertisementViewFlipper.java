/*
 * Shows one full-size ImageView per ad URL and moves between them, either on a timer or when
 * showNext or showPrevious is called. Each manual move picks the matching slide animations,
 * restarts the timer and then reports the new child index to the single registered listener.
 * setImageUrl replaces all children and starts the timer only when there are at least two images.
 */
package com.fenvirex.AdvertisementView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import app.res.AnimRes;
import app.res.image.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

// 广告切换器
public class AdvertisementViewFlipper extends ViewFlipper {

    public Context context;
    public OnDisplayChangedListener listener;

    public interface OnDisplayChangedListener {
        public void onDisplayChanged(ViewFlipper view, int i);
    }

    /**
     * Read only in the constructor, so changing it afterwards does not change the 3000 ms interval
     * already set.
     */
    public int flipIntervalSeconds = 3;

    public Animation leftInAnimation; // 向左切换时的动画
    public Animation leftOutAnimation;
    public Animation rightInAnimation; // 向右切换时的动画
    public Animation rightOutAnimation;

    public AdvertisementViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        context = this.context = context;
        leftInAnimation = AnimationUtils.loadAnimation(context, AnimRes.advertisement_view_left_in);
        leftOutAnimation = AnimationUtils.loadAnimation(context, AnimRes.advertisement_view_left_out);
        rightInAnimation = AnimationUtils.loadAnimation(context, AnimRes.advertisement_view_right_in);
        rightOutAnimation = AnimationUtils.loadAnimation(context, AnimRes.advertisement_view_right_out);
        this.setFlipInterval(flipIntervalSeconds*1000);
    }

    /**
     * Because setAutoStart(true) runs first, the auto-start test always passes, and flipping is
     * started only when it is not already running.
     */
    public void startAutoFlipping() {
        this.setAutoStart(true);
        if (this.isAutoStart() && !this.isFlipping()) {
            this.startFlipping();
        }
    }

    /**
     * Clearing auto-start as well keeps the flipper from starting again on its own when it is
     * reattached to a window, until startAutoFlipping is called.
     */
    public void stopAutoFlipping() {
        this.stopFlipping();
        this.setAutoStart(false);
    }

    // 获取当前显示的广告组件id
    public int getDisplayedChild() {
        return super.getDisplayedChild();
    }

    public void setImageUrl (JSONArray urls) {
        // 清空原有控件
        this.removeAllViews();
        // 创建指定数量的广告imageView
        for (int i=0; i<urls.length(); i++) {
            try {
                String url = (String) urls.get(i);
                ImageView item = new ImageView(context);
                item.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.with(context).display(item, url);
                this.addView(item, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With one URL or none, the view stays on the first child and no timer runs.
        if (urls.length() > 1) this.startAutoFlipping();
    }

    // 设置内容更改监听器 (更改指示点显示)
    public void setOnDisplayChagnedListener(OnDisplayChangedListener listener) {
        if (this.listener!=listener) this.listener = listener;
    }

    @Override
    public void showNext() {
        // 设置向左切换动画
        this.setInAnimation(leftInAnimation);
        // The in and out animations are set before super.showNext, so the switch it performs uses
        // the left-moving pair; showPrevious does the same with the right-moving pair.
        this.setOutAnimation(leftOutAnimation);
        super.showNext();
        // 重新开始自动切换
        this.startAutoFlipping();
        // 执行监听器
        if (listener!=null) listener.onDisplayChanged(this, this.getDisplayedChild());
    }

    @Override
    public void showPrevious() {
        // 设置向右切换动画
        this.setInAnimation(rightInAnimation);
        this.setOutAnimation(rightOutAnimation);
        super.showPrevious();
        // 重新开始自动切换
        this.startAutoFlipping();
        // The index is read after the switch, so the listener receives the child now shown, which
        // wraps from the first child to the last.
        if (listener!=null) listener.onDisplayChanged(this, this.getDisplayedChild());
    }

}
