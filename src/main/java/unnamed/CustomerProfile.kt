package unnamed

/**
 * A downloadable material as the material rows show it: its id, the small (preview) and big
 * (full) image names, the region it belongs to and whether it needs VIP.
 */
interface CustomerProfile {
    val id: Int
    val small: String
    val big: String
    val isDomestic: Boolean
    val isVip: Boolean
}
