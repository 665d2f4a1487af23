package unnamed

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import java.util.UUID

class ImageCacheModel<T : ImageCacheModel.Entry<*>>(prefix: String = "tem") :
    HistoryCursor<T>(), ToggleStateSource {

    private val readyLiveData by lazy { MutableLiveData(false) }
    private val loadingLiveData by lazy { MutableLiveData(false) }

    fun loadBitmap(key: String?): Bitmap? = key?.let { bitmapCache.fetch(it, true) }

    val bitmapCache: BitmapCache by lazy { BitmapCache.create(prefix) }

    // Returns the given key, or stores the bitmap under a new key when no key is given.
    fun storeBitmap(bitmap: Bitmap?, key: String?): String? {
        // An existing key wins and the bitmap is not stored again; a null key with a null bitmap
        // yields null.
        return if (key != null) {
            key
        } else if (bitmap != null) {
            val newKey = UUID.randomUUID().toString()
            bitmapCache.store(newKey, bitmap)
            newKey
        } else null
    }

    fun resolveKey(image: ImageWrapper?, key: String?): String? =
        storeBitmap(key = key, bitmap = image?.let { ImageConverter.toBitmap(it) })

    fun peekReady() = undoStack.peek()
    fun peekLoading() = redoStack.peek()
    fun peekLastReady() = undoStack.peekLast()
    fun peekLastLoading() = redoStack.peekLast()

    override fun refreshState() {
        super.refreshState()
        // Ready mirrors canUndo and loading mirrors canRedo; postValue lets this run off the main
        // thread.
        readyLiveData.postValue(canUndo.get())
        loadingLiveData.postValue(canRedo.get())
    }

    override fun getEnabledState(): MutableLiveData<Boolean> = readyLiveData

    override fun getVisibleState(): MutableLiveData<Boolean> = loadingLiveData

    /** Told by the hair editor of its edits: a cleared hair, pending gesture, warp mesh and mask. */
    interface Owner {
        fun onClearHair()
        fun onPendingChanged(isGesture: Boolean)
        fun onMeshData(array: FloatArray)
        /** Stores the mask and returns its cache key. */
        fun onMaskBitmap(bitmap: Bitmap): String
    }

    interface ImageCacheModelOwner {
        val cacheModel: ImageCacheModel<*>
    }

    /** A session whose edit steps a model keeps: the page's undo and redo move through them. */
    interface Listener {
        suspend fun undo()

        suspend fun redo()

        /** Whether the session holds an edit not yet kept. */
        fun hasPendingChanges(): Boolean
    }

    abstract class Entry<T : ImageCacheModelOwner> : KeyedStore<T>
}
