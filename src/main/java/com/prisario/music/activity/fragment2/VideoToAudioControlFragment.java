/*
 * Mini control bar for a video playing as audio through AudioController. It shows the title, the
 * parent folder name, a cover frame, the playback progress and the play/pause state, and passes
 * button taps on to AudioController. Otto events keep the views current. onViewCreated calls the
 * same handlers once with AudioController's current item, index and playing state, so the bar is
 * filled before the first event arrives.
 */
package com.prisario.music.activity.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.view.commen.BrokenWordTextView;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.intent.AdHelper;
import app.intent.ClickThrottle;
import app.intent.MediaSetUtil;
import app.overlay.MediaUtils;
import app.player.bass.SurfaceOutput;
import app.subtitle.dialog.QueueDialog;
import app.wrap.item.MediaItemWrapper;
import app.wrap.value.IndexHolder;
import app.wrap.value.StateHolder;
import app.cover.glide.ImageLoader;
import app.cover.glide.ImageRequest;
import app.cover.glide.MediaCoverRequest;
import com.squareup.otto.Subscribe;

import java.io.File;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoToAudioControlFragment extends BaseFragment implements View.OnClickListener {

    private BrokenWordTextView title;
    private BrokenWordTextView folderName;
    private ImageView frameImage;
    private ProgressBar progressBar;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private ImageView closeButton;
    private ImageView listButton;

    /**
     * Uses the name of the parent directory: "/sdcard/Movies/clip.mp4" gives "Movies". A bare
     * "clip.mp4" has no parent file, so the unknown text is shown.
     */
    private String getFolderName(MediaItem item) {
        File folder = new File(item.getFilePath()).getParentFile();
        return folder != null ? folder.getName() : activity.getString(R.string.text_unknown);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_to_audio_control;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {

        folderName = (BrokenWordTextView) rootView.findViewById(R.id.video_to_audio_folder_name);

        playPauseButton = (ImageView) rootView.findViewById(R.id.video_to_audio_play_pause);

        progressBar = (ProgressBar) rootView.findViewById(R.id.video_to_audio_progress);

        frameImage = (ImageView) rootView.findViewById(R.id.video_to_audio_frame);

        title = (BrokenWordTextView) rootView.findViewById(R.id.video_to_audio_title);

        nextButton = (ImageView) rootView.findViewById(R.id.video_to_audio_next);


        closeButton = (ImageView) rootView.findViewById(R.id.close);

        listButton = (ImageView) rootView.findViewById(R.id.main_list);

        rootView.findViewById(R.id.video_to_audio_info_layout).setOnClickListener(this);

        playPauseButton.setOnClickListener(this);

        nextButton.setOnClickListener(this);
        listButton.setOnClickListener(this);

        closeButton.setOnClickListener(this);


    }

    @Subscribe
    public void onVideoChanged(MediaItemWrapper messageItem) {
        MediaItem media=messageItem.getItem();
        title.setText(MediaUtils.getDisplayName(media));
        folderName.setText(getFolderName(media));
        // The maximum is the item's duration, so the IndexHolder values from
        // onVideoProgressChanged are on the same scale.
        progressBar.setMax(media.getDuration());
        ImageRequest request = new MediaCoverRequest(media);
        request.setPlaceholder(MediaSetUtil.getDefaultFrameIcon(false, true));
        ImageLoader.loadCoverWithPalette(frameImage, request);
    }

    @Subscribe
    public void onVideoProgressChanged(IndexHolder event) {
        progressBar.setProgress(event.getIndex());
    }

    @Subscribe
    public void onVideoStateChanged(StateHolder event) {
        // The selected state of the play/pause button follows the StateHolder flag.
        playPauseButton.setSelected(event.getFlag());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_to_audio_info_layout:
                // Tapping the info area passes AudioController a surface output built from null,
                // reopens the full video player and marks an ad as pending.
                AudioController.getInstance().applyPlayingState(SurfaceOutput.createSurface(null));
                VideoPlayActivity.startVideoPlay(activity, false, true);
                AdHelper.setAdPending(true);
                break;

            case R.id.video_to_audio_play_pause:
                AudioController.getInstance().togglePlayback();
                break;


            case R.id.video_to_audio_next:
                AudioController.getInstance().playNext();
                break;


            case R.id.close: {
                // Stops playback, then sets the output to none.
                AudioController.getInstance().stopPlayback();
                AudioController.getInstance().applyPlayingState(SurfaceOutput.createNone());
            }
            break;


            case R.id.main_list:
                // ClickThrottle drops rapid repeat taps, so only one queue dialog opens.
                if (ClickThrottle.shouldAcceptClick())
                    QueueDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Fills the bar straight away from AudioController, since the subscribed handlers only run
        // when events arrive.
        super.onViewCreated(rootView, savedInstanceState);

        onVideoChanged(MediaItemWrapper.of(AudioController.getInstance().getCurrentItem()));
        onVideoProgressChanged(IndexHolder.of(AudioController.getInstance().getPlayerIndex()));
        onVideoStateChanged(StateHolder.of(AudioController.getInstance().isPlaying()));
    }
}
