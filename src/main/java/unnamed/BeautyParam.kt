package unnamed

/**
 * Adds nothing to ParamBase and only passes the title resource id through.
 */
abstract class BeautyParam(titleResId: Int) : ParamBase(titleResId)
