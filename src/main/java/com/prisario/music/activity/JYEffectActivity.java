/*
 * Shows a looping, swipeable pager of sound-effect cards and lets the user turn the effect on or
 * off or pick one card's effect. It stores the enabled flag and the chosen page position in
 * MusicPreferences. Clicks on the toolbar switch and the use-effect button go through onClick,
 * which asks for the record-audio permission whenever the effect would be turned on without it.
 * The permission result comes back through onPermissionsGranted or onActivityResult and ends in
 * enableEffect. refreshEffectState then rebuilds the switch and button from the stored preferences
 * and the pager's current page. While resumed, the activity listens to VisualizerController and
 * feeds spectrum data only to the card on the current page.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.prisario.mediaplayer.equalizer.VisualizerController;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.image.palette.AlbumArtLoader;
import com.prisario.music.view.JYRotationalImageView;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.square.SquareFactory;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.viewpager.RecyclingPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.SelectorUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.permission.SettingsDialog;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionHelper;

import app.overlay.DialogBuilder;
import app.overlay.MusicPreferences;
import app.intent.EffectFactory;
import app.intent.EffectItem;
import app.ui.transform.ZoomOutPageTransformer;
import app.theme.Theme;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class JYEffectActivity extends BaseActivity
        implements View.OnClickListener, LoopViewPager.OnPageChangeListener, VisualizerController.VisualizerListener {

    /**
     * Single-element array shared by every permission check and request, so both always refer to
     * the same permission.
     */
    private static final String[] RECORD_AUDIO_PERMISSION = {Manifest.permission.RECORD_AUDIO};
    private LoopViewPager viewPager;
    private TextView useEffectView;
    private SelectBox soundEffectBox;
    private EffectPagerAdapter effectAdapter;
    /**
     * Set by requestRecordPermission before the asynchronous result arrives. It is true when the
     * request came from the use-effect button, so enableEffect also stores the visible page as the
     * effect type after a grant. It is false when the request came from the toolbar switch, which
     * only turns the effect on and keeps the stored type.
     */
    private boolean waitingForPermission;

    /**
     * 刷新音效开关与按钮状态
     */
    private void refreshEffectState(boolean scroll) {
        boolean isEnable = MusicPreferences.getInstance().isEffectEnable();
        int effectType = MusicPreferences.getInstance().getEffectType();

        // With scroll true, as at start-up, the pager first jumps to the stored type; otherwise
        // the visible page is kept and only the switch and button are recomputed.
        if (scroll) {
            viewPager.setCurrentItem(effectType);
        }

        this.soundEffectBox.setSelected(isEnable);
        // The button is selected only when the effect is on and the visible page is the stored
        // one; e.g. effect on with type 2 while page 3 is shown leaves it unselected with the
        // use-effect label.
        this.useEffectView.setSelected(isEnable && this.viewPager.getCurrentItem() == effectType);
        this.useEffectView.setText(this.useEffectView.isSelected() ? R.string.not_use_effect : R.string.use_effect);
    }

    /**
     * Runs once the record permission is confirmed, from the permission callback or after
     * returning from settings; it turns the effect flag on and stores the current page as the type
     * only for a request from the use-effect button.
     */
    private void enableEffect() {
        VisualizerController.setRunning(true);
        MusicPreferences.getInstance().setEffectEnable(true);
        if (waitingForPermission) {
            MusicPreferences.getInstance().setEffectType(viewPager.getCurrentItem());
        }
        refreshEffectState(false);
    }

    private void requestRecordPermission(boolean waitingForPermission) {
        this.waitingForPermission = waitingForPermission;
        DialogUtils.Params permissionDeniedBuilder = DialogBuilder.create(this);
        permissionDeniedBuilder.title = getString(R.string.permission_title);
        permissionDeniedBuilder.message = getString(R.string.permission_record_ask);
        // Request code 12307 must match the code checked in onActivityResult and the one given to
        // the settings dialog, or the result from settings would be ignored.
        PermissionRequest.Builder requestBuilder = new PermissionRequest.Builder(this, 12307, RECORD_AUDIO_PERMISSION);
        requestBuilder.setParams(permissionDeniedBuilder);
        PermissionHelper.request(requestBuilder.build());
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Checks the permission again instead of relying on the granted list; if it is still
        // missing, the denied path shows the settings dialog.
        if (PermissionHelper.hasPermissions(this, RECORD_AUDIO_PERMISSION)) {
            VisualizerController.setRunning(true);
            enableEffect();
        } else {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onPageSelected(int position, boolean isFirstScroll) {
        // Work is done only when isFirstScroll is set: the button is refreshed for the newly shown
        // page, and only the album art of the current page keeps rotating.
        if (isFirstScroll) {
            refreshEffectState(false);
            for (RecyclingPagerAdapter.PageItem holder : effectAdapter.getActiveItems()) {
                EffectPageHolder effectHolder = (EffectPageHolder) holder;
                if (effectHolder.getPosition() == viewPager.getCurrentItem()) {
                    effectHolder.albumView.setRotateEnabled(true);
                } else {
                    effectHolder.albumView.setRotateEnabled(false);
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        DialogUtils.Params permissionDeniedBuilder = DialogBuilder.create(this);
        permissionDeniedBuilder.title = getString(R.string.permission_title);
        permissionDeniedBuilder.message = getString(R.string.permission_record_ask);
        // The settings dialog carries the same request code 12307, so coming back from it lands in
        // onActivityResult, which checks the permission again.
        SettingsDialog.Builder builder = new SettingsDialog.Builder(this);
        builder.setParams(permissionDeniedBuilder);
        builder.setRequestCode(12307);
        builder.build().show();
    }

    @Override
    public boolean applyTheme(Theme theme, Object o, View view) {
        // Handles two view tags, "selectAll" and "applyButton"; any other tag is passed to the
        // base class.
        if ("selectAll".equals(o)) {
            int start, end;
            if (theme.getThemeColor() == theme.getThemeColor()) {
                start = theme.getThemeColor();
                end = theme.getThemeColor();
            } else {
                start = theme.getThemeColor();
                end = theme.getThemeColor();
            }
            ColorStateList colorStateList = SelectorUtils.createColorStateList(start, end);
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            return true;
        } else if ("applyButton".equals(o)) {
            // Radius 20dp and stroke 1dp are converted to pixels for the screen density. The
            // background and text colour switch on the selected state, which refreshEffectState
            // sets on this button.
            int cornerRadius = DensityUtils.dp2px(this, 20.0F);
            int strokeWidth = DensityUtils.dp2px(this, 1.0F);
            ViewUtils.setBackground(view, SelectorUtils.createSelectedDrawable(
                    DrawableUtils.createRoundSelector(theme.getThemeColor(), 0x1affffff, cornerRadius),
                    DrawableUtils.createStrokeDrawable(cornerRadius, strokeWidth, theme.getThemeColor(), theme.getImageBackgroundColor()),
                    null));
            ((TextView) view).setTextColor(
                    SelectorUtils.createColorStateList(0xFFFFFFFF,
                            theme.getPrimaryTextColor()));
            return true;
        }
        return super.applyTheme(theme, o, view);
    }

    @Override
    protected void initView(View mainView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(mainView.findViewById(R.id.status_bar_space));

        Toolbar toolbar = mainView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JYEffectActivity.this.onBackPressed();
            }
        });

        // The on/off layout is added to the toolbar at full size, and its SelectBox acts as the
        // master switch handled in onClick.
        View onOffView = getLayoutInflater().inflate(R.layout.layout_on_off, null);
        toolbar.addView(onOffView, new Toolbar.LayoutParams(-1, -1));
        TextView titleView = onOffView.findViewById(R.id.title);
        titleView.setText(getString(R.string.equalizer_sound_effect));
        soundEffectBox = onOffView.findViewById(R.id.sound_effect_box);
        soundEffectBox.setOnClickListener(this);

        this.useEffectView = (TextView) mainView.findViewById(R.id.use_effect);
        this.useEffectView.setOnClickListener(this);

        effectAdapter = new EffectPagerAdapter(getLayoutInflater());
        // Items are set on the adapter before it is attached to the pager, so the first layout
        // already has every card.
        effectAdapter.setItems(EffectFactory.createEffects());
        viewPager = mainView.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new ZoomOutPageTransformer());
        viewPager.setAdapter(effectAdapter);

        // Touches on the area around the pager are forwarded to it
        mainView.findViewById(R.id.viewpager_parent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false while the pager is not yet assigned, so the event is not consumed.
                return viewPager != null && viewPager.onTouchEvent(event);
            }
        });
        // Scrolls to the stored effect type so the screen opens on the chosen card.
        refreshEffectState(true);

        // The visualizer runs only if the record permission is already held; otherwise it stays
        // off until a later grant.
        if (PermissionHelper.hasPermissions(this, RECORD_AUDIO_PERMISSION)) {
            VisualizerController.setRunning(true);
        } else {
            VisualizerController.setRunning(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the settings dialog opened with request 12307 is handled. The
        // permission is checked again because the user may leave settings without granting it.
        if (requestCode == 12307) {
            if (PermissionHelper.hasPermissions(this, RECORD_AUDIO_PERMISSION)) {
                VisualizerController.setRunning(true);
                enableEffect();
            } else {
                VisualizerController.setRunning(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // There are three cases: the toolbar switch, the use-effect button on the page that is
        // already the stored type, and the button on any other page.
        if (v == soundEffectBox) {
            boolean isEnable = MusicPreferences.getInstance().isEffectEnable();
            // Turning the effect off never needs the permission; turning it on does. Without it,
            // the request is made with waitingForPermission false, so the stored type is kept.
            if (isEnable || PermissionHelper.hasPermissions(this, RECORD_AUDIO_PERMISSION)) {
                MusicPreferences.getInstance().setEffectEnable(!isEnable);
                refreshEffectState(false);
            } else {
                requestRecordPermission(false);
            }
        } else if (viewPager.getCurrentItem() == MusicPreferences.getInstance().getEffectType()) {
            if (MusicPreferences.getInstance().isEffectEnable()) {
                MusicPreferences.getInstance().setEffectEnable(false);
                refreshEffectState(false);
            } else {
                if (!PermissionHelper.hasPermissions(this, RECORD_AUDIO_PERMISSION)) {
                    requestRecordPermission(true);
                } else {
                    MusicPreferences.getInstance().setEffectEnable(true);
                    refreshEffectState(false);
                }
            }
        } else {
            // On a different page the click makes that page the new type and turns the effect on;
            // e.g. stored type 0 with page 2 shown stores type 2 and selects the button.
            if (!PermissionHelper.hasPermissions(this, RECORD_AUDIO_PERMISSION)) {
                requestRecordPermission(true);
            } else {
                MusicPreferences.getInstance().setEffectEnable(true);
                MusicPreferences.getInstance().setEffectType(viewPager.getCurrentItem());
                refreshEffectState(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float f, int i3) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is registered only between onResume and onPause, so spectrum updates stop
        // while the activity is not in the foreground.
        VisualizerController.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VisualizerController.addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jyeffect;
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
    }

    @Override
    public void onFftData(float[] data, float[] wave) {
        // Only the card at the current page animates with the incoming spectrum; every other
        // active card is set to not playing, so side cards stay still.
        for (RecyclingPagerAdapter.PageItem holder : effectAdapter.getActiveItems()) {
            EffectPageHolder effectHolder = (EffectPageHolder) holder;
            if (effectHolder.getPosition() == viewPager.getCurrentItem()) {
                effectHolder.effectView.setPlayState(true);
                effectHolder.effectView.setSpectrumData(data);
            } else {
                effectHolder.effectView.setPlayState(false);
            }
        }
    }

    /**
     * Sizes a square from the smaller window dimension times the ratio and returns it as EXACTLY
     * specs for width and height. With ratio 0.68 and a 1080x1920 window the side is (int)(1080 *
     * 0.68) = 734 pixels.
     */
    private static final class SquareSizeFactory implements SquareFactory.SizeFactory {

        private final float sizeRatio;

        public SquareSizeFactory(float sizeRatio) {
            this.sizeRatio = sizeRatio;
        }

        @Override
        public int[] measure(int windowWidth, int windowHeight) {
            int size = (int) (Math.min(windowWidth, windowHeight) * sizeRatio);
            return new int[]{
                    View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)};
        }
    }

    /**
     * Holds one card's views and the EffectItem it was last bound to; the adapter compares that
     * item to detect stale pages.
     */
    private class EffectPageHolder extends RecyclingPagerAdapter.PageItem {
        TextView titleView;
        EffectView effectView;
        JYRotationalImageView albumView;
        ImageView bgView;
        EffectItem effectItem;

        public EffectPageHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            bgView = (ImageView) view.findViewById(R.id.effect_bg);
            effectView = (EffectView) view.findViewById(R.id.effectView);
            albumView = (JYRotationalImageView) view.findViewById(R.id.album);

            SquareFrameLayout squareFrameLayout = view.findViewById(R.id.square_layout);
            // Card content is kept square at 0.68 of the smaller window side, whatever the screen
            // orientation.
            squareFrameLayout.setSquare(new SquareSizeFactory(0.68f));
        }

        public void bind(EffectItem item) {
            effectItem = item;
            AlbumArtLoader.loadRoundedImage(bgView, item.bgRes, DensityUtils.dp2px(JYEffectActivity.this, 8.0F));
            AlbumArtLoader.loadCircleImage(albumView, item.albumRes);
            // Only the card at the current page starts rotating; onPageSelected updates this as
            // the user swipes.
            albumView.setRotateEnabled(getPosition() == viewPager.getCurrentItem());
            titleView.setText(item.title);
            // The effect drawable is chosen by page position, not by a field of the item.
            effectView.setEffectDrawable(getPosition());
            effectView.setColor(getResources().getColor(item.colorRes));
        }
    }

    private class EffectPagerAdapter extends RecyclingPagerAdapter {
        private List<EffectItem> items;
        LayoutInflater inflater;

        public EffectPagerAdapter(LayoutInflater inflater) {
            items = new ArrayList<>();
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isItemStale(PageItem holder) {
            EffectPageHolder pageHolder = (EffectPageHolder) holder;
            // A page is stale when the item at its position no longer equals the one it was bound
            // to, e.g. after setItems replaces the list.
            return !items.get(holder.getPosition()).equals(pageHolder.effectItem);
        }

        @Override
        public void bindItem(PageItem holder) {
            EffectPageHolder pageHolder = (EffectPageHolder) holder;
            EffectItem effectItem = items.get(pageHolder.getPosition());
            pageHolder.bind(effectItem);
        }

        @Override
        public PageItem createItem(int position) {
            // Inflates a new card with no parent; the item is attached later by bindItem, which
            // uses the holder's own position.
            return new EffectPageHolder(inflater.inflate(R.layout.activity_jyeffect_item, null));
        }

        /**
         * Copies the given items into the adapter's own list, so later changes to the caller's
         * list do not reach the pages, then tells the pager to refresh.
         */
        public void setItems(List<EffectItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }
}
