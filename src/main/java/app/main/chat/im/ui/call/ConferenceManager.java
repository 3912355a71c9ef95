package app.main.chat.im.ui.call;

/**
 * 会议管理：点会议邀请时加入邀请里的会议，记下当前所在会议的号码、密码和扩展信息。
 */
public class ConferenceManager {
    private static final ConferenceManager instance = new ConferenceManager();

    public String conferenceId;
    public String password;
    public String extension;

    public static ConferenceManager getInstance() {
        return instance;
    }

    public void joinConference(String conferenceId, String password, String extension) {
        this.conferenceId = conferenceId;
        this.password = password;
        this.extension = extension;
    }
}
