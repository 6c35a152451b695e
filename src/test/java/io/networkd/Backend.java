package io.networkd;

import android.os.Looper;

import com.calroto.sdk.LayerStore;

import org.robolectric.shadows.ShadowToast;

import io.networkd.data.storage.remote.Models;
import io.networkd.data.storage.remote.Network;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.interactors.CreateAccountInteractor;
import io.networkd.domain.models.User;
import standin.backend.BackendServer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the backend stand-in on loopback with the app pointed at it, waiting on the main looper, and
 * callbacks that record what the app's interactors answer.
 */
public final class Backend {

    private static BackendServer server;
    private static final AtomicInteger users = new AtomicInteger();

    private Backend() {
    }

    /** Starts an empty backend stand-in, points the app's base URLs at it and empties the messaging service. */
    public static BackendServer start() {
        // Only one backend runs at a time; a second start drops the first, so every test begins on
        // an empty backend.
        if (server != null) server.stop();
        server = BackendServer.start();
        // The app reads its base URLs from these static fields, so each service is routed to the
        // same local server.
        Network.BASE_URL_NETWORKD = server.getBaseUrl();
        Network.BASE_URL_CLEARBIT_COMPANIES = server.getBaseUrl(BackendServer.COMPANIES);
        Network.BASE_URL_GRAVATAR = server.getBaseUrl(BackendServer.GRAVATAR);
        Network.BASE_URL_GOOGLE_PLACES = server.getBaseUrl(BackendServer.PLACES);
        LayerStore.reset();
        return server;
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30_000;
        try {
            while (!condition.call()) {
                // Checked before idling, so a condition that never holds fails the test after 30 s
                // instead of hanging.
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Under Robolectric, callbacks posted to the main looper run only when it is idled
                // here.
                shadowOf(Looper.getMainLooper()).idle();
                // Gives background threads time to make progress between polls.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition become test failures; the timeout's
            // AssertionError is not an Exception and passes through unchanged.
            throw new AssertionError(e);
        }
    }

    public static String newEmail() {
        // The counter plus nanoTime keep addresses distinct within a run and across runs.
        return "user" + users.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** Creates an account through the app's interactor, names it and stores it as the (only) signed-in user. */
    public static User signUp(String firstName, String lastName) {
        Recorder<CreateAccountInteractor.Callback> created = new Recorder<>(CreateAccountInteractor.Callback.class);
        CreateAccountInteractor<User> interactor = new CreateAccountInteractor<>(created.callback);
        interactor.createAccount(newEmail(), "secret1", null);
        User user = (User) created.await("onSuccess")[0];
        user.setFirstName(firstName);
        user.setLastName(lastName);
        // A null callback is enough because this instance is used only for local storage.
        BaseInteractor<User> storage = new BaseInteractor<>(null);
        // Cleared first so that this user is the only one stored.
        storage.clearUsers();
        storage.setUser(user);
        return update(user);
    }

    /** Saves the user's profile on the backend and stores the answer as the signed-in user; returns the stored user. */
    public static User update(User user) {
        Recorder<BaseInteractor.Callback> updated = new Recorder<>(BaseInteractor.Callback.class);
        BaseInteractor<User> updater = new BaseInteractor<>(updated.callback);
        updater.updateUser(user);
        // Stores the backend's answer, not the object that was sent.
        updater.setUser((User) updated.await("onSuccess")[0]);
        return updater.getUser();
    }

    /** Registers the stored user's push device under that proximity id and waits until the backend has it. */
    public static void registerDevice(String pushId, String proximityId) {
        new BaseInteractor<>(new Recorder<BaseInteractor.Callback>(BaseInteractor.Callback.class).callback)
                .registerPushDeviceOnServer(pushId, proximityId);
        // The callback is never awaited; the test waits on the backend's state instead.
        waitFor(() -> server.getDevice(pushId) != null);
    }

    /** Waits until the latest toast shows that text. */
    public static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A callback of any interactor interface that records each call with its arguments. */
    public static final class Recorder<T> {
        public final T callback;
        public final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

        @SuppressWarnings("unchecked")
        public Recorder(Class<?> type) {
            callback = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // Object methods are answered here and not recorded; equals is identity and
                    // toString is "Recorder".
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Recorder";
                    }
                    // Each call is stored as its method name followed by its arguments; args is
                    // null for methods without parameters.
                    Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                    call[0] = method.getName();
                    if (args != null) System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    // Proxied methods must be void or return a reference type, because a null
                    // return for a primitive throws.
                    return null;
                }
            });
        }

        /** Waits for the first call of that name and returns its arguments; an error answer fails the test. */
        public Object[] await(final String name) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Also stops on an error answer, so the test fails at once instead of timing
                    // out.
                    return find(name) != null || find("onError") != null || find("onErrors") != null;
                }
            });
            Object[] call = find(name);
            if (call == null) throw new AssertionError("expected " + name + " but got " + java.util.Arrays.deepToString(calls.toArray()));
            Object[] args = new Object[call.length - 1];
            System.arraycopy(call, 1, args, 0, args.length);
            return args;
        }

        /** Waits for an onError call and returns its message (the first one of an error list). */
        public String awaitError() {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return find("onError") != null;
                }
            });
            // Index 1 holds the first argument. A list answer must hold at least one Models.Error.
            Object arg = find("onError")[1];
            return arg instanceof List ? ((Models.Error) ((List<?>) arg).get(0)).getMessage() : (String) arg;
        }

        public Object[] find(String name) {
            // Iterating a synchronized list needs this lock, because the proxy may add calls from
            // other threads.
            synchronized (calls) {
                // Only the first matching call is returned; later calls of that name are ignored.
                for (Object[] call : calls) if (call[0].equals(name)) return call;
            }
            return null;
        }
    }
}
