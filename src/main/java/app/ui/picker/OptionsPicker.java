/*
 * Builds a one- to three-level option picker on top of BasePickerView. OptionsPickerBuilder
 * collects settings through chainable setters, and build hands it to the constructor, which copies
 * every setting into fields and then calls initView. initView inflates the layout into the
 * inherited content container and either wires and styles the default top bar or passes the view
 * to a custom layout listener. It then wraps the optionspicker layout in a WheelOptions that holds
 * the wheels. Data arrives later through setItems or setMultiItems, which also apply the initial
 * selections; a submit click reports the selected indices before the picker is dismissed.
 */
package app.ui.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.LayoutRes;
import app.res.StringIds;
import app.res.ViewIds;

import app.ui.picker.listener.CustomLayoutListener;
import app.ui.picker.view.BasePickerView;
import app.ui.picker.view.WheelOptions;

import com.fenvirex.Pickerview.lib.WheelView;

import java.util.List;

public class OptionsPicker<T> extends BasePickerView implements View.OnClickListener {
    /**
     * The constructor overwrites this from the builder, so the 1.6 here only holds until then.
     */
    public float lineSpacingMultiplier=1.6f;
    public String label1;
    public String label2;
    public String label3;

    public int initialSelection1; //初始选中的选项1
    public int initialSelection2; //初始选中的选项2
    public int initialSelection3; //初始选中的选项3

    public int textColorOut;     //分割线以外的文字颜色
    public int textColorCenter;  //分割线之间的文字颜色
    public int dividerColor;    //分割线的颜色
    public String submitText;
    public boolean isCyclic;
    public boolean isDialogMode;
    public boolean isCenterLabel;
    public String cancelText;
    /**
     * submitSelection calls this with the three selected indices and the content view; when it is
     * null, submit only dismisses.
     */
    public OnOptionsSelectListener timeSelectListener;
    public TextView titleView;
    //顶部标题
    public String titleText;
    public Button submitButton;
    public Button cancelButton;
    /**
     * Created in initView; every data and selection call goes through it.
     */
    public WheelOptions<T> wheelOptions;
    public int submitColor;
    public int cancelColor;
    public int titleColor;
    public int wheelBgColor;
    public int topBgColor;
    public int submitTextSize;
    public int titleTextSize;
    public int itemTextSize;
    public RelativeLayout topBarLayout;
    public boolean showLabel1;
    public boolean showLabel2;
    public boolean showLabel3;
    public Typeface typeface;
    public int layoutRes;
    public CustomLayoutListener customLayoutListener;
    /**
     * Returned by isDismissible; the builder leaves it false unless setDismissible is called.
     */
    public boolean isDismissible;
    public WheelView.OnItemSelectedListener itemSelectedListener;
    public int extraOffset;

    /**
     * All builder settings are copied before initView is called last, because initView reads these
     * fields; calling it earlier would build the view from zero, null or false values.
     */
    public OptionsPicker(OptionsPickerBuilder builder) {
        super(builder.context);
        this.timeSelectListener = builder.onTimeSelectListener;
        this.submitText = builder.submitText;
        this.cancelText = builder.cancelText;
        this.titleText = builder.titleText;
        this.submitColor = builder.submitColor;
        this.cancelColor = builder.cancelColor;
        this.titleColor = builder.titleColor;
        this.wheelBgColor = builder.wheelBgColor;
        this.topBgColor = builder.topBgColor;
        this.submitTextSize = builder.submitTextSize;
        this.titleTextSize = builder.titleTextSize;
        this.itemTextSize=builder.itemTextSize;
        this.showLabel1 = builder.showLabel1;
        this.showLabel2 = builder.showLabel2;
        this.showLabel3 = builder.showLabel3;
        this.isDialogMode= builder.dialogMode;
        this.isCyclic = builder.cyclic;
        this.isCenterLabel=builder.centerLabel;
        this.label1 = builder.label1;
        this.label2 = builder.label2;
        this.label3 = builder.label3;
        this.typeface = builder.typeface;
        this.initialSelection1 = builder.initialSelection1;
        this.initialSelection2 = builder.initialSelection2;
        this.initialSelection3 = builder.initialSelection3;
        this.textColorOut=builder.textColorOut;
        this.textColorCenter=builder.textColorCenter;
        this.dividerColor=builder.dividerColor;
        this.lineSpacingMultiplier = builder.lineSpacing;
        this.customLayoutListener=builder.customLayoutListener;
        this.layoutRes=builder.layoutRes;
        this.isDismissible= builder.dismissible;
        this.itemSelectedListener= builder.itemSelectedListener;
        this.extraOffset=builder.extraOffset;
        this.decorView = builder.decorView;
        initView(builder.context);
    }

