package unnamed

/** The failure a `when` over a closed set of cases raises when no case matched. */
object WhenChecks {
    @JvmStatic
    fun noBranchMatched(): Nothing = throw NoWhenBranchMatchedException()
}
