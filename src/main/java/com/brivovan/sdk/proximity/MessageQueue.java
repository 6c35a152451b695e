/*
 * Keeps outgoing messages in lists keyed by destination address. enqueueMessage appends a message,
 * stamps it and asks BluetoothScanner to introspect the destination.
 * DeviceManager.removeStaleDevices later expires old entries through getAllMessageQueues. The
 * constructor registers the singleton.
 */
package com.brivovan.sdk.proximity;

import android.content.Context;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class MessageQueue extends PlatformComponent {

	private static final Logger logger = new Logger( MessageQueue.class );

	private static MessageQueue instance;
	private Map<String,List<NAMessageImpl>> messagesByAddress;

	public static void setInstance( MessageQueue queue ) {
		instance = queue;
	}

	public static MessageQueue getInstance() { return instance; }

	public MessageQueue( Context context ) {
		super( context );
		setInstance( this );
		messagesByAddress = new HashMap<String,List<NAMessageImpl>>();
		logger.d("MessageManager Ready." );
		sLatch.countDown();
	}

	@Override
	protected void onDestroy( Context context ) {
		messagesByAddress.clear();
		messagesByAddress = null;
		instance = null;
	}

	/**
	 * Returns the stored list itself, not a copy, or null for an unknown address.
	 */
	public List<NAMessageImpl> getMessages( String address ) {
		synchronized (messagesByAddress) {
			return messagesByAddress.get(address);
		}
	}

	public boolean enqueueMessage( NAMessageImpl msg ) {
		NADeviceImpl destination = msg.getDestinationDevice();
		String address = destination.getAddress();
		synchronized( messagesByAddress ) {

			// This nested lock on the same map is reentrant, so the list lookup and the insert
			// happen as one step.
			List<NAMessageImpl> messages = getMessages(address);
			if (messages == null) {
				messages = new LinkedList<NAMessageImpl>();
				messagesByAddress.put(address, messages);
			}


			messages.add(msg);
		}
		// removeStaleDevices measures message age from getAddedToQueueTime.
		msg.addedToQueue();

		BluetoothScanner.getInstance().queueIntrospection(destination.getName(), address, destination.getSignalStrength());
		return true;
	}

	Collection<List<NAMessageImpl>> getAllMessageQueues() {
		// A live view of the map's lists; removing through its iterator removes map entries.
		return messagesByAddress.values();
	}
}
