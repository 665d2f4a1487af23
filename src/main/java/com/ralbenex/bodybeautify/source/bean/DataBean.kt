/*
 * Describes one material by its apply and preview image paths, VIP flag and blend type. It also
 * acts as a cache request keyed by the apply image.
 */
package com.ralbenex.bodybeautify.source.bean

import androidx.annotation.Keep
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.CacheKeyRequest

@Keep
data class DataBean @JvmOverloads constructor(
    var apply_image: String = "",
    var preview_image: String = "",
    var isvip: Int = 0,
    var blendType: Int = 0,
):
    CacheKeyRequest {
    /**
     * Set once at construction, so a later change to apply_image leaves the key unchanged.
     */
    override val key: Any = apply_image
    override val cacheState: MutableStateFlow<Int> = MutableStateFlow(0)
    val name: String
        get() {
            if (apply_image.isEmpty()) {
                return ""
            }
            val lastIndex = apply_image.lastIndexOf("/")
            // For example, "a/b.png" gives "b.png". A slash only at index 0, or no slash, gives an
            // empty name.
            if (lastIndex > 0) {
                return apply_image.subSequence(lastIndex + 1, apply_image.length).toString()
            }
            return ""
        }

    val isEmpty: Boolean
        get() = apply_image.isEmpty() || preview_image.isEmpty()

    val isNotEmpty: Boolean
        get() = !isEmpty


    /**
     * Returns this so the state change can be chained.
     */
    fun setCacheState(value: Int): DataBean {
        cacheState.value = value
        return this
    }


}
