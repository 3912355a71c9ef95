// Stand-in for EaseUI's EaseChatRow (EaseUI is not served by any registry): a message's row in the chat list;
// a subclass inflates its layout, finds its views and fills them from the message.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMMessage;

public abstract class EaseChatRow extends LinearLayout {

	protected LayoutInflater inflater;
	protected Context context;
	protected EMMessage message;

	public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context);
		this.context = context;
		this.message = message;
		inflater = LayoutInflater.from(context);
		onInflateView();
		onFindViewById();
	}

	public void setUpView(EMMessage message) {
		this.message = message;
		onSetUpView();
	}

	protected abstract void onInflateView();

	protected abstract void onFindViewById();

	/**
	 * Never called here; EaseUI calls it on message status changes.
	 */
	protected abstract void onViewUpdate(EMMessage msg);

	protected abstract void onSetUpView();
}
