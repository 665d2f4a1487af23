// Stand-in for the app store's in-app review: not available.
package unnamed

/**
 * Whether the app store's in-app review card can be asked for. This build has no store review
 * service (a stand-in, as UnlockHelper.requestReview), so the export page asks through its own
 * rating dialog instead.
 */
fun isInAppReviewSupported(): Boolean = false
