/*
 * Holds a bundle's name, path and handle plus two mode flags that default to true.
 */
package unnamed

data class BundleData @JvmOverloads constructor(
        var name: String,
        val path: String,
        var handle: Int,
        val isSupportARMode: Boolean = true,
        val isSupportFollowBodyMode: Boolean = true
)
