/*
 * BundleInfo subclass carrying an optional IntArray, which copy hands unchanged to a new instance.
 */
package unnamed

class IntArrayKey(
    path: String,
    val values: IntArray? = null,
    name: String = BundleInfo.parseBundleName(path)
) : BundleInfo(path, name) {

    override fun copy(): BundleInfo {
        return IntArrayKey(this.path, this.values, this.name)
    }
}
