// Stand-in for Hyphenate's message listener (see com.hyphenate.chat.EMClient): told of each message delivered.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {

	void onMessageReceived(List<EMMessage> messages);
}
