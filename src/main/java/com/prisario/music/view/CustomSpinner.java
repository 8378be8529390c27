/*
 * Shows one string from an array as a clickable text field with a drop-down arrow, acting as a
 * compact spinner. A click builds a popup list from the current entries. The inner popup reads and
 * writes the outer entries and selection fields, so picking a different item updates the shown
 * text and then notifies the listener. Detaching the view dismisses the last popup opened.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.music.activity.base.BaseActivity;

import app.popup.ListPopup;
import app.popup.PopupItem;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class CustomSpinner extends AppCompatTextView implements View.OnClickListener {

    private AdapterView.OnItemClickListener itemClickListener;
    private String[] entries;
    /**
     * Index into entries; it is never range-checked, so an index outside the array just shows
     * empty text.
     */
    private int selection;
    /**
     * Wrapped so DrawableCompat tinting applies to it; stays null if the arrow resource is not
     * found, and then tinting is skipped.
     */
    private Drawable arrowDrawable;
    /**
     * Last popup opened, kept so detaching can dismiss it; each click replaces it.
     */
    private ItemPopup activePopup;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.vector_arrow_drop_down);
        if (drawable != null) {
            arrowDrawable = DrawableCompat.wrap(drawable);
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        }
    }

    private void updateText() {
        // With three entries, selection 3 or -1 yields an empty string, as does a null array.
        String text = (entries != null && selection >= 0 && selection < entries.length) ? entries[selection] : "";
        setText(text);
    }

    public int getSelection() {
        return selection;
    }

    @Override
    public void onClick(View v) {
        // Without entries there is nothing to list, and loadItems would fail on a null array.
        if (entries == null) {
            return;
        }
        // The context is cast to BaseActivity, so the view must be inflated with one.
        activePopup = new ItemPopup((BaseActivity) getContext());
        activePopup.show(v);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (activePopup != null) {
            activePopup.dismiss();
        }
    }


    public void setEntries(String[] entries) {
        this.entries = entries;
        updateText();
    }

    public void setEntriesResourceId(int entries) {
        setEntries(getContext().getResources().getStringArray(entries));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The listener is not called here; only a popup pick notifies it.
     */
    public void setSelection(int selection) {
        this.selection = selection;
        updateText();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if (arrowDrawable != null) {
            DrawableCompat.setTint(arrowDrawable, color);
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        }
    }

    private class ItemPopup extends ListPopup<BaseActivity> {

        public ItemPopup(BaseActivity activity) {
            super(activity, true);
        }

        @Override
        protected void onItemSelected(PopupItem item) {
            // Choosing the item already selected only closes the popup; no callback is sent.
            dismiss();
            if (selection != item.getId()) {
                selection = item.getId();
                updateText();
                if (itemClickListener != null) {
                    // The listener gets a null parent and view; position and id both carry the
                    // picked index.
                    itemClickListener.onItemClick(null, null, item.getId(), item.getId());
                }
            }
        }

        @Override
        protected List<PopupItem> loadItems() {
            List<PopupItem> items = new ArrayList<>();
            for (int i = 0; i < entries.length; i++) {
                // The item id is the array index, which onItemSelected stores back as the
                // selection.
                PopupItem item = PopupItem.create(i);
                item.setTitle(entries[i]);
                items.add(item);
            }
            return items;
        }
    }
}
