/*
 * A plain stand-in for the simple-facebook library's OnPublishListener, not the real library:
 * what a publish reports back.
 */
package com.sromku.simple.fb.listeners;

public interface OnPublishListener {

	void onThinking();

	void onComplete(String response);

	void onFail(String reason);

	void onException(Throwable throwable);
}