    /**
     * Holds every setting with its default, and each setter returns the builder for chaining.
     * Settings without a setter, such as layoutRes, customLayoutListener, typeface, decorView,
     * extraOffset and the wheel text and divider colors, are set by writing the public field
     * directly.
     */
    public static class OptionsPickerBuilder {

        public int layoutRes = LayoutRes.pickerview_options; //布局资源
        public CustomLayoutListener customLayoutListener;//自定义布局监听器
        public Context context;   //所处的上下文
        public OnOptionsSelectListener onTimeSelectListener;  //选择监听器
        public String submitText; //提交按钮文字
        public String cancelText; //取消按钮文字
        public String titleText;  //标题文字
        /**
         * Defaults to false, so the picker reports itself as not dismissible unless
         * setDismissible(true) is called.
         */
        public boolean dismissible;
        //颜色属性
        public int submitColor; //提交按钮颜色
        /**
         * The submit, cancel, title, wheel background and top background colors treat 0 as unset,
         * and initView replaces 0 with a default.
         */
        public int cancelColor; //取消按钮颜色
        public int titleColor;   //标题字体颜色
        public int wheelBgColor;  //滚轮背景颜色
        public int topBgColor;  //顶部容器选颜色

        /**
         * These three are ARGB values with full alpha; they go straight to WheelOptions, with no
         * rule that 0 means default.
         */
        public int textColorOut = 0xffa8a8a8;     //分割线以外的文字颜色
        public int textColorCenter = 0xff2a2a2a;  //分割线之间的文字颜色
        public int dividerColor = 0xffd5d5d5;    //分割线的颜色
        //设置默认选中的三级项目

        public int initialSelection1; //初始选中的选项1
        public int initialSelection2; //初始选中的选项2
        public int initialSelection3; //初始选中的选项3
        public int submitTextSize = 17; //确定按钮文字大小
        public int titleTextSize = 18; //标题文字大小
        public int itemTextSize=18;//滚轮文字大小
        public boolean showLabel1 = false; //是否显示标签1
        public boolean showLabel2 = false; //是否显示标签2
        public boolean showLabel3 = false; //是否显示标签3
        /**
         * dialogMode, cyclic and centerLabel all default to true. cyclic goes to the WheelOptions
         * constructor; dialogMode goes to setDialogMode and applyDialogMode; centerLabel goes to
         * setCenterLabel.
         */
        public boolean dialogMode=true; //是否为对话框模式
        public boolean cyclic =true;  //是否循环滚动
        public boolean centerLabel=true; //是否只显示中间的label
        public String label1;
        public String label2;
        public String label3;
        public float lineSpacing = 1.6F;   //选项间距倍数
        public Typeface typeface;
        public ViewGroup decorView;
        public WheelView.OnItemSelectedListener itemSelectedListener;
        public int extraOffset;  //设置偏移

        public OptionsPickerBuilder(Context context, OnOptionsSelectListener timeSelectListener) {
            this.context=context;
            this.onTimeSelectListener = timeSelectListener;

        }

        public OptionsPickerBuilder setItemSelectedListener(WheelView.OnItemSelectedListener val){
            this.itemSelectedListener=val;
            return this;
        }

        /**
         * 设置是否可关闭
         */
        public OptionsPickerBuilder setDismissible(boolean dismissible){
            this.dismissible=dismissible;
            return this;
        }
        /**
         * 设置标签文字
         */
        public OptionsPickerBuilder setLabels(String label1, String label2, String label3) {
            this.label1=label1;
            this.label2=label2;
            this.label3=label3;
            return this;
        }
        /**
         * 是否只显示中间的标签
         */
        public OptionsPickerBuilder setCenterLabel(boolean aligCenter) {
            this.centerLabel=aligCenter;
            return this;
        }
        /**
         * 是否循环滚动
         */
        @Deprecated
        public OptionsPickerBuilder setCyclic(boolean cyclic) {
            // The flag is still stored and reaches the WheelOptions constructor in initView.
            this.cyclic=cyclic;
            return this;
        }


