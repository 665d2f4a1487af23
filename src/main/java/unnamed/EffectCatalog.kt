package unnamed

/**
 * The catalogue of effects the app offers. [sceneIds] lists the art-effect scene ids in the order
 * the scene groups take them: 85 ids, 0 (the original) to 84, the ids ArtEffectCategory builds.
 */
interface EffectCatalog {

    class SceneIds(private val count: Int) {
        fun all(): List<Int> = List(count) { it }
    }

    companion object {
        val sceneIds = SceneIds(85)
    }
}
