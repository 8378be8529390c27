/*
 * Holds an int set at construction, built either directly or through of, and read through
 * getValue.
 */
package app.wrap.value;

public class IntHolder {

    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public static IntHolder of(int value) {
        return new IntHolder(value);
    }

    public int getValue(){
        return value;
    }
}
