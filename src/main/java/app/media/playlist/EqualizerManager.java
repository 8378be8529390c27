/*
 * Static helpers for equalizer effects. Each one wraps its operation in a task, runs it through
 * DatabaseManager.runTask and unwraps the ResultHolder. For the Boolean operations, a null result
 * reads as false.
 */
package app.media.playlist;

import android.text.TextUtils;

import app.db.update.EqualizerDefaultsImport;
import app.db.update.EffectSaveTask;
import app.media.database.action.DeleteEffectTask;
import app.media.player.data.database.task.SaveEffectTask;
import app.media.query.AllEffectsQuery;
import app.media.query.EffectByIdQuery;
import app.media.query.TableExistsQuery;

import com.prisario.mediaplayer.equalizer.Effect;

import java.util.List;

public class EqualizerManager {
    public static void resetEffects() {
        DatabaseManager.getInstance().runTask(new EqualizerDefaultsImport());
    }

    public static boolean deleteEffect(Effect effect) {
        // A null effect or id 0 returns false before any task runs.
        if (effect == null || effect.getId() == 0) {
            return false;
        }
        ResultHolder result = DatabaseManager.getInstance().runTask(new DeleteEffectTask(effect));
        if (result.getResult() != null) {
            return ((Boolean) result.getResult()).booleanValue();
        }
        return false;
    }

    /**
     * An id of 1 selects "equalizer_ten"; any other id selects "equalizer".
     */
    public static String getTableName(int id) {
        if (1 == id) {
            return "equalizer_ten";
        }
        return "equalizer";
    }

    public static boolean saveEffect(Effect effect) {
        // Saving also requires a non-empty name.
        if (effect == null || effect.getId() == 0 || TextUtils.isEmpty(effect.getName())) {
            return false;
        }
        ResultHolder result = DatabaseManager.getInstance().runTask(new SaveEffectTask(effect));
        if (result.getResult() != null) {
            return ((Boolean) result.getResult()).booleanValue();
        }
        return false;
    }

    public static boolean existsEffect(String name, int id) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        ResultHolder result = DatabaseManager.getInstance().runTask(new TableExistsQuery(name, id));
        if (result.getResult() != null) {
            return ((Boolean) result.getResult()).booleanValue();
        }
        return false;
    }

    public static List<Effect> getEffects(int id) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new AllEffectsQuery(id));
        // Unchecked cast of the task's result, which is returned as is, null included.
        return (List) result.getResult();
    }

    public static Effect getEffect(int type, int id) {
        ResultHolder result = DatabaseManager.getInstance().runTask(new EffectByIdQuery(type, id));
        // Lookup falls back in two steps. A miss for a type other than 5 is retried as type 5 with
        // the same id, and a second miss stores Effect.createCustom(id) in the holder. For
        // example, getEffect(2, 7) tries type 2, then type 5, then returns a custom effect for 7.
        if (result.getResult() == null && type != 5) {
            result = DatabaseManager.getInstance().runTask(new EffectByIdQuery(5, id));
        }
        if (result.getResult() == null) {
            result.setResult(Effect.createCustom(id));
        }
        return (Effect) result.getResult();
    }

    public static void updateEffect(Effect effect) {
        // A null effect or id 0 is ignored without running a task.
        if (effect == null || effect.getId() == 0) {
            return;
        }
        DatabaseManager.getInstance().runTask(new EffectSaveTask(effect));
    }
}
