/*
 * Pageable search that returns device images from MediaStore, newest first, at most ten per page.
 * fetchResponse reads image IDs starting at the parameter's offset, and nextPage advances the
 * offset by the number returned, stopping on an empty page. extractItems turns each URI into a
 * SearchImage numbered by a per-instance counter. The companion fields delayMs and failed are
 * shared by all instances and act before every query.
 */
package unnamed

import android.net.Uri
import android.provider.MediaStore
import com.ralbenex.codeutils.AppUtils
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay

class DebugSearchEngine :
    PageableRequest<DebugParameter, List<Uri>>() {


    override fun getEndpoint(): String = "Debug"

    override fun obtainParameter(query: String, option: Map<String, Any>): DebugParameter = DebugParameter(query, 0)

    override suspend fun fetchResponse(requester: DebugParameter): List<Uri> {
        // The delay applies on each page fetch, not only the first.
        if (delayMs > 0) delay(delayMs)
        if (failed) {
            ErrorReporter.fail("DebugSearchEngine error")
        }

        val cursor = AppUtils.getApp().contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            null, null,
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        ) ?: return emptyList()

        return cursor.use {
            buildList {
                // Fails when the offset is past the last row. For example, with 25 images, offset
                // 20 gives 5 URIs, then offset 25 returns nothing and paging ends.
                if (it.moveToPosition(requester.offset)) {
                    // 每页最多取 10 条，游标到末尾时提前结束
                    for (index in 0 until 10) {
                        val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                            .appendPath(id.toString())
                            .build())
                        if (!it.moveToNext()) break
                    }
                }
            }
        }
    }

    /**
     * Never reset, so IDs keep rising across pages and searches on the same instance.
     */
    private val counter = AtomicInteger()

    override suspend fun extractItems(namedGroups: List<Uri> ): Sequence<SearchImage> = namedGroups.asSequence().map { uri ->
        SearchImage(
            counter.getAndIncrement(),
            uri.toString(),
            uri.toString(),
            uri,
            isEnabled(),
            getOptionalValue(),
            getEndpoint(),
        )
    }

    override suspend fun nextPage(
        requester: DebugParameter,
        namedGroups: List<Uri>,
        size: Int
    ): DebugParameter? = if (namedGroups.isNotEmpty()) requester.copy(offset = requester.offset + namedGroups.size)
    else null

    /**
     * The query string itself serves as the cursor, independent of the offset.
     */
    override fun getCursor(requester: DebugParameter): String = requester.query

    companion object {
        var delayMs = 0L
        var failed = false
    }
}
