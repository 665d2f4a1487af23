package unnamed

import android.graphics.Bitmap

/**
 * What a part of the hair editor reports to the one above it: the editor reports to the hairstyle
 * colour state ([viewHost]), a hair layer to its editor. Each report is passed on to [viewHost]
 * under the [ImageCacheModel.Owner] name that records it.
 */
interface EditorHooks : ImageCacheModel.Owner {

    /** Who hears this part's edits; null until bound. */
    val viewHost: ImageCacheModel.Owner?

    /** Whether the current hair or colour can be applied. */
    fun isStyleEnabled(): Boolean = true

    override fun onClearHair() {
        viewHost?.onClearHair()
    }

    override fun onPendingChanged(isGesture: Boolean) {
        viewHost?.onPendingChanged(isGesture)
    }

    override fun onMeshData(array: FloatArray) {
        viewHost?.onMeshData(array)
    }

    override fun onMaskBitmap(bitmap: Bitmap): String = viewHost?.onMaskBitmap(bitmap) ?: ""

    /** The hair's mesh moved: its values go up as the mesh data. */
    fun onMatrixChanged(values: FloatArray) = onMeshData(values)

    /** The hair was mirrored (or mirrored back). */
    fun onToggle(flipped: Boolean) = onPendingChanged(flipped)

    /** The hair was removed. */
    fun onReset() = onClearHair()

    /** Hands a new hair mask up and gives the key it is kept under. */
    fun computeBitmapKey(bitmap: Bitmap): String? = onMaskBitmap(bitmap)
}
