/*
 * Holds the app's one record of the current conference: joinConference asks the chat SDK to join
 * and, only when the SDK reports success, stores the id it returns with the password and extension
 * passed in. The public fields change later, inside the SDK's callback, not when joinConference
 * returns.
 */
package app.main.chat.im.ui.call;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConference;

/**
 * 会议管理：点会议邀请时由聊天客户端加入邀请里的会议，加入后记下当前所在会议的号码、密码和扩展信息。
 */
public class ConferenceManager {
    private static final ConferenceManager instance = new ConferenceManager();

    public String conferenceId;
    public String password;
    public String extension;

    public static ConferenceManager getInstance() {
        return instance;
    }

    public void joinConference(String conferenceId, final String password, final String extension) {
        EMClient.getInstance().conferenceManager().joinConference(conferenceId, password, new EMValueCallBack<EMConference>() {
            @Override
            public void onSuccess(EMConference conference) {
                // The id stored is the one the joined conference reports, not the argument.
                ConferenceManager.this.conferenceId = conference.getConferenceId();
                ConferenceManager.this.password = password;
                ConferenceManager.this.extension = extension;
            }

            @Override
            public void onError(int error, String errorMsg) {
                // not joined: the conference noted before stays
            }
        });
    }
}
