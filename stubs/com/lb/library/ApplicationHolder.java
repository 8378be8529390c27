package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the Application and tracks the activities of the process. The application class calls
 * init(Application) and then initialize() from its onCreate.
 */
public class ApplicationHolder {

    public static final int TYPE_CREATED = 1;
    public static final int TYPE_STARTED = 2;
    public static final int TYPE_RESUMED = 3;
    public static final int TYPE_PAUSED = 4;
    public static final int TYPE_STOPPED = 5;
    public static final int TYPE_DESTROYED = 6;

    public interface StateListener {
        void onStateChanged(StateEvent event);
    }

    public static class StateEvent {
        private final int type;
        private final Activity activity;
        private final int activityCount;
        private final int runningCount;
        private final int visibleCount;

        StateEvent(int type, Activity activity, int activityCount, int runningCount, int visibleCount) {
            this.type = type;
            this.activity = activity;
            this.activityCount = activityCount;
            this.runningCount = runningCount;
            this.visibleCount = visibleCount;
        }

        public int getType() {
            return type;
        }

        public Activity getActivity() {
            return activity;
        }

        /** Activities created and not yet destroyed. */
        public int getActivityCount() {
            return activityCount;
        }

        /** Activities created, not yet destroyed and not finishing. */
        public int getRunningCount() {
            return runningCount;
        }

        /** Activities started and not yet stopped. */
        public int getVisibleCount() {
            return visibleCount;
        }
    }

    private static final ApplicationHolder INSTANCE = new ApplicationHolder();

    private volatile Application application;
    private volatile boolean initialized;
    private boolean tracking;
    private int startedCount;
    private final List<Activity> activities = new ArrayList<>();
    private final List<StateListener> listeners = new CopyOnWriteArrayList<>();

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
            dispatch(TYPE_CREATED, activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            dispatch(TYPE_STARTED, activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activities.remove(activity)) {
                activities.add(activity);
            }
            dispatch(TYPE_RESUMED, activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            dispatch(TYPE_PAUSED, activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedCount > 0) {
                startedCount--;
            }
            dispatch(TYPE_STOPPED, activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            dispatch(TYPE_DESTROYED, activity);
        }
    };

    private ApplicationHolder() {
    }

    public static ApplicationHolder getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        if (application != null && application != this.application) {
            // a new application instance starts with nothing tracked
            this.application = application;
            tracking = false;
            activities.clear();
            startedCount = 0;
        }
    }

    /** Starts tracking the activities of the application given to init. */
    public synchronized void initialize() {
        if (!tracking && application != null) {
            application.registerActivityLifecycleCallbacks(callbacks);
            tracking = true;
        }
    }

    public synchronized void release() {
        if (tracking && application != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
        tracking = false;
        listeners.clear();
        activities.clear();
        startedCount = 0;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public void addListener(StateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The open activities, oldest first; a copy, so callers may finish them while iterating. */
    public List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public int getStartedCount() {
        return startedCount;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /** This build is the player flavour, not the music-identify one. */
    public static boolean isIdentify() {
        return false;
    }

    private void dispatch(int type, Activity activity) {
        int running = 0;
        for (Activity a : activities) {
            if (!a.isFinishing()) {
                running++;
            }
        }
        StateEvent event = new StateEvent(type, activity, activities.size(), running, startedCount);
        for (StateListener listener : listeners) {
            listener.onStateChanged(event);
        }
    }
}
