/*
 * The item list travels through the fragment arguments as a parcelable list, so onCreateView reads
 * it back from there rather than from newInstance. The confirm button is the only control wired
 * up, and it just dismisses the dialog.
 */
package app.subtitle.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseDialog;

import java.util.ArrayList;

import app.overlay.FormatUtils;
import app.overlay.MediaUtils;
import app.theme.Theme;
import app.theme.ThemeManager2;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Dialog summing a list of videos: it shows their count and a total size computed by
 * MediaUtils.sumSize.
 */
public class VideoDetailsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Assigned only in onCreateView from the arguments; stays null when there are none.
     */
    private ArrayList<MediaItem> videos;

    public static VideoDetailsDialog newInstance(ArrayList<MediaItem> videoList) {
        VideoDetailsDialog videoDetailsDialog = new VideoDetailsDialog();
        Bundle bundle = new Bundle();
        // Stored under "videos", the same key onCreateView reads back.
        bundle.putParcelableArrayList("videos", videoList);
        videoDetailsDialog.setArguments(bundle);
        return videoDetailsDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_videos_details, container, false);
        rootView.findViewById(R.id.video_info_confirm).setOnClickListener(this);
        TextView tv_count = rootView.findViewById(R.id.tv_videos_count2);
        TextView tv_size = rootView.findViewById(R.id.tv_videos_size2);

        // Without arguments, both text views keep whatever the layout gives them.
        if (getArguments() != null) {
            videos = getArguments().getParcelableArrayList("videos");
            tv_count.setText(getString(R.string.video_list_videos_count, videos.size() + ""));
            // The size line gets two values, the formatted size and the raw sum as plain text;
            // e.g. a sum of 2048 fills the second slot with "2048".
            tv_size.setText(getString(R.string.videos_details_size, FormatUtils.formatSize(MediaUtils.sumSize(videos)), MediaUtils.sumSize(videos) + ""));
        }
        ThemeManager2.getInstance().applyTheme(rootView);
        return rootView;
    }

    @Override
    public boolean applyTheme(Theme theme, Object deletgate, View view) {
        // Only TextViews tagged "dialogView" take the primary text color.
        if ("dialogView".equals(deletgate) && view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getPrimaryTextColor());
            return true;
        }
        return super.applyTheme(theme, deletgate, view);
    }

    @Override
    public void onClick(View v) {
        // The confirm button is the only view with this listener, so any click here closes the
        // dialog.
        dismiss();
    }
}
