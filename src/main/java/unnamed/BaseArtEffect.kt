package unnamed

import com.ralbenex.photoeraser.controller.arteffect.ArtEffectState

abstract class BaseArtEffect(key: String? = null) : KeyedStore<ArtEffectState> {
    override var key: String? = key
    override fun remove(key: String?) {
        this.key = key
    }
    /**
     * Suspending entry point that hands all work to process.
     */
    override suspend fun execute(state: ArtEffectState) {
        process(state)
    }
}
