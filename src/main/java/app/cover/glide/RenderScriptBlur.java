/*
 * Blurs a bitmap in place with RenderScript's intrinsic blur and returns the same bitmap. Each
 * call creates a RenderScript context, input and output allocations and the blur script. The
 * finally block destroys all of them even when a step throws.
 */
package app.cover.glide;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * 使用RenderScript进行高斯模糊
 */

public class RenderScriptBlur {

    /**
     * The annotation only silences lint for API 18 calls, so callers must check the SDK version
     * themselves.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        RenderScript renderScript = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            renderScript = RenderScript.create(context);
            renderScript.setMessageHandler(new RenderScript.RSMessageHandler());
            // The input allocation wraps the bitmap, and the output has the same type so the
            // result can be copied straight back.
            input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(renderScript, input.getType());

            // U8_4 is four unsigned bytes per pixel. setRadius accepts only values above 0 and at
            // most 25.
            blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

            blur.setInput(input);
            blur.setRadius(radius);
            blur.forEach(output);

            // Writes the blurred pixels over the caller's bitmap, so the original pixels are lost.
            output.copyTo(bitmap);
        } finally {
            if (renderScript != null) {
                renderScript.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }
        }
        return bitmap;

    }
}
