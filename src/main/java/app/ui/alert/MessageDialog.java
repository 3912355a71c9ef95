/*
 * Shows a modal message dialog built from a fixed layout. create or the constructor inflates it,
 * setMessage fills the text, and addConfirmButton and addCancelButton add buttons that share the
 * button row's width. The setters return the dialog so calls can be chained. Every button closes
 * the dialog before it runs its own listener.
 */
package app.ui.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.LayoutRes;
import app.res.ViewIds;

public class MessageDialog extends Dialog {
    // --------------页面元素
    public TextView messageView;
    public LinearLayout buttonLayout;
    public Context context;

    /***
     * 创建对象
     ***/
    public static MessageDialog create(Context context) {
        return new MessageDialog(context);
    }

    public MessageDialog(Context context) {
        super(context);
        this.context = context;
        this.setContentView(LayoutRes.lm_alert_dialog);
        // Neither outside touches nor the back key close this dialog, so it closes through its
        // buttons or an explicit dismiss call.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        messageView = (TextView) findViewById(ViewIds.showTextView);
        buttonLayout = (LinearLayout) findViewById(ViewIds.buttonLinearLayout);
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
            // If the title divider cannot be found, the exception that follows is caught here and
            // the dialog is still built.
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null,null);
            findViewById(dividerId).setBackgroundColor(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***设置文本内容***/
    public MessageDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /***设置确认按钮***/
    public MessageDialog addConfirmButton(String title, View.OnClickListener clickListener) {
        this.addButton(true, title, clickListener);
        return this;
    }
    /***设置取消按钮***/
    public MessageDialog addCancelButton(String title, View.OnClickListener clickListener) {
        this.addButton(false, title, clickListener);
        return this;
    }

    /**
     * Each button gets weight 1 with full width and height, so buttons split the row evenly; with
     * two buttons, each takes half of what the 2-pixel divider leaves.
     */
    public final void  addButton(Boolean isConfirm,String title,final View.OnClickListener listener){
        Button btn=new Button(context);
        btn.setText(title);
        btn.setTextSize(21);
        btn.setGravity(Gravity.CENTER);
        //设置宽高为－1
        LinearLayout.LayoutParams param =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
        btn.setLayoutParams(param);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and the listener runs after, so a null listener
                // just closes the dialog.
                MessageDialog.this.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // Confirm buttons are appended at the end of the row. For a cancel button, a divider is
        // inserted at index 0 and then the button is inserted at index 0, so the button ends up
        // first with the divider right after it. Example: addConfirmButton then addCancelButton
        // gives cancel, divider, confirm; each further cancel button brings its own divider and
        // goes in front.
        if(isConfirm){
            btn.setTextColor(Color.parseColor("#007aff"));
            buttonLayout.addView(btn);
        }else{
            View divideView=new View(context);
            divideView.setBackgroundColor(Color.parseColor("#d7d7d7"));
            divideView.setLayoutParams(new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT,0));
            //取消按钮及分隔线放在最前面
            buttonLayout.addView(divideView,0);
            btn.setTextColor(Color.parseColor("#e31c38"));
            buttonLayout.addView(btn,0);
        }


    }

}
