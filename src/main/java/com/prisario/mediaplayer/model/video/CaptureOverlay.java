/*
 * Saves a captured frame and shows it in an overlay built by createView. A click on the picture,
 * the close button or the surrounding layout calls remove. showBitmap shows the overlay, puts the
 * bitmap in the image view, writes the PNG through saveBitmap and reports the result with a toast.
 * From API 29 saving uses a MediaStore insert with a relative path. Older versions write the file
 * directly and then add a MediaStore row.
 */
package com.prisario.mediaplayer.model.video;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lb.library.DensityUtils;
import com.lb.library.IoUtil;
import com.lb.library.Logger;
import com.lb.library.ToastUtil;
import com.prisario.music.activity.video.VideoPlayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Shows a captured video frame and saves it as a PNG in Pictures/VideoPlayerCapture. A tap on the
 * picture or its close button removes it.
 */
public class CaptureOverlay extends BaseOverlay implements View.OnClickListener {

    private static final String FOLDER = "VideoPlayerCapture";
    /**
     * Assigned only in createView, so it is null until the overlay view has been created.
     */
    private ImageView imageView;

    public CaptureOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    public void showBitmap(Bitmap bitmap) {
        // A null bitmap shows the error toast without showing the overlay.
        if (bitmap == null) {
            ToastUtil.show(activity, R.string.video_cut_error);
            return;
        }
        show2();
        imageView.setImageBitmap(bitmap);
        // The picture stays on screen whether or not saving succeeds; only the toast differs.
        ToastUtil.show(activity, saveBitmap(bitmap) ? R.string.video_capture_saved : R.string.video_cut_error);
    }

    private boolean saveBitmap(Bitmap bitmap) {
        // The file name carries the current time in milliseconds.
        String name = "capture_" + System.currentTimeMillis() + ".png";
        OutputStream out = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // On API 29 and up the media store places the file by this relative path; no file
                // path is built.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + FOLDER);
                Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A refused insert ends the save with false before anything is written.
                if (uri == null) {
                    return false;
                }
                out = activity.getContentResolver().openOutputStream(uri);
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
                // A missing folder that cannot be created fails the save.
                if (!dir.exists() && !dir.mkdirs()) {
                    return false;
                }
                File file = new File(dir, name);
                out = new FileOutputStream(file);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // The row is registered with the absolute path before the PNG bytes are written.
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            // Reports success only when a stream was opened and compress wrote the PNG; the
            // quality argument has no effect on lossless PNG.
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Any exception, including a failed open or write, is logged and reported as false;
            // the finally step closes the stream on every path.
            Logger.error("CaptureOverlay", e);
            return false;
        } finally {
            IoUtil.close(out);
        }
    }

    @Override
    protected View createView() {
        FrameLayout layout = new FrameLayout(activity);
        int margin = DensityUtils.dp2px(activity, 48f);
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(this);
        // The picture fills the layout inside 48 dp margins, scaled to fit and centred; the 40 dp
        // close button sits in the top end corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        params.setMargins(margin, margin, margin, margin);
        layout.addView(imageView, params);
        ImageView close = new ImageView(activity);
        close.setImageResource(R.drawable.video_ic_capture_close);
        close.setOnClickListener(this);
        int size = DensityUtils.dp2px(activity, 40f);
        layout.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.TOP));
        layout.setOnClickListener(this);
        return layout;
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(0xCC000000);
    }

    @Override
    protected boolean needsTouchBlock() {
        return false;
    }

    @Override
    public void onClick(View v) {
        remove();
    }
}
