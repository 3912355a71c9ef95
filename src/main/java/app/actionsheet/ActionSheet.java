/*
 * Shows a bottom-anchored dialog built from a dimmed full-screen mask and a vertical column of
 * text buttons, with a bold cancel button at the end, and reports taps back as item indexes. The
 * constructor runs init, which hides the soft keyboard, builds the style and the view tree, and
 * starts the fade-in and slide-up animations. setItems then fills the button column, and showSheet
 * attaches the tree to the window. Each button's view id encodes its role, and onClick decodes it.
 * The dismissed flag is set and cleared by showSheet, dismissSheet and dismiss, so repeated show
 * or close calls do not run twice.
 */
package app.actionsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.DrawableIds;

import java.util.Arrays;
import java.util.List;

public class ActionSheet extends Dialog implements View.OnClickListener {
    public View rootView;
    public LinearLayout buttonContainer;
    /**
     * Starts false, so taps on the mask are ignored until a caller sets it to true; the cancel
     * button closes the sheet either way.
     */
    public boolean cancelable;
    /**
     * True while the sheet is off screen; it starts true so the first showSheet goes through.
     */
    public boolean dismissed;
    public Context context;
    public List<String> items;
    public View maskView;
    public String cancelText;
    public SheetStyle style;
    public OnItemClickListener itemClickListener;

