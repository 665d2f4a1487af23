/*
 * Holds a bundle path and a name that defaults to the path's last segment, cut before any
 * ".bundle".
 */
package unnamed

import java.io.File

open class BundleInfo @JvmOverloads constructor(
    val path: String,
    val name: String = parseBundleName(path),
) {
    /**
     * Keeps the stored name instead of re-deriving it from path.
     */
    open fun copy(): BundleInfo = BundleInfo(path, name)

    companion object {
        // Last path segment, cut before ".bundle" when present.
        fun parseBundleName(path: String): String =
            path.trim().let { it.substring(it.lastIndexOf(File.separator) + 1) }
                .let { if (it.contains(".bundle")) it.substring(0, it.indexOf(".bundle")) else it }
    }
}
