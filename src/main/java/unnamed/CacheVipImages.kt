/*
 * Tracks whether the image behind a CacheKeyRequest is in a disk cache, using the integer held in
 * its cacheState flow, and draws badges from that integer. Two checks run only while the state is
 * still UNCHECKED and settle it to CACHED or NOT_CACHED: a Glide cache-only lookup and a Coil
 * disk-cache snapshot. loadBitmap sets LOADING while a bitmap loads, then CACHED or NOT_CACHED.
 * The composables collect that flow, so each state change recomposes the overlay: a download
 * badge, a spinner or a check mark.
 */
package unnamed

import coil3.ImageLoader
import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.ralbenex.commont.R
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Draws the optional VIP tag first, then at most one of three overlays chosen by cacheState.
 * NOT_CACHED gives a download badge, LOADING gives a spinner, and every other value gives the
 * check mark if showSelectIcon is set.
 */
@Composable
fun drawVipSelectIcon(
    scope: BoxScope,
    cacheState: Int,
    showSelectIcon: Boolean,
    bgColor: Color = Color.Unspecified,
    showVipTag: Boolean,
    tagIcon: Int = R.drawable.icon_vip_tag,
    iconSize: Dp = 24.dp,
) {
    // The scope supplies BoxScope's align modifier, so these elements are placed inside the
    // caller's Box.
    with(scope) {
        if (showVipTag) {
            Image(
                painter = painterResource(tagIcon), contentDescription = "top",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 3.dp, end = 3.dp)
                    .size(12.dp)
            )
        }

        // Returns right after the badge, so an uncached item never shows the select check, even
        // when showSelectIcon is true.
        if (cacheState == CACHE_STATE_NOT_CACHED) {
            Image(
                painter = painterResource(id = R.drawable.ic_bb_download),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 3.dp, bottom = 3.dp)
                    .size(12.dp)
                    .background(
                        Brush.linearGradient(
                            colors = listOf(
                                Color(0f, 0f, 0f, 0.8f),
                                Color(0.306f, 0.306f, 0.306f, 0.8f)
                            )
                        ), shape = CircleShape
                    )
            )
            return
        }

        if (cacheState == CACHE_STATE_LOADING) {
            ChrysanthemumLoading(
                modifier = Modifier
                    .fillMaxWidth(fraction = 0.3f)
                    .aspectRatio(1f)
                    .align(Alignment.Center),
                color = Color(0xFF929292),
                strokeCap = StrokeCap.Round,
                dotCount = 8,
            )
        } else {
            // Reached for UNCHECKED, CACHED and any other value not handled above.
            if (showSelectIcon) {
                Box(
                    modifier = if (bgColor != Color.Unspecified) {
                        Modifier
                            .fillMaxSize()
                            .background(bgColor)
                    } else {
                        Modifier.fillMaxSize()
                    }, contentAlignment = Alignment.TopStart
                ) {
                    Icon(
                        Icons.Default.Check, "", modifier = Modifier
                            .align(Alignment.Center)
                            .size(iconSize), tint = Color.White
                    )
                }
            }
        }


    }
}

@Composable
fun CacheVipSelectState(
    scope: BoxScope,
    request: CacheKeyRequest,
    showSelectIcon: Boolean,
    bgColor: Color = Color.Unspecified,
    showVipTag: Boolean,
    tagIcon: Int = R.drawable.icon_vip_tag,
    iconSize: Dp = 24.dp,
) {
    // Collecting the flow as Compose state makes each cacheState emission redraw the overlay.
    val cacheState by request.cacheState.collectAsState()
    drawVipSelectIcon(
        scope = scope,
        cacheState = cacheState,
        showSelectIcon = showSelectIcon,
        bgColor = bgColor,
        showVipTag = showVipTag,
        tagIcon = tagIcon,
        iconSize = iconSize,
    )
}

// Values held by CacheKeyRequest.cacheState
internal const val CACHE_STATE_UNCHECKED = 0
/**
 * Only this state is negative; 0 means nothing has been checked yet.
 */
internal const val CACHE_STATE_NOT_CACHED = -1
internal const val CACHE_STATE_CACHED = 1
internal const val CACHE_STATE_LOADING = 2

/**
 * Identity transform used as a default argument below. It returns the Glide builder unchanged.
 */
internal inline fun passThroughPlaceholderBuilder(builder: RequestBuilder<Bitmap>) = builder

internal inline fun passThroughCropBuilder(builder: RequestBuilder<Bitmap>) = builder

internal inline fun passThroughBuilder(builder: RequestBuilder<Bitmap>) = builder

internal inline fun passThroughFallbackBuilder(builder: RequestBuilder<Bitmap>) = builder

/**
 * Produces the state from the request's current value and restarts whenever context, request or
 * key changes. It settles at once if the state is already cached or the source reports a disk hit.
 * Otherwise it mirrors the flow until that flow reaches CACHED.
 */
@Composable
fun collectCacheState(
    request: CacheKeyRequest,
    source: BitmapCacheSource,
    context: CoroutineContext = EmptyCoroutineContext,
    key: Any? = source.getKeySource()
): State<Int> {
    val initialState = request.cacheState.value
    return produceState(initialState, key1 = context, key2 = request, key3 = key) {
        // Here value still holds the initial state, so a request that is already cached ends the
        // producer without asking the source.
        if (value == CACHE_STATE_CACHED) {
            value = CACHE_STATE_CACHED
            return@produceState
        }

        if (source.isInDiskCache(request)) {
            value = CACHE_STATE_CACHED
            return@produceState
        }

        // Mirror the request's state until it becomes cached
        if (context == EmptyCoroutineContext) {
            // Copies every emitted state into value and stops collecting at the first CACHED. If
            // that never arrives, collection lasts until produceState cancels it.
            request.cacheState.first { cacheState ->
                value = cacheState
                cacheState == CACHE_STATE_CACHED
            }
        } else {
            // Collection runs on the supplied context only when one was given, so the default adds
            // no context switch.
            withContext(context) {
                request.cacheState.first { cacheState ->
                    value = cacheState
                    cacheState == CACHE_STATE_CACHED
                }
            }
        }
    }
}

