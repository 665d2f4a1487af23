package unnamed

/** The outcome of checking an image's AIGC metadata against the hashes it carries. */
enum class VerificationResult {
    /** Both hashes match the image. */
    VERIFIED,
    /** The producer hash (ReservedCode1) no longer matches. */
    METADATA_MODIFIED,
    /** The propagator hash (ReservedCode2) no longer matches. */
    PROPAGATOR_MODIFIED,
    /** Neither hash matches. */
    BOTH_MODIFIED,
    /** The metadata carries no hashes. */
    NO_HASH_DATA,
    /** The image carries no AIGC metadata. */
    NO_METADATA,
    /** The check itself failed. */
    ERROR,
}
