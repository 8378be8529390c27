/*
 * Takes one user equalizer effect for category 1 through save, rename and delete, using the number
 * of listed effects before the test as the baseline that must come back.
 */
package app.media.playlist;

import testsupport.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.equalizer.Effect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class EqualizerManagerTest {

    @Before
    public void setUp() throws Exception {
        ApplicationHolder.getInstance().init(RuntimeEnvironment.getApplication());
        FreshProcess.reset(DatabaseManager.class);
    }

    @Test
    public void userEffectIsSavedRenamedAndDeleted() {
        int presets = EqualizerManager.getEffects(1).size();
        // The new effect is a copy of the second listed effect, edited before any save.
        Effect effect = EqualizerManager.getEffects(1).get(1).copy();
        effect.setName("Mine");
        // Band index 9 means the effect has at least ten bands, and the value 700 is read back
        // after the save.
        effect.setBand(9, 700);
        assertTrue(EqualizerManager.saveEffect(effect));
        // Saving the same effect a second time returns false, so it is not stored twice.
        assertFalse(EqualizerManager.saveEffect(effect));
        assertTrue(EqualizerManager.existsEffect("Mine", 1));
        // The lookup uses the id the effect holds after the first save.
        assertEquals(700, EqualizerManager.getEffect(effect.getId(), 1).getBand(9));

        effect.setName("Renamed");
        // updateEffect replaces the stored name: after it the new name is found and the old one is
        // not.
        EqualizerManager.updateEffect(effect);
        assertTrue(EqualizerManager.existsEffect("Renamed", 1));
        assertFalse(EqualizerManager.existsEffect("Mine", 1));

        assertTrue(EqualizerManager.deleteEffect(effect));
        // After the delete the count equals the baseline again, so the save added exactly one row.
        assertEquals(presets, EqualizerManager.getEffects(1).size());
    }
}
