/*
 * Holds a boolean flag fixed at construction; instances come only from the of factory.
 */
package app.wrap.value;

public class FlagHolder {
    private boolean flag;
    private FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public static FlagHolder of(boolean flag) {
        return new FlagHolder(flag);
    }

    public boolean getFlag() {
        return flag;
    }

}
