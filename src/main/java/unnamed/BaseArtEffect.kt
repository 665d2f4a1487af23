package unnamed

import com.ralbenex.photoeraser.controller.arteffect.ArtEffectState

abstract class BaseArtEffect(private var key: String? = null) : KeyedStore<ArtEffectState> {
    override fun getKey(): String? = key

    override fun remove(key: String?) {
        this.key = key
    }

    /** The change itself; undo and redo both hand all work to it. */
    abstract suspend fun execute(state: ArtEffectState)

    override suspend fun load(state: ArtEffectState) {
        execute(state)
    }

    override suspend fun put(state: ArtEffectState) {
        execute(state)
    }
}
