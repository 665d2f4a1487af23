package unnamed

/** Throws when this is a failure, with the server's message and the underlying error as cause. */
fun ApiResult<*>.throwIfFailure() {
    if (this is ApiResult.Failure) {
        throw RuntimeException(errorMessageOrNull(), error)
    }
}

/** The failure's code; null on success. */
fun ApiResult<*>.errorCodeOrNull(): Int? = (this as? ApiResult.Failure)?.code

/** The failure's message (never null for a failure); null on success. */
fun ApiResult<*>.errorMessageOrNull(): String? =
    (this as? ApiResult.Failure)?.let { it.message ?: it.error?.message ?: it.code.toString() }

/** The data on success; a failure throws as [throwIfFailure] does. */
fun <T> ApiResult<T>.getOrThrow(): T = when (this) {
    is ApiResult.Success -> data
    is ApiResult.Failure -> throw RuntimeException(errorMessageOrNull(), error)
}

/** Runs [block] with the failure when this is one (inline, so the block may return from its caller). */
inline fun <T> ApiResult<T>.onFailure(block: (ApiResult.Failure<T>) -> Unit): ApiResult<T> {
    if (this is ApiResult.Failure) block(this)
    return this
}

/** The data on success; null on a failure. */
fun <T> ApiResult<T>.getOrNull(): T? = (this as? ApiResult.Success)?.data

/** Throws [result]'s failure as [throwIfFailure] does; for a branch that has to yield a value. */
fun throwApiFailure(result: ApiResult.Failure<*>): Nothing =
    throw RuntimeException(result.errorMessageOrNull(), result.error)
