package unnamed

import coil3.key.Keyer
import coil3.request.Options

/**
 * Cache key of a hairstyle request: what is sent to the server (prompts and fringe), so a renamed
 * copy of a style shares the cached result of the original.
 */
class HairStyleKeyer : Keyer<HairResult> {
    override fun key(data: HairResult, options: Options): String =
        "${data.prompts.joinToString(",")}|${data.fringe}"
}
