package app.events;

/**
 * 整型回调
 */
public interface IntCallback {
    /**
     * 收到整型值回调
     */
    void onValue(int state);
}
