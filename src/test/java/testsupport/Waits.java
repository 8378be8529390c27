/*
 * Two ways of waiting that spend real time: idle and until step the looper clock 100 ms per round
 * with a 20 ms sleep between rounds, and shown polls the activity's fragments the same way. until
 * returns without complaint when its 10 s run out, so the caller must check the condition itself,
 * while shown throws instead.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets the main looper run while the app's worker threads and the local servers do their part.
 */
public final class Waits {

    private Waits() {
    }

    /** Runs the main looper, 100 ms of its clock at a time, for about the given real time. */
    public static void idle(long millis) throws InterruptedException {
        // The looper's clock runs ahead of real time, because each round adds 100 ms of clock but
        // takes about 20 ms, so idle(100) can move the clock by up to about 500 ms.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper until the condition holds, for 10 s at the most. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(100);
        }
    }

    /** The dialog or fragment of the given type once its view is there. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; idle(100)) {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // A fragment that is added but has no view yet, such as a dialog not yet created,
                // is passed over until a later round.
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    return type.cast(fragment);
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
