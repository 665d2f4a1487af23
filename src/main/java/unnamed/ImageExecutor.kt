package unnamed

import coil3.Extras
import coil3.getExtra
import coil3.request.ImageRequest
import coil3.request.Options
import java.util.UUID

/**
 * The image-request extra that carries the UUID of one AI extension run; KeyFactory adds it to the
 * cache key, so each run of the same ratio gets its own cache entry.
 */
object ImageExecutor {
    val uuidKey: Extras.Key<UUID?> = Extras.Key(null)

    @JvmStatic
    fun getUuid(options: Options): UUID? = options.getExtra(uuidKey)
}

/**
 * Marks the request as the run [uuid]. Its result is kept in memory under the uuid, which is the
 * key ExtensionProportionResult's previews of that run look up.
 */
fun ImageRequest.Builder.taskId(uuid: UUID): ImageRequest.Builder = apply {
    extras[ImageExecutor.uuidKey] = uuid
    memoryCacheKey(uuid.toString())
}
