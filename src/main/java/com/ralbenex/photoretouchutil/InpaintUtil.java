/*
 * Wraps a native inpainting routine that fills the areas marked by a mask with content drawn from
 * the rest of an image. `inpaintInto` checks that all three bitmaps match in size and config
 * before it calls the native code. `inpaint` allocates the output bitmap itself and returns null
 * on any failure.
 */
package com.ralbenex.photoretouchutil;

import android.graphics.Bitmap;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@kotlin.Deprecated(message = "so文件不支持16kb，已经被删除")
public final class InpaintUtil {

    @NonNull2
    public static final InpaintUtil INSTANCE = new InpaintUtil();

    static {
        // This runs once, when the class is first initialised, so the library is loaded before
        // `nInpaint` can be called.
        System.loadLibrary("knockout");
    }

    /**
     * A return value of 0 means success.
     */
    private native int nInpaint(Bitmap input, Bitmap mask, Bitmap output);

    public final boolean inpaintInto(@NonNull2 Bitmap input, @NonNull2 Bitmap mask, @NonNull2 Bitmap output) {
        // The input and output must be live ARGB_8888 bitmaps and the mask a live ALPHA_8 bitmap,
        // all of the input's size; any mismatch returns false without entering native code.
        if (!isCompatibleDefault(this, input, input.getWidth(), input.getHeight(), null, 8, null) || !isCompatible(mask, input.getWidth(), input.getHeight(), Bitmap.Config.ALPHA_8) || !isCompatibleDefault(this, output, input.getWidth(), input.getHeight(), null, 8, null)) {
            return false;
        }
        int result = nInpaint(input, mask, output);
        return result == 0;
    }

    public final boolean isCompatible(Bitmap bitmap, int width, int height, Bitmap.Config config) {
        return !bitmap.isRecycled() && bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config;
    }

    // Bit 8 of the mask selects the default ARGB_8888 config
    public static boolean isCompatibleDefault(InpaintUtil definitive, Bitmap bitmap, int width, int height, Bitmap.Config config, int i, Object obj) {
        // Callers pass 8, so the null config they supply becomes ARGB_8888; `obj` is ignored.
        if ((i & 8) != 0) {
            config = Bitmap.Config.ARGB_8888;
        }
        return definitive.isCompatible(bitmap, width, height, config);
    }

    @Nullable
    public final Bitmap inpaint(@NonNull2 Bitmap input, @NonNull2 Bitmap mask) {
        // This repeats `inpaintInto`'s input check so that no output bitmap is allocated for input
        // that would be rejected.
        if (input.isRecycled() || input.getConfig() != Bitmap.Config.ARGB_8888) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        if (inpaintInto(input, mask, output)) {
            return output;
        }
        // The unused output is recycled so that a failed call frees its pixel memory.
        output.recycle();
        return null;
    }
}
