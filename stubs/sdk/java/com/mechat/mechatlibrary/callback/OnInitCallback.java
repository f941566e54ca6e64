/*
 * Stand-in for the chat SDK's init callback.
 */
package com.mechat.mechatlibrary.callback;

public interface OnInitCallback {

	void onSuccess(String response);

	void onFailed(String response);
}
