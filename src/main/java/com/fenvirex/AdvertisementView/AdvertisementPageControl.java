/*
 * Draws a row of page indicator dots, one per page, and marks one of them as current by swapping
 * between two bitmaps that the constructor loads once. setPageNum rebuilds the row and must run
 * before setIndex has any dots to change. dotViews holds only the dot views, in page order, so
 * page i maps to entry i of dotViews.
 */
package com.fenvirex.AdvertisementView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.res.MiscIds;

import org.json.JSONArray;
import org.json.JSONException;

public class AdvertisementPageControl extends LinearLayout { // 广告页码指示器

    public Bitmap normalBitmap;
    public Bitmap selectedBitmap;
    public Context context;
    public JSONArray dotViews = new JSONArray();

    public AdvertisementPageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        context = this.context = context;
        normalBitmap = BitmapFactory.decodeResource(context.getResources(), MiscIds.ads_index_1);
        selectedBitmap = BitmapFactory.decodeResource(context.getResources(), MiscIds.ads_index_2);
    }

    /**
     * Any index outside 0 to length minus one, such as -1, leaves every dot in the normal state.
     */
    public void setIndex(int v) {
        for (int i=0; i<dotViews.length(); i++) {
            try {
                ImageView item = (ImageView) dotViews.get(i);
                if (v == i) {
                    // 为当前页
                    item.setImageBitmap(selectedBitmap);
                } else {
                    // 非当前页
                    item.setImageBitmap(normalBitmap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    public void setPageNum(int pageNum) {

        // 清空原有控件
        this.removeAllViews();
        // 清空控件列表
        dotViews = new JSONArray();

        // 创建指定数量的圆点
        for (int i=0; i<pageNum; i++) {
            ImageView item = new ImageView(context);
            item.setScaleType(ImageView.ScaleType.FIT_XY);
            item.setImageBitmap(normalBitmap);
            // Each dot is 15 by 5 pixels and is followed by a fully transparent 5 by 5 spacer, so
            // setPageNum(3) adds six children but only three entries to dotViews.
            this.addView(item, 15, 5);
            dotViews.put(item);

            // 创建一个空点
            ImageView item1 = new ImageView(context);
            item1.setBackgroundColor(Color.parseColor("#00000000"));
            this.addView(item1, 5, 5);
        }
        // 设置首页被指向
        this.setIndex(0);


    }
}
