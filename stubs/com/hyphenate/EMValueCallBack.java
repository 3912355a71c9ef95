// Stand-in for Hyphenate's call-back with a value (see com.hyphenate.chat.EMClient).
package com.hyphenate;

public interface EMValueCallBack<T> {

	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
