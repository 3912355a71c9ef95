/*
 * Shows a modal dialog with a title, one wheel, and OK and cancel buttons for picking a single
 * entry. setData keeps two lists by reference and puts only the first on the wheel.
 * getSelectedYear and getSelectedMonth both read the wheel's current position and index their own
 * list with it. Each button dismisses the dialog and then calls okListener or cancelListener if
 * set, so those fields can be assigned any time before a click.
 */
package app.ui.datepicker;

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
public class OptionPickerDialog extends Dialog {
    public Context context;
    public LMWheelView dateWheel;
    public View.OnClickListener okListener;
    public List<String> years = new ArrayList<>();
    public List<String> months = new ArrayList<>();

    public OptionPickerDialog(Context context, String title) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogview = inflater.inflate(LayoutRes.lmdatepicker, null);
        setContentView(dialogview);
        // Outside touches and the back key don't close this dialog, so it closes through its
        // buttons or an explicit dismiss call.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        dialogview.findViewById(ViewIds.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        View escBtn = dialogview.findViewById(ViewIds.escButton);
        escBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // cancelListener is read at click time, so assigning the field after construction
                // still takes effect.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(arg0);
                }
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
        dateWheel = (LMWheelView) dialogview
                .findViewById(ViewIds.wheel_riqi);
        dateWheel.setSoundEffectsEnabled(true);
    }

    /**
     * 设置相应datas
     */
    public void setData(List<String> ages, List<String> months) {
        // 设置日期
        this.years = ages;
        this.months = months;
        // The adapter holds the same years list rather than a copy, so the wheel and the getters
        // read one shared list.
        dateWheel.setAdapter(new DateWheelAdapter(context, years));
    }

    /**
     * 设置按钮事件
     */
    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    public View.OnClickListener cancelListener;

    /**
     * 获取年选择值
     */
    public String getSelectedYear() {
        int riqiPosition = dateWheel.getSelectedItemPosition();
        String selectYear = "";
        // Before setData the lists are empty, so this returns an empty string instead of indexing;
        // once data is set, the wheel position must fall inside years.
        if (years != null && years.size() != 0) {
            selectYear = years.get(riqiPosition);
        }
        return selectYear;
    }

    /**
     * 获取月选择值
     */
    public String getSelectedMonth() {
        int riqiPosition = dateWheel.getSelectedItemPosition();
        String selectYear = "";
        // months is indexed by the wheel's position, but the wheel's entries come from years, so
        // months needs at least as many entries as years. For example, with 12 years and 10
        // months, selecting the eleventh year reads index 10 and throws.
        if (months != null && months.size() != 0) {
            selectYear = months.get(riqiPosition);
        }
        return selectYear;
    }

    /**
     * Feeds the wheel one TextView per entry; getItem and getItemId return fixed values, so only
     * getCount and getView carry data.
     */
    public class DateWheelAdapter extends BaseAdapter {
        public List<String> items;

        public DateWheelAdapter(Context context, List items) {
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
            // A new row is made only when no recycled view is passed: 100 pixels high, centered,
            // with 20dp black text. A recycled view is cast to TextView and only gets new text.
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
