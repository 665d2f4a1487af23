package unnamed

import coil3.Extras
import coil3.request.ImageRequest
import coil3.request.Options

/**
 * The image-request extra that carries an AI request's ProgressReporter to its fetcher.
 */
object ScopeKeys2 {
    val progressKey: Extras.Key<ProgressReporter?> = Extras.Key(null)

    fun resolveProgressListener(options: Options): ProgressReporter? = options.extras[progressKey]
}

fun ImageRequest.Builder.reportProgress(reporter: ProgressReporter): ImageRequest.Builder = apply {
    extras[ScopeKeys2.progressKey] = reporter
}
