package unnamed

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.collection.CollectionBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Keeps one kind of user collection (favourites) in the CollectionBean table: adds and removes
 * entries, pages them, and tells registered items whether they are collected.
 */
abstract class BaseCollectionController(context: Context) : CollectionActions {
    private val appContext = context.applicationContext ?: context

    val database: TelsaTecDatabase get() = TelsaTecDatabase.getDatabase(appContext)

    val collectionDao: CollectionDao get() = database.getCollectionDao()

    /** The collection type kept here (CollectionBean.collectionType). */
    abstract val state: Int

    /** Which content set the entries belong to (CollectionBean.isDomestic). */
    abstract val isEnabled: Boolean

    val collectionPagingFlow: Flow<PagingData<CollectionBean>> by lazy {
        Pager(PagingConfig(pageSize = 20)) { collectionDao.collectionPagingSource(state, isEnabled) }.flow
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val observers = HashMap<CollectionListener, Job>()
    private var generation = 0

    override suspend fun addToCollection(id: Int, image: Any?) {
        collectionDao.insert(CollectionBean(state, id, isEnabled))
    }

    open suspend fun addToCollectionById(id: Int) {
        addToCollection(id, null)
    }

    override suspend fun removeFromCollection(id: Int, image: Any?) {
        collectionDao.delete(CollectionBean(state, id, isEnabled))
    }

    /** Follows whether [listener]'s item is collected until it is unregistered. */
    fun registerMaterial(listener: CollectionListener) {
        if (observers.containsKey(listener)) return
        observers[listener] = scope.launch {
            collectionDao.observeCollectionTime(state, listener.collectionId, isEnabled)
                .map { it != null }
                .distinctUntilChanged()
                .collect { collected -> listener.onCollectionChange(++generation, collected) }
        }
    }

    private val tipKey: String get() = "collection_tip_$state"

    private val tipDue = mutableStateOf(false)

    /** Reads whether the long-press tip is still due; the tip stays hidden until this has run. */
    open suspend fun initialize() {
        tipDue.value = isEnabled && TipPreferences.shouldShowTip(tipKey)
    }

    override fun shouldShowTip(): Boolean = tipDue.value

    override fun dismissTip() {
        tipDue.value = false
        TipPreferences.disableTip(tipKey)
    }

    fun unregisterMaterial(listener: CollectionListener) {
        observers.remove(listener)?.cancel()
    }
}
