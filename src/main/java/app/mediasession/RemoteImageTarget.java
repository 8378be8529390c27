/*
 * Glide target that loads album art for one MediaItem at a size the platform accepts for media
 * metadata. It hands the bitmap, or null on failure or clear, to MusicPlayService.showArtwork. The
 * static artWidth and artHeight are computed once at class load and are also the cap
 * MediaSessionManager applies to art. A delivery is dropped unless the service is still reachable
 * and running and the item is still the controller's current item, so a load for a song that has
 * since changed is ignored.
 */
package app.mediasession;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.lb.library.ApplicationHolder;
import com.lb.library.DensityUtils;
import com.lb.library.Logger;
import com.lb.library.ScreenUtils;
import com.lb.library.SdkUtil;

import java.lang.ref.WeakReference;

public class RemoteImageTarget extends CustomTarget<Bitmap> {

    public static int artWidth;
    public static int artHeight;

    static {
        // On API 21 and up the cap comes from the platform dimen
        // config_mediaMetadataBitmapMaxSize, looked up by name. If that dimen is absent or 0 the
        // cap is 320 dp, for example 960 px at density 3. Older versions use the screen width for
        // both sides.
        Context context = ApplicationHolder.getInstance().getApplication();
        if (SdkUtil.isAtLeast(21)) {
            Resources res = context.getResources();
            int maxSize = 0;
            try {
                int resId = res.getIdentifier("config_mediaMetadataBitmapMaxSize", "dimen", "android");
                if (resId != 0) {
                    maxSize = res.getDimensionPixelSize(resId);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (Logger.DEBUG)
                Log.e("RemoteImageTarget", "size:" + maxSize);
            if (maxSize == 0) {
                maxSize = DensityUtils.dp2px(context, 320f);
            }
            artWidth = maxSize;
            artHeight = maxSize;
        } else {
            artWidth = artHeight = ScreenUtils.getScreenWidth(context);
        }
    }

    /**
     * Weak, so a pending image load does not keep the service alive.
     */
    private WeakReference<MusicPlayService> serviceRef;
    private MediaItem item;

    /**
     * Requests the square size computed above from Glide.
     */
    public RemoteImageTarget(MusicPlayService service, MediaItem serviceInfo) {
        super(artWidth, artHeight);
        this.serviceRef = new WeakReference<>(service);
        this.item = serviceInfo;
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        MusicPlayService service = this.serviceRef.get();
        if (service != null && MusicPlayService.isRunning() && item.equals(AudioController.getInstance().getCurrentItem())) {
            service.showArtwork(item, null);
        }
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        MusicPlayService service = this.serviceRef.get();
        if (service != null && MusicPlayService.isRunning() && item.equals(AudioController.getInstance().getCurrentItem())) {
            service.showArtwork(item, null);
        }
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        MusicPlayService service = this.serviceRef.get();
        if (service != null && MusicPlayService.isRunning() && item.equals(AudioController.getInstance().getCurrentItem())) {
            service.showArtwork(item, bitmap);
        }
    }
}
