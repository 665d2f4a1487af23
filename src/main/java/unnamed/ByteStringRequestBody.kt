package unnamed

@JvmInline
public value class ByteStringRequestBody public constructor(public val bytes: okio.ByteString) : coil3.network.NetworkRequestBody {


    /**
     * Every call writes the whole ByteString in one write call.
     */
    override suspend fun writeTo(sink: okio.BufferedSink) {
        sink.write(bytes)
    }


    override fun toString(): String = "ByteStringNetworkRequestBody(bytes=$bytes)"
}
