// Stand-in for Hyphenate's conference manager (see EMClient): a video conference needs Hyphenate's conference
// server, a camera and a renderer, none of which can be had here. Joining keeps who joined which conference,
// as the server would, and reports the conference joined; the password is not checked (the conference is made
// outside the app, so its password isn't known here).
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMConferenceManager {

	private final Map<String, String> joined = new HashMap<String, String>();

	// the signed-in user joins the conference (leaving the one joined before)
	public void joinConference(String confId, String password, EMValueCallBack<EMConference> callback) {
		synchronized (this) {
			joined.put(EMClient.getInstance().getCurrentUser(), confId);
		}
		// Called at once on the caller's thread, unlike Hyphenate's.
		callback.onSuccess(new EMConference(confId));
	}

	// the conference the user has joined, or null: what Hyphenate's server knows
	public synchronized String conferenceOf(String user) {
		return joined.get(user);
	}
}
