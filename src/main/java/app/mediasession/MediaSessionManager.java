/*
 * Wraps one MediaSessionCompat for the player. Any caller that needs it creates it lazily, the
 * player feeds it metadata and playback state, and deactivate tears it down. The int state gates
 * every update (0 no session yet, 1 ready, 2 creation threw). playbackState, position and speed
 * are kept between calls, so each new PlaybackStateCompat is built from the latest three values.
 * Media buttons and seeks coming back from the session are forwarded to MediaButtonReceiver and
 * AudioController, and album art is capped at the size RemoteImageTarget computes.
 */
package app.mediasession;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.os.SystemClock;
import android.util.Log;

import app.ui.artwork.IconResources;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.service.MediaButtonReceiver;
import com.lb.library.ApplicationHolder;
import com.lb.library.Logger;

import java.lang.ref.SoftReference;

public class MediaSessionManager extends MediaSessionCompat.Callback {

    /**
     * Bit set advertised with every playback state built below.
     */
    private final static long MEDIA_SESSION_ACTIONS = PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SEEK_TO
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_PLAY_PAUSE;
    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile MediaSessionManager instance;

    public static MediaSessionManager getInstance() {
        if (instance == null) {
            synchronized (MediaSessionManager.class) {
                if (instance == null) {
                    instance = new MediaSessionManager();
                }
            }
        }
        return instance;
    }

    private float speed = 1.0f;

    /**
     * PlaybackStateCompat state code; it stays 0 until updatePlayState first runs.
     */
    private int playbackState;
    /**
     * Stored even while no session exists, so later states carry the latest position.
     */
    private long position;

    private MediaSessionCompat session;

    /**
     * 0 means no session (never built, or released by deactivate), 1 means ready, and 2 means
     * construction threw; 2 is never retried because ensureSession only acts on 0.
     */
    private int state;

    /**
     * Soft, so the decoded default icon can be reclaimed under memory pressure and decoded again
     * on next use.
     */
    private SoftReference<Bitmap> cachedArt;

    private MediaSessionManager() {
    }

    /**
     * The unlocked check skips the lock in the common case, and the locked re-check stops two
     * threads from building two sessions. If no Application is available the state stays 0, so the
     * next call tries again.
     */
    private void ensureSession() {
        if (state != 0)
            return;
        speed = AudioController.getInstance().getVolume(1);
        synchronized (MediaSessionManager.class) {
            if (state != 0)
                return;
            try {
                Application application = ApplicationHolder.getInstance().getApplication();
                if (application == null)
                    return;
                ComponentName mediaComponentName = new ComponentName(application, MediaButtonReceiver.class);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mediaComponentName);
                // The broadcast explicitly targets MediaButtonReceiver; newer Android targets
                // require an explicit mutability flag on pending intents.
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(application, 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                session = new MediaSessionCompat(application, application.getPackageName() + ".MUSIC", mediaComponentName, mediaPendingIntent);
                // Routes session callbacks such as media buttons and seeks to this object.
                session.setCallback(this);
                session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                state = 1;
            } catch (Exception e) {
                state = 2;
            }
        }
    }


    /**
     * Returns the cached default album icon, decoding it again when the soft reference was cleared
     * or the bitmap was recycled.
     */
    private Bitmap loadDefaultArt() {
        Bitmap defaultArt = cachedArt == null ? null : cachedArt.get();
        if (defaultArt == null || defaultArt.isRecycled()) {
            int resId = IconResources.getDefaultAlbumIcon();
            defaultArt = BitmapFactory.decodeResource(ApplicationHolder.getInstance().getApplication().getResources(), resId);
            cachedArt = new SoftReference<>(defaultArt);
        }
        return defaultArt;
    }

    /**
     * Returns null when the session could not be created (state 0 or 2).
     */
    public MediaSessionCompat getSession() {
        ensureSession();
        return session;
    }

    public boolean isActive() {
        return state == 1;
    }


