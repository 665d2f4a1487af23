package unnamed

/** Where an ad slot's material comes from: its URL and the ad platform type. */
data class AdSource(val url: String, val platform: Int)
