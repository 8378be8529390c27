/*
 * Tests the equalizer against the Android audio effect classes with no device audio engine. The
 * HostAudioEffect shadow records each created effect with its session, enabled flag and
 * parameters, and answers the band-count, level-range and channel-count queries. Each test starts
 * playback through MediaPlayerEngine so that an audio session exists. It then drives Equalizer2
 * and EqualizerConfig and checks both the Equalizer's band levels and the rows that
 * EqualizerManager stores. setUp clears the recorded effects and the static singletons so no test
 * sees another's state.
 */
package com.prisario.mediaplayer.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.os.Parcel;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.entity.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.event.EventBus;
import app.media.playlist.DatabaseManager;
import app.media.playlist.EqualizerManager;
import app.player.bass.MediaPlayerEngine;
import app.player.bass.PlaybackEventListener;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Equalizer2Test.HostAudioEffect.class, Equalizer2Test.HostAudioEffect.HostEqualizer.class,
        Equalizer2Test.HostAudioEffect.HostDynamicsProcessing.class})
public class Equalizer2Test {
    // Index into the effect list where the tests expect the preset named Rock, in both the
    // five-band and the ten-band table.
    private static final int ROCK = 10;

    @Before
    public void setUp() throws Exception {
        // Effects left from an earlier test would otherwise be returned by find.
        HostAudioEffect.effects.clear();
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        setStatic(DatabaseManager.class, "instance", null);
        setStatic(Equalizer2.class, "instance", null);
        setStatic(EventBus.class, "instance", null);
        // Puts the shared session id back to -1 along with the nulled singletons, so the engine,
        // equalizer and database are all rebuilt by this test.
        setStatic(MediaPlayerEngine.class, "sharedAudioSessionId", -1);
    }

    /** Each test starts as a fresh process would. */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField also finds private fields, and passing null to set works only because
        // these fields are static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Plays a file through the engine, which hands its audio session to the equalizer. */
    private static MediaPlayerEngine play() throws Exception {
        // An empty file is enough: ShadowMediaPlayer plays from the media info registered for its
        // path, here 180000 ms long with no preparation delay.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        MediaPlayerEngine engine = new MediaPlayerEngine();
        // The callbacks are ignored; the tests only need the audio session that playback creates.
        engine.setListener(new PlaybackEventListener() {
            public void onSeekCompleted(MediaItem item) {
            }

            public void onPlaybackStopped(MediaItem item, int reason) {
            }

            public void onStateUpdated(MediaItem item, int state, int duration) {
            }

            public void onBuffering(MediaItem item, int percent) {
            }
        });
        MediaItem item = new MediaItem();
        item.setFilePath(file.getPath());
        engine.prepare(item, true, false);
        // Without a successful start no session exists, so no Equalizer would be created.
        assertTrue(engine.start());
        return engine;
    }

    @Test
    public void presetIsAppliedToPlayingSessionAndSaved() throws Exception {
        play();
        Equalizer equalizer = HostAudioEffect.find(Equalizer.class);
        // The Equalizer was created on the same session that the engine exposes through
        // AudioSessionHolder.
        assertEquals(AudioSessionHolder.getSessionId(), HostAudioEffect.getAudioSession(equalizer));

        // Enabling comes before choosing a preset, so the preset's levels are written to an active
        // effect.
        Equalizer2.getInstance().setEnabled(true, true);
        EqualizerConfig config = Equalizer2.getInstance().getConfig();
        config.setCurrentEffect(ROCK);

        Effect rock = config.getCurrentEffect();
        assertEquals("Rock", rock.getName());
        assertTrue(equalizer.getEnabled());
        // All five bands, the count the shadow reports, must match the preset.
        for (short band = 0; band < 5; band++) {
            assertEquals(rock.getBand(band), equalizer.getBandLevel(band));
        }
        // Rock's first band is 500 millibels, which is 5 dB within the shadow's range of -1500 to
        // 1500.
        assertEquals(500, equalizer.getBandLevel((short) 0));

        Effect mine = rock.copy();
        mine.setName("My rock");
        mine.setPreset(false);
        // Saving a copy that is not a preset stores a new row and makes it the current effect.
        config.saveEffect(mine);

        assertTrue(EqualizerManager.existsEffect("My rock", 0));
        assertEquals("My rock", config.getCurrentEffect().getName());
        List<Effect> stored = EqualizerManager.getEffects(0);
        // The new row is expected last in the stored list.
        Effect row = stored.get(stored.size() - 1);
        assertEquals("My rock", row.getName());
        assertFalse(row.isPreset());
        assertEquals(500, row.getBand(0));
    }

    @Test
    public void movingABandTurnsThePresetIntoTheStoredCustomRow() throws Exception {
        play();
        Equalizer equalizer = HostAudioEffect.find(Equalizer.class);
        Equalizer2.getInstance().setEnabled(true, true);
        EqualizerConfig config = Equalizer2.getInstance().getConfig();
        config.setCurrentEffect(ROCK);

        // fractionToLevel(1f) maps to the top of the range; the test expects 1500, the maximum
        // that the shadow reports.
        config.setBandLevel(2, EqualizerController.fractionToLevel(1f));

        // Moving a band switches the selection to index 0, the custom entry, while the other bands
        // keep Rock's values.
        assertEquals(0, config.getEffectIndex());
        assertEquals(1500, equalizer.getBandLevel((short) 2));
        assertEquals(500, equalizer.getBandLevel((short) 0));
        // The custom row at position 0 is stored with the edited band and the untouched ones.
        Effect custom = EqualizerManager.getEffects(0).get(0);
        assertEquals(1500, custom.getBand(2));
        assertEquals(500, custom.getBand(0));

        // Disabling must reach the live effect, not only the saved setting.
        Equalizer2.getInstance().setEnabled(false, true);
        assertFalse(equalizer.getEnabled());
    }

