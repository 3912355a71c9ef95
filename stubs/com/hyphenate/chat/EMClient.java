// Stand-in for Hyphenate's chat client (io.hyphenate:hyphenate-chat, served, but it can't run here: its
// classes fail the JVM's verifier, it needs its Android native library, and Hyphenate's server can't be had).
// One client serves every user of the running app: accounts and conversations are kept in memory, and a
// message one user sends is delivered to the other's conversation (see EMChatManager); a conference joined is
// kept (see EMConferenceManager).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashSet;
import java.util.Set;

public class EMClient {

	private static final EMClient instance = new EMClient();

	private final Set<String> accounts = new HashSet<String>();
	private final EMContactManager contactManager = new EMContactManager();
	private final EMChatManager chatManager = new EMChatManager();
	private final EMConferenceManager conferenceManager = new EMConferenceManager();
	private String currentUser;

	public static EMClient getInstance() {
		return instance;
	}

	// registers an account; a name taken already is refused, as by the server
	public synchronized void createAccount(String username, String password) throws HyphenateException {
		if (!accounts.add(username)) throw new HyphenateException("user already exist: " + username);
	}

	// signs in as the user; names and passwords are not checked (the app registers only the people it chats
	// with, its own account is made outside it)
	public void login(String username, String password, EMCallBack callback) {
		// The callback is called at once on the caller's thread; Hyphenate calls back later from
		// its own thread.
		currentUser = username;
		callback.onSuccess();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public EMContactManager contactManager() {
		return contactManager;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMConferenceManager conferenceManager() {
		return conferenceManager;
	}
}
