// Stand-in for Hyphenate's call-back (see com.hyphenate.chat.EMClient).
package com.hyphenate;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String error);
}
