/*
 * Models bitmap requests of two kinds: an auto-color request with a position and threshold, and a
 * smooth-edge request with its own bitmap, a level and a nested auto-color request. getAutoRequest
 * reaches the auto-color part from either kind. isEmpty flags settings that make a request a
 * no-op. isValid checks for a live bitmap and an in-range setting.
 */
package unnamed

import android.graphics.Bitmap
import androidx.annotation.IntRange
import androidx.compose.ui.unit.IntOffset

sealed class BitmapRequest {
    /**
     * Once enable sets it, no method here clears it. equals, hashCode and toString in both
     * subclasses leave it out, so requests that differ only in this flag compare equal.
     */
    private var enabled: Boolean = false
    val isEnabled: Boolean
        get() = enabled
    /**
     * Returns the same instance so the call can be chained after construction.
     */
    fun enable(): BitmapRequest = apply {
        enabled = true
    }

    abstract fun getAutoRequest(): AutoColorRequest
    abstract fun getInputBitmap(): Bitmap?
    abstract fun isEmpty(): Boolean
    abstract fun isValid(): Boolean
    abstract override fun equals(other: Any?): Boolean
    abstract override fun hashCode(): Int
    abstract override fun toString(): String


    data class AutoColorRequest(
        private val bitmap: Bitmap?,
        val position: IntOffset,
        @param:IntRange(from = 0, to = 255) val threshold: Int
    ) : BitmapRequest() {

        override fun getAutoRequest(): AutoColorRequest {
            return this
        }

        override fun getInputBitmap(): Bitmap? {
            return this.bitmap
        }

        override fun isEmpty(): Boolean {
            // A zero threshold counts as empty even when the position lies inside the bitmap.
            if (this.threshold == 0) {
                return true
            }

            val bitmap = getInputBitmap()
            val x = this.position.x
            val y = this.position.y

            // For a 100 by 50 bitmap, (99, 49) is inside, but (100, 10) is empty because x equals
            // the width. Without a bitmap, a fixed 10000 by 10000 area is used instead.
            return if (bitmap != null) {
                x < 0 || y < 0 || x >= bitmap.width || y >= bitmap.height
            } else {
                x < 0 || y < 0 || x >= 10000 || y >= 10000
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AutoColorRequest) return false
            if (this.bitmap != other.bitmap) return false
            if (this.position != other.position) return false
            return this.threshold == other.threshold
        }

        override fun isValid(): Boolean {
            val bitmap = getInputBitmap()
            // A threshold from 0 to 255 inclusive passes, matching the parameter's annotation. A
            // null or recycled bitmap fails whatever the threshold.
            return bitmap != null &&
                    !bitmap.isRecycled &&
                    this.threshold >= 0 &&
                    this.threshold < 256
        }

        override fun hashCode(): Int {
            val bitmapHash = this.bitmap?.hashCode() ?: 0
            return ((bitmapHash * 31 + this.position.hashCode()) * 31) + this.threshold.hashCode()
        }

        override fun toString(): String =
            "AutoColorRequest(input=${this.bitmap}, position=${this.position}, threshold=${this.threshold})"
    }

    data class SmoothEdgeRequest(
        private val bitmap: Bitmap?,
        @param:IntRange(
            from = 0,
            to = 10
        ) val level: Int, val request: AutoColorRequest
    ) : BitmapRequest() {

        override fun getAutoRequest(): AutoColorRequest {
            return this.request
        }

        override fun getInputBitmap(): Bitmap? {
            return this.bitmap
        }

        override fun isEmpty(): Boolean {
            // Only a zero level is empty; the nested request's own emptiness is not checked.
            return this.level == 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SmoothEdgeRequest) return false
            if (this.bitmap != other.bitmap) return false
            if (this.level != other.level) return false
            return this.request == other.request
        }

        override fun isValid(): Boolean {
            // Checks only this request's bitmap and a level from 0 to 10. The nested auto-color
            // request is not validated here.
            val bitmap = getInputBitmap()
            return bitmap != null &&
                    !bitmap.isRecycled &&
                    this.level >= 0 &&
                    this.level < 11
        }

        override fun hashCode(): Int {
            val bitmapHash = this.bitmap?.hashCode() ?: 0
            return ((bitmapHash * 31 + this.level.hashCode()) * 31) + this.request.hashCode()
        }

        override fun toString(): String =
            "SmoothEdgeRequest(input=${this.bitmap}, level=${this.level}, request=${this.request})"
    }
}
