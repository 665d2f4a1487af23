package unnamed

/** The state of one asset pack; [status] is its download status code. */
interface PackState {
    val status: Int
}
