/*
 * Decodes and beauty-filters camera images, then saves, shares or hands off bitmaps through the
 * device album. Every save goes through saveToAlbum, which on the IO dispatcher optionally
 * downscales, optionally watermarks, writes the image and recycles any temporary bitmap. The share
 * and erase paths go through saveImageWithResult, which first asks SaveImageResultManager for a
 * uri already saved for the same bitmap and options, and stores each new one there. Loading
 * indicators and toasts go to the hosting BaseComposeActivity found by unwrapping the context;
 * when none is found they are skipped.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.ralbenex.beautycamera.resultscreen.SaveImageOptions
import com.ralbenex.beautycamera.resultscreen.SaveImageResult
import com.ralbenex.beautycamera.resultscreen.SaveImageResultManager
import com.ralbenex.commont.base.activity.BaseComposeActivity
import com.ralbenex.commont.source.ImageSource
import java.io.File
import java.util.concurrent.CancellationException
import jp.co.cyberagent.android.gpuimage.GPUImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Size limit passed to SizeUtils.limitSize by scaleDownBitmap; it applies only when HD saving is
 * off.
 */
private const val MAX_IMAGE_SIZE = 1280

// Walks the ContextWrapper chain to find the hosting BaseComposeActivity.
private fun Context.findBaseActivity(): BaseComposeActivity? =
    if (this is Activity) {
        // A plain Activity that is not a BaseComposeActivity yields null instead of searching
        // further.
        this as? BaseComposeActivity
    } else {
        // The Activity case is checked before ContextWrapper because an Activity is itself a
        // ContextWrapper. Returning null ends the sequence after the Activity, which is still
        // included and filtered.
        generateSequence(this) { context ->
            when (context) {
                is Activity -> null
                is ContextWrapper -> context.baseContext
                else -> null
            }
        }.filterIsInstance<BaseComposeActivity>().firstOrNull()
    }

/**
 * The uri is sent to the Eraser module without a callback, and then the auto-save toast is shown,
 * if a host activity exists.
 */
private fun sendToEraser(context: Context, uri: Uri) {
    val source = ImageSource.wrap(uri)
    Router.builder()
        .module("Eraser")
        .action("DefaultAction")
        .param("NeedCallback", false)
        .param("ImageParcelableParameter", source)
        .build()
        .call()
    val activity = context.findBaseActivity()
    if (activity != null) {
        activity.showToast(com.ralbenex.beautycamera.R.string.bc_auto_save)
    }
}

/**
 * If the drawable is missing or has no intrinsic size, the bitmap comes back unchanged. Otherwise
 * the watermark is drawn into the returned bitmap, which may be a new copy.
 */
private fun applyWatermark(bitmap: Bitmap, original: Bitmap, context: Context): Bitmap {
    var result = bitmap
    val drawable = ContextCompat.getDrawable(context, com.ralbenex.beautycamera.R.drawable.ic_bc_watermark)
    if (drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
        // The caller's original, or any immutable bitmap, is never drawn on; a mutable copy takes
        // its place. A replaced intermediate bitmap is recycled only when it is not the original.
        // If the copy fails, the unwatermarked bitmap is returned.
        if (result === original || !result.isMutable) {
            val copy = result.copy(result.config ?: Bitmap.Config.ARGB_8888, true) ?: return result
            if (result !== original) {
                result.recycle()
            }
            result = copy
        }

        drawable.bounds = computeWatermarkBounds(
            result.width, result.height,
            drawable.intrinsicWidth, drawable.intrinsicHeight
        )
        // The canvas comes from a shared pool, so it is returned right after drawing.
        val canvas = CanvasUtils2.obtainCanvas()
        canvas.setBitmap(result)
        drawable.draw(canvas)
        CanvasUtils2.recycleCanvas(canvas)
    }
    return result
}

/**
 * The intrinsic size is first shrunk to at most a quarter of the image width, then its height to a
 * quarter of the image height. The rect is then placed in the bottom-right corner, inset by a
 * third of its final height. For a 1000-wide image and a 400-wide drawable, the width check uses
 * 1000/4 = 250 and the scale factor is 250/400 = 0.625.
 */
private fun computeWatermarkBounds(
    width: Int, height: Int, drawableWidth: Int, drawableHeight: Int
): Rect {
    val rect = Rect(0, 0, drawableWidth, drawableHeight)
    if (rect.width() > width / 4)
        RectUtils.INSTANCE.scaleRect(rect, width / 4f / rect.width())
    if (rect.height() > height / 4)
        RectUtils.INSTANCE.scaleRect(rect, height / 4f / rect.height())
    val padding = rect.height() / 3
    rect.offsetTo(
        width - rect.width() - padding,
        height - rect.height() - padding
    )
    return rect
}

/**
 * Decodes the uri with argument 2500 and throws if that yields null. When the file exists, its
 * decode with argument 1024 becomes the original and the uri bitmap is the filtered one; if that
 * decode fails, both stay the uri bitmap. Otherwise the uri bitmap stays the original and runs
 * through FaceBeautyFilter2 with a 10-second timeout.
 */