    @Test
    public void tenBandsReadTheTenBandTableAndRunOnDynamicsProcessing() throws Exception {
        play();
        EqualizerController controller = Equalizer2.getInstance().getController();
        // Switching the band type is expected to swap in a ten-entry preset table and to create a
        // DynamicsProcessing effect on the session.
        controller.toggleBandType();

        assertEquals(1, controller.getSetting().getBandType());
        assertEquals(10, EqualizerController.getPresetCount());
        Effect rock = controller.getSetting().getEffects().get(ROCK);
        assertEquals("Rock", rock.getName());
        assertEquals(1, rock.getType());
        assertEquals(500, rock.getBand(0));
        assertNotNull(HostAudioEffect.find(DynamicsProcessing.class));
        // Index 9, the last of the ten bands, is labelled 16kHz.
        assertEquals("16kHz", EqualizerController.formatFrequency(9));
    }

    /**
     * Stand-in for the device's audio effect engine, which the host lacks (Robolectric's own shadow
     * stops at API 29): keeps each effect's parameters and switch, gives an Equalizer five bands of
     * -15..15 dB and DynamicsProcessing two channels.
     */
    @Implements(AudioEffect.class)
    public static class HostAudioEffect {
        /**
         * Empty subclasses give Equalizer and DynamicsProcessing the same behaviour; each must
         * also be listed in the test's Config.
         */
        @Implements(Equalizer.class)
        public static class HostEqualizer extends HostAudioEffect {
        }

        @Implements(DynamicsProcessing.class)
        public static class HostDynamicsProcessing extends HostAudioEffect {
        }

        /**
         * Parameter id that this shadow answers for DynamicsProcessing with a channel count of 2.
         */
        private static final int PARAM_GET_CHANNEL_COUNT = 16;
        /**
         * Every effect set up and not yet released, in creation order; it is static, so setUp must
         * clear it.
         */
        static final List<AudioEffect> effects = new ArrayList<>();

        /**
         * Robolectric injects the AudioEffect that this shadow instance belongs to.
         */
        @RealObject
        private AudioEffect effect;
        /**
         * Keyed by a wrapped copy of the parameter bytes, because ByteBuffer equality compares
         * content, so a later lookup with equal bytes finds the value, which a byte[] key would
         * not.
         */
        private final Map<ByteBuffer, byte[]> parameters = new HashMap<>();
        private boolean enabled;
        private int audioSession;

        /**
         * Returns the most recently created effect of the type, or null if there is none.
         */
        static <T extends AudioEffect> T find(Class<T> type) {
            T found = null;
            for (AudioEffect effect : effects) {
                if (type.isInstance(effect)) {
                    found = type.cast(effect);
                }
            }
            return found;
        }

        static int getAudioSession(AudioEffect effect) {
            return ((HostAudioEffect) Shadow.extract(effect)).audioSession;
        }

        /**
         * Replaces the native setup: it records the session and the effect and reports success,
         * ignoring the other arguments.
         */
        @Implementation
        protected int native_setup(Object reference, String type, String uuid, int priority, int session,
                                   int deviceType, String deviceAddress, int[] id, Object[] desc,
                                   Parcel attributionSource, boolean probe) {
            audioSession = session;
            effects.add(effect);
            return AudioEffect.SUCCESS;
        }

        @Implementation
        protected int native_setEnabled(boolean value) {
            enabled = value;
            return AudioEffect.SUCCESS;
        }

        @Implementation
        protected boolean native_getEnabled() {
            return enabled;
        }

        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // Both arrays are copied and cut to their given sizes, so the caller reusing its
            // buffers does not change stored values.
            parameters.put(ByteBuffer.wrap(Arrays.copyOf(param, psize)), Arrays.copyOf(value, vsize));
            return AudioEffect.SUCCESS;
        }

        @Implementation
        protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
            // A stored value wins; only when nothing was set does it fall back to the built-in
            // answers and then to zeros.
            ByteBuffer key = ByteBuffer.wrap(Arrays.copyOf(param, psize));
            byte[] stored = parameters.get(key);
            // The first four bytes of the parameter, read in native order, are taken as the
            // parameter id.
            int id = key.order(ByteOrder.nativeOrder()).getInt(0);
            if (stored == null && effect instanceof DynamicsProcessing && id == PARAM_GET_CHANNEL_COUNT) {
                stored = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(2).array();
            }
            if (stored == null && effect instanceof Equalizer) {
                if (id == Equalizer.PARAM_NUM_BANDS) {
                    stored = shorts((short) 5);
                } else if (id == Equalizer.PARAM_LEVEL_RANGE) {
                    stored = shorts((short) -1500, (short) 1500);
                }
            }
            if (stored == null) {
                stored = new byte[vsize];
            }
            // Copies at most vsize bytes but returns the full stored length, so a caller can tell
            // when the value was larger than its buffer.
            System.arraycopy(stored, 0, value, 0, Math.min(vsize, stored.length));
            return stored.length;
        }

        @Implementation
        protected void native_release() {
            // Released effects are dropped, so find no longer returns them.
            effects.remove(effect);
        }

        @Implementation
        protected void native_finalize() {
        }

        private static byte[] shorts(short... values) {
            // Packs each value into two bytes in native order, the form the Equalizer reads shorts
            // in; for example, (-1500, 1500) becomes four bytes.
            ByteBuffer buffer = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
            for (short value : values) {
                buffer.putShort(value);
            }
            return buffer.array();
        }
    }
}
