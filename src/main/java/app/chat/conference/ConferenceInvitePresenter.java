/*
 * Presenter for conference-invite messages. It builds a ConferenceInviteRow for each message. When
 * the bubble is tapped, it reads the conference id, password and extension from the message
 * attributes and passes them to the ConferenceManager singleton to join.
 */
package app.chat.conference;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

import app.main.chat.im.ui.call.ConferenceManager;

public class ConferenceInvitePresenter extends EaseChatRowPresenter {
    @Override
    public void onBubbleClick(EMMessage message) {
        super.onBubbleClick(message);
        // Missing attributes default to empty strings, so joinConference is still called with ""
        // values rather than skipped.
        String confrId = message.getStringAttribute("conferenceId", "");
        String password = message.getStringAttribute("password", "");
        String ext = message.getStringAttribute("msg_extension", "");
        ConferenceManager.getInstance().joinConference(confrId, password, ext);
    }

    @Override
    public EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        return new ConferenceInviteRow(cxt, message, position, adapter);
    }
}
