/*
 * Exposes the imgproc native library's inpainting and model-based processing through static
 * methods. The model entry points (openModel, inpaintWithModel, superResolve, closeModel) share
 * modelLock and take it with tryLock. While one model call runs, another thread's model call
 * returns at once instead of waiting, with false, STATUS_LOCK_FAILED, null, or no action. The
 * non-model inpaint wrappers call native code directly with fixed parameters and take no lock.
 * Native calls report STATUS_* codes, where 0 means success.
 */
package com.ralbenex.imgproc;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.locks.ReentrantLock;

public final class ImgProc {
    public static final String TAG = "ImgProc";
    /**
     * Of these status codes, the Java side only produces or tests STATUS_OK and
     * STATUS_LOCK_FAILED.
     */
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_INVALID_ARG = 2;
    public static final int STATUS_LOCK_FAILED = 5;
    public static final int STATUS_NOT_SUPPORTED = 3;
    public static final int STATUS_NO_MEMORY = 4;
    public static final int STATUS_OK = 0;
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    // 模型 高清
    public static final int SCALE_0 = 0;
    /**
     * superResolve maps SCALE_1 to a 3x output and SCALE_2 to a 4x output; SCALE_0 and any other
     * value give null.
     */
    public static final int SCALE_1 = 1;
    public static final int SCALE_2 = 2;
    // 模型操作锁
    public static final ReentrantLock modelLock = new ReentrantLock();

    static {
        System.loadLibrary("imgproc");
    }

    /**
     * Criminisi 修复
     */
    public static int inpaintCriminisi(@NonNull Bitmap src, @NonNull Bitmap mask) {
        // Delegates with a fixed radius argument of -1.
        return criminisiInpaint(src, mask, -1);
    }

    /**
     * 默认参数修复
     */
    public static int inpaintWithDefaults(@NonNull Bitmap src, @NonNull Bitmap mask) {
        return inpainting(src, mask, 3, 20, 0.02, 0.0003);
    }

    /**
     * 拉普拉斯 本地修复
     */
    public static int inpaintLaplacian(@NonNull Bitmap src, @NonNull Bitmap mask, boolean dilate) {
        // The dilate flag is forwarded as the native inplace argument, with the other tuning
        // values fixed; this uses the overload without an edge bitmap.
        return laplacianInpaint(src, mask, dilate, 5, 24, 5, 6, 1, 0.4);
    }

    /**
     * 关闭模型
     */
    public static void closeModel() {
        // tryLock never waits: if another thread holds the lock, closing is skipped and only
        // logged. Because the lock is reentrant, a thread that already holds it gets in.
        if (!modelLock.tryLock()) {
            Log.i(TAG, "Close: Lock mutex failed");
            return;
        }
        Log.i(TAG, "Close: Acquire lock");
        modelCleanup();
        modelLock.unlock();
    }

    /**
     * 打开模型
     *
     * @param context         用于获取 assets
     * @param model_with_args 模型参数
     * @return 是否成功
     */
    public static boolean openModel(@NonNull Context context, @Nullable String model_with_args) {
        if (!modelLock.tryLock()) {
            Log.i(TAG, "Open: Lock mutex failed");
            return false;
        }
        Log.i(TAG, "Open: Acquire lock");
        // Only a STATUS_OK result counts as success; any other native code becomes false.
        int rc = modelInit(context.getAssets(), model_with_args);
        modelLock.unlock();
        return rc == STATUS_OK;
    }

    /**
     * 模型 处理
     */
    public static int inpaintWithModel(@NonNull Bitmap src, @NonNull Bitmap mask, int mode) {
        if (!modelLock.tryLock()) {
            Log.i(TAG, "Inpaint: Lock mutex failed");
            return STATUS_LOCK_FAILED;
        }
        Log.i(TAG, "Inpaint: Acquire lock");
        // The native status is returned unchanged; a busy lock already returned STATUS_LOCK_FAILED
        // above.
        int rc = modelInpaint(src, mask, mode);
        modelLock.unlock();
        return rc;
    }

    /**
     * 模型 处理 超分辨率
     *
     * @param src   原图
     * @param scale 比例
     * @param mask  mask
     * @return 新图
     */
    @Nullable
    public static Bitmap superResolve(@NonNull Bitmap src, int scale, @Nullable Bitmap mask) {
        if (!modelLock.tryLock()) {
            Log.i(TAG, "SR: Lock mutex failed");
            return null;
        }
        Log.i(TAG, "SR: Acquire lock");
        Bitmap dst;
        int w = src.getWidth();
        int h = src.getHeight();
        try {
            // Output size comes from the source: a 500×400 source gives 1500×1200 with SCALE_1 and
            // 2000×1600 with SCALE_2.
            if (SCALE_2 == scale) {
                dst = Bitmap.createBitmap(w * 4, h * 4, src.getConfig());
            } else if (SCALE_1 == scale) {
                dst = Bitmap.createBitmap(w * 3, h * 3, src.getConfig());
            } else {
                modelLock.unlock();
                return null;
            }
        } catch (RuntimeException | Error e) {
            modelLock.unlock();
            throw e;
        }
        // The native call fills dst; on failure dst is dropped and null is returned. The lock is
        // released on both branches.
        if (superResolution(dst, src, mask, scale) != STATUS_OK) {
            modelLock.unlock();
            return null;
        } else {
            modelLock.unlock();
            return dst;
        }
    }

    private static native void modelCleanup();

    private static native int modelInit(@NonNull AssetManager assets, String model_with_args);

    private static native int modelInpaint(@NonNull Bitmap src, @NonNull Bitmap mask, int mode);

    private static native int superResolution(@NonNull Bitmap dst, @NonNull Bitmap src, @Nullable Bitmap depth, int scale);

    public static native int inpainting(@NonNull Bitmap src, @NonNull Bitmap mask, int size, int iterations, double gamma, double beta);

    public static native int criminisiInpaint(@NonNull Bitmap src, @NonNull Bitmap mask, int radius);

    public static native int laplacianInpaint(@NonNull Bitmap src, @NonNull Bitmap mask, @Nullable Bitmap edge, boolean inplace, int num, int N1, int kSize, int levels, int structuralFix, double fillTolerance);

    public static native int laplacianInpaint(@NonNull Bitmap src, @NonNull Bitmap mask, boolean inplace, int num, int N1, int kSize, int levels, int structuralFix, double fillTolerance);

}
