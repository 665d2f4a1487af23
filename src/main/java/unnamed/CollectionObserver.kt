package unnamed

/** Owns the CollectionListener that tracks its collection state. */
interface CollectionObserver {
    val baseCollectionListener: CollectionListener
}
