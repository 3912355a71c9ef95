// Stand-in for Hyphenate's conversation (see EMClient): one user's messages with another, oldest first.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType { Chat }

	final List<EMMessage> messages = new ArrayList<EMMessage>();

	public List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}
}
