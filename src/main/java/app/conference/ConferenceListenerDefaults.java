/*
 * Supplies a static do-nothing body for attribute updates; it takes the listener and the attribute
 * array as parameters and ignores both, including nulls.
 */
package app.conference;

import com.hyphenate.EMConferenceListener;
import com.hyphenate.chat.EMConferenceAttribute;

public final class ConferenceListenerDefaults {

    public static void $default$onAttributesUpdated(EMConferenceListener conferenceListener, EMConferenceAttribute[] attributes) {
        // Default implementation: does nothing.
    }
}
