package unnamed

import androidx.compose.runtime.Stable

@Stable
interface ImageModelEqualityDelegate {
    fun equals(first: Any?, second: Any?): Boolean

    fun hashCode(value: Any?): Int

    companion object {
        /**
         * 默认委托：对于 [r99] 仅比较部分属性（上下文及其余若干字段），
         * 其他对象则按 equals/hashCode 比较。
         */
        @JvmField
        val Default: ImageModelEqualityDelegate = object : ImageModelEqualityDelegate {
            // For two r99 values, only context and the listed accessors are compared, so models
            // differing elsewhere count as equal. Any other pair falls back to ==.
            override fun equals(first: Any?, second: Any?): Boolean {
                if (this === second) return true
                if (first is r99 && second is r99) {
                    return with(first) {
                        context == second.context &&
                        c() == second.c() &&
                        r() == second.r() &&
                        s() == second.s() &&
                        h() == second.h() &&
                        z() == second.z() &&
                        y() == second.y() && x() == second.x()
                    }
                } else {
                    return first == second
                }
            }

            // This must hash exactly the fields equals compares so equal models hash equally. Add
            // a field to both or to neither.
            override fun hashCode(value: Any?): Int {
                if (value !is r99) {
                    // On null, Kotlin's nullable hashCode returns 0.
                    return value.hashCode()
                } else {
                    var result: Int
                    with(value) {
                        result = context.hashCode()
                        result = 31 * result + c().hashCode()
                        // A null r() or h() contributes 0.
                        result = 31 * result + (r()?.hashCode() ?: 0)
                        result = 31 * result + s().hashCode()
                        result = 31 * result + (h()?.hashCode() ?: 0)
                        result = 31 * result + z().hashCode()
                        result = 31 * result + y().hashCode()
                        result = 31 * result + x().hashCode()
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
            // Any property difference makes models unequal, and null equals only null.
            override fun equals(first: Any?, second: Any?): Boolean {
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
