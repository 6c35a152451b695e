/*
 * Base class for the SDK's singleton components, plus their shared startup and shutdown order.
 * init builds each component from the application context and installs it with setInstance.
 * waitForFinish then blocks on the shared latch until it has been counted down 16 times, which
 * components with asynchronous setup do (ClassicBluetoothScanner counts down once its looper work
 * ends). destroy calls each onDestroy in the reverse order. A CountDownLatch cannot be reused, so
 * resetLatch has to run before another init and wait cycle.
 */
package com.brivovan.sdk.proximity;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

abstract class PlatformComponent {

	private static final Logger LOG = new Logger(PlatformComponent.class);

	protected final Context mContext;
	/**
	 * Static and shared by every subclass; if it receives fewer than 16 countDown calls,
	 * waitForFinish blocks for good.
	 */
	protected static CountDownLatch sLatch;

	static {
		resetLatch();
	}

	public static void resetLatch() {
		// The count of 16 is the same as the number of components init constructs.
		sLatch = new CountDownLatch(16);
	}

	protected PlatformComponent(Context context) {
		// Stores the application context whatever context is passed, so every component holds the
		// same one.
		mContext = context.getApplicationContext();
	}

	public static void init(Context context) {
		Context applicationContext = context.getApplicationContext();

		Logentries.init(applicationContext);
		// Order matters: for example, ClassicBluetoothScanner's constructor calls
		// AsyncExecutor.getInstance(), which has to be installed before it.
		AsyncExecutor.setInstance(new AsyncExecutor(applicationContext));
		NAProximityPreferences.setInstance(new NAProximityPreferences(applicationContext));
		DeviceCaches.setInstance(new DeviceCaches(applicationContext));
		BrivoVanIdProvider.setInstance(new BrivoVanIdProvider(applicationContext));
		BluetoothScanner.setInstance(new BluetoothScanner(applicationContext));
		WifiScanner.setInstance(new WifiScanner(applicationContext));
		ClassicBluetoothScanner.setInstance(new ClassicBluetoothScanner(applicationContext));
		DeviceManager.setInstance(new DeviceManager(applicationContext));
		MessageQueue.setInstance(new MessageQueue(applicationContext));
		ApiClient.setInstance(new ApiClient(applicationContext));
		NAPubnubHandler.setInstance(new NAPubnubHandler(applicationContext));
		NotificationDispatcher.setInstance(new NotificationDispatcher(applicationContext));
		AreaScanner.setInstance(new AreaScanner(applicationContext));
		AppCheck.setInstance(new AppCheck(applicationContext));
		ScanManager.setInstance(new ScanManager(applicationContext));
		SdkService.setInstance(new SdkService(applicationContext));
	}

	/**
	 * Called once init has returned; asynchronous setup queued by the constructors may still be
	 * running until the latch reaches zero.
	 */
	public static void waitForFinish() throws InterruptedException {
		LOG.d("Waiting for platform construction to finish.");
		sLatch.await();
		LOG.i("BrivoVan Proximity Platform Components Constructed.");
	}

	public static void destroy(Context context) {
		Context applicationContext = context.getApplicationContext();
		// Reverse order of construction: each component's onDestroy may still use the ones built before it.
		SdkService.getInstance().onDestroy(applicationContext);
		ScanManager.getInstance().onDestroy(applicationContext);
		AppCheck.getInstance().onDestroy(applicationContext);
		AreaScanner.getInstance().onDestroy(applicationContext);
		NotificationDispatcher.getInstance().onDestroy(applicationContext);
		NAPubnubHandler.getInstance().onDestroy(applicationContext);
		ApiClient.getInstance().onDestroy(applicationContext);
		MessageQueue.getInstance().onDestroy(applicationContext);
		DeviceManager.getInstance().onDestroy(applicationContext);
		ClassicBluetoothScanner.getInstance().onDestroy(applicationContext);
		WifiScanner.getInstance().onDestroy(applicationContext);
		BluetoothScanner.getInstance().onDestroy(applicationContext);
		BrivoVanIdProvider.getInstance().onDestroy(applicationContext);
		DeviceCaches.getInstance().onDestroy(applicationContext);
		NAProximityPreferences.get().onDestroy(applicationContext);
		AsyncExecutor.getInstance().onDestroy(applicationContext);
	}

	/**
	 * Each component releases its own resources here; destroy calls it.
	 */
	protected abstract void onDestroy(Context context);
}
