package unnamed

import android.view.View

/**
 * A [ViewSizeResolver] using a [view] as its backing source.
 *
 * @param view The backing view.
 */
class ViewSizeResolverImpl<T : View>(
    override val view: T,
    override val subtractPadding: Boolean
) : ViewSizeResolver<T> {

    /**
     * This returns the subtractPadding constructor flag unchanged.
     */
    fun includesPadding() = subtractPadding

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ViewSizeResolverImpl<*>) return false
        if (view != other.view) return false
        return subtractPadding == other.subtractPadding
    }

    /**
     * The hash uses the same two fields as equals, so equal resolvers hash alike.
     */
    override fun hashCode() = 31 * view.hashCode() + subtractPadding.hashCode()

    override fun toString() = "RealViewSizeResolver(view=$view, subtractPadding=$subtractPadding)"

}
