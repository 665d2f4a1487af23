package unnamed

import android.content.Context
import androidx.paging.PagingData
import androidx.paging.filter
import androidx.paging.map
import com.ralbenex.database.bean.StickersBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The user's collected stickers (CollectionBean rows of the sticker type), shown as the first
 * page of the sticker panel under the class key [collectKey].
 */
class StickerCollectionRepository(context: Context) : BaseCollectionController(context) {

    override val state: Int get() = COLLECTION_TYPE

    /** Read once at construction, like the other collections. */
    override val isEnabled: Boolean = AppFeatures.isDomestic()

    /** The class name the collection page is cached under. */
    val collectKey: String = COLLECT_KEY

    /** The collection page's stickers by id, as they are loaded. */
    val stickersById = HashMap<Int, StickersBean>()

    /** The collected stickers, newest entry first as the DAO pages them; rows whose sticker is gone are dropped. */
    val pagingFlow: Flow<PagingData<StickersBean>> by lazy {
        collectionPagingFlow.map { pagingData ->
            pagingData
                .map { bean ->
                    collectionDao.getSticker(isEnabled, bean.collectionKey)
                        ?.also { stickersById[it.id] = it } ?: MISSING
                }
                .filter { it !== MISSING }
        }
    }

    private companion object {
        const val COLLECTION_TYPE = 1
        const val COLLECT_KEY = "__sticker_collection__"
        val MISSING = StickersBean(-1, "", "", 0, 0, 0, false, null, 0)
    }
}
