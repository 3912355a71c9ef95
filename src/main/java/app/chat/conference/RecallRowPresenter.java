/*
 * Presenter for recalled messages; its only override returns a RecallRow built from the given
 * context, message, position and adapter, and leaves click and other handling to
 * EaseChatRowPresenter.
 */
package app.chat.conference;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

public class RecallRowPresenter extends EaseChatRowPresenter {
    @Override
    public EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter){
        return new RecallRow(cxt, message, position, adapter);
    }
}
