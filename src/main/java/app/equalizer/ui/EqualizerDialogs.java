/*
 * Static helpers that show equalizer dialogs through DialogUtils and apply the user's choice to
 * the Equalizer2 singleton and its EqualizerConfig: saving the current bands as a named effect,
 * picking a reverb, renaming or deleting an effect, and resetting. Save and rename follow one
 * flow. Each uses a themed EditText with its text preselected and capped at 50 characters. Its
 * positive handler rejects, with a toast, a name that is empty or already used for the config's
 * band type. A dismiss listener hides the keyboard. showEffectOptions and showEffectOptionsNoSave
 * lead on to showRenameDialog or deleteEffect.
 */
package app.equalizer.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Selection;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import app.media.playlist.EqualizerManager;
import app.overlay.DialogBuilder;
import app.theme.ThemeManager2;
import app.theme.color.ThemeStyler;

import com.prisario.mediaplayer.equalizer.AudioSessionHolder;
import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.mediaplayer.equalizer.EqualizerConfig;
import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.music.activity.ActivityEqualizer;
import com.lb.library.EditTextUtil;
import com.lb.library.KeyboardUtils;
import com.lb.library.ListUtil;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class EqualizerDialogs {

    /**
     * Saves the current equalizer settings as a new non-preset effect under a name the user types;
     * the field is prefilled with the config's default name.
     */
    public static void showSaveDialog(final Activity activity) {
        final EqualizerConfig effectManager = Equalizer2.getInstance().getConfig();
        // The effect is taken from copy() when the dialog opens; the save handler later names and
        // stores this same object.
        final Effect effect = effectManager.getCurrentEffect().copy();
        // Inflated with no parent because it becomes the dialog's content view.
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager2.getInstance().applyTheme(editText, ThemeStyler.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
        editText.setText(effectManager.getDefaultName(activity));
        // Selecting all the text lets typing replace the suggested name at once.
        Selection.selectAll(editText.getText());
        KeyboardUtils.showKeyboard(editText, activity);
        EditTextUtil.setMaxLength(editText, 50);
        DialogInterface.OnClickListener onSaveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checks run in order: empty name first, then a name already used for the
                // current band type. dismiss is called only when both checks pass.
                String name = EditTextUtil.getText(editText, false);
                if (ListUtil.isEmpty(name)) {
                    showToast(activity, R.string.equalizer_edit_input_error);
                } else if (EqualizerManager.existsEffect(name, effectManager.getBandType())) {
                    showToast(activity, R.string.name_exist);
                } else {
                    dialog.dismiss();
                    effect.setName(name);
                    // Marking the effect non-preset is what lets showEffectOptions offer delete
                    // for it later.
                    effect.setPreset(false);
                    effectManager.saveEffect(effect);
                    showToast(activity, R.string.save_success);
                }
            }
        };

        // Declared final before the cancel listener because that anonymous class captures it to
        // dismiss this dialog.
        final DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.dismiss(activity, builder);
            }
        };

        builder.title = activity.getString(R.string.save);
        builder.contentView = editText;
        // Button labels are upper-cased with the default locale.
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = onSaveListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = onCancelListener;
        // Runs on dismissal, so the keyboard opened above is hidden whether the dialog closes
        // through save, cancel or any other way.
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        builder.flags = 37;
        DialogUtils.show(activity, builder);
    }

    /**
     * Callback for showReverbDialog; it receives the tapped position in the reverb string array.
     */
    public interface OnReverbSelectListener {
        void onReverbSelected(int index);
    }

    /**
     * Lists the reverb names from a string array and marks the current reverb as checked. The
     * tapped position goes straight to setReverb, so the array order must match the reverb indices
     * Equalizer2 uses.
     */
    public static void showReverbDialog(final Activity activity, final OnReverbSelectListener listener) {
        String[] texts = activity.getResources().getStringArray(R.array.equalizer_free_verb);
        List<String> list = Arrays.asList(texts);
        final DialogUtils.Params builder = DialogBuilder.createOptionBuilder(activity, activity.getString(R.string.equalizer_reverb_msg), list);
        builder.checkedIndex = Equalizer2.getInstance().getReverb();
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then applies the reverb, then tells the listener, which is
                // optional and skipped when null.
                DialogUtils.dismiss(activity, builder);
                Equalizer2.getInstance().setReverb(position, true);
                if (listener != null) {
                    listener.onReverbSelected(position);
                }
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Option menu for one effect: rename is always at position 0, and delete is at position 1 only
     * for a non-preset effect, so a preset effect can never reach deleteEffect from here.
     */
    public static void showEffectOptions(final Activity activity, final Effect effect) {
        List<String> list = new ArrayList<>(2);
        list.add(activity.getString(R.string.rename));
        if (!effect.isPreset()) {
            list.add(activity.getString(R.string.video_delete));
        }
        final DialogUtils.Params builder = DialogBuilder.createOptionBuilder(activity, activity.getString(R.string.equalizer_edit), list);
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismiss(activity, builder);
                if (position == 0) {
                    showRenameDialog(activity, effect);
                } else if (position == 1) {
                    // The delete toast is shown right after the call; no result is checked.
                    Equalizer2.getInstance().getConfig().deleteEffect(effect);
                    showToast(activity, R.string.delete_success);
                }
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Routes every message in this class through ToastUtil with a string resource id.
     */
    private static void showToast(Activity activity, int stringId) {
        ToastUtil.show(activity, stringId);
    }

    /**
     * Renames an existing effect. The field starts with the effect's current name, and the same
     * empty and duplicate checks as in saving apply.
     */
    private static void showRenameDialog(final Activity activity, final Effect effect) {
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager2.getInstance().applyTheme(editText, ThemeStyler.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
        editText.setText(effect.getName());
        Selection.selectAll(editText.getText());
        KeyboardUtils.showKeyboard(editText, activity);
        EditTextUtil.setMaxLength(editText, 50);
        DialogInterface.OnClickListener onSaveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtil.getText(editText, false);
                if (ListUtil.isEmpty(name)) {
                    showToast(activity, R.string.equalizer_edit_input_error);
                } else if (EqualizerManager.existsEffect(name, Equalizer2.getInstance().getConfig().getBandType())) {
                    showToast(activity, R.string.name_exist);
                } else {
                    dialog.dismiss();
                    // The effect changes only on this branch; on rejection it keeps its old name.
                    Equalizer2.getInstance().getConfig().renameEffect(effect, name);
                    showToast(activity, R.string.rename_success);
                }
            }
        };

        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes through the DialogInterface directly, whereas the save dialog's cancel
                // goes through DialogUtils.dismiss with its builder.
                dialog.dismiss();
            }
        };
        builder.title = activity.getString(R.string.rename);
        builder.contentView = editText;
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = onSaveListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = onCancelListener;
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        builder.flags = 37;
        DialogUtils.show(activity, builder);
    }

    /**
     * Takes ActivityEqualizer rather than any Activity because confirming must call
     * refreshEqualizerState.
     */
    public static void showResetDialog(final ActivityEqualizer activity) {
        DialogUtils.Params builder = DialogBuilder.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.equalizer_reset);
        builder.message = activity.getString(R.string.equalizer_reset_message);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Order matters: the dialogs close, the equalizer resets, and only then does the
                // activity refresh, so it reads the reset state.
                DialogUtils.dismissAll();
                Equalizer2.getInstance().reset();
                activity.refreshEqualizerState();
            }
        };
        DialogUtils.show(activity, builder);
    }

    /**
     * Builds the same menu and handles clicks the same way as showEffectOptions; the two bodies
     * are identical, so a change to one needs the same change in the other.
     */
    public static void showEffectOptionsNoSave(final Activity activity, final Effect effect) {
        List<String> list = new ArrayList<>(2);
        list.add(activity.getString(R.string.rename));
        if (!effect.isPreset()) {
            list.add(activity.getString(R.string.video_delete));
        }
        final DialogUtils.Params builder = DialogBuilder.createOptionBuilder(activity, activity.getString(R.string.equalizer_edit), list);
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.dismiss(activity, builder);
                if (position == 0) {
                    showRenameDialog(activity, effect);
                } else if (position == 1) {
                    Equalizer2.getInstance().getConfig().deleteEffect(effect);
                    showToast(activity, R.string.delete_success);
                }
            }
        };
        DialogUtils.show(activity, builder);
    }
}
