package com.brivovan.sdk.proximity;

/**
 * Interface to be implemented by classes that wish to be notified when a local message completes.
 */
public interface NAMessageListener {
	/**
	 * Fired when a message has been successfully delivered.
	 * @param message The message.
	 */
	void onMessageSent(NAMessage message);

	/**
	 * Fired when a message fails to be delivered.
	 * @param message The message.
	 */
	void onMessageFail(NAMessage message);

	/**
	 * Fired when a remote message has been received.
	 * @param message The message.
	 */
	void onMessageReceive(NAMessage message);
}
