/*
 * Decides when two image models count as the same and how they hash, so callers can compare models
 * by a chosen rule. Default narrows ImageRequest comparison to a fixed set of properties and
 * hashes exactly that set, so equal requests hash alike. Any other value, and every value under
 * AllProperties, uses its own equals and hashCode.
 */
package unnamed

import coil3.request.ImageRequest

import androidx.compose.runtime.Stable

@Stable
interface ImageModelEqualityDelegate {
    fun equals(first: Any?, second: Any?): Boolean

    fun hashCode(value: Any?): Int

    companion object {
        /**
         * 默认委托：对于 [ImageRequest] 仅比较部分属性（上下文及其余若干字段），
         * 其他对象则按 equals/hashCode 比较。
         */
        @JvmField
        val Default: ImageModelEqualityDelegate = object : ImageModelEqualityDelegate {
            // For two ImageRequest values, only context and the listed accessors are compared, so models
            // differing elsewhere count as equal. Any other pair falls back to ==.
            override fun equals(first: Any?, second: Any?): Boolean {
                if (this === second) return true
                if (first is ImageRequest && second is ImageRequest) {
                    return with(first) {
                        context == second.context &&
                        data == second.data &&
                        memoryCacheKey == second.memoryCacheKey &&
                        memoryCacheKeyExtras == second.memoryCacheKeyExtras &&
                        placeholderMemoryCacheKey == second.placeholderMemoryCacheKey &&
                        sizeResolver == second.sizeResolver &&
                        scale == second.scale && precision == second.precision
                    }
                } else {
                    // Kotlin's == is null-safe, so two nulls are equal and a null never equals a
                    // non-null.
                    return first == second
                }
            }

            override fun hashCode(value: Any?): Int {
                if (value !is ImageRequest) {
                    // Kotlin's hashCode on a null receiver yields 0.
                    return value.hashCode()
                } else {
                    var result: Int
                    with(value) {
                        // Combines, with the usual 31 multiplier, the same eight properties equals
                        // compares, which keeps the equals and hashCode contract.
                        result = context.hashCode()
                        result = 31 * result + data.hashCode()
                        // A null memoryCacheKey or placeholderMemoryCacheKey contributes 0.
                        result = 31 * result + (memoryCacheKey?.hashCode() ?: 0)
                        result = 31 * result + memoryCacheKeyExtras.hashCode()
                        result = 31 * result + (placeholderMemoryCacheKey?.hashCode() ?: 0)
                        result = 31 * result + sizeResolver.hashCode()
                        result = 31 * result + scale.hashCode()
                        result = 31 * result + precision.hashCode()
                    }
                    return result
                }
            }

            override fun toString(): String {
                return "AsyncImageModelEqualityDelegate.Default"
            }
        }

        /**
         * A delegate that relies only on the model's own equals and hashCode.
         */
        @JvmField
        val AllProperties: ImageModelEqualityDelegate = object : ImageModelEqualityDelegate {
            override fun equals(first: Any?, second: Any?): Boolean {
                // Equality and hashing here rest wholly on the model's own implementations, so
                // ImageRequest values differing in any property the model itself compares are
                // unequal.
                return first == second
            }

            override fun hashCode(value: Any?): Int {
                return value.hashCode()
            }

            override fun toString(): String {
                return "AsyncImageModelEqualityDelegate.AllProperties"
            }
        }
    }
}
