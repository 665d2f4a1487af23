/*
 * Groups one scene's controller bundle with its item bundles, animation data, avatars, named
 * parameter callbacks kept in insertion order, and an enable flag.
 */
package unnamed

data class FUASceneData(
    val id:Long,
    val controller: BundleInfo,
    val itemBundles: ArrayList<BundleInfo> = arrayListOf<BundleInfo>(),
    val animationData: ArrayList<AnimationData> = arrayListOf<AnimationData>(),
    val avatars: ArrayList<AvatarData> = arrayListOf<AvatarData>(),
    var params: LinkedHashMap<String, () -> Unit> = linkedMapOf(),
    var enable: Boolean = true
)
