/*
 * Caches one sticker paging flow per query in a child SupervisorJob of the given scope. Only the
 * first cacheFlow call is stored. getFlowFor serves the stored flow while its query matches and
 * the job is active, and any mismatch or later cacheFlow cancels the job for good.
 */
package unnamed

import androidx.compose.ui.node.Ref
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.ralbenex.database.bean.StickersBean
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.job
import kotlinx.coroutines.plus

class StickerPagingCache(private val scope: CoroutineScope) {

    var query: String? = null

    /**
     * The job is lazy, so it is created on first use, and isInitialized tells whether caching has
     * ever started.
     */
    private val job = createJob(this)

    private val flow = Ref<Flow<PagingData<StickersBean>>>()

    /**
     * The job is cancelled on a mismatch. So after caching "cat", asking for "dog" cancels it, and
     * a later "cat" also gets null.
     */
    fun getFlowFor(query: String): Flow<PagingData<StickersBean>>? {
        if (this.query != query) {
            if (job.isInitialized()) {
                job.value.cancel()
            }
            return null
        }

        if (job.isInitialized() && job.value.isActive) {
            return flow.value
        }
        return null
    }

    private fun createJob(cache: StickerPagingCache): kotlin.Lazy<CompletableJob> {
        return lazy {
            // The SupervisorJob is a child of the scope's Job, so it ends with the scope, but
            // cancelling it leaves the parent running. The scope must contain a Job.
            SupervisorJob(cache.scope.coroutineContext.job)
        }
    }

    fun cacheFlow(query: String, flow: Flow<PagingData<StickersBean>>, scope: CoroutineScope): Flow<PagingData<StickersBean>> {

        if (this.query == null && !job.isInitialized()) {
            this.query = query
            val cache = flow.cachedIn(this.scope + job.value)
            this.flow.value = cache
            return cache
        }
        // The new flow is cached in the caller's scope but not stored, so getFlowFor never returns
        // it.
        if (job.isInitialized()) {
            job.value.cancel()
        }
        return flow.cachedIn(scope)
    }

}
