/*
 * Creates instances that carry no fields, only through the of factory.
 */
package app.wrap.value;

import app.playmode.PlayMode;

public class SourceFactory {

    private SourceFactory(PlayMode source) {
    }

    public static SourceFactory of(PlayMode source) {
        return new SourceFactory(source);
    }

}
