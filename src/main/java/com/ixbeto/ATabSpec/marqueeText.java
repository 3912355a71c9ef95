/*
 * A TextView that tells the framework it is focused. TextView runs marquee scrolling only for a
 * focused or selected view, so text set to marquee keeps scrolling without taking real focus.
 */
package com.ixbeto.ATabSpec;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 用于页面上滚动文字的展示
 */
public class marqueeText extends TextView {

    public marqueeText(Context context) {
        super(context);
    }

    public marqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public marqueeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //始终视为已获取焦点
    @Override
    public boolean isFocused() {
        // Only what this method reports changes. The framework's own focus handling for the view
        // is left as is.
        return true;
    }
}
