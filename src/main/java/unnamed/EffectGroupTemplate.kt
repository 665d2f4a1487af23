/*
 * An ImageKey for a group of BundleInfo items plus extra items, with subset-style matching and
 * deep copying.
 */
package unnamed

class EffectGroupTemplate @JvmOverloads constructor(
    spec: BundleInfo,
    label: String = spec.name,
    val items: ArrayList<BundleInfo> = arrayListOf(),
    val extraItems: ArrayList<BundleInfo> = arrayListOf()
) : ImageKey(spec, label) {

    override fun matches(other: ImageKey): Boolean {
        return if (other is EffectGroupTemplate) {
            // Spec path and name must be equal, and each item path here must appear among the
            // other group's item paths, and likewise for extra items. The other group may hold
            // more, so items [a] matches [a, b] but [a, b] does not match [a]. An empty list
            // always passes.
            spec.path == other.spec.path && spec.name == other.spec.name
                && items.all { other.items.map { k -> k.path }.toSet().contains(it.path) }
                && extraItems.all {
                other.extraItems.map { k -> k.path }.toSet().contains(it.path)
            }
        } else {
            false
        }
    }

    override fun copy(): EffectGroupTemplate {
        // The label is kept, while the spec and every item are rebuilt through copy() into the new
        // group's fresh lists.
        return EffectGroupTemplate(spec.copy(), label).apply {
            this@EffectGroupTemplate.items.forEach {
                this.items.add(it.copy())
            }
            this@EffectGroupTemplate.extraItems.forEach {
                this.extraItems.add(it.copy())
            }
        }
    }
}
