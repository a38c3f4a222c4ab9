/*
 * Produces a blurred copy of a bitmap with RenderScript's intrinsic Gaussian blur, leaving the
 * source unchanged. The source is bound as the input allocation, the blur writes into an
 * allocation over a new ARGB_8888 bitmap of equal size, and the result is copied back into that
 * bitmap. Any failure, including a null bitmap, returns null.
 */
package com.seldenix.ssp.ad.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.RequiresApi;

public final class BitmapBlurUtil {
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Context context, Bitmap originBitmap) {
        RenderScript renderScript = null;
        try {
            Bitmap resultBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            renderScript = RenderScript.create(context);
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            Allocation input = Allocation.createFromBitmap(renderScript, originBitmap);
            Allocation output = Allocation.createFromBitmap(renderScript, resultBitmap);
            // ScriptIntrinsicBlur accepts radii in (0, 25], so 15 lies within range.
            scriptIntrinsicBlur.setRadius(15.0F);
            scriptIntrinsicBlur.setInput(input);
            scriptIntrinsicBlur.forEach(output);
            output.copyTo(resultBitmap);
            input.destroy();
            output.destroy();
            scriptIntrinsicBlur.destroy();
            return resultBitmap;
        } catch (Throwable e) {
            return null;
        } finally {
            // Destroying the context also frees the script and allocations made on it.
            if (renderScript != null) {
                renderScript.destroy();
            }
        }
    }

}
