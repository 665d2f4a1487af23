package unnamed

/**
 * One prop or feature as handed to the face engine: its bundle, the parameters sent when it is
 * loaded, whether it starts enabled, extra data kept beside it (e.g. "propType") and the id that
 * identifies it in the engine's queue and handle table.
 */
class EffectContext @JvmOverloads constructor(
    private val bundle: BundleInfo?,
    private val params: LinkedHashMap<String, Any> = LinkedHashMap(),
    private val enable: Boolean = true,
    private val extras: LinkedHashMap<String, Any> = LinkedHashMap(),
    private val id: Long = System.nanoTime(),
) {
    fun bundleInfo(): BundleInfo? = bundle

    fun params(): LinkedHashMap<String, Any> = params

    fun extras(): LinkedHashMap<String, Any> = extras

    fun isEnabled(): Boolean = enable

    fun propId(): Long = id

    /** Key under which pending queue commands for this prop are merged. */
    fun keyId(): Long = id
}
