/*
 * Supplies image state by calling a stored function on every fetchState call; Factory ignores its
 * result, options and image loader arguments and gives each new SuspendProvider the same function.
 */
package unnamed

import coil3.ImageLoader
import kotlin.jvm.JvmField

@Guarded
class SuspendProvider(
    private val provider: () -> DrawableSurface
) : StateRepository {

    class Factory(
        private val provider: () -> DrawableSurface = { DEFAULT_VALUE }
    ) : StateRepository.Factory {

        override fun create(
            result: SourceFetchResult,
            options: Options,
            imageLoader: ImageLoader
        ): SuspendProvider = SuspendProvider(provider)

        companion object {
            // The default function returns this single shared instance every time.
            @JvmField
            val DEFAULT_VALUE: DrawableSurface = ColorResult(0)
        }
    }

    override suspend fun fetchState(): UiState {
        val result = provider()
        return UiState(result, false)
    }
}
