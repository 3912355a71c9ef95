// Stand-in for Hyphenate's contact manager (see EMClient): messages reach anyone here, friend or not, and
// nothing in the app reads contacts, so a friend request is taken and dropped.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMContactManager {

	public void addContact(String username, String reason) throws HyphenateException {
	}
}
