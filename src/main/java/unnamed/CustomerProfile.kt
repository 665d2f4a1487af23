package unnamed

/**
 * A downloadable material as the material rows show it: its id, the small (preview) and big
 * (full) image names, the region it belongs to and whether it needs VIP; it is cached as a
 * [CacheKeyRequest].
 */
interface CustomerProfile : CacheKeyRequest {
    val id: Int
    val small: String
    val big: String
    val isDomestic: Boolean
    val isVip: Boolean
}
