package unnamed

/**
 * Adds nothing to StabilityBase and only passes the title resource id through.
 */
abstract class BeautyParam(titleResId: Int) : StabilityBase(titleResId)
