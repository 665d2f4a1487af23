/*
 * Helpers for image loading built on Coil and Android graphics. They pick bitmap configs by API
 * level and choose which drawable a request shows. They also read drawable sizes, map an ImageView
 * scale type to a Coil Scale, spot asset file URIs, check the main thread and route log levels to
 * android.util.Log. The functions share no mutable state and need no call order.
 */
package unnamed

import coil3.Uri
import coil3.pathSegments
import coil3.size.Scale
import coil3.request.ImageRequest
import android.content.ContentResolver
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.os.Build
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import java.io.File

/**
 * From API 26 (O) bitmaps default to HARDWARE; older devices use ARGB_8888.
 */
val defaultConfig = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    Bitmap.Config.HARDWARE
} else {
    Bitmap.Config.ARGB_8888
}

/**
 * RGBA_F16 appears only on API 26 and up, so older devices allow ARGB_8888 alone.
 */
val allowedConfigs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    arrayOf(Bitmap.Config.ARGB_8888, Bitmap.Config.RGBA_F16)
} else {
    arrayOf(Bitmap.Config.ARGB_8888)
}

val colorSpace: ColorSpace? = null

const val ANDROID_ASSET = "android_asset"

/** Get the [Drawable] to use based on the request and drawable type. */
internal fun ImageRequest.resolveDrawable(
    drawable: Drawable?,
    @DrawableRes drawableResId: Int?,
    fallback: Drawable?,
): Drawable? {
    // The drawable wins over the resource id, and the fallback is used only when both are null. A
    // resource id of 0 gives null, not the fallback: with drawable = null and drawableResId = 0
    // the result is null.
    return when {
        drawable != null -> drawable
        drawableResId != null -> if (drawableResId != 0) ContextCompat.getDrawable(context, drawableResId) else null
        else -> fallback
    }
}


internal fun Drawable.drawableHeight(): Int {
    // A BitmapDrawable reports its bitmap's height. If it has no bitmap, the intrinsic height is
    // used, as for every other drawable.
    return if (this is BitmapDrawable) bitmap?.height ?: intrinsicHeight else intrinsicHeight
}

/**
 * Keeps only the night bits of uiMode, so the result can be compared with UI_MODE_NIGHT_YES,
 * UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED.
 */
internal fun Configuration.uiNightMode() = uiMode and Configuration.UI_MODE_NIGHT_MASK

internal fun Context.cacheDirectory(): File {
    // The result of mkdirs() is ignored. If cacheDir is null, error() throws with the message.
    return cacheDir?.apply { mkdirs() }
        ?: error("cacheDir == null")
}

/**
 * The FIT_* types and CENTER_INSIDE show the whole image, so they map to FIT. CENTER, CENTER_CROP,
 * FIT_XY and MATRIX map to FILL.
 */
internal fun ImageView.scaleTypeOf():Scale{
    return when(scaleType){
        ImageView.ScaleType.FIT_START,ImageView.ScaleType.FIT_CENTER,
        ImageView.ScaleType.FIT_END,ImageView.ScaleType.CENTER_INSIDE->Scale.FIT
        else-> Scale.FILL
    }
}


internal val Uri.isAndroidAssetFile: Boolean
    get() = scheme == ContentResolver.SCHEME_FILE && pathSegments.firstOrNull() == ANDROID_ASSET

internal val Drawable.drawableWidth: Int
    get() = if (this is BitmapDrawable) bitmap?.width ?: intrinsicWidth else intrinsicWidth

/**
 * A thread without a Looper gets null from myLooper(), so it counts as not main.
 */
internal fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()

internal fun Drawable.isVectorDrawable(): Boolean {
    return this is VectorDrawable || this is VectorDrawableCompat
}

/**
 * Only a BitmapImage is prepared; any other surface is left as is.
 */
internal fun DrawableSurface.prepareBitmapToDraw() {
    if (this is BitmapImage) {
        bitmap.prepareToDraw()
    }
}

internal fun Logger9.LogLevel.log(tag: String, message: String) {
    Log.println(toPriority(), tag, message)
}

/**
 * The when is exhaustive over the four levels, so a new level will not compile until it is mapped
 * here.
 */
internal fun Logger9.LogLevel.toPriority(): Int {
    return when (this) {
        Logger9.LogLevel.Debug -> Log.DEBUG
        Logger9.LogLevel.Info -> Log.INFO
        Logger9.LogLevel.Warn -> Log.WARN
        Logger9.LogLevel.Error -> Log.ERROR
    }
}
