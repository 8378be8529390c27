/*
 * Immutable holder for the four resource ids of one effect page; the fields are public and final,
 * so pages read them directly and cannot change them.
 */
package app.intent;

/**
 * One visual effect page: its title, the cover drawn in the middle, the blurred background and
 * the effect colour, all resource ids.
 */
public class EffectItem {
    public final int title;
    public final int albumRes;
    public final int bgRes;
    public final int colorRes;

    public EffectItem(int title, int albumRes, int bgRes, int colorRes) {
        this.title = title;
        this.albumRes = albumRes;
        this.bgRes = bgRes;
        this.colorRes = colorRes;
    }
}
