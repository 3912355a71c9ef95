package app.res.event;

/**
 * EventBus event carrying a code (LoginYKNewActivity subscribes to it).
 */
public class MessageEvent {
    private final int code;

    /**
     * The code is fixed once built; subscribers read it through getCode().
     */
    public MessageEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
