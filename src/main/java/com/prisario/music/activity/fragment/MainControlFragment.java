/*
 * Drives the compact now-playing bar: a LoopViewPager with one page per queued song, a progress
 * bar and a play/pause button, all kept in step with AudioController through Otto subscriptions.
 * Each page shows a title, either the artist or a swipe hint, and a cover. playQueue is the
 * pager's only data source. onMusicListChanged rebuilds it from the controller's queue, in shuffle
 * order when the mode is random, and only then notifies the adapter and scrolls the pager to
 * currentItem. Swiping to a page plays that song, and the first such swipe turns off the swipe
 * hint for good through MusicPreferences. Tapping a page opens MusicPlayActivity, and the list
 * button opens the queue dialog.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.player.module.MusicUtil;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.viewpager.RecyclingPagerAdapter;
import com.prisario.music.view.viewpager.RecyclingPagerAdapter.PageItem;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;
import app.intent.ClickThrottle;
import com.squareup.otto.Subscribe;

import app.theme.Theme;
import app.theme.ThemeManager2;
import app.wrap.item.FilterState;
import app.wrap.item.MediaItemWrapper;
import app.wrap.value.IndexHolder;
import app.wrap.value.SourceFactory;
import app.wrap.value.StateHolder;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaCoverRequest;
import app.overlay.MusicPreferences;
import app.equalizer.model.CountHolder;
import app.intent.AdHelper;
import app.intent.MediaSetUtil;
import app.dialog.QueueDialog;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

public class MainControlFragment extends BaseFragment
        implements
        View.OnClickListener,
        LoopViewPager.OnPageChangeListener {

    private LoopViewPager viewPager;
    private ProgressBar progressBar;
    private ImageView playPauseButton;

    /**
     * Pages in display order; the adapter reads this list directly, so it must be rebuilt before
     * notifyDataSetChanged. After a rebuild it is never empty, because an empty queue gets a
     * placeholder item.
     */
    private final List<MediaItem> playQueue = new ArrayList<>();

    /**
     * The song the bar should show, taken from the last non-null MediaItemWrapper and used to find
     * its page in playQueue.
     */
    private MediaItem currentItem;

    /**
     * Shuffle flag that the current playQueue was built with; onModeChanged compares the
     * controller's mode against it to decide whether a rebuild is needed.
     */
    private boolean isShuffle;
    private ControlPagerAdapter pagerAdapter;

    public static Fragment newInstance() {
        return new MainControlFragment();
    }

    /**
     * Rebinds both the active and the recycled pages, since bind re-applies the theme, so pages
     * that are reused later also carry the new theme.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ControlPagerAdapter pagerAdapter = this.pagerAdapter;
        if (pagerAdapter != null) {
            boolean canSlide = pagerAdapter.canSlide();
            for (PageItem holder : pagerAdapter.getActiveItems()) {
                if (holder != null) {
                    ((ControlPageHolder) holder).bind(((ControlPageHolder) holder).mediaItem, canSlide);
                }
            }
            for (PageItem holder : pagerAdapter.getRecycledItems()) {
                if (holder != null) {
                    ((ControlPageHolder) holder).bind(((ControlPageHolder) holder).mediaItem, canSlide);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control;
    }

    /**
     * Reads the controller state first, then calls each event handler once so the bar starts in
     * sync. The list handler must run before onMusicChanged, which indexes playQueue by page
     * position. pagerAdapter is already set at that point, so the first rebuild also notifies the
     * pager, scrolls it and sets the progress.
     */
    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        currentItem = AudioController.getInstance().getCurrentItem();
        isShuffle = AudioController.getInstance().getPlayMode().isRandom();

        viewPager = view.findViewById(R.id.main_control_pager);
        pagerAdapter = new ControlPagerAdapter(layoutInflater);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        view.findViewById(R.id.main_list).setOnClickListener(this);
        playPauseButton = view.findViewById(R.id.main_play_pause);
        playPauseButton.setOnClickListener(this);

        progressBar = view.findViewById(R.id.main_music_progress);

        onMusicListChanged(FilterState.of(0, -9));
        onMusicStateChanged(StateHolder.of(AudioController.getInstance().isPlaying()));
        onMusicChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));
        onMusicProgressChanged(IndexHolder.of(AudioController.getInstance().getPlayerIndex()));
        onModeChanged(SourceFactory.of(AudioController.getInstance().getPlayMode()));
    }

    /**
     * Example: playQueue is [A, B, C] in shuffle order, the queue position is 0 and currentItem is
     * C. Page 0 holds A, so the lookup moves the pager to page 2 instead.
     */
    private void scrollToCurrentItem() {
        // The queue position is used as a page index. If it is out of range it goes to
        // setCurrentItem unchanged.
        int queuePosition = AudioController.getInstance().getQueuePosition();
        // the page order can differ from the queue order, so look the current item up
        if (queuePosition >= 0 && queuePosition < playQueue.size() && !playQueue.get(queuePosition).equals(currentItem)) {
            queuePosition = playQueue.indexOf(currentItem);
        }
        viewPager.setCurrentItem(queuePosition, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position, boolean isScrolling) {
        // When a swipe happens while the hint is showing, the hint is switched off in the adapter
        // and in preferences, and the visible pages change back to the artist name.
        if (isScrolling && pagerAdapter.canSlide()) {
            pagerAdapter.isSlidingEnabled = false;
            MusicPreferences.getInstance().setSlidingSwitch(false);
            for (PageItem holder : pagerAdapter.getActiveItems())
                ((ControlPageHolder) holder).updateArtistText(pagerAdapter.canSlide());
        }

        if (isScrolling) {
            // Maps the page's song back to its index in the controller's queue, falling back to
            // index 0 when it is not found. Example: a page whose song sits at queue index 4 calls
            // playItems(null, 4).
            int index = MusicUtil.indexOfOr(AudioController.getInstance().getQueueItems(true),
                    playQueue.get(position), 0);
            AudioController.getInstance().playItems(null, index);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The view tagged playControllerLayout gets a translucent background that depends on the dark
     * style; every other view is left to the base class.
     */
    @Override
    public boolean applyTheme(Theme theme, Object originText, View view) {
        if ("playControllerLayout".equals(originText)) {
            view.setBackgroundColor(theme.isDarkStyle() ? 0x0D000000 : 0x1A000000);
            return true;
        }
        return super.applyTheme(theme, originText, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.main_list:
                // ClickThrottle drops repeated fast taps so the queue dialog is not opened twice.
                if (ClickThrottle.shouldAcceptClick())
                    QueueDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.main_play_pause:
                AudioController.getInstance().togglePlayback();
                break;
        }
    }

    /**
     * A CountHolder event forces the same queue rebuild as a list change.
     */
    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        if (object instanceof CountHolder)
            onMusicListChanged(FilterState.of(0, -9));
    }

    @Subscribe
    public void onModeChanged(SourceFactory sourceFactory) {
        // Rebuilds only when shuffle was switched on or off; any other mode change leaves the page
        // order as it is.
        boolean shuffle = AudioController.getInstance().getPlayMode().isRandom();
        if (isShuffle != shuffle) {
            isShuffle = shuffle;
            onMusicListChanged(FilterState.of(0, -9));
        }
    }

    @Subscribe
    public void onMusicChanged(MediaItemWrapper mediaItemWrapper) {
        // A null item is ignored, so the bar keeps showing the previous song.
        if (mediaItemWrapper.getItem() != null) {
            currentItem = mediaItemWrapper.getItem();
            // The progress max comes from getDuration. onMusicProgressChanged sets the progress
            // on the same scale.
            progressBar.setMax(currentItem.getDuration());
            scrollToCurrentItem();
            // Each visible page is rebound from playQueue at its own position, so it shows the
            // current song and the current hint state.
            for (PageItem holder : pagerAdapter.getActiveItems())
                ((ControlPageHolder) holder).bind(playQueue.get(holder.getPosition()), pagerAdapter.canSlide());
        }
    }

    @Subscribe
    public void onMusicListChanged(FilterState filterState) {
        // Only list events that pass both FilterState checks rebuild the queue; this fragment's
        // own callers pass FilterState.of(0, -9).
        if (filterState.isNotModeOne() && filterState.matches(-9)) {
            isShuffle = AudioController.getInstance().getPlayMode().isRandom();
            List<MediaItem> queueItems = AudioController.getInstance().getQueueItems(false);
            playQueue.clear();
            if (isShuffle) { // add in shuffle order
                // Each entry of the order is an index into queueItems, and entries at or past its
                // size are skipped. A null order leaves playQueue empty.
                int[] shuffleOrder = AudioController.getInstance().getPlayMode().getOrder();
                if (shuffleOrder != null)
                    for (int index : shuffleOrder)
                        if (index < queueItems.size()) playQueue.add(queueItems.get(index));
            } else {
                playQueue.addAll(queueItems);
            }
            // An empty queue gets one placeholder item so the pager always has a page; with a
            // single page, canSlide is false.
            if (playQueue.isEmpty()) {
                playQueue.add(MediaItem.createCategoryItem(0));
            } else if (playQueue.size() == 2) {
                // A two-song queue is doubled: [A, B] becomes [A, B, A, B], and lookups by indexOf
                // then find the first copy.
                for (int i = 0; i < 2; i++) {
                    playQueue.add(playQueue.get(i));
                }
            }

            // On a call made before initViews creates the adapter, the list is rebuilt without
            // touching the pager.
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
                scrollToCurrentItem();
                onMusicProgressChanged(IndexHolder.of(AudioController.getInstance().getPlayerIndex()));
            }
        }
    }

    @Subscribe
    public void onMusicProgressChanged(IndexHolder indexHolder) {
        progressBar.setProgress(indexHolder.getIndex());
    }

    @Subscribe
    public void onMusicStateChanged(StateHolder musicStateHolder) {
        // The selected state mirrors the StateHolder flag, which initViews fills from isPlaying.
        playPauseButton.setSelected(musicStateHolder.getFlag());
    }

    /**
     * Pager adapter over the fragment's playQueue; the page count and every bound song come from
     * that list.
     */
    private class ControlPagerAdapter extends RecyclingPagerAdapter {

        private LayoutInflater inflater;
        /**
         * Whether the swipe hint replaces the artist line. It is read from preferences once and
         * turned off after the first swipe.
         */
        private boolean isSlidingEnabled;

        ControlPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            isSlidingEnabled = MusicPreferences.getInstance().isSlidingSwitch();
        }

        private boolean canSlide() {
            // Example: with the hint enabled and only the placeholder page, this returns false and
            // the artist line is used.
            return isSlidingEnabled && getCount() > 1;
        }

        @Override
        public int getCount() {
            return playQueue.size();
        }

        /**
         * A page is stale when the song at its position in playQueue no longer equals the song it
         * last bound.
         */
        @Override
        public boolean isItemStale(PageItem holder) {
            return !playQueue.get(holder.getPosition()).equals(((ControlPageHolder) holder).mediaItem);
        }

        @Override
        public void bindItem(PageItem holder) {
            MediaItem music = playQueue.get(holder.getPosition());
            ((ControlPageHolder) holder).bind(music, canSlide());
        }

        @Override
        public PageItem createItem(int position) {
            return new ControlPageHolder(inflater.inflate(R.layout.item_main_control_pager, null));
        }
    }

    /**
     * One pager page. mediaItem holds the last bound song for stale checks, theme rebinds and
     * updateArtistText.
     */
    private class ControlPageHolder extends PageItem implements View.OnClickListener {

        TextView titleView;
        TextView artistView;
        ImageView albumView;
        MediaItem mediaItem;

        ControlPageHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_main_control_title);
            artistView = itemView.findViewById(R.id.item_main_control_artist);
            albumView = itemView.findViewById(R.id.item_main_control_album);
            itemView.setOnClickListener(this);
        }

        void bind(MediaItem musicItem, boolean canSlide) {
            mediaItem = musicItem;
            titleView.setText(musicItem.getTitle());
            if (canSlide)
                artistView.setText(R.string.sliding_to_swtich);
            else
                artistView.setText(musicItem.getArtist());

            // The cover request uses a set icon as its placeholder while the image loads.
            ImageRequest imageRequest = new MediaCoverRequest(musicItem);
            imageRequest.setPlaceholder(MediaSetUtil.getSetIcon(-1));
            ImageLoader.loadCoverWithPalette(albumView, imageRequest);
            // Re-applying the theme on every bind keeps reused pages in the current theme.
            ThemeManager2.getInstance().applyTheme(view);
        }

        void updateArtistText(boolean canSlide) {
            // Changes only the second line. Before any bind, mediaItem is null and the literal
            // text Artist is shown.
            if (canSlide)
                artistView.setText(R.string.sliding_to_swtich);
            else
                artistView.setText(mediaItem != null ? mediaItem.getArtist() : "Artist");
        }

        @Override
        public void onClick(View v) {
            // Throttled like the list button. It opens the full player and marks an ad as pending
            // through AdHelper.
            if (ClickThrottle.shouldAcceptClick()) {
                AndroidUtil.start(activity, MusicPlayActivity.class);
                AdHelper.setAdPending(true);
            }
        }
    }

}
