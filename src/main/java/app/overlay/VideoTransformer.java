/*
 * Provides static helpers for the video player screen: a layered progress drawable, bitmap
 * mirroring, window and orientation settings, ad container sizing, and zoom and pan of a
 * TextureView. The zoom and pan code shares static state. scaleVideo resets or post-scales
 * transformMatrix around the pivot stored by setPivotPoint and records scale, videoHeight and
 * lastTextureView. translateVideo adds drags to the same matrix, and applyVideoTransform later
 * pulls it back inside bounds derived from videoHeight and scale. Because this state is static,
 * every player screen and view using the class shares it.
 */
package app.overlay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.adv.NativeAdsContainer;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.music.activity.video.VideoPlayActivity;

import video.player.mediaplayer.hdvideoplayer.R;

public class VideoTransformer {

    /**
     * Accumulates every zoom and pan. It returns to identity when scaleVideo runs with a scale of
     * at most 1 or with reset, or when applyVideoTransform finds scale within 0.1 of 1.
     */
    public static Matrix transformMatrix = new Matrix();
    /**
     * Texture height that scaleVideo records only at scale exactly 1.0; applyVideoTransform treats
     * it as the unzoomed height when bounding vertical pans.
     */
    public static float videoHeight;
    /**
     * Zoom factor from the last scaleVideo call. The next zoom post-scales by new over old, e.g.
     * 1.5 then 3.0 post-scales by 2.0.
     */
    public static float scale = 1.0f;
    public static int lastOrientation = -1;
    private static float pivotX;
    private static float pivotY;
    /**
     * When scaleVideo receives a different view, the stored scale drops to 1, so the zoom ratio is
     * not taken against another view's zoom.
     */
    private static TextureView lastTextureView;

    /**
     * Builds three layers whose ids let a ProgressBar find its background, progress and
     * secondary-progress layers. Both ClipDrawables clip horizontally from the left, so a layer's
     * level reveals it left to right. thumbColor fills the secondary-progress layer, and radius is
     * the corner radius of all three layers.
     */
    public static Drawable createProgressDrawable(int layoutColor, int progressColor, int thumbColor, int radius) {
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{layoutColor, layoutColor});
        background.setCornerRadius(radius);

