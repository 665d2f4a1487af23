package unnamed

/** Told when the media store's images or videos change (see MediaStoreObserver). */
fun interface ChangeListener {
    fun onMediaChanged()
}
