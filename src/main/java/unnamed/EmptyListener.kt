package unnamed

/** Told when the reshape selection has no body left to edit (the page then shows its no-body tip). */
interface EmptyListener {
    fun onExit()
}