        GradientDrawable progress = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{progressColor, progressColor});
        progress.setCornerRadius(radius);
        ClipDrawable progressDrawable = new ClipDrawable((Drawable) progress, Gravity.LEFT, 1);

        GradientDrawable secondProgressDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{thumbColor, thumbColor});
        secondProgressDrawable.setCornerRadius(radius);
        ClipDrawable secondProgress = new ClipDrawable((Drawable) secondProgressDrawable, Gravity.LEFT, 1);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, progressDrawable, secondProgress});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        layerDrawable.setId(2, android.R.id.secondaryProgress);

        return layerDrawable;
    }

    public static Bitmap flipBitmapHorizontally(Bitmap bitmap) {
        // 创建一个新的Matrix对象，用于变换
        Matrix matrix = new Matrix();
        // 设置水平翻转
        matrix.postScale(-1, 1);
        // 使用原始楚方式创建翻转后的Bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns width and height for the chosen layout type, or zeros when the video size is not
     * known yet; scaleVideo then falls back to the screen size. ratio is width over height, e.g.
     * 1920 by 1080 gives about 1.78.
     */
    public static float[] getVideoSize(VideoPlayActivity player, int layoutType) {
        float[] size = new float[2];
        int width = AudioController.getInstance().getVideoWidth();
        int height = AudioController.getInstance().getVideoHeight();
        if (height == 0 || width == 0) {
            return size;
        }
        float ratio = (float) width / height;
        switch (layoutType) {
            case 1:
                size = ScreenUtils.getScreenSizeFloat(player);
                break;
            case 2:
                size = ScreenUtils.fitToSize(player, width, height);
                break;
            case 3:
                size = ScreenUtils.fitToSixteenNine(player, ratio);
                break;
            case 4:
                size = ScreenUtils.fitToFourThree(player, ratio);
                break;
            case 5:
                size = ScreenUtils.fitToTwoToOne(player, ratio);
                break;
            case 6:
                size = ScreenUtils.fitToWidthRatio(player, ratio);
                break;
            case 7:
                size = ScreenUtils.fitToHeightRatio(player, ratio);
                break;
            // Any type outside 1 to 7, including 0 and negatives, gets the square fit.
            default:
                size = ScreenUtils.fitToSquare(player, ratio);
                break;
        }
        return size;
    }

    /**
     * Above a scale of 1.1, snaps the accumulated pan back so the zoomed picture stays within the
     * screen; otherwise it drops all zoom and pan.
     */
    public static void applyVideoTransform(VideoPlayActivity player, TextureView videoView) {
        int width = com.lb.library.ScreenUtils.getScreenWidth(player);
        int height = com.lb.library.ScreenUtils.getScreenHeight(player);
        if (videoView != null) {
            if (scale - 1.0f > 0.1) {
                // Each zero pair maps to the image of the origin, so value[2] and value[5] are the
                // x and y of the view's transformed top-left corner.
                float[] value = new float[9];
                transformMatrix.mapPoints(value);
                float originX = value[2];
                float originY = value[5];
                float scaleWidth = ((float) width) * scale;
                float scaleHeight = videoHeight * scale;

                // Horizontally the origin may range from -(scaleWidth - width) to 0. Example:
                // width 1080 at scale 2 gives scaleWidth 2160, so an origin of 40 moves by -40,
                // and an origin of -1200 moves by 120 to -1080.
                if (originX > 0) {
                    transformMatrix.postTranslate(-originX, 1);
                    videoView.setTransform(transformMatrix);
                } else if (originX < 0) {
                    if (originX < -(scaleWidth - ((float) width))) {
                        transformMatrix.postTranslate(-(originX + scaleWidth - ((float) width)), 1);
                        videoView.setTransform(transformMatrix);
                    }
                }

                // offsetY is the gap above the centered unzoomed video, e.g. a 2340 high screen
                // and a 608 video height give 866.
                float offsetY = (((float) height) - videoHeight) / 2.0f;
                // Past the top, the origin moves to -(scaleHeight + offsetY) plus a quarter of
                // scaleHeight when the zoomed video is taller than the screen, or plus half
                // otherwise.
                if (originY < 0.0f && originY < -(scaleHeight + offsetY)) {
                    if (scaleHeight > height) {
                        transformMatrix.postTranslate(1, ((-(originY + scaleHeight + offsetY)) + (scaleHeight / 4.0f)));
                        videoView.setTransform(transformMatrix);
                    } else {
                        transformMatrix.postTranslate(1, ((-(originY + scaleHeight + offsetY)) + (scaleHeight / 2.0f)));
                        videoView.setTransform(transformMatrix);
                    }
                } else if (originY > 0 && originY >= ((float) height) - offsetY) {
                    if (scaleHeight > height) {
                        transformMatrix.postTranslate(1, (-(originY - ((float) height) + offsetY)) - (scaleHeight / 4.0f));
                        videoView.setTransform(transformMatrix);
                    } else {
                        transformMatrix.postTranslate(1, (-(originY - ((float) height) + offsetY)) - (scaleHeight / 2.0f));
                        videoView.setTransform(transformMatrix);
                    }
                }
            } else {
                // Mirroring uses the view's rotationY rather than the matrix, so this reset does
                // not undo it.
                transformMatrix.reset();
                if (player.isSubtitleShown()) {
                    VideoTransformer.flipVideoView(videoView, true);
                }
                videoView.setTransform(transformMatrix);
            }

            // While paused no new frame redraws the view, so an invalidate is posted to show the
            // new transform.
            if (!AudioController.getInstance().isPlaying()) {
                videoView.postInvalidate();
            }
        }
    }

    /**
     * Mirrors by rotating 180 degrees about the Y axis. When paused it calls seekTo with the
     * controller's player index, even if textureView is null.
     */
    public static void flipVideoView(TextureView textureView, boolean flip) {
        if (textureView != null) {
            textureView.setRotationY(flip ? 180.0f : 0.0f);
        }
        if (!AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().seekTo(AudioController.getInstance().getPlayerIndex(), false);
        }
    }

    /**
     * Gives the container a width of two thirds of the screen width and a height of half the
     * screen width, e.g. 720 by 540 on a 1080 wide screen. The parent must supply LinearLayout
     * params, or the cast throws.
     */
    public static void sizeAdContainer(Activity context, NativeAdsContainer container) {
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        linearParams.width = com.lb.library.ScreenUtils.getScreenWidth(context) * 2 / 3;
        linearParams.height = com.lb.library.ScreenUtils.getScreenWidth(context) / 2;
        container.setLayoutParams(linearParams);
    }

    public static void setFullScreen(Activity context, boolean full) {
        WindowUtils.setStatusBarHidden(context, full);
        WindowUtils.setNavigationBarHidden(context, full);
        WindowUtils.setSystemUiHidden(context, full);
    }

    /**
     * On API 21 and above it clears two window flags, ORs three system UI bits into the current
     * value, adds one flag and sets both bar colors. On API 19 and 20 it only adds two flags, so
     * color has no effect there.
     */
    public static void setSystemBarsColor(Activity context, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = context.getWindow();
            window.clearFlags(201326592);
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility() | 0x400 | 0x200 | 0x100;
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window2 = context.getWindow();
            window2.addFlags(67108864);
            window2.addFlags(134217728);
        }
    }

    /**
     * Stores the zoom focus; scaleVideo reads it only when scale exceeds 1.
     */
    public static void setPivotPoint(float pivotX, float pivotY) {
        VideoTransformer.pivotX = pivotX;
        VideoTransformer.pivotY = pivotY;
    }

    /**
     * Preference 1 shows the portrait icon, 2 the landscape icon, and any other value the rotate
     * icon, the same three cases as updateOrientation.
     */
    public static void updateOrientationIcon(ImageView imageView) {
        int screenOrientation = PlayerPrefs.getInstance().getScreenOrientation();
        imageView.setImageResource(screenOrientation != 1 ? screenOrientation != 2 ? R.drawable.video_ic_player_screen_rotate : R.drawable.video_ic_player_screen_landscape : R.drawable.video_ic_player_screen_portrait);
    }

    public static void updateOrientation(VideoPlayActivity player) {
        int screenOrientation = PlayerPrefs.getInstance().getScreenOrientation();
        player.setRequestedOrientation(screenOrientation != 1 ? screenOrientation != 2 ? 4 : 6 : 7);
    }

    public static void translateVideo(VideoPlayActivity player, TextureView videoView, int tx, int ty) {
        if (videoView != null) {
            // The view may be mirrored by flipVideoView in this case, so the horizontal offset is
            // negated to keep the on-screen motion in the same direction.
            if (player.isSubtitleShown()) {
                VideoTransformer.transformMatrix.postTranslate(-tx, ty);
            } else {
                VideoTransformer.transformMatrix.postTranslate(tx, ty);
            }

            videoView.setTransform(VideoTransformer.transformMatrix);
            if (!AudioController.getInstance().isPlaying()) {
                videoView.postInvalidate();
            }
        }
    }

    /**
     * orientation is passed to getVideoSize as its layout type. The scale parameter shadows the
     * static field, which is why the stored value is written as VideoTransformer.scale.
     */
    public static void scaleVideo(VideoPlayActivity player, TextureView textureView, View videoLayout, int orientation, float scale, boolean isSubShow, boolean reset) {
        if (textureView != null) {
            if (lastTextureView != textureView) {
                VideoTransformer.scale = 1.0f;
            }
            // Mainly affects zoom above 1, where the post-scale then starts from identity with a
            // ratio of scale over 1.
            if (reset) {
                transformMatrix.reset();
                VideoTransformer.scale = 1.0f;
            }
            float[] size = getVideoSize(player, orientation);
            FrameLayout.LayoutParams textureParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
            if (scale <= 1.0f) {
                transformMatrix.reset();
                VideoTransformer.scale = scale;
                textureParams.width = size[0] == 0.0f ? ScreenUtils.getScreenSize(player)[0] : (int) (size[0] * scale);
                textureParams.height = size[1] == 0.0f ? ScreenUtils.getScreenSize(player)[1] : (int) (size[1] * scale);
                // At a scale below 1, the previous videoHeight stays in place for
                // applyVideoTransform.
                if (scale == 1.0f) {
                    videoHeight = textureParams.height;
                }

                if (lastOrientation != orientation) {
                    textureView.setTransform(transformMatrix);
                }
                textureView.setLayoutParams(textureParams);

                if (isSubShow) {
                    flipVideoView(textureView, true);
                }
            } else {
                textureParams.width = size[0] == 0.0f ? ScreenUtils.getScreenSize(player)[0] : (int) (size[0] * scale);
                textureParams.height = size[1] == 0.0f ? ScreenUtils.getScreenSize(player)[1] : (int) (size[1] * scale);
                float px = pivotX;
                float py = pivotY;
                // In portrait the pivot y is shifted into texture coordinates on the assumption
                // that the texture is vertically centered, e.g. screen height 2340, pivotY 1200
                // and texture height 1216 give 638. In landscape the pivot x is moved to the
                // texture's center.
                if (com.lb.library.ScreenUtils.getScreenWidth(player) < com.lb.library.ScreenUtils.getScreenHeight(player)) {
                    py = pivotY - (float) (com.lb.library.ScreenUtils.getScreenHeight(player) / 2) + (textureParams.height / 2);
                    if (py > textureParams.height) {
                        py = textureParams.height / 2;
                    }
                } else {
                    px = textureParams.width / 2;
                }
                // Scaling by the ratio to the previous scale keeps the overall zoom equal to
                // scale, e.g. going from 1.5 to 2.0 multiplies by about 1.33.
                transformMatrix.postScale(scale / VideoTransformer.scale, scale / VideoTransformer.scale, px, py);
                textureView.setTransform(transformMatrix);

                if (!AudioController.getInstance().isPlaying()) {
                    textureView.postInvalidate();
                }
            }
            // Recorded on both paths for the next call's view check and zoom ratio.
            lastTextureView = textureView;
            VideoTransformer.scale = scale;
        }
    }

    /**
     * The parent must supply FrameLayout params, or the cast throws ClassCastException.
     */
    public static void setLayoutGravity(View view, boolean top) {
        FrameLayout.LayoutParams textureParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (top) {
            textureParams.gravity = Gravity.TOP;
        } else {
            textureParams.gravity = Gravity.BOTTOM;
        }
        view.setLayoutParams(textureParams);
    }

}
