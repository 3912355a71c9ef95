// Stand-in for Hyphenate's conference attribute (see EMClient); only its type is named, by
// app.conference.ConferenceListenerDefaults.
package com.hyphenate.chat;

public class EMConferenceAttribute {
}
