package unnamed

import coil3.Extras
import coil3.getExtra
import coil3.request.ImageRequest
import coil3.request.Options

/** Receives the queue progress of an AI image request while it waits on the server. */
interface ProgressSink {
    fun updateProgress(state: TaskProgress)
}

private val progressSinkKey = Extras.Key<ProgressSink?>(null)

/** Hands [sink] to the fetcher of this request through the request's extras. */
fun ImageRequest.Builder.withProgress(sink: ProgressSink): ImageRequest.Builder = apply {
    extras[progressSinkKey] = sink
}

/** The sink set by [withProgress] on the request these options come from, or null. */
fun getProgressListener(options: Options): ProgressSink? = options.getExtra(progressSinkKey)
