package unnamed

/** One entry of the adjust route bar: its type, title string and whether it needs VIP. */
data class AdjustRouteBean(
    val type: Int,
    val titleRes: Int,
    val isVip: Boolean
)
