package unnamed

/** Told when a [ViewWrapper]'s over-scroll state moves from [oldState] to [newState] (0 is idle). */
fun interface NavigationStateListener {
    fun onStateChanged(wrapper: ViewWrapper<*>?, oldState: Int, newState: Int)
}
