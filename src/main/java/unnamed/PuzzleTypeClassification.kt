/*
 * Describes a puzzle type whose equality and hash use only className, so instances differing in
 * name, type or lazyState still match in sets and maps.
 */
package unnamed

import com.ralbenex.commont.base.windowadapter.AdapterLazyState

data class PuzzleTypeClassification(val name: String, val className: String, val type: Int = 2) {
    val lazyState: AdapterLazyState = AdapterLazyState()


    /**
     * 只比较 className, 不比较 视图
     */
    override fun equals(other: Any?): Boolean {

        if (other is PuzzleTypeClassification) {
            return className == other.className
        }

        return false
    }

    override fun hashCode(): Int = className.hashCode()
}
