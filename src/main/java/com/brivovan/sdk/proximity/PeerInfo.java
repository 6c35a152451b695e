/*
 * Holds the cached facts about one introspected peer; every field is final except lastSeenTime.
 */
package com.brivovan.sdk.proximity;

class PeerInfo {
	/**
	 * When true, handleKnownDevice reports this peer as a BRIVOVAN device using id and serviceId.
	 */
	public final boolean brivoVan;
	public final String data;
	public final int signalStrength;
	public final String serviceId;
	public final String id;
	public final String name;
	public long lastSeenTime;

	private PeerInfo(String name, String id, String serviceId, int signalStrength, boolean brivoVan, String data, long lastSeenTime) {
		this.brivoVan = brivoVan;
		this.data = data;
		this.signalStrength = signalStrength;
		this.serviceId = serviceId;
		this.id = id;
		this.name = name;
		this.lastSeenTime = lastSeenTime;
	}

	public PeerInfo(String name, String id, String serviceId, int signalStrength, boolean brivoVan, String data) {
		// Stamps the record with the current time.
		this(name, id, serviceId, signalStrength, brivoVan, data, System.currentTimeMillis());
	}
}
