package unnamed

import android.content.Context
import androidx.paging.InvalidatingPagingSourceFactory
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.ralbenex.database.TelsaTecDatabase
import kotlinx.coroutines.flow.Flow

/**
 * A material kind whose items are downloaded: pages keyed by [K] come from the database and the
 * material server, and each item's image is cached before it can be used.
 */
abstract class NetMaterialItem<K : Any, T : CustomerProfile> : MaterialItem2<T> {
    /** Loads the images of this kind's items; null to use the search page's shared loader. */
    open val cacheSource: BitmapCacheSource? = null

    override val contentType: (T) -> Any = { "default" }

    override val key: (T) -> Any = { it.key }

    override fun isVip(item: T): Boolean = item.isVip

    abstract fun createPagingSourceFactory(
        context: Context,
        keywords: String,
        lazyDatabase: Lazy<TelsaTecDatabase>,
        lazyClient: Lazy<MaterialApi>
    ): InvalidatingPagingSourceFactory<K, T>

    override fun createPagingFlow(
        context: Context,
        query: String,
        database: Lazy<TelsaTecDatabase>,
        api: Lazy<MaterialApi>
    ): Flow<PagingData<T>> =
        Pager(
            config = PagingConfig(pageSize = 20),
            pagingSourceFactory = createPagingSourceFactory(context, query, database, api)
        ).flow
}
