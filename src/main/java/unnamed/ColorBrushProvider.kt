package unnamed

import coil3.ImageLoader
import coil3.fetch.Fetcher
import coil3.request.Options

/** Loads the swatch image of a hair colour preset through [CachedImageFetcher]. */
class ColorBrushProvider : Fetcher.Factory<TimedIconSpec> {
    override fun create(data: TimedIconSpec, options: Options, imageLoader: ImageLoader): Fetcher =
        CachedImageFetcher(data, imageLoader, options)
}
