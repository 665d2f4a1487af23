/*
 * Names an image by its bundle spec and a label that defaults to the spec's name; two keys match
 * when their spec paths and labels are equal.
 */
package unnamed

open class ImageKey @JvmOverloads constructor(
    val spec: BundleInfo,
    val label: String = spec.name
) {

    open fun copy(): ImageKey {
        return ImageKey(this.spec.copy(), this.label)
    }

    open fun matches(other: ImageKey): Boolean {
        return other.spec.path == this.spec.path && this.label == other.label
    }
}
