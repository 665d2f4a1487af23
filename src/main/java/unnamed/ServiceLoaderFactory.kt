package unnamed

import coil3.map.Mapper
import coil3.request.Options

/**
 * Maps a filter item to the model its preview loads: the item's own image where it has one (a
 * face filter's icon), else the item itself for the effect fetchers.
 */
class ServiceLoaderFactory : Mapper<StableLayoutItem, Any> {
    override fun map(data: StableLayoutItem, options: Options): Any = data.self
}
