/*
 * Serves as the base for paging sources that read one content provider table, with the uri,
 * columns, selection, arguments and sort column supplied by subclasses. query(resolver, offset,
 * limit) forwards to a private query that builds either API 30 query args or a legacy sort clause,
 * always sorting descending when a sort column is set. countRows reuses that private query with no
 * window and no sort to count matching rows. Subclasses turn each returned cursor into values
 * through mapCursor.
 */
package com.ralbenex.album.datasource.paging

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle

abstract class QueryContentPagingSource<Value : Any>(
    resolver: ContentResolver,
) :
    ContentResolverPagingSource<Value>(resolver) {
    override suspend fun query(
        resolver: android.content.ContentResolver,
        offset: Int,
        limit: Int,
    ): Cursor? = query(
        resolver,
        contentUri,
        columns,
        selection,
        selectionArgs,
        offset,
        limit,
        sortOrder,
    )

    abstract val columns: Array<String>
    abstract val selection: String
    abstract val contentUri: Uri
    abstract val selectionArgs: Array<String>
    abstract val sortOrder: String?

    // Only the first column is needed to count rows
    open val projection: Array<String> by lazy { arrayOf(columns.first()) }

    /**
     * A limit or offset of zero or less is left out, which countRows relies on to get every
     * matching row.
     */
    private fun query(
        resolver: ContentResolver,
        uri: Uri,
        projection: Array<String>,
        selection: String?,
        selectionArgs: Array<String>?,
        offset: Int,
        limit: Int,
        sortOrder: String?,
        ): Cursor? {
        // From API 30, limit, offset and sort go in a Bundle of query args.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val queryArgs = Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                // Only one sort column is supported, and it is always sorted descending.
                if (!sortOrder.isNullOrEmpty()) {
                    putStringArray(
                            ContentResolver.QUERY_ARG_SORT_COLUMNS,
                            arrayOf(sortOrder)
                            )
                    putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                }
                if (limit > 0) {
                    putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
                }
                if (offset > 0) {
                    putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
                }
            }
            resolver.query(uri, projection, queryArgs, null)
        } else {
            // Before API 30, the paging clause is appended to the sort string, for example
            // "date_modified DESC LIMIT 20 OFFSET 40".
            val legacySortOrder = if (sortOrder.isNullOrEmpty() && limit <= 0 && offset <= 0) {
                null
            } else {
                buildString {
                    if (!sortOrder.isNullOrEmpty()) {
                        append("$sortOrder DESC ")
                    }
                    if (limit > 0) {
                        append("LIMIT $limit ")
                    }
                    if (offset > 0) {
                        append("OFFSET $offset")
                    }
                }.trimEnd()
            }
            resolver.query(uri, projection, selection, selectionArgs, legacySortOrder)
        }
    }

    @SuppressLint("RestrictedApi")
    override suspend fun countRows(resolver: ContentResolver): Int = try {
        // Counting uses the narrow projection, passes zero for offset and limit, and passes no
        // sort.
        val cursor = query(
                resolver,
                contentUri,
                projection,
                selection,
                selectionArgs,
                0,
                0,
                null
                )
        // A null cursor or any exception while querying counts as zero rows.
        cursor?.use {
            it.count
        } ?: 0
    } catch (e: Exception) {
        0
    }

    override abstract suspend fun mapCursor(cursor: Cursor): List<Value>
}
