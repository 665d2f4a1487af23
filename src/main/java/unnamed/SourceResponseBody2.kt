package unnamed

import okio.FileSystem
import okio.Path
import okio.use

@JvmInline
value class SourceResponseBody2(
    val source: BufferedSource
) : ResponseBody {

    override suspend fun copyFrom(fileSystem: FileSystem, path: Path) {
        // use closes the sink when copying finishes or throws; the source stays open until close
        // is called.
        SinkBuffers.buffer(fileSystem.e0(path, false)).use { sink ->
            source.readAll(sink)
        }
    }

    override suspend fun writeTo(sink: BufferedSink) {
        source.readAll(sink)
    }

    override fun close() {
        source.close()
    }
}
