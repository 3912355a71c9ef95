// Stand-in for Hyphenate's chat manager (see EMClient): keeps each user's conversations in memory. A message
// sent goes into the sender's conversation with the receiver, a received copy into the receiver's
// conversation with the sender, and the message listeners are told of the copy.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

	// the signed-in user's conversation with the user id (made when missing)
	public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
		return conversation(EMClient.getInstance().getCurrentUser(), id);
	}

	public void sendMessage(EMMessage message) {
		// Delivered at once on the caller's thread; Hyphenate sends asynchronously.
		conversation(message.from, message.to).messages.add(message);
		EMMessage received = message.received();
		conversation(message.to, message.from).messages.add(received);
		for (EMMessageListener listener : listeners) {
			listener.onMessageReceived(Collections.singletonList(received));
		}
	}

	public void addMessageListener(EMMessageListener listener) {
		listeners.add(listener);
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	private synchronized EMConversation conversation(String owner, String peer) {
		EMConversation conversation = conversations.get(owner + "/" + peer);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(owner + "/" + peer, conversation);
		}
		return conversation;
	}
}
