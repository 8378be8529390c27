/*
 * Holds a float fixed at construction, created only through of and read through getValue.
 */
package app.wrap.value;

public class FloatHolder {

    private float value;

    private FloatHolder(float value) {
        this.value = value;
    }

    public static FloatHolder of(float value) {
        return new FloatHolder(value);
    }

    public float getValue() {
        return value;
    }

}