/**
 * Looks the key up in Glide's caches only, with no fetch from the source, and returns the cached
 * file or null.
 */
internal suspend fun loadCachedFile(
    request: CacheKeyRequest,
    manager: RequestManager
): File? {
    // Any failure other than cancellation, including a cache miss, yields null rather than an exception.
    return try {
        val options = manager.asFile().load(request.key).onlyRetrieveFromCache(true)
        RequestFuture.createFuture(options).await()
    } catch (e: Exception) {
        // Cancellation is rethrown so that cancelling the coroutine still stops the caller.
        if (e is CancellationException) throw e
        null
    }
}

/**
 * Runs only from UNCHECKED. A cache-only hit sets CACHED and any other failure sets NOT_CACHED. If
 * the call is cancelled, the state stays UNCHECKED, so a later call checks again.
 */
internal suspend fun checkCacheState(
    request: CacheKeyRequest,
    manager: RequestManager
) {
    if (request.cacheState.value != CACHE_STATE_UNCHECKED) return
    try {
        val options = manager.asFile().load(request.key).onlyRetrieveFromCache(true)
        val deferred = RequestFuture.createFuture(options)
        deferred.await()
        request.cacheState.value = CACHE_STATE_CACHED
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        request.cacheState.value = CACHE_STATE_NOT_CACHED
    }
}

/**
 * Settles an UNCHECKED state with Coil's disk cache. It is CACHED only when a snapshot for the key
 * exists, and NOT_CACHED in every other case, including a loader without a disk cache.
 */
internal fun updateCacheStateFromDisk(
    request: CacheKeyRequest,
    imageLoader: ImageLoader
) {
    if (request.cacheState.value != CACHE_STATE_UNCHECKED) return
    try {
        val rawDiskCache = imageLoader.diskCache
        if (rawDiskCache == null) {
            request.cacheState.value = CACHE_STATE_NOT_CACHED
            return
        }
        // A key that is not a String fails this cast; the catch below turns that into NOT_CACHED.
        val snapshot =
            rawDiskCache.openSnapshot(request.key as String)
        try {
            request.cacheState.value = if (snapshot != null) {
                CACHE_STATE_CACHED
            } else {
                CACHE_STATE_NOT_CACHED
            }
        } finally {
            // The snapshot is closed on every path, including when the state assignment throws.
            snapshot?.close()
        }
    } catch (e: Exception) {
        request.cacheState.value = CACHE_STATE_NOT_CACHED
    }
}

/**
 * Loads a bitmap, which may fetch it and write it to the disk cache, and updates the state around
 * the load. The result is CACHED after success. A request that was already CACHED stays CACHED
 * while loading, so its overlay does not switch to the spinner.
 */
internal suspend fun loadBitmap(
    request: CacheKeyRequest,
    manager: RequestManager,
    width: Int,
    height: Int,
    transform: (RequestBuilder<Bitmap>) -> RequestBuilder<Bitmap> = ::passThroughPlaceholderBuilder
): Bitmap? {
    if (request.cacheState.value != CACHE_STATE_CACHED) {
        request.cacheState.value = CACHE_STATE_LOADING
    }

    val bitmap = try {
        val builder = manager.asBitmap()
            .load(request.key)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        // The caller's transform is applied to the builder before the width and height are passed
        // in.
        val deferred = RequestFuture.createFutureWithSize(transform(builder), width, height)
        deferred.await()
    } catch (e: Exception) {
        // Only a state this call set to LOADING is reverted. For example, a CACHED request that
        // fails stays CACHED, while a fresh one, including a cancelled one, drops to NOT_CACHED.
        if (request.cacheState.value == CACHE_STATE_LOADING) {
            request.cacheState.value = CACHE_STATE_NOT_CACHED
        }
        throw e
    }
    request.cacheState.value = CACHE_STATE_CACHED
    return bitmap
}

internal suspend fun loadBitmapWithContext(
    request: CacheKeyRequest,
    context: Context,
    width: Int,
    height: Int,
    transform: (RequestBuilder<Bitmap>) -> RequestBuilder<Bitmap> = ::passThroughCropBuilder
): Bitmap? {
    // Gets a RequestManager from Glide for the context and delegates to loadBitmap.
    val manager = Glide.with(context)
    return loadBitmap(request, manager, width, height, transform)
}

/**
 * Uses one size for both width and height. The default SIZE_ORIGINAL asks Glide for the image's
 * own dimensions.
 */
internal suspend fun loadBitmapSquare(
    request: CacheKeyRequest,
    context: Context,
    size: Int = SIZE_ORIGINAL,
    transform: (RequestBuilder<Bitmap>) -> RequestBuilder<Bitmap> = ::passThroughBuilder
): Bitmap? {
    return loadBitmapWithContext(request, context, size, size, transform)
}

/**
 * Same square load as loadBitmapSquare, but with a caller-supplied RequestManager instead of one
 * from a Context.
 */
internal suspend fun loadBitmapWithManager(
    request: CacheKeyRequest,
    manager: RequestManager,
    size: Int = SIZE_ORIGINAL,
    transform: (RequestBuilder<Bitmap>) -> RequestBuilder<Bitmap> = ::passThroughFallbackBuilder
): Bitmap? {
    return loadBitmap(request, manager, size, size, transform)
}
