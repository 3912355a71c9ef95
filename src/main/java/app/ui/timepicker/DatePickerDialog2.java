/*
 * Shows a modal dialog with a title and two wheels side by side. Each wheel is backed by a list of
 * display texts and a parallel list of values. setData puts the display lists on the wheels.
 * getSelectedTime and getSelectedValue read both wheels' positions and join the matching entries
 * with a space, as text or as values. OK dismisses and then calls okListener if set; cancel only
 * dismisses.
 */
package app.ui.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.fenvirex.LMWheelView.LMWheelView;
import com.fenvirex.LMWheelView.TosGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间选择器
 */
public class DatePickerDialog2 extends Dialog {
    public Context context;
    public LMWheelView leftWheel;
    public LMWheelView rightWheel;
    public View.OnClickListener okListener;
    public List<String> leftItems = new ArrayList<>();
    public List<String> leftValues = new ArrayList<>();
    public List<String> rightItems = new ArrayList<>();
    public List<String> rightValues = new ArrayList<>();

    public DatePickerDialog2(Context context, String title) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogview = inflater.inflate(LayoutRes.mytimedialog, null);
        setContentView(dialogview);
        // Outside touches and the back key don't close this dialog, so it closes through its
        // buttons or an explicit dismiss call.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        dialogview.findViewById(ViewIds.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // okListener is read at click time, so setOkListener can be called after
                // construction; the dialog is dismissed before the listener runs.
                dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        View escButton = dialogview.findViewById(ViewIds.escButton);
        escButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel only closes the dialog; it has no listener.
                dismiss();
            }
        });


        // ----------设置对话框样式-----------------------
        Window dialogWindow = getWindow();
        // 窗口背景透明
        dialogWindow.getDecorView().setBackgroundColor(0);
        // 调整dialog背景透明度
        WindowManager.LayoutParams attr = dialogWindow.getAttributes();
        attr.dimAmount = 0.3f;
        dialogWindow.setAttributes(attr);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        try {
            // 去除对话框标题的分隔线
            int dividerId = context.getResources().getIdentifier(
                    "android:id/titleDivider", null, null);
            // A failed divider lookup throws inside the try and is only printed, so construction
            // goes on.
            findViewById(dividerId).setBackgroundColor(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView titleTextView = (TextView) findViewById(ViewIds.titleNameTextView);
        titleTextView.setText(title);

        leftWheel = (LMWheelView) dialogview
                .findViewById(ViewIds.wheel_riqi);
        rightWheel = (LMWheelView) dialogview
                .findViewById(ViewIds.wheel_xiaoshi);
        leftWheel.setSoundEffectsEnabled(true);
        rightWheel.setSoundEffectsEnabled(true);
    }

    /**
     * 设置相应datas
     */
    public void setData(List<String> leftItems, List<String> leftValues, List<String> rightItems, List<String> rightValues) {
        // Each values list is paired index by index with its display list, so it needs at least as
        // many entries; the wheels show only the display lists.
        this.leftItems = leftItems;
        this.leftValues = leftValues;
        leftWheel.setAdapter(new TimeWheelAdapter(context, this.leftItems));
        this.rightItems = rightItems;
        this.rightValues = rightValues;
        rightWheel.setAdapter(new TimeWheelAdapter(context, this.rightItems));
    }

    /**
     * 设置按钮事件
     */
    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }


    /**
     * 获取显示值
     */
    public String getSelectedTime() {
        // Before setData all four lists are empty, so this and getSelectedValue throw instead of
        // returning an empty string. Example: with the left wheel at 1 and the right at 0, this
        // returns leftItems[1] + " " + rightItems[0].
        int riqiPosition = leftWheel.getSelectedItemPosition();
        int xiaoshiPosition = rightWheel.getSelectedItemPosition();
        String selectTime = "";
        selectTime = leftItems.get(riqiPosition) + " "
                + rightItems.get(xiaoshiPosition);
        return selectTime;
    }

    /**
     * 获取选择值
     */
    public String getSelectedValue() {
        int riqiPosition = leftWheel.getSelectedItemPosition();
        int xiaoshiPosition = rightWheel.getSelectedItemPosition();
        String selectTime = "";
        // Uses the same positions as getSelectedTime but reads the value lists, so a wheel showing
        // a label can return a different stored value.
        selectTime = leftValues.get(riqiPosition) + " "
                + rightValues.get(xiaoshiPosition);
        return selectTime;
    }

    /**
     * wheelSite: 0-左侧日期部件 其他-右侧时间部件
     */
    public void setWheelPosition(int wheelSite, int position, boolean flag) {
        // Only 0 selects the left wheel; any other wheelSite, negatives included, moves the right
        // one, and position and flag pass straight to setSelectedItem.
        if (wheelSite == 0) {
            leftWheel.setSelectedItem(position, flag);
        } else {
            rightWheel.setSelectedItem(position, flag);
        }
    }


    /**
     * Rows come only from getView; getItem returns null and getItemId returns 0 for every index.
     */
    public class TimeWheelAdapter extends BaseAdapter {
        public List<String> items;

        public TimeWheelAdapter(Context context, List items) {
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int index) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public View getView(int index, View cachedView, ViewGroup parent) {
            TextView cachedTextView = null;
            View tempView = cachedView;
            // A 100-pixel-high, centered TextView with 20dp black text is built only when nothing
            // is recycled; a recycled view is cast to TextView and only its text changes.
            if (cachedView == null) {
                cachedTextView = new TextView(getOwnerContext());
                cachedTextView.setLayoutParams(new TosGallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 100));
                cachedTextView.setGravity(Gravity.CENTER);
                cachedTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                cachedTextView.setTextColor(Color.BLACK);
                tempView = cachedTextView;
            } else {
                cachedTextView = null;
            }
            ((TextView) (cachedTextView == null ? ((TextView) tempView)
                    : cachedTextView)).setText(items.get(index));
            return tempView;
        }
    }

    private Context getOwnerContext() {
        return this.context;
    }

}
