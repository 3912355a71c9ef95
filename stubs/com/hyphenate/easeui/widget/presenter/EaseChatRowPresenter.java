// Stand-in for EaseUI's EaseChatRowPresenter (EaseUI is not served by any registry): makes a message's row,
// fills it, and hands a tap on it to onBubbleClick.
package com.hyphenate.easeui.widget.presenter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

public abstract class EaseChatRowPresenter {

	public EaseChatRow createChatRow(Context cxt, final EMMessage message, int position, BaseAdapter adapter) {
		EaseChatRow row = onCreateChatRow(cxt, message, position, adapter);
		row.setUpView(message);
		// Row-wide here; EaseUI listens on the bubble only.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBubbleClick(message);
			}
		});
		return row;
	}

	public void onBubbleClick(EMMessage message) {
	}

	protected abstract EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter);
}
