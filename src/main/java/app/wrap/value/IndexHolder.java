/*
 * Holds an int index in a final field, created only through of and read through getIndex.
 */
package app.wrap.value;

public class IndexHolder {
    private final int index;

    private IndexHolder(int index) {
        this.index = index;
    }

    public static IndexHolder of(int index) {
        return new IndexHolder(index);
    }

    public int getIndex() {
        return index;
    }
}
