/*
 * Both start and stop execute `throw null`, which raises a NullPointerException, so neither call
 * ever returns normally.
 */
package app.placeholder;

public class PlaceholderHost {

    public void start() {
        throw null;
    }

    public void stop() {
        throw null;
    }
}
