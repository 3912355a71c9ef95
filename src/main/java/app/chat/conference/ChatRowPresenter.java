/*
 * Chat row presenter whose only override creates a ChatRow for each message, passing the context,
 * message, list position and adapter straight through; everything else is inherited from
 * EaseChatRowPresenter.
 */
package app.chat.conference;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

public class ChatRowPresenter extends EaseChatRowPresenter {
    @Override
    public EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        return new ChatRow(cxt, message, position, adapter);
    }
}
