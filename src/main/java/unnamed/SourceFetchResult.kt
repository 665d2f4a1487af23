/*
 * Pairs a cache snapshot with its optional MIME type and data source.
 */
package unnamed

internal data class SourceFetchResult(
    val source: CacheSnapshot,
    val mimeType: String?,
    val dataSource: DataSource2
) : FetchResult
