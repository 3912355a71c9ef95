// Stand-in for Hyphenate's message (see EMClient): a text message with its sender, receiver, direction and
// attributes.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum Direct { SEND, RECEIVE }

	String from;
	String to;
	private Direct direct;
	private EMTextMessageBody body;
	private Map<String, Object> attributes = new HashMap<String, Object>();

	// a text message from the signed-in user to the user id
	public static EMMessage createTxtSendMessage(String content, String username) {
		EMMessage message = new EMMessage();
		message.from = EMClient.getInstance().getCurrentUser();
		message.to = username;
		message.direct = Direct.SEND;
		message.body = new EMTextMessageBody(content);
		return message;
	}

	// the copy the receiver gets
	EMMessage received() {
		EMMessage message = new EMMessage();
		message.from = from;
		message.to = to;
		message.direct = Direct.RECEIVE;
		message.body = body;
		message.attributes = new HashMap<String, Object>(attributes);
		return message;
	}

	public Direct direct() {
		return direct;
	}

	public String getFrom() {
		return from;
	}

	public EMTextMessageBody getBody() {
		return body;
	}

	public void setAttribute(String attribute, String value) {
		attributes.put(attribute, value);
	}

	public void setAttribute(String attribute, boolean value) {
		attributes.put(attribute, value);
	}

	public String getStringAttribute(String attribute, String defaultValue) {
		Object value = attributes.get(attribute);
		return value instanceof String ? (String) value : defaultValue;
	}

	public boolean getBooleanAttribute(String attribute, boolean defaultValue) {
		Object value = attributes.get(attribute);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}
}
