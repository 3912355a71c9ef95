/*
 * Carries one unchanging string from the poster to EventBus subscribers.
 */
package app.shared.base.chat.common.core.event;

/**
 * EventBus 事件：message 为 "close" 时通讯录页面关闭
 */
public class CloseEvent {
    private final String message;

    public CloseEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
