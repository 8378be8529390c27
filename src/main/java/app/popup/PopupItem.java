/*
 * Value object for one popup row, holding a title, optional icon and check, selectable and
 * disabled flags. Static factories set the flag combinations, and chained setters add a literal
 * title or an icon.
 */
package app.popup;

import android.content.Context;

public class PopupItem {
    private boolean checkable;
    private boolean checked;
    private boolean disabled;
    private int iconRes;
    private boolean selectable;
    private int titleRes;
    private String title;

    public static PopupItem create(int titleRes) {
        PopupItem popupItem = new PopupItem();
        popupItem.titleRes = titleRes;
        return popupItem;
    }

    /**
     * Checked items count as selectable, which widens the popup, and their check mark appears only
     * when checked is true.
     */
    public static PopupItem createChecked(int titleRes, boolean checked) {
        PopupItem popupItem = new PopupItem();
        popupItem.titleRes = titleRes;
        popupItem.checked = checked;
        popupItem.selectable = true;
        return popupItem;
    }

    public static PopupItem createCheckable(int titleRes) {
        PopupItem popupItem = new PopupItem();
        popupItem.titleRes = titleRes;
        popupItem.checkable = true;
        popupItem.selectable = true;
        return popupItem;
    }

    /**
     * Dividers are built disabled, so clicks on them are ignored and they draw dimmed at 14sp.
     */
    public static PopupItem createDivider(int titleRes) {
        PopupItem popupItem = new PopupItem();
        popupItem.titleRes = titleRes;
        popupItem.disabled = true;
        return popupItem;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public String getTitle(Context context) {
        String title = this.title;
        // A literal title set through setTitle wins over the resource title.
        if (title != null) {
            return title;
        }
        return context.getString(this.titleRes);
    }

    public int getId() {
        // The title resource doubles as the id, so items sharing a title resource share an id, and
        // items with a literal title still return their resource id.
        return this.titleRes;
    }

    public boolean hasIcon() {
        return this.iconRes != 0;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isCheckable() {
        return this.checkable;
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    public PopupItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public PopupItem setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }
}
