/*
 * Builds a lazily created paged stream of album entries and handles the two clicks from the album
 * list, which open either the album manager or a single album on the host fragment. The stream
 * pairs each album from the repository with its loaded thumbnail. Both click handlers ignore rapid
 * repeat taps and do nothing when no host fragment was given.
 */
package unnamed

import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.ralbenex.album.manager.AlbumsManagerAdapter
import com.ralbenex.album.manager.AlbumsManagerFragment
import com.ralbenex.album.manager.photoalbum.PhotoAlbumFragment
import com.ralbenex.album.manager.photoalbum.lock.LockAlbumsDialog
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.telsatec.mainfragment.MainFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

class AlbumListController(
    private val mainFragment: MainFragment? = null,
    scope: CoroutineScope? = null
) : GuideListener {
    /**
     * Built on first access. When a scope is given, the pages are cached in it so later collectors
     * share them. Any throwable raised while the flow is being built yields an empty flow instead,
     * but the catch covers only that building step.
     */
    private val pagedAlbums: Flow<PagingData<AlbumsManagerAdapter.AlbumsManagerBean>> by lazy {
        try {
            val repo = AlbumRepository.Holder.get()
            val flow = repo.createPager(
                config = PagingConfig(pageSize = 10)
            ) { album ->
                val cover = repo.loadThumb(album)
                AlbumsManagerAdapter.AlbumsManagerBean(album, thumbFile = cover)
            }
            scope?.let { s -> flow.cachedIn(s) } ?: flow
        } catch (t: Throwable) {
            emptyFlow()
        }
    }
    val pagedAlbumsFlow get() = pagedAlbums

    override fun onGuideChanged() {
        super.onGuideChanged()
    }

    fun openAlbumsManager() {
        // The guards run before tracking, so a throttled or hostless tap is never recorded.
        if (BaseActivity.isFastClick()) return
        mainFragment ?: return
        FeatureClickTracker.INSTANCE.onAlbumAllButtonsClick()
        mainFragment.start(AlbumsManagerFragment.newInstance())
    }

    fun onItemClick(item: AlbumsManagerAdapter.AlbumsManagerBean?) {
        if (BaseActivity.isFastClick()) return
        val activity = mainFragment?.activity ?: return
        // This is logged before the null check, so taps with a null item still appear in the log.
        Logger3.info("AlbumInit", "onItemClick")
        if (item == null) return
        FeatureClickTracker.INSTANCE.onAlbumClick()
        if (item.bean.isLock) {
            // maxLength is null when the album has no password. The validator navigates only on an
            // exact match and hands the boolean result back to the dialog.
            LockAlbumsDialog(activity).showWithValidator(
                lockMode = false,
                maxLength = item.bean.password?.length
            ) { input ->
                val matches = item.bean.password == input
                if (matches) {
                    mainFragment.start(
                        PhotoAlbumFragment.newInstance(item.bean.copy())
                    )
                }
                matches
            }
        } else {
            // Opens a copy of the bean rather than the instance held by the adapter.
            mainFragment.start(PhotoAlbumFragment.newInstance(item.bean.copy()))

        }
    }
}
