/*
 * Image background material that loads its picture through an ImageLoader supplied by the
 * resolver. It also tracks a Compose-observable load state and collection flag for the UI.
 * loadDrawable and checkDiskCache move loadState between 0 (not checked), 1 (available) and -1
 * (unavailable); estimateSize reads cached bounds only once the state is 1. Collection membership
 * is changed through the coordinator, and the coordinator reports back via onCollectionChange.
 * CollectCollectionState registers the material with the coordinator while it is in composition.
 */
package com.telsatec.oneclickcutout.controller.background

import coil3.size.Precision
import coil3.ImageLoader
import coil3.request.SuccessResult
import coil3.request.ImageResult
import coil3.request.ImageRequest
import coil3.disk.DiskCache
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.IntSize
import unnamed.AsyncDrawableLoader
import okio.BufferedSource
import unnamed.CollectionListener
import coil3.Image
import unnamed.RequestSize
import coil3.asDrawable
import okio.buffer
import unnamed.isLevelEnabled
import coil3.request.allowHardware
import coil3.request.bitmapConfig
import unnamed.setSizeKey

open class ImageMaterial(
    val materialId: Int,
    val primaryKey: String,
    val fallbackKey: String,
    val sizeCode: Int,
    val preview: Boolean,
    val label: String?,
    val coordinator: BackgroundCollectionController,
    available: Boolean = false,
    val resolver: MaterialSourceFactory = coordinator.materialFactory,
) : BaseMaterial(), AsyncDrawableLoader, CollectionListener {
    /**
     * Starts at 0; set to 1 or -1 by a load or a disk-cache check, and to 2 while loadDrawable's
     * request runs unless it was already 1.
     */
    val loadState: MutableIntState = mutableIntStateOf(0)

    val collectionAvailable: MutableState<Boolean> = mutableStateOf(available)

    var released: Boolean = false

    /**
     * Compose state that starts as the resolved key string and is replaced by an ImageRequest in
     * loadRequest, so readers recompose on each new request.
     */
    var result: Any by mutableStateOf<Any>(resolveKey())

    private val materialType: Int = 2

    /**
     * Int.MIN_VALUE until the first onCollectionChange call stores a value.
     */
    private var generationId = Int.MIN_VALUE

    /**
     * Picks primaryKey when isLevelEnabled() is true, otherwise fallbackKey.
     */
    fun resolveKey(): String = if (isLevelEnabled()) primaryKey else fallbackKey

    open fun createSource(context: Context): ImageLoader = resolver.create(context, this)

    override suspend fun loadDrawable(context: Context, preview: Boolean): Drawable? {
        val source: ImageLoader = createSource(context)
        // The state before the request is kept so that only a real change is pushed to the
        // coordinator afterwards.
        val loadState0 = loadState.intValue
        if (loadState.intValue != 1) loadState.intValue = 2

        val result: ImageResult = source.execute(
            request = ImageRequest.Builder(context)
                .data(fallbackKey)
                .let { if (preview) it.size(RequestSize.preview()) else it.size(RequestSize.full()) }
                .allowHardware(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .precision(Precision.INEXACT)
                .diskCacheKey(fallbackKey)
                .build(),
        ).apply {
            loadState.intValue = if (this is SuccessResult) {
                1 // Available
            } else {
                -1 // Unavailable
            }
        }

        // The coordinator is notified only on a change. For example, 0 to 1 or 0 to -1 triggers
        // applyMaterialCache, while 1 to 1 does not.
        if (loadState0 != loadState.intValue) {
            coordinator.applyMaterialCache(this@ImageMaterial)
        }

        // A failed request returns null after the state has already been set to -1.
        val image: Image = (result as? SuccessResult)?.image ?: return null

        return image.asDrawable(context.resources)
    }

    override val collectionId: Int
        get() = key

    override val collectionGenerationId: Int
        get() = generationId

    override fun hasCollection(): Boolean = collectionAvailable.value

    /**
     * The first argument is stored as the generation id, and the new flag updates the observable
     * collection state.
     */
    override fun onCollectionChange(collectionId: Int, newState: Boolean) {
        this.generationId = collectionId
        this.collectionAvailable.value = newState
    }

    override val type: Int
        get() = materialType

    override val key: Int
        get() = materialId

    override fun estimateSize(context: Context): IntSize {
        // Without a confirmed load there may be nothing cached to read, so the size is zero.
        if (loadState.intValue != 1) return IntSize.Zero
        val cache: DiskCache = createSource(context).diskCache ?: return IntSize.Zero
        // A missing snapshot or a missing disk cache both yield IntSize.Zero; the snapshot and the
        // buffered source are closed by use.
        return cache.openSnapshot(fallbackKey)?.use { snapshot ->
            val imageSource = cache.fileSystem.source(snapshot.data)
            val data: BufferedSource = imageSource.buffer()
            data.use { source ->
                val options = BitmapFactory.Options()
                // Only the header is decoded, so no pixel memory is allocated. If decoding fails,
                // BitmapFactory leaves -1 in outWidth and outHeight.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(source.inputStream(), null, options)
                IntSize(
                    width = options.outWidth,
                    height = options.outHeight,
                )
            }
        } ?: IntSize.Zero
    }

    /**
     * Identity is the numeric materialId, which keeps equals consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return other is ImageMaterial && key == other.key
    }

    override fun hashCode(): Int = key

    fun checkDiskCache(context: Context) {
        // Runs only while the state is still unknown, so a result from a real load is never
        // overwritten.
        if (loadState.intValue != 0) return
        // Any exception is swallowed and leaves the state at 0, so a later call tries again.
        try {
            val cache: DiskCache = createSource(context).diskCache ?: return
            val snapshot: DiskCache.Snapshot? = cache.openSnapshot(fallbackKey)
            snapshot.use {
                loadState.intValue = if (snapshot != null) {
                    1 // Available
                } else {
                    -1 // Unavailable
                }
            }
        } catch (_: Exception) {
        }
    }

    fun loadRequest(context: Context, size: Int) {
        // After release, the current result is left untouched.
        if (released) return // Check if released

        val key = resolveKey()
        val request = ImageRequest.Builder(context)
            .data(key)
            .setSizeKey(size)
            .build()

        // Assigning the state property publishes the new request to any composables reading
        // result.
        result = request
    }

    interface MaterialSourceFactory {
        fun create(context: Context, material: ImageMaterial): ImageLoader
    }

    suspend fun collect() {
        coordinator.removeFromCollection(key, this)
    }

    open suspend fun collectInstance() {
        coordinator.addToCollection(key, this)
    }

    /**
     * Toggles membership: an available collection is removed through collect, and otherwise the
     * material is added through collectInstance.
     */
    suspend fun collectIfAvailable() {
        if (collectionAvailable.value) {
            collect()
        } else {
            collectInstance()
        }
    }

    @Composable
    open fun CollectCollectionState() {
        // Keyed on this instance, so a different material disposes the old registration and runs
        // the effect again.
        DisposableEffect(this) {
            // Cache state is pushed before registering, so the coordinator's view of this material
            // is current when registration happens.
            coordinator.applyMaterialCache(this@ImageMaterial)
            coordinator.registerMaterial(this@ImageMaterial)
            onDispose {
                coordinator.unregisterMaterial(this@ImageMaterial)
            }
        }
    }
}
