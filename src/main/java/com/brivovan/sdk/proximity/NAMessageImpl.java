package com.brivovan.sdk.proximity;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Implementation of the Message object.
 */
public class NAMessageImpl extends NAMessage {

	public static final Logger LOG = new Logger(NAMessageImpl.class);

	private byte[] data = null;
	private NADeviceImpl sender = null;
	private NADeviceImpl destination = null;
	private boolean finished = false;
	private boolean sent;
	private String messageId;
	private long addedToQueueTime;

	private NAMessageImpl() {
		messageId = generateId();
		finished = false;
	}

	/**
	 * Creates a text message that is intended to be delivered to a remote device.
	 * @param destination The device that the message is intended for, may not be null.
	 * @param data The message data.
	 * @return A message ready for sending to the remote device.
	 * @throws UnsupportedEncodingException if UTF-8 is not supported.
	 */
	public static NAMessageImpl buildMessageForDelivery(NADeviceImpl destination, String data) throws UnsupportedEncodingException {
		return buildMessageForDelivery(destination, data.getBytes("UTF-8"));
	}

	/**
	 * Creates a text message that is intended to be delivered locally as a message from the specified remote device.
	 * @param sender The device that the message comes from, may not be null.
	 * @param data The message data.
	 * @return A message to be delivered locally.
	 * @throws UnsupportedEncodingException if UTF-8 is not supported.
	 */
	public static NAMessageImpl buildMessageForLocalReceipt(NADeviceImpl sender, String data) throws UnsupportedEncodingException {
		return buildMessageForLocalReceipt(sender, data.getBytes("UTF-8"));
	}

	/**
	 * Creates a binary message that is intended to be delivered to a remote device.
	 * @param destination The device that the message is intended for, may not be null.
	 * @param data The message data.
	 * @return A message ready for sending to the remote device.
	 */
	public static NAMessageImpl buildMessageForDelivery(NADeviceImpl destination, byte[] data) {
		// Only BRIVOVAN devices found locally (not remote) can be destinations. Anything else throws
		// IllegalArgumentException.
		if (!destination.isRemote() && destination.getType() == NADeviceType.BRIVOVAN) {
			NAMessageImpl message = new NAMessageImpl();
			message.destination = destination;
			message.sender = NADeviceImpl.getLocalDevice();
			message.setData(data);
			return message;
		} else {
			throw new IllegalArgumentException("Destination is not a locally-found Proxa device!");
		}
	}

	/**
	 * Creates a binary message that is intended to be delivered locally as a message from the specified remote device.
	 * @param sender The device that the message comes from, may not be null.
	 * @param data The message data.
	 * @return A message to be delivered locally.
	 */
	public static NAMessageImpl buildMessageForLocalReceipt(NADeviceImpl sender, byte[] data) {
		// The sender has to pass the same local BRIVOVAN check, and the error text is the same as
		// for delivery.
		if (!sender.isRemote() && sender.getType() == NADeviceType.BRIVOVAN) {
			NAMessageImpl message = new NAMessageImpl();
			message.destination = NADeviceImpl.getLocalDevice();
			message.sender = sender;
			message.setData(data);
			return message;
		} else {
			throw new IllegalArgumentException("Destination is not a locally-found Proxa device!");
		}
	}

	private NAMessageImpl(NADeviceImpl sender) {
		this();
		this.sender = sender;
	}

	private String generateId() {
		return UUID.randomUUID().toString();
	}

	@Override
	public void setData(byte[] data) {
		// Data is frozen once send() runs. Anything over 256 bytes is rejected, and a null array
		// throws NullPointerException. The array is copied, so later changes by the caller do not
		// affect the message.
		if (!sent) {
			if (data.length > 256) {
				throw new IllegalArgumentException("Maximum data length is 256 bytes.");
			}
			this.data = data.clone();
		} else {
			throw new IllegalStateException("Message already being sent.");
		}
	}

	@Override
	public void send() {
		sent = true;
		// The flag is set before enqueueing, so setData is refused from that point on.
		MessageQueue.getInstance().enqueueMessage(this);
	}

	@Override
	public String getDestinationDeviceId() {
		return destination.getId();
	}

	@Override
	public String getSenderDeviceId() {
		return sender.getId();
	}

	@Override
	public byte[] getData() {
		// Returns a copy so callers cannot change the payload. It throws if no data was ever set,
		// as happens for a reply.
		return data.clone();
	}

	@Override
	public synchronized void finish() {
		// The loop guards against spurious wakeups. An interrupt is logged and swallowed, so the
		// call returns only once setFinished has run.
		while (!finished) {
			try {
				wait();
			} catch (InterruptedException e) {
				LOG.w("Interrupted waiting for finish.");
			}
		}
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public NAMessage getReply() {
		// A reply goes from this message's destination back to its sender. It has no data yet.
		NAMessageImpl reply = new NAMessageImpl(this.destination);
		reply.destination = this.sender;
		return reply;

	}

	public NADeviceImpl getDestinationDevice() {
		return destination;
	}

	public void setFinished() {
		// The check outside the lock lets repeat calls skip the work, but two racing callers could
		// both notify. The dispatcher is called outside the lock so that waiters are woken first.
		if (!finished) {
			synchronized (this) {
				finished = true;
				this.notifyAll();
			}
			NotificationDispatcher.getInstance().notifyMessageSent(this);
		}
	}

	public void addedToQueue() {
		addedToQueueTime = System.currentTimeMillis();
	}

	public long getAddedToQueueTime() {
		return addedToQueueTime;
	}

	@Override
	public String getId() {
		return messageId;
	}

	@Override
	public String getName() {
		return messageId;
	}

	@Override
	public void setName(Context context, String name) {
		throw new UnsupportedOperationException("Can't set the name of a message.");
	}

	@Override
	public int compareTo(@NonNull NAMessage another) {
		// Messages sort by their random UUID string, so the order has no relation to creation
		// time.
		return this.messageId.compareTo(another.getId());
	}
}
