/*
 * Holds a boolean fixed at construction and read back through getValue.
 */
package app.wrap.value;

public class BoolValueHolder {
    private boolean value;

    public BoolValueHolder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
