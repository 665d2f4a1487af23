package unnamed

/**
 * The state of one asset pack; [status] is its download status code (2 downloading, 4 completed,
 * 5 failed, 6 canceled, 7 and 9 waiting for the user's confirmation), with the
 * bytes downloaded so far of [totalBytes] and the delivery's own percentage.
 */
interface PackState {
    val name: String
    val status: Int
    val errorCode: Int
    val bytesDownloaded: Long
    val totalBytes: Long
    val percent: Int
}
