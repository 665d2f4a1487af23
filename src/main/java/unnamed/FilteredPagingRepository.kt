/*
 * Wraps another pager so that each PagingData it produces is filtered item by item with a suspend
 * predicate before it reaches collectors. pagingFlow passes its arguments to the wrapped source
 * unchanged, then hands that flow to FilteredPagingFlow. On collect, FilteredPagingFlow puts a
 * FilteringCollector between the upstream flow and the downstream collector, and that collector
 * reads the predicate through the repository reference.
 */
package unnamed

import android.content.Context
import androidx.paging.PagingData
import androidx.paging.filter
import com.ralbenex.database.TelsaTecDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredPagingRepository<T : Any>(
    private val source: TelsaTecPager<T>,
    private val predicate: SuspendPredicate<T>
) : TelsaTecPager<T> {
    override fun pagingFlow(
        context: Context,
        params: String,
        database: Lazy<TelsaTecDatabase>,
        api: Lazy<MaterialApi>
    ): Flow<PagingData<T>> {
        return FilteredPagingFlow(source.pagingFlow(context, params, database, api), this)
    }

    class FilteredPagingFlow<T : Any>(
        private val flow: Flow<PagingData<T>>,
        private val repository: FilteredPagingRepository<T>
    ) : Flow<PagingData<T>> {
        override suspend fun collect(collector: FlowCollector<PagingData<T>>) {
            flow.collect(
                FilteredPagingFlow.FilteringCollector(
                    collector,
                    repository
                )
            )
        }

        class FilteringCollector<T : Any>(
            private val collector: FlowCollector<PagingData<T>>,
            private val repository: FilteredPagingRepository<T>
        ) : FlowCollector<PagingData<T>> {
            override suspend fun emit(value: PagingData<T>) {
                val filteredData =
                    value.filter { item -> repository.predicate.matches(item) }
                // Items for which matches returns false are dropped, and the filtered PagingData
                // replaces the original one for one, so each upstream emission still yields
                // exactly one downstream emission.
                collector.emit(filteredData)
            }
        }
    }
}