    public ActionSheet(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar);
        this.cancelText = "";
        this.dismissed = true;
        this.context = context;
        this.init();
        // 80 is Gravity.BOTTOM, which pins the window to the bottom edge; the fully transparent
        // background set next leaves only the root view's own drawing visible.
        this.getWindow().setGravity(80);
        Drawable drawable = new ColorDrawable();
        drawable.setAlpha(0);
        this.getWindow().setBackgroundDrawable(drawable);
    }

    public final Animation createFadeInAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(300L);
        return animation;
    }

    public final Animation createFadeOutAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(300L);
        // Fill-after keeps the mask at zero alpha once the animation ends, so it does not reappear
        // during the delay before the dialog closes.
        animation.setFillAfter(true);
        return animation;
    }

    public LinearLayout.LayoutParams createButtonLayoutParams() {
        return new LinearLayout.LayoutParams(-1, -2);
    }

    /**
     * Runs only from setItems, so a sheet whose items were never set has no cancel button either.
     * Each call appends to the container without clearing it. The cancel text is read here, so
     * setCancelText must come before setItems for its text to appear on the button.
     */
    public final void buildButtons() {
        if (this.items != null && this.items.size() > 0) {
            for (int i = 0; i < this.items.size(); ++i) {
                // With items A, B and C the ids become 101, 102 and 103, which onClick turns back
                // into indexes 0, 1 and 2.
                TextView itemView = new TextView(this.context);
                // item ids start at 101; 100 is the cancel button
                itemView.setId(100+i+1);
                itemView.setOnClickListener(this);
                // 17 is Gravity.CENTER; the text size below uses unit 0, raw pixels, because
                // SheetStyle has already converted it from dp.
                itemView.setGravity(17);
                itemView.setBackgroundDrawable(this.context.getResources().getDrawable(DrawableIds.action_sheet_button_bg));
                itemView.setText(this.items.get(i));
                itemView.setTextColor(Color.parseColor("#1E82FF"));
                itemView.setTextSize(0, SheetStyle.getTextSize(this.style));
                // Every item after the first gets a one-pixel top margin, which leaves a thin gap
                // between neighbouring buttons.
                if (i > 0) {
                    LinearLayout.LayoutParams itemParams = this.createButtonLayoutParams();
                    itemParams.topMargin = 1;
                    this.buttonContainer.addView(itemView, itemParams);
                } else {
                    this.buttonContainer.addView(itemView);
                }
            }
        }

        TextView cancelView = new TextView(this.context);
        cancelView.getPaint().setFakeBoldText(true);
        cancelView.setTextSize(0, SheetStyle.getTextSize(this.style));
        cancelView.setId(100);
        cancelView.setBackgroundDrawable(this.context.getResources().getDrawable(DrawableIds.action_sheet_button_bg));
        cancelView.setText(this.cancelText);
        cancelView.setGravity(17);
        cancelView.setTextColor(Color.parseColor("#1E82FF"));
        cancelView.setOnClickListener(this);
        LinearLayout.LayoutParams cancelParams = this.createButtonLayoutParams();
        // The cancel button sits a larger gap below the last item, 10 dp as converted by
        // SheetStyle.
        cancelParams.topMargin = SheetStyle.getTopMargin(this.style);
        this.buttonContainer.addView(cancelView, cancelParams);
        this.buttonContainer.setBackgroundDrawable(SheetStyle.getBackground(this.style));
        this.buttonContainer.setPadding(SheetStyle.getPadding(this.style), SheetStyle.getPadding(this.style), SheetStyle.getPadding(this.style), SheetStyle.getPadding(this.style));
    }

    public final Animation createSlideInAnimation() {
        // All four coordinate types are RELATIVE_TO_SELF, so the container starts one full
        // own-height below its place and slides up to rest; the slide-out does the reverse.
        TranslateAnimation animation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 1.0F, 1, 0.0F);
        animation.setDuration(300L);
        return animation;
    }

    public final Animation createSlideOutAnimation() {
        TranslateAnimation animation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 1.0F);
        animation.setDuration(300L);
        animation.setFillAfter(true);
        return animation;
    }

    public final View createContentView() {
        FrameLayout layout = new FrameLayout(this.context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the frame and mask fill the window, while
        // the container spans the width, takes only its buttons' height and sits at the bottom
        // with gravity 80.
        android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = 80;
        layout.setLayoutParams(layoutParams);
        this.maskView = new View(this.context);
        this.maskView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.maskView.setBackgroundColor(Color.argb(136, 0, 0, 0));
        // Id 10 lets onClick tell a mask tap apart from a button tap.
        this.maskView.setId(10);
        this.maskView.setOnClickListener(this);
        this.buttonContainer = new LinearLayout(this.context);
        android.widget.FrameLayout.LayoutParams containerParams = new android.widget.FrameLayout.LayoutParams(-1, -2);
        containerParams.gravity = 80;
        this.buttonContainer.setLayoutParams(containerParams);
        // Orientation 1 is vertical, so the buttons stack top to bottom.
        this.buttonContainer.setOrientation(1);
        // The mask is added first, so the container draws above it and receives taps on the
        // buttons.
        layout.addView(this.maskView);
        layout.addView(this.buttonContainer);
        return layout;
    }

    public void dismissSheet() {
        if (this.dismissed) {
            return;
        }

        // The exit animations run first; the dialog closes when they end, unless its window is gone.
        this.startExitAnimation();
        this.rootView.postDelayed(() -> { if (rootView.isAttachedToWindow()) dismiss(); }, 300L);
        // Set at once rather than when the delayed dismiss runs, so further taps during the 300 ms
        // animation return early.
        this.dismissed = true;
    }

    public void init() {
        // When the input method is active, the context is cast to Activity, so in that case it
        // must be one; the focused view's keyboard, if any, is hidden before the sheet appears.
        InputMethodManager inputMethodManager = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            View currentFocus = ((Activity)this.context).getCurrentFocus();
            if (currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }

        // The style must exist before buildButtons reads it, and createContentView must run before
        // the animations start because it assigns maskView and buttonContainer.
        this.style = this.createStyle();
        this.rootView = this.createContentView();
        this.maskView.startAnimation(this.createFadeInAnimation());
        this.buttonContainer.startAnimation(this.createSlideInAnimation());
    }

    public final void startExitAnimation() {
        this.buttonContainer.startAnimation(this.createSlideOutAnimation());
        this.maskView.startAnimation(this.createFadeOutAnimation());
    }

    public final SheetStyle createStyle() {
        return new SheetStyle(this.context);
    }

    public void showSheet() {
        if (!this.dismissed) {
            return;
        }

        // show() runs first so the window exists before its content is replaced with the prebuilt
        // view tree.
        this.show();
        this.getWindow().setContentView(this.rootView);
        this.dismissed = false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Closed by any path, the back key included, so the next showSheet goes through.
        this.dismissed = true;
    }

    @Override
    public void onClick(View view) {
        // id 10 is the mask, id 100 the cancel button
        if (view.getId() == 10 && !this.cancelable) {
            return;
        }

        // Every accepted tap closes the sheet before the listener runs. The listener is called
        // only for item buttons, with index id minus 101; for example, id 102 gives index 1.
        this.dismissSheet();
        if (view.getId() != 100 && view.getId() != 10) {
            if (this.itemClickListener != null) {
                this.itemClickListener.onItemClick(view.getId() - 100 - 1);
            }
        }

    }

    public ActionSheet setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ActionSheet setItems(String... items) {
        if (items == null || items.length == 0) {
            return this;
        }

        // Arrays.asList wraps the given array; a null or empty call changes nothing and builds no
        // buttons.
        this.items = Arrays.asList(items);
        this.buildButtons();
        return this;
    }

    public ActionSheet setOnItemClickListener(ActionSheet.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    /**
     * Holds the pixel measurements that buildButtons reads, converted from dp once when the sheet
     * is created.
     */
    public class SheetStyle {
        public Drawable background;
        public int padding;
        public int topMargin;
        public float textSize;
        public Context context;


        public SheetStyle(Context context) {
            this.context = context;
            this.background = new ColorDrawable(android.graphics.Color.TRANSPARENT);
            ColorDrawable blackDrawable = new ColorDrawable(android.graphics.Color.BLACK);
            ColorDrawable grayDrawable = new ColorDrawable(android.graphics.Color.GRAY);
            // With a display density of 2.0, padding becomes 40 px, topMargin 20 px and textSize
            // 32 px.
            this.padding = this.toPx(20);
            this.toPx(2);
            this.topMargin = this.toPx(10);
            this.textSize = (float)this.toPx(16);
        }

        /**
         * Unit 1 is COMPLEX_UNIT_DIP, and the cast to int truncates: 16 dp at density 1.5 gives
         * exactly 24 px, while 1 dp at 1.5 gives 1 px.
         */
        public final int toPx(int text) {
            return (int) TypedValue.applyDimension(1, text, this.context.getResources().getDisplayMetrics());
        }

        public static  float getTextSize(SheetStyle s)
        {
            return s.textSize;
        }

        public static  int getTopMargin(SheetStyle s)
        {
            return s.topMargin;
        }

        public static  Drawable getBackground(SheetStyle s)
        {
            return s.background;

        }

        public static  int getPadding(SheetStyle s)
        {
            return s.padding;
        }

    }


    /**
     * Receives the zero-based position of the tapped item within the array passed to setItems.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
