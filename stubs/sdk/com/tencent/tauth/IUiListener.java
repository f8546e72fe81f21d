// Stand-in for the QQ Connect SDK: receives the answer to a sign-in or share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
