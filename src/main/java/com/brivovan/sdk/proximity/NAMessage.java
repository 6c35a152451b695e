package com.brivovan.sdk.proximity;

/**
 * Object to represent a message between nearby devices.
 */
public abstract class NAMessage extends IdentifiedItem<NAMessage>{
	/**
	 * Identity and ordering come from IdentifiedItem. Subclasses define the payload and the
	 * delivery lifecycle.
	 */
	protected NAMessage() {}

	/**
	 * Sets the raw data to send to the recipient. The maximum length is 256 bytes.
	 * @param data The data payload.
	 */
	public abstract void setData(byte[] data);

	/**
	 * Queues the message for sending to the recipient.
	 */
	public abstract void send();

	/**
	 * Allows application logic to wait until callbacks are received.
	 * Must not be called from the main thread!
	 */
	public abstract void finish();

	/**
	 * Tests if the message has made it to the finished state after sending, failing, or receipt from the remote.
	 * @return True if finished, false otherwise.
	 */
	public abstract boolean isFinished();

	/**
	 * Allows the user to create a reply to this message in the case of user messaging.
	 * @return A reply message ready for sending.
	 */
	public abstract NAMessage getReply();

	/**
	 * Gets the identifier of the destination device for the message.
	 * @return The destination device identifier.
	 */
	public abstract String getDestinationDeviceId();

	/**
	 * Gets the identifier of the sending device for the message.
	 * @return The sending device identifier.
	 */
	public abstract String getSenderDeviceId();

	/**
	 * Gets the raw data of the message.
	 * @return The bytes represented by the message.
	 */
	public abstract byte[] getData();
}