        /**
         * 是否显示文字标签
         */
        public OptionsPickerBuilder setShowLabels(boolean showLabel1,boolean showLabel2,boolean showLabel3) {
            this.showLabel1=showLabel1;
            this.showLabel2=showLabel2;
            this.showLabel3=showLabel3;
            return this;
        }




        /**
         * 文字的行间距
         */
        public OptionsPickerBuilder setLineSpacing(float lineSpacing) {
            this.lineSpacing=lineSpacing;
            return this;
        }
        /**
         * 设置是否为对话框模式
         */
        public OptionsPickerBuilder setDialogMode(boolean isDialog) {
            this.dialogMode=isDialog;
            return this;
        }


        public OptionsPickerBuilder setSubmitText(String textContentConfirm) {
            this.submitText = textContentConfirm;
            return this;
        }

        public OptionsPickerBuilder setCancelText(String textContentCancel) {
            this.cancelText = textContentCancel;
            return this;
        }

        public OptionsPickerBuilder setTitleText(String textContentTitle) {
            this.titleText = textContentTitle;
            return this;
        }

        public OptionsPickerBuilder setSubmitColor(int textColorConfirm) {
            this.submitColor = textColorConfirm;
            return this;
        }

        public OptionsPickerBuilder setCancelColor(int textColorCancel) {
            this.cancelColor = textColorCancel;
            return this;
        }

        /**
         * 设置滚轮文字大小
         */
        public OptionsPickerBuilder setItemTextSize(int itemTextSize){
            this.itemTextSize = itemTextSize;
            return this;

        }
        public OptionsPickerBuilder setTitleColor(int textColorTitle) {
            this.titleColor = textColorTitle;
            return this;
        }
        /**
         * 设置滚轮背景颜色
         **/
        public OptionsPickerBuilder setWheelBgColor(int bgColorWheel) {
            this.wheelBgColor = bgColorWheel;
            return this;
        }




        /**
         * 设置默认选中项
         **/
        public OptionsPickerBuilder setInitialSelections(int option1, int option2, int option3) {
            // These indices are not applied at build time; they are applied each time setItems or
            // setMultiItems loads data.
            this.initialSelection1 =option1;
            this.initialSelection2=option2;
            this.initialSelection3=option3;
            return this;
        }
        public OptionsPickerBuilder setTopBgColor(int bgColorTop) {
            this.topBgColor = bgColorTop;
            return this;
        }

        public OptionsPickerBuilder setTitleTextSize(int textSizeTitle) {
            this.titleTextSize = textSizeTitle;
            return this;
        }

        /**
         * This one size is used for both the submit and the cancel button.
         */
        public OptionsPickerBuilder setSubmitTextSize(int textSizeSubmitCancel) {
            this.submitTextSize = textSizeSubmitCancel;
            return this;
        }



        /**
         * Each call makes a new picker from the builder's current values, so one builder can
         * produce several pickers.
         */
        public OptionsPicker<?> build() {
            return new OptionsPicker(this);
        }
    }

