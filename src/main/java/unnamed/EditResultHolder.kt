package unnamed

/**
 * One step of the beautify history: the key of the picture the view showed before the step, and
 * the operate that the step adds to the render chain. Undo is load and redo is put, both on the
 * editing view.
 */
abstract class EditResultHolder(private var key: String?) : KeyedStore<OrgDrawProxyView> {

    var operate: LayeredCache<*, *>? = null

    override fun getKey(): String? = key

    /** Replaces the stored key, as the other keyed stores do. */
    override fun remove(key: String?) {
        this.key = key
    }
}
