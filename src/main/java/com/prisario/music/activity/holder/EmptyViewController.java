/*
 * Shows either a RecyclerView or an empty-state view inflated lazily from a ViewStub. The setters
 * only store text, image, button, listener and extra-line settings; showEmpty reads them when it
 * first inflates the stub, so values set after that first call are not applied. showEmpty and
 * showList each post a Runnable to the RecyclerView that hides one view and shows the other, so
 * the swap runs after the current work on its queue. applyStyle keeps a theme and, once the empty
 * view exists, recolors its button and image with it.
 */
package com.prisario.music.activity.holder;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtils;

import app.theme.ActionHandler;
import app.theme.Theme;
import app.theme.ThemeManager2;

import video.player.mediaplayer.hdvideoplayer.R;

public class EmptyViewController {
    private RecyclerView recyclerView;
    private ViewStub viewStub;
    private View emptyView;
    private Theme emptyStyle;
    private String buttonText;
    private String text;
    private int imageRes;
    private View.OnClickListener buttonClickListener;
    private boolean showExtra;
    private boolean showButton;

    public EmptyViewController(RecyclerView recyclerView, ViewStub viewStub) {
        this.recyclerView = recyclerView;
        this.viewStub = viewStub;
    }

    public void showList() {
        // Before the first showEmpty there is no empty view, and the list is left as it is.
        if (emptyView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void applyStyle(Theme theme) {
        this.emptyStyle = theme;
        // Before inflation the theme is only stored; showEmpty applies it after inflating.
        if (this.emptyView != null) {
            ThemeManager2.getInstance().applyTheme(emptyView, new ActionHandler() {
                @Override
                public boolean applyTheme(Theme theme, Object cl, View view) {
                    // The handler changes only views tagged "emptyButton" or "empty_image" and
                    // returns false for any other tag.
                    if ("emptyButton".equals(cl)) {
                        ((TextView) view).setTextColor(theme.getThemeColor());
                        // The button gets a stroke background built from 4dp and 1dp values in the
                        // theme color, filled with the theme's image background color.
                        int padding = DensityUtils.dp2px(view.getContext(), 4.0f);
                        int strokeWidth = DensityUtils.dp2px(view.getContext(), 1.0f);
                        ViewUtils.setBackground(view, DrawableUtils.createStrokeDrawable(padding, strokeWidth, theme.getThemeColor(), theme.getImageBackgroundColor()));
                        return true;
                    }
                    if ("empty_image".equals(cl)) {
                        // The image tint is 0x66000000 (black at about 40% alpha) on white themes
                        // and 0x80ffffff (white at about 50% alpha) otherwise.
                        ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.isWhiteTheme() ? 0x66000000 : 0x80ffffff));
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setText2(String text) {
        this.text = text;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
    }

    public void showEmpty() {
        // The stub inflates only once; later calls skip this block and only swap visibility again.
        if (this.emptyView == null) {
            this.emptyView = viewStub.inflate();
            TextView refresh = emptyView.findViewById(R.id.empty_button);
            if (showButton) {
                // A null buttonText keeps whatever text the layout gives the button.
                if (buttonText != null) {
                    refresh.setText(buttonText);
                }
                refresh.setVisibility(View.VISIBLE);
                // A listener is attached only if it was set before this first inflation.
                if (buttonClickListener != null) {
                    refresh.setOnClickListener(buttonClickListener);
                }
            } else {
                refresh.setVisibility(View.GONE);
            }

            emptyView.findViewById(R.id.empty_text_extra).setVisibility(showExtra ? View.VISIBLE : View.GONE);
            if (this.text != null) {
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText(this.text);
            }
            ImageView imageView = emptyView.findViewById(R.id.empty_image);
            // imageRes 0, the field's default, hides the image instead of loading a resource.
            if (imageRes != 0) {
                imageView.setImageResource(imageRes);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // Falls back to the current theme when applyStyle was never called.
            applyStyle(this.emptyStyle == null ? ThemeManager2.getInstance().getCurrentTheme() : this.emptyStyle);
        }
        // Posted on every call, including calls where the view already exists.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }
}
