package unnamed

/**
 * Reads the status code out of the result map that the Alipay SDK's payV2 returns.
 */
class CrackChecker(private val payResult: Map<String, String>?) {

    /** The "resultStatus" entry (e.g. "9000", "6001"); null when the map holds none. */
    fun checkResult(): String? = payResult?.get("resultStatus")
}
