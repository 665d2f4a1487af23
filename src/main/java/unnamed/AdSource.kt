package unnamed

/**
 * Where an ad comes from: its source URL and the platform type (0 when not given).
 */
data class AdSource(val url: String, val platform: Int)
