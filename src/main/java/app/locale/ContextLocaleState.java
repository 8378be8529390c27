/*
 * Records, per Context, whether English was in force when its resources were last reset, so a
 * later check can tell whether the preference has changed since then.
 */
package app.locale;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.lb.library.Logger;

public class ContextLocaleState {

    /**
     * Keyed by the context's hashCode rather than by the object itself; a key that was never
     * stored, or was deleted, reads as false.
     */
    private final SparseBooleanArray states = new SparseBooleanArray();

    public boolean isUseEnglish(Context context) {
        if (context != null) {
            return states.get(context.hashCode(), false);
        }
        return false;
    }

    public void removeUseEnglish(Context context) {
        if (context != null) {
            states.delete(context.hashCode());
        }
    }

    public void setUseEnglish(Context context, boolean useEnglish) {
        if (context != null) {
            if (Logger.DEBUG) {
                Log.i("ContextState", "setUseEnglishState:" + context.getClass().getName() + " useEnglish:" + useEnglish);
            }
            states.put(context.hashCode(), useEnglish);
        }
    }

}
