/*
 * Keeps a list of up to 20 recent photo and video albums for a Compose screen, and sends taps on
 * those albums or on the full media picker to the host fragment. requestPermissionsOrLoad is the
 * entry point. With media access it installs both loaders and returns a stop function. Without
 * access it parks the load in a PendingAction, which a later granted permission result resumes.
 * The version field is shared by the flow collector, the install path and onStop, so onStop
 * schedules a reload only when MediaLoader's version has moved on since the last load.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.telsatec.mainfragment.MainFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine

internal class RecentAlbumsState(
    private val fragment: MainFragment?,
    private val handler: Handler = Handler(Looper.getMainLooper()),
) : GuideListener {
    /**
     * Caps each loader and the merged list alike, so the screen shows at most 20 albums.
     */
    private val maxCount = 20
    private val mediaAlbumLoader = ImageRecentAlbumProvider(maxCount, handler)
    private val videoAlbumLoader = VideoAlbumLoader(maxCount, handler)
    private val permissionGranted = mutableStateOf(false)
    private var pendingAction: PendingAction? = null
    /**
     * Snapshot of MediaLoader's version at the last load or emission; refreshAlbums compares
     * against it.
     */
    private var version = MediaLoader.currentVersion()

    // Holds a start action until permission is granted; run() stops whatever the start action returned.
    private class PendingAction(private var pending: (() -> (() -> Unit))?) {
        private var result: (() -> Unit)? = null

        // Runs the deferred start at most once and keeps its stop function; does nothing after a
        // first resolve or after run() has cleared pending.
        fun resolve() {
            val action = pending ?: return
            pending = null
            result = action()
        }

        // Clearing pending first means a grant arriving after disposal never starts loading, and
        // the stored stop function is called at most once.
        fun run() {
            pending = null
            val action = result ?: return
            result = null
            action()
        }
    }

    /**
     * True while either loader is still loading.
     */
    val hasMoreAlbums: Boolean
        get() = mediaAlbumLoader.isLoading() || videoAlbumLoader.isLoading()

    val isPermissionGranted: Boolean
        get() = permissionGranted.value

    @Composable
    fun collectRecentAlbumsAsState(): State<List<RecentAlbumItem>> {
        // Seeds the state synchronously from whatever the loaders already hold, so the first frame
        // is not empty.
        val initial = remember(this) { mergeAlbumLists(mediaAlbumLoader.albumList, videoAlbumLoader.albumList) }
        return produceState(initialValue = initial, key1 = this) {
            // Each emission from either flow re-merges both latest lists and records the current
            // version, so onStop does not reload a version already delivered.
            combine(mediaAlbumLoader.albumsFlow, videoAlbumLoader.albumsFlow) { media, video ->
                markVersionCurrent()
                mergeAlbumLists(media, video)
            }.collect { merged -> value = merged }
        }
    }

    fun requestPermissions(activity: Activity) {
        // Permission requests need a BaseActivity; any other Activity is ignored silently.
        val base = activity as? BaseActivity ?: return
        PermissionRequester2.request(base, true, true, false) { granted ->
            onPermissionResult(granted)
        }
    }

    override fun onStop() {
        super.onStop()
        refreshAlbums()
    }

    fun pickMedia() {
        // Debounces repeated taps; a null fragment also means no picker is opened.
        if (BaseActivity.isFastClick()) return
        val hostFragment = fragment ?: return
        FeatureClickTracker.logMediaPickerOpened()
        MediaPicker.allMedia(hostFragment).create().onPicked { mediaFile ->
            openMedia(mediaFile)
        }.start()
    }

    fun openAlbumItem(item: RecentAlbumItem) {
        if (BaseActivity.isFastClick()) return
        // Exceptions from the fragment callback are reported rather than propagated, and tracking
        // is skipped when onMediaSelected throws.
        try {
            fragment?.onMediaSelected(item.uriValue, item.isVideo)
            FeatureClickTracker.logEventForFlag(item.isVideo)
        } catch (e: Exception) {
            AppFeatures.reportException(e)
        }
    }

    /**
     * Blocked when there is no host fragment, or when neither the full nor the trial unlock is
     * active.
     */
    fun isBlocked(): Boolean =
        fragment == null || (!AppFeatures.isUnlocked() && !AppFeatures.isTrialUnlocked())

    private fun refreshAlbums() {
        // Skips the reload when the version is unchanged or access is missing; the version
        // advances only after both reloads are scheduled.
        if (version == MediaLoader.currentVersion() || !isPermissionGranted) return
        mediaAlbumLoader.scheduleReload()
        videoAlbumLoader.scheduleReload()
        version = MediaLoader.currentVersion()
    }

    private fun onPermissionResult(granted: Boolean) {
        if (granted) {
            // A denial keeps the pending action, so a later grant can still resume it.
            resumePending()
        }
    }

    private fun openMedia(mediaFile: MediaFile) {
        try {
            fragment?.onMediaSelected(mediaFile.uri, mediaFile.mediaType == MediaType2.VIDEO)
        } catch (e: Exception) {
            AppFeatures.reportException(e)
        }
    }

    private fun resumePending() {
        val pending = pendingAction ?: return
        pendingAction = null
        pending.resolve()
    }

    /**
     * Returns the function that undoes this call: either stopping both loaders or cancelling the
     * parked start.
     */
    fun requestPermissionsOrLoad(context: Context, scope: CoroutineScope): () -> Unit {
        val granted = PermissionUtils.hasMediaAccess(context)
        permissionGranted.value = granted
        if (!granted) {
            // The deferred action calls this method again, so access is re-checked and
            // permissionGranted updated when it resumes; the PendingAction keeps the stop function
            // it returns.
            val action = PendingAction { createPermissionAction(context, scope) }
            pendingAction = action
            return { action.run() }
        }

        val mediaStop = mediaAlbumLoader.install(context, scope)
        val videoStop = videoAlbumLoader.install(context, scope)
        markVersionCurrent()
        return { invokeBoth(mediaStop, videoStop) }
    }

    private fun createPermissionAction(context: Context, scope: CoroutineScope): () -> Unit =
        requestPermissionsOrLoad(context, scope)

    /**
     * Merges two lists by descending modifiedTime, taking a's item on ties and skipping any key
     * already taken, up to maxCount. For example, a times [9, 5] and b times [7, 5] give a9, b7,
     * a5, then b5 unless its key matches an earlier item.
     */
    private fun mergeAlbumLists(a: List<RecentAlbumItem>, b: List<RecentAlbumItem>): List<RecentAlbumItem> {
        // With one side empty, the other list is only deduplicated and capped.
        if (a.isEmpty()) return if (b.isEmpty()) emptyList() else takeDistinct(b, maxCount)
        if (b.isEmpty()) return takeDistinct(a, maxCount)

        val merged = ArrayList<RecentAlbumItem>()
        val seenKeys = LinkedHashSet<Any?>()
        var indexA = 0
        var indexB = 0
        while (merged.size < maxCount && (indexA < a.size || indexB < b.size)) {
            val itemA = a.getOrNull(indexA)
            val itemB = b.getOrNull(indexB)

            val chosen: RecentAlbumItem? = when {
                itemA == null -> itemB
                itemB == null -> itemA
                itemA.modifiedTime >= itemB.modifiedTime -> itemA
                else -> itemB
            }
            if (chosen == null) break

            // A skipped duplicate still advances its index, so the loop always makes progress.
            if (chosen == itemA) {
                if (seenKeys.add(chosen.key)) {
                    merged.add(chosen)
                }
                indexA++
            } else {
                if (seenKeys.add(chosen.key)) {
                    merged.add(chosen)
                }
                indexB++
            }
        }
        return merged
    }

    /**
     * Keeps the first item for each key, in input order, stopping once n items are collected.
     */
    private fun takeDistinct(list: List<RecentAlbumItem>, n: Int): List<RecentAlbumItem> {
        if (n <= 0) return emptyList()
        val seen = LinkedHashSet<Any?>()
        val result = ArrayList<RecentAlbumItem>()
        for (item in list) {
            if (seen.add(item.key)) {
                result.add(item)
                if (result.size >= n) break
            }
        }
        return result
    }

    private fun invokeBoth(first: () -> Unit, second: () -> Unit) {
        // The media loader stops before the video loader.
        first()
        second()
    }

    private fun markVersionCurrent() {
        version = MediaLoader.currentVersion()
    }
}
