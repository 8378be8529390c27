/*
 * Finds the ListView in the last popup window that Robolectric recorded, then clicks the first row
 * whose PopupItem id equals the string resource id given.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import app.popup.PopupItem;

/**
 * Picks an entry of the app's list popup menu that is showing, as a tap on its row does.
 */
public final class Popups {

    private Popups() {
    }

    public static void choose(int titleId) {
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (((PopupItem) list.getAdapter().getItem(position)).getId() == titleId) {
                // Passing a null view still runs the list's item-click listener for that position,
                // and the position doubles as the row id.
                list.performItemClick(null, position, position);
                return;
            }
        }
        throw new AssertionError("no menu entry " + RuntimeEnvironment.getApplication().getString(titleId));
    }

    /**
     * Searches depth-first and returns the first ListView met, or null when there is none; choose
     * then fails with a NullPointerException.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
