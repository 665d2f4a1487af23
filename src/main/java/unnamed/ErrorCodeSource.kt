package unnamed

/** A failure that carries the error code reported for it. */
interface ErrorCodeSource {
    val errorCode: Int
}
