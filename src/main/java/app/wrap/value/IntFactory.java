/*
 * Creates instances that carry no fields, only through the of factory.
 */
package app.wrap.value;

public class IntFactory {

    private IntFactory(int flag) {
    }

    public static IntFactory of(int flag) {
        return new IntFactory(flag);
    }

}
