package com.brivovan.sdk.proximity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class AsyncExecutor extends PlatformComponent {

    private static final Logger log = new Logger(AsyncExecutor.class);
    private static AsyncExecutor instance = null;

    public static void setInstance(AsyncExecutor executor) {
        instance = executor;
    }

    public static AsyncExecutor getInstance() {
        return instance;
    }

    /**
     * Catches every Throwable so that one failing task cannot kill a pool thread or cancel a
     * repeating schedule.
     */
    public static abstract class SafeRunnable implements Runnable {
        @Override
        public final void run() {
            try {
                runMe();
            } catch(Throwable e) {
                log.e("Error while running runnable: ", e);
            }
        }

        protected abstract void runMe();
    }

    // Handler bound to the looper thread.
    private Handler threadHandler;

    private final Handler mainHandler;

    // Scheduled events are executed on this Executor.
    private final ScheduledThreadPoolExecutor scheduler;

    private final Thread looperThread;

    /**
     * Weak references keep the map from holding finished futures alive; an entry whose future was
     * collected is skipped on cancel.
     */
    private Map<SafeRunnable, WeakReference<ScheduledFuture<?>>> futures;

    /**
     * The futures of untracked schedule and submit calls, so unschedule can cancel them; the
     * queue holds only wrapped tasks. Weak keys let finished one-off runnables go.
     */
    private final Map<Runnable, WeakReference<Future<?>>> untrackedFutures =
            Collections.synchronizedMap(new WeakHashMap<Runnable, WeakReference<Future<?>>>());

	public AsyncExecutor(Context context) {
        super(context);

        AsyncExecutor.setInstance(this);

        // Create a handler to post messages on the main thread.
        mainHandler = new Handler();

        // Log runnables that the scheduler rejects.
        scheduler = new ScheduledThreadPoolExecutor(5, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                log.e("REJECTED RUNNABLE ****");
            }
        });

        // Looper thread; the constructor blocks until it has created its Handler, so threadHandler
        // is never null once the constructor returns.
        looperThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                synchronized(looperThread) {
                    AsyncExecutor.this.threadHandler = new Handler();
                    looperThread.notifyAll();
                }
                Looper.loop();
            }
        };

        synchronized (looperThread) {
            looperThread.setDaemon(true);
            looperThread.start();
            // The loop guards against spurious wakeups, and interrupts are ignored so construction
            // cannot finish without a handler.
            while (threadHandler == null) {
                try {
                    looperThread.wait();
                } catch (InterruptedException ex) {
                    log.w("Ignoring interruption waiting for looper.");
                }
            }
        }

        futures = new ConcurrentHashMap<SafeRunnable, WeakReference<ScheduledFuture<?>>>();

        log.d("AsyncExecutor Ready.");
        sLatch.countDown();
    }

    @Override
    protected void onDestroy(Context applicationContext) {
        // Interrupts running tracked tasks, unlike unschedule, which lets a running task finish.
        for (WeakReference<ScheduledFuture<?>> futureRef : futures.values()) {
            if (futureRef != null && futureRef.get() != null) {
                futureRef.get().cancel(true);
            }
        }
        looperThread.interrupt();
        scheduler.shutdown();
        instance = null;
    }

	/*
     * Run a runnable on the handler thread.
	 */
	public void runOnLooper(Runnable runnable) {
		if (looperThread == Thread.currentThread()) {
			// If we created the handler, then we are already on the handler thread, and can run the runnable immediately.
			runnable.run();
		} else {
			threadHandler.post(runnable);
		}
	}

	public void runOnMainThread(Runnable runnable) {
		if (mainHandler.getLooper().getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	public void schedule(SafeRunnable runnable, long delay, TimeUnit unit, boolean trackIt) {
		ScheduledFuture<?> future = scheduler.schedule(runnable, delay, unit);
        if (trackIt) {
            // A second schedule of the same runnable replaces the earlier tracked future, so only
            // the latest one can be cancelled.
            futures.put(runnable, new WeakReference(future));
        } else {
            untrackedFutures.put(runnable, new WeakReference<Future<?>>(future));
        }
    }

	/*
	 * Schedule a repeating event. Repeats every intervalMillis milliseconds forever.
	 */
	public void scheduleRepeating(SafeRunnable runnable, long firstRunDelayMillis, long intervalMillis, boolean trackIt) {
		ScheduledFuture<?> future = scheduler.scheduleAtFixedRate(runnable, firstRunDelayMillis, intervalMillis, TimeUnit.MILLISECONDS);
        if (trackIt) {
            futures.put(runnable, new WeakReference(future));
        } else {
            untrackedFutures.put(runnable, new WeakReference<Future<?>>(future));
        }
	}

	public void submit(Runnable runnable) {
        untrackedFutures.put(runnable, new WeakReference<Future<?>>(scheduler.submit(runnable)));
    }

    /**
     * Cancelling the kept future covers plain schedule and submit calls; the tracked future is
     * only consulted when that fails, for example for repeating tasks.
     */
    public void unschedule(SafeRunnable runnable) {
        WeakReference<Future<?>> untrackedRef = untrackedFutures.remove(runnable);
        Future<?> untracked = untrackedRef == null ? null : untrackedRef.get();
        if (untracked != null && untracked.cancel(false)) {
            scheduler.purge();
        } else {
            WeakReference<ScheduledFuture<?>> futureRef = futures.remove(runnable);
            if (futureRef != null && futureRef.get() != null) {
                if (futureRef.get().cancel(false)) {
                    scheduler.purge();
                } else {
                    log.w("Failed to unschedule: ", runnable);
                }
            }
        }
    }
}
