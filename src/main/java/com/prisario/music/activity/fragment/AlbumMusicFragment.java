/*
 * Shows the detail page for one media set: a collapsing app bar with a cover image and toolbar,
 * above a child list fragment that holds the set's items. initViews reads the set from the
 * arguments, wires the toolbar and the app bar listener, then calls refreshViews. refreshViews
 * picks a large-header or a plain layout, asks for a reload and installs the child
 * MediaSetListFragment. All callbacks share the single mediaSet field: loadData stores a folder
 * path on it, and rename events change its name. onDataLoaded and the event handlers then copy its
 * title into the toolbar and the collapsing layout. Scrolling the app bar fades the cover and the
 * collapsing layout.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.math.MathUtils;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.dialog.DialogUtils;

import com.squareup.otto.Subscribe;
import app.theme.Theme;
import app.theme.ThemeManager2;
import app.media.playlist.MediaDatabase;
import app.wrap.item.FilterState;
import app.cover.glide.ImageLoader;
import app.overlay.ToolbarUtils;
import app.equalizer.model.MediaSetPair;
import app.menu.media.MediaSetMenu;
import app.intent.MediaSetUtil;

import video.player.mediaplayer.hdvideoplayer.R;

public class AlbumMusicFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, Toolbar.OnMenuItemClickListener {
    private MaskImageView albumImage;
    private CollapsingToolbarLayout collapsingToolbar;
    private MediaSet mediaSet;
    private Toolbar toolbar;

    /**
     * Needs toolbar, collapsingToolbar, albumImage and mediaSet, so it only works once initViews
     * has set them. Ids -5, -4 and -8 get a tall header with the cover image and the album menu.
     * Every other set turns off the collapsing title and uses the playlist menu, themed as a plain
     * toolbar.
     */
    private void refreshViews() {
        this.toolbar.setTitle(MediaSetUtil.getSetTitle(this.mediaSet));
        // Albums, artists and genres show a large header image
        if (this.mediaSet.getId() == -5 || this.mediaSet.getId() == -4 || this.mediaSet.getId() == -8) {
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) this.collapsingToolbar.getLayoutParams();
            // The header takes 60% of the screen height, truncated to whole pixels: a 2000 px
            // screen gives a 1200 px header.
            lp.height = (int) (ScreenUtils.getScreenHeight(this.activity) * 0.6f);
            this.collapsingToolbar.setLayoutParams(lp);
            this.albumImage.setMaskColor(436207616);
            if (ThemeManager2.getInstance().getCurrentTheme().isLightTheme()) {
                this.albumImage.setBackgroundColor(855638016);
            } else {
                this.albumImage.setBackgroundColor(0);
            }
            ImageLoader.loadMediaSetCover(this.albumImage, this.mediaSet, R.drawable.default_album_large);
            this.toolbar.setTag("ignore");
            this.toolbar.inflateMenu(R.menu.menu_activity_album_music);
            // The app-wall item is hidden only for a -5 set whose description is non-null; artist
            // and genre sets, and -5 sets without a description, show it.
            boolean visiable = this.mediaSet.getId() != -5 || this.mediaSet.getDes() == null;
            this.toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(visiable);
            if (visiable) {
                final AppWallView appWallView = (AppWallView) this.toolbar.getMenu().findItem(R.id.menu_appwall).getActionView();
                if (appWallView != null) {
                    // The scale animation is delayed 300 ms after the menu is inflated.
                    appWallView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appWallView.playScaleAnimation();
                        }
                    }, 300);
                }
            }
        } else {
            this.collapsingToolbar.setTitleEnabled(false);
            this.toolbar.inflateMenu(R.menu.menu_activity_playlist_music);
            ThemeManager2.getInstance().applyTheme(this.toolbar, null, "toolbar");
        }
        reloadData();
        // getHost is null when the fragment is not attached, and then there is no usable child
        // fragment manager. replace keeps at most one list fragment in the container, which
        // attachFloatingViews later finds by container id.
        if (getHost() != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.main_child_fragment_container, MediaSetListFragment.newInstance(this.mediaSet), MediaSetListFragment.class.getName());
            ft.commit();
        }
    }

    public static AlbumMusicFragment newInstance(MediaSet mediaSet) {
        AlbumMusicFragment fragment = new AlbumMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", mediaSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Falls back to a songs set from MediaSetUtil when there are no arguments or no "set" entry,
     * so later code never has to handle a missing argument.
     */
    private MediaSet getMediaSetArgument() {
        Bundle bundle = getArguments();
        MediaSet mediaSet = bundle != null ? (MediaSet) bundle.getParcelable("set") : null;
        if (mediaSet == null) {
            return MediaSetUtil.createSongsSet(this.activity, 0);
        }
        return mediaSet;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Uses the same three ids as refreshViews; for these sets the light status bar is switched
        // off again after every theme change.
        if (this.mediaSet.getId() == -5 || this.mediaSet.getId() == -4 || this.mediaSet.getId() == -8) {
            StatusBarUtil.setLightStatusBar(this.activity, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    @Override
    protected Object loadData(Object object) {
        // Works on the shared mediaSet: a non-empty folder path is stored on the set itself, and
        // the same object is returned, so onDataLoaded sees the change through the field.
        String path = MediaDatabase.queryFolderPath(this.mediaSet);
        if (!TextUtils.isEmpty(path)) {
            this.mediaSet.setAlbumNetPath(path);
        }
        return this.mediaSet;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Must come first, since refreshViews and every listener wired below read mediaSet.
        this.mediaSet = getMediaSetArgument();
        this.toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumMusicFragment.this.goBack();
            }
        });
        this.toolbar.setOnMenuItemClickListener(this);
        ToolbarUtils.autoSizeTitle(this.toolbar);
        Theme theme = ThemeManager2.getInstance().getCurrentTheme();
        // White themes get a fixed title color instead of the theme's primary text color.
        int titleColor = theme.isWhiteTheme() ? -6710887 : theme.getPrimaryTextColor();
        this.toolbar.setTitleTextColor(titleColor);
        this.collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        this.collapsingToolbar.setContentScrimColor(0);
        this.collapsingToolbar.setStatusBarScrimColor(0);
        this.albumImage = (MaskImageView) rootView.findViewById(R.id.musicset_album);
        ((AppBarLayout) this.rootView.findViewById(R.id.appbar_layout)).addOnOffsetChangedListener(this);
        refreshViews();
    }

    @Override
    protected void onDataLoaded(Object object, Object data) {
        // The title is enabled only on the large-header path, so the cover is reloaded only for
        // sets -5, -4 and -8. The isDestroyed check skips the load when the activity is already
        // gone.
        if (this.collapsingToolbar.isTitleEnabled() && !this.activity.isDestroyed()) {
            ImageLoader.loadMediaSetCover(this.albumImage, this.mediaSet, R.drawable.default_album_large);
        }
        this.toolbar.setTitle(MediaSetUtil.getSetTitle(this.mediaSet));
        this.collapsingToolbar.setTitle(this.toolbar.getTitle());
    }

    @Override
    public void attachFloatingViews(final CustomFloatingActionButton floatingButton, final RecyclerLocationView recyclerLocationView) {
        super.attachFloatingViews(floatingButton, recyclerLocationView);
        if (this.rootView != null) {
            // Posted because the child transaction from refreshViews is committed asynchronously.
            // If no child is found yet, the floating button is detached and the location view is
            // hidden.
            this.rootView.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment fragment = (BaseFragment) AlbumMusicFragment.this.getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
                    if (fragment != null) {
                        fragment.attachFloatingViews(floatingButton, recyclerLocationView);
                    } else {
                        floatingButton.attachRecyclerView(null, null);
                        recyclerLocationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object object, View moreView) {
        return super.applyTheme(theme, object, moreView);
    }

    @Override
    public void onDestroyView() {
        DialogUtils.dismissAll();
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every branch returns true, unknown ids included, so toolbar clicks are always consumed.
        switch (item.getItemId()) {
            case R.id.menu_more:
                View item_more = this.toolbar.findViewById(item.getItemId());
                // With no view to anchor the popup to, the click is consumed without showing
                // anything.
                if (item_more == null) {
                    return true;
                }
                new MediaSetMenu(this.activity, this.mediaSet).show3(item_more);
                return true;
            case R.id.menu_search:
                ActivitySearch.start(this.activity);
                return true;
            default:
                return true;
        }
    }

    /**
     * Otto bus subscriber: any FilterState event reloads the set's data.
     */
    @Subscribe
    public void onMusicListChanged(FilterState event) {
        reloadData();
    }

    /**
     * The cover alpha falls linearly with the scroll fraction; a zero total range yields factor 0
     * and avoids dividing by zero. The collapsing layout fades out over half a toolbar height,
     * ending half a toolbar short of full collapse. Example: with total 600 and toolbar 112 (half
     * 56), an offset of 300 gives a cover alpha of 0.5. The layout alpha is then clamp(244/56) =
     * 1, at offset 516 it is 28/56 = 0.5, and from 544 on it is 0.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int offset = Math.abs(verticalOffset);
        float total = (float) appBarLayout.getTotalScrollRange();
        float factor = total > 0.0f ? ((float) Math.abs(offset)) / total : 0.0f;
        this.albumImage.setAlpha(1.0f - factor);
        float height = ((float) this.toolbar.getHeight()) * 0.5f;
        float range = (((float) appBarLayout.getTotalScrollRange()) - ((float) offset)) - height;
        this.collapsingToolbar.setAlpha(MathUtils.clamp(range / height, 0.0f, 1.0f));
    }

    @Override
    public void onEvent(Object data) {
        super.onEvent(data);
        if (data instanceof MediaSetPair) {
            MediaSetPair pair = (MediaSetPair) data;
            MediaSet first = pair.getFirst();
            MediaSet second = pair.getSecond();
            // Matches the shown set against either set of the pair, then always takes the name
            // from the second one.
            if (first.equals(this.mediaSet) || second.equals(this.mediaSet)) {
                this.mediaSet.setName(second.getName());
                this.toolbar.setTitle(MediaSetUtil.getSetTitle(this.mediaSet));
                this.collapsingToolbar.setTitle(this.toolbar.getTitle());
            }
        }
    }
}
