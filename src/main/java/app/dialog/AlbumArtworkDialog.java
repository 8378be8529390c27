/*
 * Lets the user pick a new cover for an album from the network, the gallery, a folder artwork path
 * or a reset. A click stores the album in SharedPrefs under "AlbumData" before acting. The gallery
 * pick finishes later in the static handleGalleryResult, which reads that stored album back.
 * Albums of type 1 with mediaId -5, -4 or -8 also get an "apply to all" toggle, which writes its
 * state into the album's selected flag. The dialog checkbox is tinted through the
 * "dialogSelectBox" theme key.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAlbumGetter;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.model.image.palette.AlbumArtLoader;
import com.lb.library.AndroidUtil;
import com.lb.library.FileUtil;
import com.lb.library.Logger;
import com.lb.library.SelectorUtils;
import com.lb.library.SharedPrefs;
import com.lb.library.ToastUtil;

import app.media.playlist.BackgroundExecutor;
import app.media.playlist.MediaDatabase;
import app.theme.Theme;

import androidx.core.graphics.ColorUtils;

import java.io.File;

import video.player.mediaplayer.hdvideoplayer.R;

public class AlbumArtworkDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Read from the "AlbumData" argument in onCreateContentView; used by every click path.
     */
    private AlbumData albumData;
    /**
     * Assigned only when the apply-all row is shown, which is also the only case where that row
     * has a click listener.
     */
    private ImageView applyAllCheckBox;
    /**
     * Path found for the album name when the type is not 1; stays null otherwise, and the artwork
     * option is then hidden.
     */
    private String artworkPath;

    /**
     * Passes the album through fragment arguments under "AlbumData", the key onCreateContentView
     * reads back.
     */
    public static AlbumArtworkDialog newInstance(AlbumData album) {
        AlbumArtworkDialog cleverAlbumDialog = new AlbumArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("AlbumData", album);
        cleverAlbumDialog.setArguments(bundle);
        return cleverAlbumDialog;
    }

    /**
     * Must be called from the host activity's result callback. Request code 10 matches the gallery
     * pick started in onClick. The album comes from SharedPrefs rather than from this dialog,
     * because onClick stored it there before dismissing.
     */
    public static void handleGalleryResult(final Context context, int requestCode, final int resultCode,
                                           final Intent data) {
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Null when nothing was stored, in which case the picked image is ignored.
                    AlbumData album = (AlbumData) SharedPrefs.get("AlbumData", true);
                    if (album != null) {
                        // The picked image is copied into the cache first; a null path means the
                        // copy failed, so a toast is shown and the cover is left unchanged.
                        String newPath = AlbumArtLoader.copyImageToCache(context, data.getData());
                        if (newPath == null) {
                            ToastUtil.show(context, R.string.skin_result_null);
                            return;
                        }
                        AlbumArtLoader.updateAlbumCover(album, newPath);
                        if (Logger.DEBUG) {
                            Log.e("DialogManageArtwork", "run newPath:" + newPath);
                            Log.e("DialogManageArtwork", "run oldPath:" + album.getExtra());
                        }
                        // After the cover is updated, the file at the album's extra path is
                        // deleted, but only when that path is non-null and
                        // MediaDatabase.existsSetName reports no entry for it.
                        if (album.getExtra() != null && !MediaDatabase.existsSetName(album.getExtra())) {
                            if (Logger.DEBUG)
                                Log.e("DialogManageArtwork", "run delete:" + album.getExtra());
                            FileUtil.delete(new File(album.getExtra()));
                        }
                    }
                }
            });
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments albumData stays null, and the getType call below would throw.
        if (getArguments() != null) {
            albumData = getArguments().getParcelable("AlbumData");
        }
        View view = inflater.inflate(R.layout.dialog_manager_artwork, null);
        view.findViewById(R.id.album_from_net).setOnClickListener(this);
        view.findViewById(R.id.album_from_gallery).setOnClickListener(this);
        view.findViewById(R.id.album_from_reset).setOnClickListener(this);

        // The artwork option is offered only for non-type-1 albums whose name resolves to a path
        // through a MediaSet(-5) query.
        if (albumData.getType() != 1) {
            MediaSet set = new MediaSet(-5);
            set.setName(albumData.getAlbumName());
            artworkPath = MediaDatabase.queryFolderPath(set);
            if (artworkPath != null) {
                view.findViewById(R.id.album_from_album_artwork).setOnClickListener(this);
            } else {
                view.findViewById(R.id.album_from_album_artwork).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.album_from_album_artwork).setVisibility(View.GONE);
        }

        // mediaId -5, -4 and -8 select the album, artist and genre wording for the apply-all row.
        // Any other mediaId, or any other type, hides the row.
        if (albumData.getType() == 1
                && (albumData.getMediaId() == -5
                || albumData.getMediaId() == -4
                || albumData.getMediaId() == -8)) {
            TextView typeText = (TextView) view.findViewById(R.id.album_apply_all_type);
            if (albumData.getMediaId() == -5) {
                typeText.setText(R.string.album_apply_all_album);
            } else if (albumData.getMediaId() == -4) {
                typeText.setText(R.string.album_apply_all_artist);
            } else if (albumData.getMediaId() == -8) {
                typeText.setText(R.string.album_apply_all_genre);
            }
            view.findViewById(R.id.album_apply_all).setVisibility(View.VISIBLE);
            view.findViewById(R.id.album_apply_all).setOnClickListener(this);
            applyAllCheckBox = (ImageView) view.findViewById(R.id.apply_all_checkbox);
            // Starts unselected, so the selected flag stays untouched until the user taps the row.
            applyAllCheckBox.setSelected(false);
        } else {
            view.findViewById(R.id.album_apply_all).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View t) {
        // The normal colour is the image background colour at alpha 128 of 255, paired with the
        // theme colour in a selector colour list.
        if ("dialogSelectBox".equals(key)) {
            final int background = ColorUtils.setAlphaComponent(theme.getImageBackgroundColor(), 128);
            final int pressed = theme.getThemeColor();
            ImageViewCompat.setImageTintList((ImageView) t, SelectorUtils.createColorStateList(background, pressed));
            return true;
        }
        return super.applyTheme(theme, key, t);
    }

    @Override
    public void onClick(View view) {
        // The apply-all toggle keeps the dialog open; it only mirrors the checkbox state into
        // albumData.selected.
        if (view.getId() == R.id.album_apply_all) {
            applyAllCheckBox.setSelected(!applyAllCheckBox.isSelected());
            albumData.selected = applyAllCheckBox.isSelected();
            return;
        }
        // Every other option dismisses the dialog and stores the album first, so the network
        // getter or the gallery result handler can read it back.
        dismiss();
        SharedPrefs.put("AlbumData", albumData);
        if (view.getId() == R.id.album_from_net) {
            AndroidUtil.start(activity, ActivityAlbumGetter.class);
        } else if (view.getId() == R.id.album_from_reset) {
            // Passing a null path resets the cover.
            AlbumArtLoader.updateAlbumCover(albumData, null);
        } else if (view.getId() == R.id.album_from_album_artwork) {
            AlbumArtLoader.updateAlbumCover(albumData, artworkPath);
        } else if (view.getId() == R.id.album_from_gallery) {
            // If the image picker cannot be started, the exception is only printed and nothing
            // else happens.
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
