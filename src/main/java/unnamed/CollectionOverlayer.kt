/*
 * Matches the stored collection entries of one collection type against a map of loaded materials
 * and hands the matching materials to a listener. updateState supplies the materials grouped by
 * name, and the DAO flow supplies the entries. startObserving combines both on a background
 * dispatcher and delivers results on Main. addToCollection writes new entries and records the
 * material's key, so lookups can search one group instead of all of them. startObserving keeps
 * collecting until it is cancelled, so it needs a long-lived coroutine.
 */
package unnamed

import android.content.Context
import com.ralbenex.database.bean.collection.CollectionBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class CollectionOverlayer(
    context: Context,
) : BaseCollectionController(context) {

    /**
     * data maps a group name, the value stored under classNameKey in each entry, to that group's
     * materials.
     */
    data class OverlayerStateData(val state: Int, val data: Map<String, List<MaskMaterialDrawBean>>) {

        // Only the state takes part in equality, so a new value with the same state is not re-emitted.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OverlayerStateData) return false
            return state == other.state
        }

        override fun hashCode(): Int = state
    }

    override val state: Int
        get() = 2

    override val isEnabled: Boolean = AppFeatures.isDomestic()
    private val classNameKey: String = "className"
    val storeName: String = "Overlayer_Collection_system"

    /**
     * The initial empty map makes every combined emission an empty list until updateState is first
     * called.
     */
    private val stateFlow = MutableStateFlow(OverlayerStateData(Int.MIN_VALUE, emptyMap()))

    /**
     * lazy defers the query until first use, after state and isEnabled are set.
     */
    private val collectionFlow: Flow<List<CollectionBean>> by lazy { collectionDao.observeCollections(state, isEnabled) }


    var collectionsListener: ((List<MaskMaterialDrawBean>) -> Unit)? = null

    /** Items registered through registerMaterial follow their own entries; this maps the entries to the loaded materials. */
    suspend fun startObserving() {
        coroutineScope {
            launch(Dispatchers.Main) {
                combine(stateFlow, collectionFlow) { state, collections ->
                    runCatching {
                        when {
                            // An empty side still produces an emission, so the listener receives
                            // an empty list.
                            collections.isEmpty() || state.data.isEmpty() -> emptyList()
                            else -> collections.mapNotNull { collection ->

                                val className = collection.collectionParameter[classNameKey]

                                // Without a group name, every group is searched in map order and
                                // the first id match wins. A named group is searched alone.
                                // Entries with no match are dropped by mapNotNull.
                                if (className == null)  state.data.values.asSequence()
                                    .flatten()
                                    .firstOrNull { it.bean.id == collection.collectionKey }
                                else  state.data[className]?.firstOrNull {
                                    it.bean.id == collection.collectionKey
                                }

                            }
                        }
                    }
                }
                    .flowOn(Dispatchers.Default,)
                    .collect { result ->
                        result.onSuccess { collectionsListener?.invoke(it) }
                    }

            }
        }
    }

    /**
     * Equality compares state only, so new data with an unchanged state is not emitted. Change
     * state to push new data.
     */
    fun updateState(state: Int, data: Map<String, List<MaskMaterialDrawBean>>) {
        stateFlow.value = OverlayerStateData(state, data)
    }


    @Deprecated(
        message = "use addToCollection(id,source) instead",
        replaceWith = ReplaceWith(
            "super.addToCollection(id)",
            "com.ralbenex.database.bean.collection.CollectionListenerOwnerIml"
        ),
        level = DeprecationLevel.ERROR
    )
    /**
     * The ERROR level stops callers from compiling against this method. The override only
     * delegates.
     */
    override suspend fun addToCollectionById(id: Int) {
        super.addToCollectionById(id)
    }

    override suspend fun addToCollection(id: Int, source: Any?) {
        val text = (source as? MaskMaterialDrawBean)?.key
        // For example, a source bean with key "x" gives {"className": "x"}. Any other source gives
        // an empty map, and that entry is then matched across all groups.
        val collectionParameter = if (text == null) emptyMap<String, String>() else mapOf(classNameKey to text)
        CollectionBean(
            collectionType = state,
            collectionKey = id,
            isDomestic = isEnabled,
            collectionParameter = collectionParameter
        ).apply {
            collectionDao.insert(this)
        }

        // Runs only after the insert returns, so a failed insert causes no vibration.
        Haptics.vibrate(100)
    }
}
