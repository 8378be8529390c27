package lib.media.music.util;

/**
 * Stand-in for the maker's purchase check: the app is never bought here, so it answers not paid.
 */
public class ProHelper {

    public static boolean isPro() {
        return false;
    }
}