    /**
     * The inherited setup calls run first, then layoutRes is inflated into contentContainer; every
     * lookup below depends on that inflation.
     */
    public final void initView(Context context) {
        setDialogMode(isDialogMode);
        setExtraOffset(extraOffset);
        initTopBar();
        //初始化wheelview
        initWheel();
        // With no custom listener, the layout must supply the title, top bar, submit and cancel
        // views, because they are found and used without null checks.
        if (customLayoutListener == null) {//默认布局
            LayoutInflater.from(context).inflate(layoutRes, contentContainer);
            titleView = (TextView) findViewById(ViewIds.tvTitle);
            topBarLayout = (RelativeLayout) findViewById(ViewIds.rv_topbar);
            submitButton = (Button) findViewById(ViewIds.btnSubmit);
            cancelButton = (Button) findViewById(ViewIds.btnCancel);
            // onClick uses these tags to tell submit from cancel.
            submitButton.setTag("submit");
            cancelButton.setTag("cancel");
            submitButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            // An empty or null text falls back to the picker's string resources for the buttons,
            // and to an empty title.
            submitButton.setText(TextUtils.isEmpty(submitText) ? context.getResources().getString(StringIds.pickerview_submit) : submitText);
            cancelButton.setText(TextUtils.isEmpty(cancelText) ? context.getResources().getString(StringIds.pickerview_cancel) : cancelText);
            titleView.setText(TextUtils.isEmpty(titleText) ? "" : titleText);
            // A color of 0 means unset: for example, submitColor 0 shows defaultButtonColor, while
            // any other int is used as given.
            submitButton.setTextColor(submitColor == 0 ? defaultButtonColor : submitColor);
            cancelButton.setTextColor(cancelColor == 0 ? defaultButtonColor : cancelColor);
            titleView.setTextColor(titleColor == 0 ? defaultTitleColor : titleColor);
            topBarLayout.setBackgroundColor(topBgColor == 0 ? defaultTopBgColor : topBgColor);
            submitButton.setTextSize(submitTextSize);
            cancelButton.setTextSize(submitTextSize);
            titleView.setTextSize(titleTextSize);
            titleView.setText(titleText);

        } else {
            // A custom listener gets the inflated root and must set up its own controls; titleView
            // and the buttons stay null, which is why the title below is set only after a null
            // check.
            customLayoutListener.customLayout(LayoutInflater.from(context).inflate(layoutRes, contentContainer));
        }
        // ----滚轮布局
        LinearLayout optionspicker = (LinearLayout) findViewById(ViewIds.optionspicker);
        // optionspicker is looked up and used without a null check, so a custom layout must
        // contain it too.
        optionspicker.setBackgroundColor(wheelBgColor == 0 ? defaultWheelBgColor : wheelBgColor);

        // 初始化选项滚轮
        wheelOptions = new WheelOptions<>(optionspicker,isCyclic);
        wheelOptions.setItemTextSize(itemTextSize);
        wheelOptions.setLabels(label1,label2,label3);
        wheelOptions.setShowLabels(showLabel1,showLabel2,showLabel3);
        wheelOptions.setTypeface(this.typeface);
        applyDialogMode(this.isDialogMode);
        // 设置标题
        if (titleView != null) {
            titleView.setText(titleText);
        }
        wheelOptions.setDividerColor(dividerColor);
        wheelOptions.setItemSelectedListener(this.itemSelectedListener);
        wheelOptions.setLineSpacingMultiplier(lineSpacingMultiplier);
        wheelOptions.setTextColorCenter(textColorCenter);
        wheelOptions.setTextColorOut(textColorOut);
        wheelOptions.setCenterLabel(Boolean.valueOf(isCenterLabel));
    }



    /**
     * 是否可关闭
     */
    @Override
    public boolean isDismissible() {
        return isDismissible;
    }


    /**
     * Does nothing before initView has created wheelOptions; otherwise it moves the wheels to the
     * stored initial indices.
     */
    public final void applyInitialSelection(){
        if(wheelOptions!=null)
            wheelOptions.setSelectedItems(initialSelection1,initialSelection2,initialSelection3);
    }
    /**
     * 回调当前选中项
     */
    public void submitSelection() {
        // Reads the first three entries of getSelectedItems, so WheelOptions must return at least
        // three indices even for a single-level picker; without a listener nothing is read.
        if (timeSelectListener != null) {
            int[] optionsCurrentItems = wheelOptions.getSelectedItems();
            timeSelectListener.onTimeSelect(optionsCurrentItems[0], optionsCurrentItems[1],
                    optionsCurrentItems[2], contentView);
        }
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        // A view with no String tag makes tag null and this call throw, so every view given this
        // listener needs a tag; any tag other than submit only dismisses.
        if (tag.equals("submit")) {
            submitSelection();

        }
        dismiss();

    }

    /**
     * 设置选项的数据
     */
    public void setItems(List<T> options1Items) {
        // Single-level data: levels two and three are passed as null.
        setMultiItems(options1Items, null, null);
    }

    /**
     * 设置选项的数据
     */
    public void setMultiItems(List<T> options1Items, List<List<T>> options2Items,
                              List<List<List<T>>> options3Items) {
        // Data is loaded first and the initial selection is applied after, so each reload resets
        // the wheels to initialSelection1 to 3 rather than keeping the user's choice.
        wheelOptions.setItems(options1Items, options2Items, options3Items);
        applyInitialSelection();
    }





    /**
     * onTimeSelect receives the selected index on each level and the picker's content view.
     */
    public interface OnOptionsSelectListener {
        void onTimeSelect(int options1, int options2, int options3, View v);
    }

}
