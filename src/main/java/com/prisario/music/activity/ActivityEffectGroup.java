/*
 * Shows the current equalizer effect group as a grid under a header, with the toolbar background
 * fading in as the grid scrolls. initView sets up the grid, binds the header and adapter, pushes
 * the current group through onEqualizerUpdated, and registers for volume changes, which onDestroy
 * removes. Later equalizer changes arrive as Otto events, volume changes reach the header through
 * onChanged, and rotation changes only the column count.
 */
package com.prisario.music.activity;

import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.graphics.ColorUtils;

import com.squareup.otto.Subscribe;

import com.prisario.mediaplayer.equalizer.Equalizer2;
import com.prisario.mediaplayer.equalizer.effect.EffectGroupHolder;
import com.prisario.mediaplayer.player.module.AudioHelper;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.holder.EffectGroupHeader;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.GridSpacingItemDecoration;
import com.prisario.music.view.recycle.OffsetGridLayoutManager;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.SelectorUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.ViewUtils;

import app.ui.adapter.EffectGroupAdapter;
import app.theme.Theme;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivityEffectGroup extends BaseActivity implements AudioHelper.VolumeChangeListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private EffectGroupAdapter effectAdapter;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Kept so that updateToolbarAlpha can read the scroll offset; it is set in setupRecyclerView,
     * which initView runs before adding the scroll listener.
     */
    private RecyclerView.LayoutManager gridLayoutManager;
    private View toolbarParent;

    private EffectGroupHeader effectHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(contentView.findViewById(R.id.status_bar_space));
        toolbarParent = contentView.findViewById(R.id.toolbar_parent);
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = contentView.findViewById(R.id.effect_group_recycle_view);
        setupRecyclerView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateToolbarAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        effectHelper = new EffectGroupHeader(this, recyclerView);
        effectAdapter = new EffectGroupAdapter(getLayoutInflater(), effectHelper.getHeaderView());
        recyclerView.setAdapter(effectAdapter);

        onEqualizerUpdated(new EffectGroupHolder(Equalizer2.getInstance().getEffectGroup()));
        AudioHelper.getInstance().addListener(this);
    }

    // Fades the toolbar background in over the first third of its height of scrolling.
    private void updateToolbarAlpha() {
        float alpha;
        // Example: a 150px toolbar gives alphaHeight 50, so a scroll of 25 gives alpha 0.5 (alpha
        // byte 127) and any scroll past 50 gives full opacity; a zero height before layout avoids
        // dividing by zero.
        int alphaHeight = toolbarParent.getHeight() / 3;
        if (alphaHeight <= 0 || gridLayoutManager.computeVerticalScrollOffset(null) <= 0) {
            alpha = 0f;
        } else {
            int scroll = gridLayoutManager.computeVerticalScrollOffset(null);
            alpha =  scroll > alphaHeight ? 1 : scroll / (float) alphaHeight;
        }
        toolbarParent.setBackgroundColor(ColorUtils.setAlphaComponent(0xff1f1f1f, (int) (255 * alpha)));
    }

    public void setupRecyclerView() {
        if (recyclerView == null) {
            return;
        }
        // Removing the previous decoration first stops repeated calls from stacking spacing on the
        // items.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        int spanCount = ScreenUtils.isLandscape(this) ? 5 : 3;
        GridLayoutManager layoutManager = new OffsetGridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header, so it spans the full row; in portrait the header takes
                // all 3 columns and each effect takes 1, giving three per row.
                return position == 0 ? layoutManager.getSpanCount() : 1;
            }
        });
        itemDecoration = new GridSpacingItemDecoration(layoutManager, DensityUtils.dp2px(this, 10), DensityUtils.dp2px(this, 16), DensityUtils.dp2px(this, 16));
        recyclerView.addItemDecoration(itemDecoration);
        // Assigned before setLayoutManager, so any scroll callback already sees the new manager.
        this.gridLayoutManager = layoutManager;
        recyclerView.setLayoutManager(layoutManager);
    }

    @Subscribe
    public void onEqualizerUpdated(EffectGroupHolder data) {
        // The null check covers events that arrive before initView has built the adapter; the
        // instanceof test is also false for a null event.
        if (data instanceof EffectGroupHolder && effectAdapter != null) {
            effectHelper.bindGroup(((EffectGroupHolder) data));
            effectAdapter.refreshEffects();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if (itemDecoration != null) {
                // Removing and re-adding the same decoration makes the grid recompute item spacing
                // for the new width.
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
            }
            // The existing manager keeps its header span lookup, which reads getSpanCount on each
            // call, so only the column count needs changing here.
            int spanCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
            ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("groupBoost".equals(tag)) {
            // Both states share a 50dp, 1.5dp stroked shape with the same faint fill; only the
            // stroke colour differs, translucent white or the theme colour, and the text uses the
            // same pair.
            int width = DensityUtils.dp2px(this, 50);
            int strokeWidth = DensityUtils.dp2px(this, 1.5f);
            int color = 0x1affffff;
            ViewUtils.setBackground(view, SelectorUtils.createSelectedDrawable(DrawableUtils.createStrokeDrawable(width, strokeWidth, 0xb3ffffff, color), DrawableUtils.createStrokeDrawable(width, strokeWidth, theme.getThemeColor(), color), null));
            ((TextView)view).setTextColor(SelectorUtils.createColorStateList(0xb3ffffff, theme.getThemeColor()));
            return true;
        } else if ("groupEffectText".equals(tag)) {
            ((TextView)view).setTextColor(SelectorUtils.createColorStateList(0xb3ffffff, theme.getThemeColor()));
            return true;
        } else if ("groupSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getThemeColor());
            // The track uses half-transparent white with the theme colour as progress, matching
            // the dark background.
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x80ffffff, theme.getThemeColor(), 10));
            return true;
        } else if ("groupSelectBox".equals(tag)) {
            SelectBox selectBox = (SelectBox) view;
            ImageViewCompat.setImageTintList(selectBox, SelectorUtils.createColorStateList(0xb3ffffff, theme.getThemeColor()));
            return true;
        } else if ("effectStroke".equals(tag)) {
            // A fresh drawable for each view, since a shared GradientDrawable would share its
            // state across views.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(DensityUtils.dp2px(this, 1.5f), theme.getThemeColor());
            drawable.setCornerRadius(DensityUtils.dp2px(this, 10));
            ViewUtils.setBackground(view, drawable);
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onChanged() {
        // Called by AudioHelper when the volume changes, so the header's volume control follows
        // changes made elsewhere.
        effectHelper.syncVolume();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // super is not called, so the status bar always keeps light icons to match the dark
        // toolbar colour used in updateToolbarAlpha.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    @Override
    protected void onDestroy() {
        // AudioHelper is a shared instance, so the listener must be removed or it would keep
        // calling a destroyed activity.
        AudioHelper.getInstance().removeListener(this);
        super.onDestroy();
    }
}
