/*
 * Keeps the app-key status stored in NAProximityPreferences in step with the server's checkApp
 * answer, and tells NotificationDispatcher when that status flips. start() submits
 * fullCheckRunnable, which runs a server check, a stale check and then markAppKeyValid in that
 * order. Each server check books the next one through scheduleNextCheck, so appKeyRunnable keeps
 * repeating the server check on its own. Status changes only through markAppKeyValid and
 * markAppKeyInvalid, which write preferences and notify only on a real transition.
 */
package com.brivovan.sdk.proximity;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Periodically performs application checks with the server.
 */
class AppCheck extends PlatformComponent {

    /**
     * The only constant; scheduleNextCheck picks appKeyRunnable for it, and any other type would
     * reschedule the full check instead.
     */
    public static enum AppCheckType {
        APP_KEY
    }

    private static final Logger log = new Logger(AppCheck.class);

    private static AppCheck instance = null;

    public static void setInstance(AppCheck l) {
        instance = l;
    }

    /**
     * Returns null until some caller has run setInstance, because the constructor does not
     * register itself.
     */
    public static AppCheck getInstance() {
        return instance;
    }

    protected AppCheck(Context applicationContext) {
        super(applicationContext);
        log.d("AppCheck Ready.");
        sLatch.countDown();
    }

    @Override
    protected void onDestroy(Context h) {
        AsyncExecutor.getInstance().unschedule(fullCheckRunnable);
    }

    public AsyncExecutor.SafeRunnable fullCheckRunnable = new AsyncExecutor.SafeRunnable() {
        @Override
        protected void runMe() {
            checkServer();
            checkStaleStatus();
            markAppKeyValid();
        }
    };

    public void start() {
        AsyncExecutor.getInstance().submit(fullCheckRunnable);
    }

    AsyncExecutor.SafeRunnable appKeyRunnable = new AsyncExecutor.SafeRunnable() {
        @Override
        public void runMe() {
            checkServer();
        }
    };

    /**
     * A thrown request leaves response null, and the else branch then skips markAppKeyInvalid, so
     * only a non-null response that is not okay disables the key. Both steps are caught
     * separately, so the next check is always booked at the end.
     */
    void checkServer() {
        JSONObject response = null;
        boolean recentlyValid = false;
        try {
            response = ApiClient.getInstance().checkApp();
        } catch (Exception e) {
            log.e("Error contacting server: ", e);
        }
        try {
            boolean isValid = JsonResponse.isOkayStatus(response);
            if (isValid) {
                markAppKeyValid();
                recentlyValid = true;
            } else if (response != null) {
                markAppKeyInvalid();
            }
        } catch (Exception e) {
            log.e("Error with app check: ", e);
        }
        scheduleNextCheck(recentlyValid, AppCheckType.APP_KEY);
    }

    private void scheduleNextCheck(boolean recentlyValid, AppCheckType type) {
        // if the app is "invalid" then don't use the valid interval. Use the shorter, hourly interval instead.
        boolean isValid = NAProximityPreferences.get().getAppKeyStatus();
        final TimeUnit unit;
        // Both conditions must hold for the long interval. For example, a failed request with a
        // stored valid key gives recentlyValid false, so the next check comes in 1 hour rather
        // than 1 day.
        if (recentlyValid && isValid) {
            unit = TimeUnit.DAYS;
        } else {
            unit = TimeUnit.HOURS;
        }
        switch(type) {
            case APP_KEY:
                // With trackIt false the future lands in the executor's untracked map, where
                // unschedule can still find it.
                AsyncExecutor.getInstance().schedule(appKeyRunnable, 1, unit, false);
                break;
            default:
                AsyncExecutor.getInstance().schedule(fullCheckRunnable, 1, unit, false);
                break;
        }

    }

    private void checkStaleStatus() {
    	// 48 hours is 172,800,000 ms. With a timestamp T, a check at exactly T + 48 h returns
    	// early because of <=, while T + 49 h marks the key invalid.
    	final long staleAfter = 48 * DateUtils.HOUR_IN_MILLIS;
    	if (System.currentTimeMillis() <= NAProximityPreferences.get().getAppKeyStatusTimestamp() + staleAfter) {
    		return;
    	}
    	markAppKeyInvalid();
    }

    /**
     * Nothing is written while the key is already valid, so the timestamp records only the moment
     * of the last false-to-true change.
     */
    private void markAppKeyValid() {
        if (!NAProximityPreferences.get().getAppKeyStatus()) {
            NAProximityPreferences.get().setAppKeyStatus(true);
            NAProximityPreferences.get().setAppKeyStatusTimestamp(System.currentTimeMillis());
            NotificationDispatcher.getInstance().notifyPlatformEnabled();
        }
    }

    /**
     * Leaves the timestamp untouched; only the boolean flag and the disabled notification change.
     */
    private void markAppKeyInvalid() {
    	if (NAProximityPreferences.get().getAppKeyStatus()) {
    		NAProximityPreferences.get().setAppKeyStatus(false);
            NotificationDispatcher.getInstance().notifyPlatformDisabled();
    	}
    }
}
