package unnamed

import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.paging.PagingData
import coil3.ComponentRegistry
import com.ralbenex.database.TelsaTecDatabase
import com.telsatec.search.document.SearchDocument
import kotlinx.coroutines.flow.Flow

/**
 * A kind of searchable material (filters, stickers, mosaics, ...) whose items of type [T] a search
 * result lists; see [SearchMaterialResultItem].
 */
interface MaterialItem2<T : Any> {
    /** The title of this kind's row. */
    @get:StringRes
    val name: Int

    /** The material type the search documents carry for this kind. */
    val type: Int

    val contentType: (T) -> Any

    val key: (T) -> Any

    fun isInstance(item: Any): Boolean

    fun isVip(item: T): Boolean

    /** Writes [item] into the arguments of the function it opens. */
    fun saveToBundle(bundle: Bundle, item: T)

    /** All items of this kind. */
    fun createPagingFlow(
        context: Context,
        query: String,
        database: Lazy<TelsaTecDatabase>,
        api: Lazy<MaterialApi>
    ): Flow<PagingData<T>>

    /** The items of this kind that [documents] hit, or null when none of them is of this kind. */
    suspend fun loadSearchResult(flowProvider: FlowProvider, documents: List<SearchDocument>): TelsaTecPager<T>?

    /** Registers what the image loader needs to show items of this kind. */
    fun registerDecoders(builder: ComponentRegistry.Builder) {}

    fun close() {}
}
