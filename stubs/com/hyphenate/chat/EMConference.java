// Stand-in for Hyphenate's conference (see EMConferenceManager): the conference joined.
package com.hyphenate.chat;

public class EMConference {

	private final String conferenceId;

	EMConference(String conferenceId) {
		this.conferenceId = conferenceId;
	}

	public String getConferenceId() {
		return conferenceId;
	}
}
