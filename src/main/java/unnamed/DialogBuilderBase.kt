package unnamed

/**
 * A builder that gives back one object when built: a dialog, the host of a dialog, or the parent builder that a
 * nested builder returns to.
 */
abstract class DialogBuilderBase<T> {
    abstract fun build(): T
}
