package unnamed

import coil3.request.ImageRequest

/**
 * Gives the request a fresh TaskIdRef under TagKeys.TAG_KEY; the AI fetcher fills it in through
 * TagKeys.setTagName and taskIdOf reads it back from the finished request.
 */
fun ImageRequest.Builder.withTaskId(): ImageRequest.Builder = TagKeys.withTag(this, TaskIdRef())

fun taskIdOf(request: ImageRequest): String? = request.extras[TagKeys.TAG_KEY]?.id
