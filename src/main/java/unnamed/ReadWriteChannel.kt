/*
 * Declares a suspendable read/write contract over Request and NetworkResponse values, with small
 * value-style result types and a default instance. ReadResult holds exactly one of a request or a
 * response, chosen by constructor. WriteResult holds an optional response, with EMPTY as the
 * shared no-response result. Equality and hashing compare the held values, so results with equal
 * contents are interchangeable.
 */
package unnamed

internal interface ReadWriteChannel {

  suspend fun read(response: NetworkResponse, request: Request, options: Options): ReadResult

  suspend fun write(
    itemId: NetworkResponse?,
    request: Request,
    response: NetworkResponse,
    options: Options,
  ): WriteResult

  class ReadResult {
    val request: Request?
    val response: NetworkResponse?

    constructor(request: Request) {
      this.request = request
      this.response = null
    }

    constructor(response: NetworkResponse) {
      this.request = null
      this.response = response
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      return other is ReadResult && request == other.request && response == other.response
    }

    override fun hashCode(): Int {
      // A request-only result hashes to request.hashCode() * 31, and a response-only one to
      // response.hashCode(), since the null side counts as 0.
      return (request?.hashCode() ?: 0) * 31 + (response?.hashCode() ?: 0)
    }

    override fun toString(): String = "ReadResult(request=$request, response=$response)"
  }

  class WriteResult {
    val response: NetworkResponse?

    constructor() {
      this.response = null
    }

    constructor(response: NetworkResponse) {
      this.response = response
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      return other is WriteResult && response == other.response
    }

    override fun hashCode(): Int {
      return response?.hashCode() ?: 0
    }

    override fun toString(): String = "WriteResult(response=$response)"

    companion object {
      @JvmField
      val EMPTY = WriteResult()
    }
  }

  companion object {
    @JvmField
    val DEFAULT_CHANNEL: ReadWriteChannel = NoOpChannel()
  }
}
