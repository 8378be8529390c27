/*
 * Supplies a static create method that returns a new stateless instance.
 */
package subtitle.model;

public class SubtitleSearchFactory {
    public static SubtitleSearchFactory create() {
        return new SubtitleSearchFactory();
    }
}
