package unnamed

/** One side of a requested image size: a fixed number of pixels, or [Zero] when no size is given. */
sealed interface Dimension2 {
    data class Fixed(private val px: Int) : Dimension2 {
        fun pixels(): Int = px
    }

    /** No size given: the image keeps its own size on this side. */
    data object Zero : Dimension2
}
