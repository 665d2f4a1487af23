/*
 * Keeps a list of recent album items, loaded by a subclass's fetchAlbums, in a StateFlow and
 * refreshes it when the content observer reports a change under albumUri. install stores the
 * application context and coroutine scope, loads once right away and registers the observer; the
 * lambda it returns undoes all of that. Changes and scheduleReload post one shared runnable on the
 * handler, so bursts collapse into a single reload. Each reload cancels and awaits the previous
 * job before fetching on the IO dispatcher. A Compose loading flag stays true until the first load
 * finishes.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler

import androidx.compose.runtime.mutableStateOf

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

abstract class RecentAlbumObserver(
    private val limit: Int,
    private val handler: Handler
) : ContentObserver(handler) {

    private val albums = MutableStateFlow<List<RecentAlbumItem>>(emptyList())
    private val loading = mutableStateOf(true)
    /**
     * Guards against a double install: a second call gets a no-op uninstaller and leaves the first
     * registration in place.
     */
    private var installed = false
    private var appContext: Context? = null
    private var scope: CoroutineScope? = null
    private var reloadJob: Job? = null

    /**
     * A single runnable instance lets removeCallbacks drop a pending reload before a new one is
     * posted.
     */
    private val reloadRunnable = Runnable { launchReload() }

    abstract val albumUri: Uri

    fun install(context: Context, scope: CoroutineScope): () -> Unit {
        if (installed) {
            return ::noop
        }
        installed = true
        appContext = context.applicationContext
        this.scope = scope
        // First load runs right away instead of being posted to the handler
        reloadRunnable.run()
        try {
            context.contentResolver.registerContentObserver(albumUri, true, this)
        } catch (e: Exception) {
            Logger.logError("RecentAlbumProvider${this}@RecentAlbumProvider", "install error", e)
        }
        return { uninstall(context) }
    }

    fun scheduleReload() {
        handler.removeCallbacks(reloadRunnable)
        handler.postDelayed(reloadRunnable, 0)
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        // Each change restarts a 200 ms window, so three changes 50 ms apart trigger one reload
        // about 200 ms after the last one.
        handler.removeCallbacks(reloadRunnable)
        handler.postDelayed(reloadRunnable, 200)
    }

    fun getAlbums(): MutableStateFlow<List<RecentAlbumItem>> {
        return albums
    }

    fun getAlbumList(): List<RecentAlbumItem> {
        return albums.value
    }

    fun isLoading(): Boolean {
        return loading.value
    }

    /**
     * Clearing scope and appContext makes any runnable that still fires return early in
     * launchReload.
     */
    private fun uninstall(context: Context) {
        installed = false
        appContext = null
        scope = null
        reloadJob?.cancel()
        reloadJob = null
        handler.removeCallbacks(reloadRunnable)
        try {
            context.contentResolver.unregisterContentObserver(this)
        } catch (e: Exception) {
            Logger.logError("RecentAlbumProvider${this}@RecentAlbumProvider", "uninstall error", e)
        }
    }

    private fun launchReload() {
        val localScope = scope ?: return
        val context = appContext ?: return
        val previous = reloadJob
        reloadJob = localScope.launch {
            previous?.let {
                if (it.isActive) {
                    it.cancel()
                    it.join()
                }
            }
            loadRecentAlbums(context)
            // Clears reloadJob only if no newer reload has replaced it in the meantime, so a
            // superseded job leaves the newer reference alone.
            if (reloadJob === coroutineContext[Job]) {
                reloadJob = null
            }
        }
    }

    private suspend fun loadRecentAlbums(context: Context) {
        withContext(Dispatchers.IO) {
            try {
                val items: List<RecentAlbumItem> = fetchAlbums(context, limit)
                val current = albums.value
                // Skips publishing when the fetched list matches the current one element by
                // element, which avoids a write on the main thread.
                if (!areSameAlbums(current, items)) {
                    withContext(Dispatchers.Main) { albums.value = items }
                }
            } catch (e: Exception) {
                Logger.logError("RecentAlbumProvider${this}@RecentAlbumProvider", "loadRecentAlbums error", e)
            }
        }
        // Runs after both success and failure, so the flag drops even when fetchAlbums throws.
        if (loading.value) {
            withContext(Dispatchers.Main) { loading.value = false }
        }
    }

    abstract fun fetchAlbums(context: Context, limit: Int): List<RecentAlbumItem>

    private fun areSameAlbums(a: List<RecentAlbumItem>, b: List<RecentAlbumItem>): Boolean {
        if (a.size != b.size) {
            return false
        }
        for (index in a.indices) {
            if (a[index] != b[index]) {
                return false
            }
        }
        return true
    }

    /**
     * Sorting is always descending by sortColumn. A limit of 0 or below means no limit, so with
     * limit 0 and column "date" the older path sorts by "date DESC", while limit 5 gives "date
     * DESC LIMIT 5".
     */
    fun query(
        resolver: ContentResolver,
        uri: Uri,
        projection: Array<String>,
        selection: String?,
        selectionArgs: Array<String>?,
        sortColumn: String,
        limit: Int
    ): Cursor? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val queryArgs = Bundle()
            if (selection != null) {
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            }
            if (selectionArgs != null) {
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
            }
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, arrayOf(sortColumn))
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
            if (limit > 0) {
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
            }
            resolver.query(uri, projection, queryArgs, null)
        } else {
            // Older releases take the limit as part of the sort order clause
            val sortOrder = "$sortColumn DESC" + if (limit > 0) " LIMIT $limit" else ""
            resolver.query(uri, projection, selection, selectionArgs, sortOrder)
        }
    }

    private fun noop() {}
}
