package unnamed

/** Debug log line of the liquify screen and its freeze guide. */
fun debugLog(message: String) {
    LogUtils2.log("Liquify", message)
}
