/*
 * Holds a mode and a filter value that no method changes after construction, and offers a filter
 * match test and checks against modes 0 and 1.
 */
package app.wrap.item;

public class FilterState {
    private int mode;
    private int filter;

    private FilterState(int mode, int filter) {
        this.mode = mode;
        this.filter = filter;
    }

    public static FilterState of(int mode, int filter) {
        return new FilterState(mode, filter);
    }

    // A filter of -1 matches everything
    public boolean matches(int filterCheck) {
        // Filter 3 matches only 3.
        return filter == -1 || filter == filterCheck;
    }

    public boolean isNotModeOne() {
        return mode != 1;
    }

    public boolean isNotModeZero() {
        return mode != 0;
    }

}
