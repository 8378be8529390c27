/*
 * An eagerly created singleton whose getHelper always returns the same NotchHelper.
 */
package lib.base.media.util.notch;

/**
 * Hands out the one NotchHelper.
 */
public class NotchHelperFactory {

    private static final NotchHelperFactory INSTANCE = new NotchHelperFactory();
    private final NotchHelper helper = new NotchHelper();

    public static NotchHelperFactory getInstance() {
        return INSTANCE;
    }

    public NotchHelper getHelper() {
        return helper;
    }
}
