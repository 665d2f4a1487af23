package unnamed

import coil3.key.Keyer
import coil3.request.Options

/** Keys a material's image by the address it is loaded from: its big or its small image. */
class CacheItemFetcherFactory : Keyer<CustomerProfile> {
    override fun key(data: CustomerProfile, options: Options): String =
        if (ImageSizes.isLarge(options)) data.big else data.small
}