    /**
     * Null art falls back to the default icon. Art wider than artWidth or taller than artHeight is
     * replaced by null, so the metadata carries no art; for example, with a 960 px cap a 1000x800
     * bitmap is dropped. Failures are logged, not thrown.
     */
    public void updateMetadata(MediaItem info, Bitmap defaultArt) {
        ensureSession();
        if (state != 1)
            return;
        try {
            if (defaultArt == null) {
                defaultArt = loadDefaultArt();
            }
            if (defaultArt != null && !defaultArt.isRecycled() && (defaultArt.getWidth() > RemoteImageTarget.artWidth || defaultArt.getHeight() > RemoteImageTarget.artHeight)) {
                defaultArt = null;
            }
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, info.getTitle());
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, info.getArtist());
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, info.getAlbum());
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, info.getDuration());
            builder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, info.getGenre());
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, defaultArt);
            MediaMetadataCompat metadata = builder.build();
            session.setMetadata(metadata);
            if (Logger.DEBUG)
                Log.e("MediaSessionManager", "setRemote");
        } catch (Exception e) {
            Logger.error(MediaSessionManager.class.getName(), e);
        }
    }


    /**
     * Does not create the session, so before one exists only the position is stored. The state is
     * rebuilt from the stored playbackState and speed.
     */
    public void updatePosition(long position) {
        this.position = position;
        if (state != 1)
            return;
        try {
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
            builder.setActions(MEDIA_SESSION_ACTIONS);
            builder.setState(playbackState, this.position, speed);
            PlaybackStateCompat playbackState = builder.build();
            session.setPlaybackState(playbackState);
        } catch (Exception e) {
            Logger.error(MediaSessionManager.class.getName(), e);
        }
    }


    /**
     * Like updatePosition, this stores the speed even without a session and republishes the state
     * with the stored position.
     */
    public void updateSpeed(float speed) {
        this.speed = speed;
        if (state != 1)
            return;
        try {
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
            builder.setActions(MEDIA_SESSION_ACTIONS);
            builder.setState(playbackState, this.position, this.speed);
            PlaybackStateCompat playbackState = builder.build();
            session.setPlaybackState(playbackState);
        } catch (Exception e) {
            Logger.error(MediaSessionManager.class.getName(), e);
        }
    }


    /**
     * The only state update that creates the session if needed; it also stamps the state with
     * SystemClock.elapsedRealtime() as the moment the position was valid.
     */
    public void updatePlayState(boolean playing) {
        playbackState = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        ensureSession();
        if (state != 1)
            return;
        try {
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
            builder.setActions(MEDIA_SESSION_ACTIONS);
            builder.setState(playbackState, this.position, this.speed, SystemClock.elapsedRealtime());
            PlaybackStateCompat playbackState = builder.build();
            session.setPlaybackState(playbackState);
        } catch (Exception e) {
            Logger.error(MediaSessionManager.class.getName(), e);
        }
    }

    public void activate() {
        ensureSession();
        if (state != 1)
            return;
        try {
            session.setActive(true);
        } catch (Exception e) {
            Logger.error(MediaSessionManager.class.getName(), e);
        }
    }

    /**
     * Resets state to 0 in finally, even if release throws, so a later ensureSession builds a
     * fresh session. A session in state 2 is left as is.
     */
    public void deactivate() {
        if (state != 1)
            return;
        try {
            session.setActive(false);
            session.release();
        } catch (Exception e) {
            Logger.error(getClass().getName(), e);
        } finally {
            state = 0;
        }
    }

    /**
     * Every media button intent goes to MediaButtonReceiver.handleIntent, and true is returned
     * even when no Application is available.
     */
    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        Application application = ApplicationHolder.getInstance().getApplication();
        if (application != null) {
            MediaButtonReceiver.handleIntent(application, mediaButtonEvent);
        }
        return true;
    }

    @Override
    public void onSeekTo(long pos) {
        // The position from the controller is narrowed to int.
        AudioController.getInstance().seekTo((int) pos, false);
    }
}
