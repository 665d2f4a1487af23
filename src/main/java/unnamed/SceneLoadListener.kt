package unnamed

/** Told when a scene's changes have all been committed to the avatar engine. */
fun interface SceneLoadListener {
    fun onLoaded(sceneId: Long)
}
