package unnamed

import android.content.Context
import androidx.paging.PagingData
import com.ralbenex.database.TelsaTecDatabase
import kotlinx.coroutines.flow.Flow

/**
 * Where the search page's material rows take their paged items from, with what building a pager
 * needs.
 */
interface FlowProvider {
    fun getContext(): Context

    /** "domestic" or "foreign": the material region queried. */
    val region: String

    fun getDatabase(): Lazy<TelsaTecDatabase>

    fun getApi(): Lazy<MaterialApi>

    fun <T : Any> pagingFlow(item: MaterialItem2<T>): Flow<PagingData<T>>
}
