package testsupport;

import java.lang.reflect.Field;

/**
 * Robolectric runs every test in one JVM, so the app's singletons outlive the application they were
 * made for; a test clears the ones it relies on, as a new process would start.
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    public static void reset(Class<?>... singletons) throws Exception {
        for (Class<?> type : singletons) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
