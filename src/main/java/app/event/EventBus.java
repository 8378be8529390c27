/*
 * Wraps one Otto bus for the whole process, created lazily on first use. Subscribers register and
 * unregister on it directly, while post checks the calling thread and re-posts through a
 * main-looper handler when needed.
 */
package app.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * App-wide Otto bus. Events posted from a worker thread are handed to the main thread, so every
 * handler runs on the main thread.
 */
public class EventBus {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * every thread.
     */
    private static volatile EventBus instance;
    private final Bus bus = new Bus(ThreadEnforcer.MAIN);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventBus() {
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            // A post from another thread is delivered later, after the main thread's current work,
            // not before post returns.
            mainHandler.post(() -> bus.post(event));
        }
    }

    /**
     * ThreadEnforcer.MAIN also checks register and unregister, so both must be called on the main
     * thread.
     */
    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }
}
