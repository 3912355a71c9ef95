// Stand-in for Hyphenate's conference listener (see com.hyphenate.chat.EMClient); only its type is named, by
// app.conference.ConferenceListenerDefaults.
package com.hyphenate;

public interface EMConferenceListener {
}
