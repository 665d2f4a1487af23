/*
 * Bundles a value with a Lottie KeyPath and a callback that maps frame info to a value of the same
 * type.
 */
package unnamed

import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo

class ValueHolder<T> internal constructor(
    internal val value: T,
    val scope: KeyPath,
    val callback: (frameInfo: LottieFrameInfo<T>) -> T?,
) {
    // The callback always yields the given value
    constructor(value: T, scope: KeyPath, frameInfo: T) : this(value, scope, { frameInfo })
}
