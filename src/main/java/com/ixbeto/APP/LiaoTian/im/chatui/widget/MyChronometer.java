/*
 * Extends Chronometer only to change how window visibility is handled. All three constructors pass
 * straight to the base class.
 */
package com.ixbeto.APP.LiaoTian.im.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;

public class MyChronometer extends Chronometer {

    public MyChronometer(Context context) {
        super(context);
    }

    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 始终按可见处理，窗口隐藏时计时不停止
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        // The incoming value is dropped, but the base class still gets the callback so its own
        // handling runs.
        super.onWindowVisibilityChanged(View.VISIBLE);
    }
}
