/*
 * Holds a boolean flag fixed at construction; instances come only from of and expose it through
 * getFlag.
 */
package app.wrap.value;

public class StateHolder {
    private boolean flag;
    private StateHolder(boolean flag) {
        this.flag = flag;
    }

    public static StateHolder of(boolean flag) {
        return new StateHolder(flag);
    }

    public boolean getFlag() {
        return flag;
    }

}
