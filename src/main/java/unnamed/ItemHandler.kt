package unnamed

/** Undoes or redoes one history step: it applies [swap]'s entry and hands back its inverse. */
interface ItemHandler {
    suspend fun swap(state: DrawState): DrawState
}
