package unnamed

import coil3.network.NetworkResponseBody
import okio.BufferedSink
import okio.BufferedSource
import okio.FileSystem
import okio.Path
import okio.buffer
import okio.use

/**
 * Coil response body wrapping an Okio BufferedSource. Both writeTo variants drain the entire
 * source, and close releases it.
 */
@JvmInline
value class SourceResponseBody2(
    val source: BufferedSource
) : NetworkResponseBody {

    override suspend fun writeTo(fileSystem: FileSystem, path: Path) {
        // Passing false for mustCreate lets an existing file at the path be replaced, and use
        // closes the buffered sink after the copy.
        fileSystem.sink(path, false).buffer().use { sink ->
            source.readAll(sink)
        }
    }

    override suspend fun writeTo(sink: BufferedSink) {
        // The given sink is left open, so closing it is up to the caller.
        source.readAll(sink)
    }

    override fun close() {
        source.close()
    }
}
