/*
 * Runs a cached-bitmap step that redraws the content with its current transform on the main thread
 * and then swaps clips. The previously stored crop key is applied as the clip, and the content's
 * cache key from before that becomes the new stored key.
 */
package unnamed

import android.os.Parcel
import com.ralbenex.newphotofix.events.FixMainEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CropTransition(
    key: String? = null,
    var cropCompareKey: String? = null,
) :
    CachedBitmapStep(key) {

    override fun getTypeCode(): Int {
        return 1
    }

    override fun readFromParcel(`in`: Parcel) {
        super.readFromParcel(`in`)
        // Must come after the superclass read, mirroring the order in writeToParcel.
        cropCompareKey = `in`.readString()
    }

    override suspend fun execute(p: ImageFixContent) {
        super.execute(p)
        withContext(Dispatchers.Main) {
            p.getDisplayMatrix().set(p.getTransform())
            p.fitCanvas()
            LiveEventBus.get(FixMainEvent::class.java)
                .post(FixMainEvent(2030))
            p.invalidate()
        }
        // Taken before applyCropKey, which still uses the old stored key; a later execute applies
        // this one.
        val preKey = p.getCacheKey()
        applyCropKey(p)
        cropCompareKey = preKey
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeString(cropCompareKey)
    }

    fun applyCropKey(p: ImageFixContent) {
        val cropKey = this@CropTransition.cropCompareKey
        p.setClip(cropKey, if (cropKey != null) p.bitmapCache.get(cropKey) else null)
    }

    override fun toString(): String {
        return "CropTransition(key=${getKey()}, cropCompareKey=$cropCompareKey)"
    }
}
