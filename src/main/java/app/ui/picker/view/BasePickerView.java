package app.ui.picker.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The frame a picker sits in: a dimmed layer (contentView) with the picker's own layout, in
 * contentContainer, at its foot. In dialog mode the frame is shown in a Dialog; otherwise it is laid
 * over decorView (the activity's content unless set).
 */
public class BasePickerView {
    public Context context;
    public ViewGroup decorView;
    public ViewGroup contentContainer;
    public View contentView;
    public Dialog dialog;
    public boolean dialogMode;
    public int extraOffset;
    public int defaultButtonColor = 0xff057dff;
    public int defaultTitleColor = 0xff000000;
    public int defaultTopBgColor = 0xfff5f5f5;
    public int defaultWheelBgColor = 0xffffffff;

    public BasePickerView(Context context) {
        this.context = context;
    }

    public void setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }

    /**
     * Lifts the picker this many pixels above the bottom edge. Takes effect in initTopBar.
     */
    public void setExtraOffset(int extraOffset) {
        this.extraOffset = extraOffset;
    }

    /**
     * Builds the frame: the dimmed layer and, at its foot, the container for the picker's layout.
     */
    public void initTopBar() {
        FrameLayout layer = new FrameLayout(context);
        // Black at alpha 0x60, about 38% opaque.
        layer.setBackgroundColor(0x60000000);
        contentContainer = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Read only here, so setExtraOffset after initTopBar has no effect.
        params.bottomMargin = extraOffset;
        layer.addView(contentContainer, params);
        contentView = layer;
    }

    /**
     * A touch on the dimmed layer, outside the picker, closes it if isDismissible().
     */
    public void initWheel() {
        // A clickable container takes taps on the picker, so they never reach the layer's dismiss
        // listener.
        contentContainer.setClickable(true);
        contentView.setOnClickListener(v -> {
            if (isDismissible()) {
                dismiss();
            }
        });
    }

    /**
     * In dialog mode puts the frame in a full-screen Dialog, which the back key closes if
     * isDismissible(); otherwise decorView defaults to the activity's content.
     */
    public void applyDialogMode(boolean dialogMode) {
        // Needs initTopBar first, since contentView is placed in the dialog.
        if (dialogMode) {
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(contentView);
            // Read once here; a later change in isDismissible() does not reach the dialog.
            dialog.setCancelable(isDismissible());
        } else if (decorView == null) {
            // Overlay mode needs context to be an Activity.
            decorView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        }
    }

    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    public boolean isDismissible() {
        return false;
    }

    public void show() {
        // Uses the field, while applyDialogMode uses its argument; the two must agree, or dialog
        // is null here.
        if (dialogMode) {
            dialog.show();
        } else if (contentView.getParent() == null) {
            decorView.addView(contentView);
        }
    }

    public void dismiss() {
        if (dialogMode) {
            dialog.dismiss();
        } else {
            decorView.removeView(contentView);
        }
    }
}
