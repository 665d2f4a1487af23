/*
 * Holds an avatar id with its bundle list, its animation data and named callbacks kept in
 * insertion order.
 */
package unnamed

data class FUAAvatarData(
    val id: Long,
    val itemBundles: ArrayList<BundleInfo> = arrayListOf(),
    val animationData: ArrayList<AnimationData> = arrayListOf(),
    val param: LinkedHashMap<String, () -> Unit> = LinkedHashMap(),
)
