/*
 * Static helpers that build Glide requests for covers and send them into image views or custom
 * targets. Most entry points first check for a destroyed context and return without loading if
 * they find one. CoverSource flags steer the request: isAnimate adds the placeholder and
 * isCenterCrop adds it as the error drawable. In loadCoverWithPalette, getSize chooses a blurred,
 * circle-cropped or default request. Item and set covers resolve their URI through AlbumArtLoader.
 */
package app.cover.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.image.palette.AlbumArtLoader;
import com.prisario.music.model.image.palette.CircleCropTransformation;
import com.prisario.music.model.image.palette.PaletteColors;
import com.prisario.music.view.SkinImageView;
import com.lb.library.ScreenUtils;

import app.theme.ThemeManager2;
import video.player.mediaplayer.hdvideoplayer.R;

public class ImageLoader {

    /**
     * Only BaseActivity contexts are checked; any other context, including an application context,
     * counts as alive.
     */
    public static boolean isActivityDestroyed(Context context) {
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).isDestroyed();
        } else {
            return false;
        }
    }

    /**
     * Loads the cover as a bitmap into a caller-supplied target, with no size override or
     * transformation.
     */
    public static void loadCover(Context context, Target<Bitmap> bitmapTarget, CoverSource imageRequest) {
        if (isActivityDestroyed(context)) {
            return;
        }
        RequestBuilder<Bitmap> b = Glide.with(context).asBitmap().load(imageRequest.getUrl());

        // Here isAnimate only decides whether a placeholder is set, and isCenterCrop only whether
        // that drawable also serves as the error image; neither adds an animation or a crop.
        if (imageRequest.isAnimate()) {
            b = b.placeholder(imageRequest.getPlaceholder());
        }
        if (imageRequest.isCenterCrop()) {
            b = b.error(imageRequest.getPlaceholder());
        }

        b.into(bitmapTarget);
    }

    /**
     * Clears any Glide request stored in the view tag under id_glide_album before setting the
     * resource, so that request does not later replace the placeholder.
     */
    public static void setPlaceholderImage(ImageView fixedRatioImageView, int imageId) {
        Object tag = fixedRatioImageView.getTag(R.id.id_glide_album);
        if (tag != null && tag instanceof Request) {
            Request r = (Request) tag;
            r.clear();
        }
        fixedRatioImageView.setImageResource(imageId);
    }

    public static void loadMediaItemCover(ImageView imageView, MediaItem mediaItem, int imageId) {
        String uri = AlbumArtLoader.getItemArtUri(mediaItem);
        loadImageUrl(imageView, uri, imageId);
    }

    public static void loadMediaSetCover(ImageView imageView, MediaSet mediaSet, int imageId) {
        String uri = AlbumArtLoader.getSetArtUri(mediaSet);
        loadImageUrl(imageView, uri, imageId);
    }

    public static void loadCoverWithPalette(ImageView imageView, CoverSource imageRequest) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        RequestBuilder<Bitmap> load = Glide.with(imageView.getContext()).asBitmap()
                .load(imageRequest.getUrl());
        if (imageRequest instanceof MediaCoverRequest) {
            MediaItem mediaItem = ((MediaCoverRequest) imageRequest).getMediaItem();
            // The signature ties the cached result to the item's size, so a changed value
            // forces a fresh load. A null item uses 0.
            load = load.signature(new ObjectKey(mediaItem != null ? mediaItem.getSize() : 0L));
        }
        if (imageRequest.isAnimate()) {
            load = load.placeholder(imageRequest.getPlaceholder());
        }
        if (imageRequest.isCenterCrop()) {
            load = load.error(imageRequest.getPlaceholder());
        }
        // Size code 2 downscales to a seventh of the screen width and a tenth of its height, then
        // blurs with radius 40. A 1080x1920 screen gives 154x192. The view's current drawable
        // stays as the placeholder until the blur arrives.
        if (imageRequest.getSize() == 2) {
            load = load.override(ScreenUtils.getScreenWidth(imageView.getContext()) / 7, ScreenUtils.getScreenHeight(imageView.getContext()) / 10)
                    .placeholder(imageView.getDrawable())
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .transform(BlurTransformation.DEFAULT);
        } else if (imageRequest.getSize() == 1) {
            // Size code 1 uses a square of 60% of the shorter screen side, so 1080 gives 648, and
            // crops it to a circle.
            int size = (int) (ScreenUtils.getScreenMinSide(imageView.getContext()) * 0.6f);
            load = load.override(size, size).placeholder(imageView.getDrawable())
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .transform(CircleCropTransformation.INSTANCE);
        } else {
            load.override(200, 200);
        }
        load.into(imageView);
    }


    /**
     * Only URLs ending in lowercase "gif" take the asGif() builder. A null URL takes the default path.
     */
    public static void loadImageUrl(ImageView imageView, String url, int imageId) {
        if (AlbumArtLoader.isContextDestroyed(imageView.getContext())) {
            return;
        }
        RequestBuilder<?> request;
        if (url != null && url.endsWith("gif")) {
            request = Glide.with(imageView.getContext()).asGif().load(url).placeholder(imageId).error(imageId);
        } else {
            // dontAnimate keeps static images from cross-fading in.
            request = Glide.with(imageView.getContext()).load(url).placeholder(imageId).error(imageId).dontAnimate();
        }

        request.into(imageView);
    }

    public static void loadDefaultCover(ImageView imageView, int imageId) {
        Context context = imageView.getContext();
        if (AlbumArtLoader.isContextDestroyed(context)) {
            return;
        }
        // The theme's image background colour is applied only when the view has no background, so
        // a background set elsewhere is kept.
        if (imageView.getBackground() == null) {
            imageView.setBackgroundColor(ThemeManager2.getInstance().getCurrentTheme().getImageBackgroundColor());
        }
        Glide.with(context).asBitmap().load("")
                .placeholder(imageId).error(imageId).dontAnimate().into(imageView);
    }

    /**
     * Uses the same downscale and blur as size 2 in loadCoverWithPalette, with a transparent
     * drawable passed to error.
     */
    public static void loadBlurredCover(SkinImageView targetPlayImage, MediaItem mediaItem) {
        if (AlbumArtLoader.isContextDestroyed(targetPlayImage.getContext())) return;
        String uri = AlbumArtLoader.getItemArtUri(mediaItem);
        Glide.with(targetPlayImage.getContext())
                .asBitmap()
                .load(uri)
                .override(ScreenUtils.getScreenWidth(targetPlayImage.getContext()) / 7, ScreenUtils.getScreenHeight(targetPlayImage.getContext()) / 10)
                .placeholder(targetPlayImage.getDrawable())
                .format(DecodeFormat.PREFER_ARGB_8888)
                .error(new ColorDrawable(Color.TRANSPARENT))
                .transform(BlurTransformation.DEFAULT)
                .into(targetPlayImage);
    }


    /**
     * Behaves like loadMediaItemCover, but checks the context before resolving the item's URI.
     */
    public static void loadMediaItemUrl(ImageView imageView, MediaItem mediaItem, int imageId) {
        if (AlbumArtLoader.isContextDestroyed(imageView.getContext())) {
            return;
        }
        String uri = AlbumArtLoader.getItemArtUri(mediaItem);
        RequestBuilder<?> request;
        if (uri != null && uri.endsWith("gif")) {
            request = Glide.with(imageView.getContext()).asGif().load(uri).placeholder(imageId).error(imageId);
        } else {
            request = Glide.with(imageView.getContext()).load(uri).placeholder(imageId).error(imageId).dontAnimate();
        }
        request.into(imageView);
    }

    /**
     * as(PaletteColors.class) requires Glide to be able to produce PaletteColors from the loaded
     * data; the result goes to the given target.
     */
    public static void loadCoverIntoTarget(Context context, CustomTarget<PaletteColors> paletteColorsTarget, CoverSource imageRequest) {
        if (isActivityDestroyed(context)) {
            return;
        }
        RequestBuilder<PaletteColors> request = Glide.with(context).as(PaletteColors.class)
                .load(imageRequest.getUrl());
        if (imageRequest.isAnimate()) {
            request = request.placeholder(imageRequest.getPlaceholder());
        }
        if (imageRequest.isCenterCrop()) {
            request = request.error(imageRequest.getPlaceholder());
        }
        request.into(paletteColorsTarget);
    }


    /**
     * The set's art is decoded as a center-cropped square of size pixels, with the URI taken from
     * AlbumArtLoader.
     */
    public static void loadMediaSetIntoTarget(Context context, Target<Bitmap> bitmapTarget, MediaSet mediaSet, int size) {
        if (AlbumArtLoader.isContextDestroyed(context)) return;
        Glide.with(context)
                .asBitmap()
                .load(AlbumArtLoader.getSetArtUri(mediaSet))
                .override(size, size)
                .centerCrop()
                .into(bitmapTarget);
    }

}
