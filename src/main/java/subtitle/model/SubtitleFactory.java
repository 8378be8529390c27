/*
 * Supplies a static create method that returns a new stateless instance.
 */
package subtitle.model;

public class SubtitleFactory {
    public static SubtitleFactory create() {
        return new SubtitleFactory();
    }
}
