/*
 * Holds a settable static SdkService that onDestroy clears. Building one logs readiness and counts
 * down the start latch inherited from PlatformComponent.
 */
package com.brivovan.sdk.proximity;

import android.content.Context;

/**
 * The last component built: its construction completes the start latch.
 */
class SdkService extends PlatformComponent {

	private static final Logger LOG = new Logger(SdkService.class);
	private static SdkService instance = null;

	public static void setInstance(SdkService service) {
		instance = service;
	}

	public static SdkService getInstance() {
		return instance;
	}

	SdkService(Context context) {
		super(context);
		LOG.d("SdkService Ready.");
		// Counting down only after super(context) has returned means waiters are released once
		// base construction is done.
		sLatch.countDown();
	}

	@Override
	protected void onDestroy(Context context) {
		instance = null;
	}
}
