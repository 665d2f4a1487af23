package unnamed

/**
 * The outcome of a server call: the server's code and message, and the data on success or the
 * error on failure.
 */
sealed class ApiResult<out T>(val code: Int, val message: String?) {

    class Success<out T>(code: Int, msg: String?, val data: T) : ApiResult<T>(code, msg)

    class Failure<out T>(code: Int, msg: String?, val error: Throwable?) : ApiResult<T>(code, msg)
}