suspend fun decodeAndFilter(
    uri: Uri,
    file: File?,
    context: Context
): BitmapPair {
   val decoded= withContext(Dispatchers.IO) {
        val source = ImageSource.wrap(uri)
        if (AppFeatures.isDebugBuildCached())
            LogUtils2.log("test_",source.size)
        source.decode(2500)
    }
    LogUtils2.log("test_",decoded?.width,decoded?.height)
    val bitmap = decoded ?: throw NullPointerException("Failed to decode source bitmap from uri: " + uri)
    var originalBitmap = bitmap
    var filterBitmap = bitmap
    // The block yields true only when the GPU filter returned null; the file branch always yields
    // false.
    val filterFailed = withContext(Dispatchers.IO) {
        when {
            file != null && file.exists() -> {
                val source = ImageSource.wrap(file)
                source.decode(1024)?.also { originalBitmap = it }
                false
            }

            else -> {
                val gpuImage = GPUImage(context)
                gpuImage.setFilter(FaceBeautyFilter2(useSharedConfig = true).apply {
                    setTimeoutMs(10000L)
                })
                // `also` passes the filtered bitmap through, so comparing it with null detects a
                // failed filter.
                gpuImage.getBitmapWithFilterApplied(bitmap)?.also { filterBitmap = it } == null
            }
        }
    }
    if (filterFailed) {
        throw Exception("Failed to process image with GPUImageFuFilter")
    }
    return BitmapPair(originalBitmap, filterBitmap)
}

/**
 * The unscaled input is passed as the original, so applyWatermark copies rather than drawing on
 * the caller's bitmap.
 */
private fun scaleAndWatermark(bitmap: Bitmap, context: Context, options: SaveImageOptions): Bitmap {
    val scaled = if (!options.saveHd) scaleDownBitmap(bitmap) else bitmap
    return if (!options.removeWatermark) applyWatermark(scaled, bitmap, context) else scaled
}

/**
 * Options come from the current settings, so a cached result matches only if the HD and watermark
 * settings are unchanged.
 */
private fun saveImageWithResult(
    context: Context,
    scope: CoroutineScope,
    manager: SaveImageResultManager,
    bitmap: Bitmap?,
    onDone: () -> Unit,
    onError: (Throwable) -> Unit,
    errorMessage: String,
    showToast: Boolean = true,
    onResult: (Uri) -> Unit,
) {
    val options = SaveImageOptions(
        saveHd = EffectSettings.isBeautyCameraHdSave(),
        removeWatermark = EffectSettings.isBeautyCameraRemoveWatermark()
    )
    val existingResult = manager.getResult(bitmap, options)
    // A null bitmap is accepted only when a cached result exists for these options.
    if (existingResult == null && bitmap == null) {
        onError(IllegalArgumentException("Processed bitmap is null and no existing result found for the given options."))
        return
    }
    val activity = context.findBaseActivity()
    var loadingShown = false
    scope.launch {
        try {
            // A cached uri is reused unless it is null or Uri.EMPTY. Only a fresh save shows
            // loading, toasts on success and records the new result.
            val uri = existingResult?.uri
                ?.takeIf { existingUri -> existingUri != Uri.EMPTY }
                ?: run {
                    activity?.showLoading()
                    loadingShown = true
                    val value = saveToAlbum(context, bitmap!!, options)
                    manager.putResult(SaveImageResult(value, options))
                    if (showToast) {
                        activity?.let { it.showToast(com.ralbenex.exporter.R.string.save_result_success) }
                    }
                    value
                }

            onResult(uri)
            onDone()
        } catch (throwable: Throwable) {
            LogUtils2.log("BeautyCameraNavResultScreen", errorMessage, throwable)
            // Cancellation is logged and then rethrown so the coroutine ends, without a failure
            // toast or onError.
            if (throwable is CancellationException) throw throwable
            activity?.let { it.showToast(com.ralbenex.exporter.R.string.save_result_fail) }
            onError(throwable)

        } finally {

            // The flag makes sure loading is hidden only when this launch showed it.
            if (loadingShown) {
                activity?.hideLoading()
            }
        }
    }
}

/**
 * The host activity is preferred as the context for sharing; the raw context is used otherwise.
 */
private fun launchShareIntent(context: Context, shareType: Int, packageName: String?, shareUri: Uri) {
    val baseActivity = context.findBaseActivity()
    ShareUtils.share(
        baseActivity ?: context,
        shareType,
        2002,
        packageName,
        shareUri
    )
}

private fun onSaveSuccess(
    activity: BaseComposeActivity?,
    callback: (Uri) -> Unit,
    uri: Uri
) {
    activity?.let { it.showToast(com.ralbenex.exporter.R.string.save_result_success) }
    callback(uri)
}

private fun onSaveFailed(activity: BaseComposeActivity?, throwable: Throwable) {
    LogUtils2.log(
        "BeautyCameraNavResultScreen",
        "Failed to save image",
        throwable
    )
    activity?.let { it.showToast(com.ralbenex.exporter.R.string.save_result_fail) }
}

