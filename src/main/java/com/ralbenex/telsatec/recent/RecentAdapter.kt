/*
 * Shows thumbnails of recent media items with Glide and reloads them from LitePal storage.
 * loadRecents drops entries whose file is gone or whose URI is null, deletes those rows, and hands
 * the rest to the adapter on the main thread.
 */
package com.ralbenex.telsatec.recent

import android.widget.ImageView
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.database.bean.RecentBean
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.litepal.LitePal
import java.io.File
import com.ralbenex.commont.R as CommonR

class RecentAdapter :
    BaseQuickAdapter<RecentBean, BaseViewHolder>(R.layout.item_recent, null) {

    /**
     * One options object is shared by every bind: full disk caching, with the same placeholder
     * while loading and on error.
     */
    val requestOptions: RequestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(CommonR.drawable.placeholder)
        .error(CommonR.drawable.placeholder)

    public override fun convert(holder: BaseViewHolder, item: RecentBean) {
        holder.setVisible(R.id.ic_video, item.isVideo())
        val img = holder.getView<ImageView>(R.id.recentImg)
        Glide
            .with(context)
            .load(item.getUri())
            .apply(requestOptions)
            .into(img)
    }

    suspend fun loadRecents() {
        val migratedArrayList = ArrayList<RecentBean>()
        val recentImages = RecentBean.migrateAndLoad()
        val itemsToRemove = java.util.ArrayList<Int>()

        // 判断文件是否存在
        for (item in recentImages.asReversed()) {
            // Example: a null path gives null, and null==false is false, so that item is kept
            // unless its URI is null. A path whose file is missing gives false==false, so the item
            // is removed.
            if ((item.getPath()?.let { File(it) }?.exists()==false || item.getUri()==null)) {
                itemsToRemove.add(item.getId())
            } else {
                migratedArrayList.add(item)
            }
        }
        //在LitePal中删除项目
        for (id in itemsToRemove) {
            LitePal.delete(RecentBean::class.java, id.toLong())
        }
        // Main
        withContext(Dispatchers.Main) {
            // setNewInstance replaces the adapter data and must run on the main thread. The
            // storage work above runs on the caller's dispatcher.
            setNewInstance(migratedArrayList)
        }
    }
}
