package unnamed

/**
 * The face-remodeling canvas session that [FacialRemodelingState] drives: it renders the changed
 * effect levels, takes the undo steps and shows or hides the face selector.
 */
interface FacialSession {
    /** Renders the given effect levels. */
    fun onLevelsChanged(levels: List<LevelEntry>)

    /** Renders the level under the packed face/effect key. */
    fun onLevelChanged(level: Long)

    /** Takes a recorded undo step. */
    fun bindKey(model: KeyedTask)

    /** Shows the face selector over the faces of [items]. */
    fun bindItems(items: ItemContainer)

    /** Drops all rendered levels. */
    fun onReset()

    /** Hides the face selector. */
    fun onClear()
}
