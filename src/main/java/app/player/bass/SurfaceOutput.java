/*
 * Sends a player's video to a given Surface: attaching sets that surface, and detaching clears the
 * display. Each factory pairs a surface, or none, with the type code that getPlayerType returns.
 */
package app.player.bass;

import android.media.MediaPlayer;
import android.view.Surface;

public class SurfaceOutput implements MediaPlayerListener {
    private final int type;
    private final Surface surface;


    public SurfaceOutput(Surface surface, int type) {
        this.surface = surface;
        this.type = type;
    }

    /**
     * The blank, none and mirror outputs carry no surface, so attaching one sets a null surface on
     * the player.
     */
    public static SurfaceOutput createBlank() {
        return new SurfaceOutput(null, 4);
    }

    public static SurfaceOutput createNone() {
        return new SurfaceOutput(null, 0);
    }

    public static SurfaceOutput createSurface(Surface surface) {
        return new SurfaceOutput(surface, 1);
    }

    public static SurfaceOutput createMirror() {
        return new SurfaceOutput(null, 3);
    }

    public static SurfaceOutput createSurfaceView(Surface surface) {
        return new SurfaceOutput(surface, 2);
    }

    @Override
    public int getPlayerType() {
        return type;
    }

    @Override
    public void onPlayerPrepared(MediaPlayer player) {
        player.setSurface(surface);
    }

    @Override
    public void onPlayerCompleted(MediaPlayer player) {
        player.setDisplay(null);
    }

}
