/*
 * Wires the main fragment's album strip and its "edit your photos" strip: layouts, adapters, click
 * handlers and a background load of paged albums. setupView builds both horizontal lists and
 * starts the media loader. It then collects a paging flow from AlbumRepository on the IO
 * dispatcher, wrapping each album with its cover file, and hands each page to AlbumPagingAdapter.
 * A tap on an album opens PhotoAlbumFragment directly, or, for a locked album, only after
 * verifyPassword accepts the text from the lock dialog. onRefresh rebinds the album items when
 * AlbumBean reports a change.
 */
package com.ralbenex.telsatec.mainfragment.init

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralbenex.album.manager.AlbumsManagerAdapter
import com.ralbenex.album.manager.AlbumsManagerFragment
import com.ralbenex.album.manager.photoalbum.PhotoAlbumFragment
import com.ralbenex.album.manager.photoalbum.lock.LockAlbumsDialog
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.decoration.SpaceItemPositionDecoration
import com.ralbenex.telsatec.album.AlbumPagingAdapter
import com.ralbenex.telsatec.database.bean.AlbumBean
import com.ralbenex.telsatec.mainfragment.MainFragment
import com.ralbenex.telsatec.yourphoto.YouPhotoAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AlbumRepository
import unnamed.DensityUtils2
import unnamed.FeatureClickTracker
import unnamed.LogUtils2
import unnamed.MediaPicker
import unnamed.MediaType

class AlbumInit : BaseInitDelegate() {
    override fun setupView(mainFragment: MainFragment) {
        // 1. 设置布局
        getBinding(mainFragment).albumList.apply {
            // The list runs horizontally and is not reversed, so albums appear left to right in
            // adapter order.
            layoutManager = LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false)
            // The gap is 3 dp converted to pixels for the current screen density, and the
            // fragment's itemSpaceListener is registered on the decoration.
            addItemDecoration(
                SpaceItemPositionDecoration(
                    1003,
                    DensityUtils2.dp2px(getHostActivity(), 3f)
                ).setListener(mainFragment.itemSpaceListener)
            )
            overScrollMode = View.OVER_SCROLL_ALWAYS
        }

        // 2. 初始化适配器，创建 AlbumPagingAdapter 实例
        val pagingAdapter = AlbumPagingAdapter()
        // The adapter is attached before any data arrives, and the collection below fills it page
        // by page.
        getBinding(mainFragment).albumList.adapter = pagingAdapter

        // "Edit your photos": the newest pictures and videos of the media store; a tap, or a pick
        // from "all photos", opens the item in its editor.
        val photosAdapter = YouPhotoAdapter()
        getBinding(mainFragment).editPhotosList.apply {
            layoutManager = LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false)
            adapter = photosAdapter
        }
        // The loader gets the view's lifecycle owner rather than the fragment itself, the same
        // scope the album collection below uses.
        photosAdapter.restartLoader(mainFragment.viewLifecycleOwner, getHostActivity())
        photosAdapter.setOnItemClickListener { _, _, position ->
            if (!BaseActivity.isFastClick()) {
                val media = photosAdapter.getItem(position)
                // The second argument is true only for video items.
                mainFragment.onMediaSelected(media.uri, media.mediaType == MediaType.VIDEO)
            }
        }
        BaseActivity.setClickListener(getBinding(mainFragment).tvAllPhotos) {
            // single() limits the picker to one item, and its result takes the same
            // onMediaSelected path as a tap in the list.
            MediaPicker.allMedia(mainFragment).single().withResultListener { media ->
                mainFragment.onMediaSelected(media.uri, media.mediaType == MediaType.VIDEO)
            }.launch()
        }

        // 3. 相册管理点击
        BaseActivity.setClickListener(getBinding(mainFragment).tvShowAllAlbum) { v -> openAlbumsManager(mainFragment, v) }

        // 加载数据
        mainFragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val repository = AlbumRepository.getInstance()
                // Pages hold 10 albums, and itemTransform runs for each loaded album, so
                // getCoverFile is called once per item.
                repository.getPagingFlow(
                    config = PagingConfig(pageSize = 10),
                    itemTransform = { albumBean ->
                        albumBean.let {
                            val thumbFile = repository.getCoverFile(it)
                            return@let AlbumsManagerAdapter.AlbumsManagerBean(
                                bean = it,
                                thumbFile = thumbFile
                            )
                        }
                    }
                ).collect { pagingData ->
                    try {
                        // Each new PagingData replaces the previous one in the adapter. A failed
                        // submission is swallowed here so that collection continues, while errors
                        // from the flow itself reach the outer catch and are logged.
                        pagingAdapter.submitData(
                            mainFragment.viewLifecycleOwner.lifecycle,
                            pagingData
                        )
                    } catch (e: Exception) {
                    }

                }
            } catch (e: Exception) {
                LogUtils2.log("AlbumInit", "load albums error: $e")
            }
        }

        // 4. 设置点击监听
        pagingAdapter.itemClickListener = { adapter, itemView, position ->
            onAlbumClick(mainFragment, adapter, itemView, position)
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        // 5. 相册有变化时刷新列表项
        getCurrentBinding()?.albumList?.adapter?.let { albumAdapter ->
            val itemCount = albumAdapter.itemCount
            if (AlbumBean.hasChange()) {
                // The range starts at 1, so position 0 is never rebound. With 5 items, positions 1
                // to 4 are refreshed.
                albumAdapter.notifyItemRangeChanged(1, itemCount - 1)
            }
        }
    }

    private fun openAlbumsManager(mainFragment: MainFragment, view: View) {
        FeatureClickTracker.INSTANCE.onAlbumAllButtonsClick()
        mainFragment.start(
            AlbumsManagerFragment.newInstance()
        )
    }

    private fun onAlbumClick(
        mainFragment: MainFragment,
        adapter: AlbumPagingAdapter,
        view: View,
        position: Int
    ) {
        // 防止重复点击
        if (BaseActivity.isFastClick()) {
            return
        }
        LogUtils2.log(
            "AlbumInit",
            "onItemClick"
        )
        // A null item makes the tap do nothing, including the tracking event.
        val albumsManagerBean = adapter.getItemAt(position)
        albumsManagerBean?.let {
            FeatureClickTracker.INSTANCE.onAlbumClick()

            if (albumsManagerBean.bean.isLock) {
                // The dialog's maxLength is the stored password's length, or null when there is
                // none. The lambda's result decides whether the entered text is accepted.
                LockAlbumsDialog(mainFragment.requireContext()).showWithValidator(
                    false, maxLength = albumsManagerBean.bean.password?.length
                ) { validText ->
                    verifyPassword(albumsManagerBean, mainFragment, validText)
                }
            } else {
                mainFragment.start(
                    PhotoAlbumFragment.newInstance(
                        albumsManagerBean.bean.copy()
                    )
                )
            }
        }
    }

    private fun verifyPassword(
        albumsManagerBean: AlbumsManagerAdapter.AlbumsManagerBean,
        mainFragment: MainFragment,
        validText: String
    ): Boolean {
        // The check is exact string equality. With password "1234", entering "1234" opens the
        // album and returns true, and any other text returns false and opens nothing.
        val result = albumsManagerBean.bean.password == validText
        if (result) {
            mainFragment.start(
                PhotoAlbumFragment.newInstance(
                    albumsManagerBean.bean.copy()
                )
            )
        }
        return result
    }
}
