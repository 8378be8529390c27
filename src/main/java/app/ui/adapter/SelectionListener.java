/*
 * Receives the number of selected items after each selection change.
 */
package app.ui.adapter;

public interface SelectionListener {
    void onSelectionChanged(int selectedCount);
}
