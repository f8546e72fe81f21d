// Stand-in for the QQ Connect SDK: an error passed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