private fun hideLoading(activity: BaseComposeActivity?) {
    activity?.hideLoading()
}

/**
 * A null bitmap returns silently, without recording the save or calling back. This path does not
 * consult SaveImageResultManager, so every call writes a new image.
 */
fun saveBitmapToAlbum(
    context: Context,
    scope: CoroutineScope,
    bitmap: Bitmap?,
    onResult: (Uri) -> Unit,
) {
    if (bitmap == null)
        return
    BeautyCameraSettings.INSTANCE.savePhoto()
    val activity = context.findBaseActivity()
    activity?.showLoading()

    saveBitmapAsync(
        bitmap = bitmap,
        context = context,
        scope = scope,
        onSuccess = { uri -> onSaveSuccess(activity, onResult, uri) },
        onError = { throwable -> onSaveFailed(activity, throwable) },
        onDone = { hideLoading(activity) },
    )
}

/**
 * Runs on Main so the callbacks can touch UI. runCatching also catches cancellation, so it is
 * rethrown here, and onDone is then skipped.
 */
private fun saveBitmapAsync(
    bitmap: Bitmap,
    context: Context,
    scope: CoroutineScope,
    onSuccess: (Uri) -> Unit,
    onError: (Throwable) -> Unit,
    onDone: () -> Unit = {},
) {
    val options = SaveImageOptions(
        saveHd = EffectSettings.isBeautyCameraHdSave(),
        removeWatermark = EffectSettings.isBeautyCameraRemoveWatermark()
    )
    scope.launch(Dispatchers.Main) {
        runCatching {
            saveToAlbum(context, bitmap, options)
        }.fold(
            onSuccess = onSuccess,
            onFailure = { throwable -> if (throwable is CancellationException) throw throwable else onError(throwable) },
        )
        onDone()
    }
}

/**
 * Only a successful save's uri is registered as recent content; a null uri becomes
 * IllegalStateException.
 */
private suspend fun saveToAlbum(
    context: Context,
    bitmap: Bitmap,
    options: SaveImageOptions
): Uri =
    withContext(Dispatchers.IO) {
        var prepared: Bitmap? = null
        try {
            prepared = scaleAndWatermark(bitmap, context, options)
            Media.saveBitmap(prepared)
                ?.also { uri ->
                    RecentContentManager.importRecentUri(uri, false)
                }
                ?: throw IllegalStateException("Failed to save bitmap to album")
        } finally {
            // Only a bitmap created here by scaling or watermarking is recycled; the caller's
            // bitmap is left intact.
            if (prepared != null && prepared !== bitmap) {
                prepared.recycle()
            }
        }
    }

/**
 * Returns the same instance when no downscale is needed; the identity checks in applyWatermark and
 * saveToAlbum rely on this.
 */
private fun scaleDownBitmap(bitmap: Bitmap): Bitmap {
    val size = SizeUtils.limitSize(bitmap.width, bitmap.height, MAX_IMAGE_SIZE)
    if (size.width == bitmap.width && size.height == bitmap.height) {
        return bitmap
    }
    return Bitmap.createScaledBitmap(bitmap, size.width, size.height, true)
}

/**
 * When the share type maps to a package that is not installed, the user is told and onError is
 * called without saving. A null or blank package skips this check.
 */
fun shareBitmapToApp(
    context: Context,
    scope: CoroutineScope,
    manager: SaveImageResultManager,
    shareType: Int,
    bitmap: Bitmap?,
    onDone: () -> Unit = { },
    onError: (Throwable) -> Unit = { },
) {
    val packageName = ShareUtils.getPackageName(shareType)
    if (!packageName.isNullOrBlank() && !ShareUtils.isAppInstalled(context, packageName)) {
        ToastUtils.show(context, com.ralbenex.exporter.R.string.share_app_not_installed, Toast.LENGTH_SHORT)
        onError(IllegalStateException("Share app not installed: $packageName"))
        return
    }
    saveImageWithResult(
        context = context,
        scope = scope,
        manager = manager,
        bitmap = bitmap,
        onDone = onDone,
        onError = onError,
        errorMessage = "Failed to save image for sharing",
        onResult = { uri -> launchShareIntent(context, shareType, packageName, uri) },
    )
}

/**
 * The success toast is suppressed because sendToEraser shows its own auto-save toast.
 */
fun saveEraseResult(
    context: Context,
    scope: CoroutineScope,
    manager: SaveImageResultManager,
    bitmap: Bitmap?,
    onDone: () -> Unit = { },
    onError: (Throwable) -> Unit = { },
) {
    saveImageWithResult(
        context = context,
        scope = scope,
        manager = manager,
        bitmap = bitmap,
        onDone = onDone,
        onError = onError,
        errorMessage = "Failed to save image for photo erase",
        showToast = false,
        onResult = { uri -> sendToEraser(context, uri) },
    )
}
