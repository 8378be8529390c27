package app.intent;

/**
 * Shared static state, so a click anywhere in the app counts against clicks everywhere; nothing is
 * synchronized.
 */
public class ClickThrottle {
    private static long lastClickTime;

    // Accepts a click unless the previously recorded one was less than a second ago
    public static boolean shouldAcceptClick() {
        long currentTimeMillis = System.currentTimeMillis();
        long j = lastClickTime;
        // The first click is stored and always accepted.
        if (j == 0) {
            lastClickTime = currentTimeMillis;
            return true;
        } else if (currentTimeMillis - j >= 1000) {
            lastClickTime = currentTimeMillis;
            return true;
        } else {
            lastClickTime = currentTimeMillis;
            return false;
        }
    }
}
