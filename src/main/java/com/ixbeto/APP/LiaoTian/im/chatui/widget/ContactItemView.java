/*
 * Builds a contact row from a layout resource: an avatar image, a name label and an unread-count
 * badge. Both constructors go through initView, which reads the name and avatar from the view's
 * XML attributes, inflates the row into this LinearLayout and binds the three children. After
 * that, callers change only the badge, through the show, hide and set-count methods.
 */
package com.ixbeto.APP.LiaoTian.im.chatui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resource.id.ContactItemStyleable;

import com.tianyou.jinducon.R;

public class ContactItemView extends LinearLayout {
    public TextView unreadMsgNumber;

    public ContactItemView(Context context) {
        super(context);
        initView(context, null);
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public final void initView(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, ContactItemStyleable.ContactItemView);
        // Index 1 is read as the name and index 0 as the drawable. When attrs is null, both come
        // back null and the label shows empty text.
        String name = ta.getString(1);
        Drawable drawable = ta.getDrawable(0);
        // Recycled before inflating, because both values have already been copied into locals.
        ta.recycle();
        LayoutInflater.from(context).inflate(R.layout.em_widget_contact_item, this);
        ImageView areaImg = (ImageView) findViewById(R.id.avatar);
        unreadMsgNumber = (TextView) findViewById(R.id.unread_msg_number);
        TextView nameTextview = (TextView) findViewById(R.id.name);
        // 设置资料
        if (drawable != null) {
            areaImg.setImageDrawable(drawable);
        }
        nameTextview.setText(name);
    }

    /**
     * 显示未读消息数
     */
    public void showUnreadCount() {
        unreadMsgNumber.setVisibility(View.VISIBLE);
    }

    public void hideUnreadCount() {
        // INVISIBLE rather than GONE keeps the badge's space, so the rest of the row does not
        // move.
        unreadMsgNumber.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置未读消息数
     */
    public void setUnreadCount(int unreadCount) {
        unreadMsgNumber.setText(String.valueOf(unreadCount));
    }
}
