package unnamed

/**
 * What the facial-remodeling state tells its controller about the faces found: none, more than
 * it can edit, or a skin option that is locked.
 */
interface FaceTipCallback {
    fun showNoFaceTip()

    fun showTooMuchFaceTip()

    fun showDisableSkinTip()
}
