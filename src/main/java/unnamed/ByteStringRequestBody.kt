package unnamed

@JvmInline
public value class ByteStringRequestBody public constructor(public val bytes: okio.ByteString) : RequestBody2 {


    /**
     * Every call writes the whole ByteString in one writeBuffer call.
     */
    override suspend fun writeTo(sink: ByteSink) {
        sink.writeBuffer(bytes)
    }


    override fun toString(): String = "ByteStringNetworkRequestBody(bytes=$bytes)"
}
