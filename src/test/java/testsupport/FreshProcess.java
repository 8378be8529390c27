/*
 * Uses reflection to clear the static singletons of the classes a test names, and fails loudly
 * when a named class has none.
 */
package testsupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric runs every test in one JVM, so the app's singletons outlive the application they were
 * made for; a test clears the ones it relies on, as a new process would start.
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    /** Clears each class's static field of its own type, its singleton, whatever its name. */
    public static void reset(Class<?>... singletons) throws Exception {
        for (Class<?> type : singletons) {
            boolean found = false;
            for (Field instance : type.getDeclaredFields()) {
                // Types are compared with ==, so a field declared as a supertype or interface is
                // not cleared. setAccessible lets private fields be written, but a static final
                // field would still make set throw IllegalAccessException.
                if (Modifier.isStatic(instance.getModifiers()) && instance.getType() == type) {
                    instance.setAccessible(true);
                    instance.set(null, null);
                    found = true;
                }
            }
            if (!found) {
                throw new NoSuchFieldException(type.getName() + " has no singleton field");
            }
        }
    }
}
