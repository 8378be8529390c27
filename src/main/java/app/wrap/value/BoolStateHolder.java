/*
 * Holds a boolean set at construction and read through getState.
 */
package app.wrap.value;

public class BoolStateHolder {

    boolean state;

    public BoolStateHolder(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }
}
