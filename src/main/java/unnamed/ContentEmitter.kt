package unnamed

open class ContentEmitter<Content, T : KeyedStore<Content>> : UndoRedoHistory<T>() {
    open suspend fun emit(content: Content) {
        redo { db: T ->
            db.put(content)
            db
        }
    }

    open suspend fun update(content: Content) {
        // Unlike emit, this goes through undo and calls load rather than put, then returns the
        // same store.
        undo { db: T ->
            db.load(content)
            db
        }
    }
}
