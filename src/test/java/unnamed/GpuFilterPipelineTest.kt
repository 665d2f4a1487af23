package unnamed

import android.graphics.Bitmap
import com.ralbenex.telsatec.AppTestRunner
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class GpuFilterPipelineTest {

    private class Host(val name: String, val detachedFrom: MutableList<String>) : FilterHost<GPUImageFilter> {
        override fun attachFilter(filter: GPUImageFilter) {}
        override fun detachFilter(filter: GPUImageFilter) {
            detachedFrom += name
        }
    }

    /** The filter built for the old host is detached from that host, not from the one replacing it. */
    @Test
    fun replacingTheHostDetachesTheFilterFromTheOldHost() {
        val detachedFrom = mutableListOf<String>()
        val pipeline = GpuFilterPipeline(CoroutineScope(Dispatchers.Unconfined))
        // No GL here: a destroyed helper renders nothing and returns at once.
        pipeline.glHelper.destroy()
        pipeline.attach(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), object : GpuFilterPipeline.FilterCallback {
            override fun buildFilter(host: FilterHost<*>): GPUImageFilter = GPUImageFilter()
            override fun onResult(result: ImageWrapper?) {}
        })
        pipeline.setFilterHost(Host("old", detachedFrom)).startFilterJob()

        pipeline.replaceFilterHost(Host("new", detachedFrom))

        assertEquals(listOf("old"), detachedFrom)
    }
}
