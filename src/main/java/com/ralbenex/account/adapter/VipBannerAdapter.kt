/*
 * Feeds a RecyclerView with VIP feature banners built once from three parallel resource arrays:
 * titles, contents and image ids. The init block zips the arrays by index into VipBannerBean
 * objects, and the adapter then serves that fixed list. onCreateViewHolder inflates
 * item_vip_banner into a VipBannerHolder, which looks up its three views once. onBindViewHolder
 * copies the bean at the given position into those views.
 */
package com.ralbenex.account.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.usercenter.R
import java.util.Objects

class VipBannerAdapter : RecyclerView.Adapter<VipBannerAdapter.VipBannerHolder>() {

    /**
     * 图片、标题、内容
     */
    private val banners = mutableListOf<VipBannerBean>()

    init {
        // Resources come from the application object, so the adapter needs no Context when it is
        // constructed.
        val titles = AppUtils.getApplication().resources.getStringArray(R.array.vip_banner_titles)
        val contents = AppUtils.getApplication().resources.getStringArray(R.array.vip_banner_contents)
        // 使用 TypedArray 获取图片资源 id
        val typedArray = AppUtils.getApplication().resources.obtainTypedArray(R.array.vip_banner_imgs)

        // The titles array sets the banner count; contents and images are read at the same index,
        // and an image entry that is not a resource reference gives 0.
        for (index in titles.indices) {
            // requireNonNull throws NullPointerException on a null string entry instead of letting
            // a null reach the non-null bean fields.
            val bean = VipBannerBean(
                typedArray.getResourceId(index, 0),
                Objects.requireNonNull(titles[index]),
                Objects.requireNonNull(contents[index])
            )
            banners.add(bean)
        }
        // Released after the loop, since only the copied integer ids are kept.
        typedArray.recycle()
    }

    /**
     * The count is fixed once init finishes, because banners is private and is filled only there.
     */
    override fun getItemCount() = banners.size

    override fun onBindViewHolder(holder: VipBannerHolder, position: Int) {
        holder.imageView.setImageResource(banners[position].getImageResource())
        holder.titleView.text = banners[position].getTitleText()
        holder.contentView.text = banners[position].getContentText()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipBannerHolder {
        val inflate = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_vip_banner, parent, false)
        return VipBannerHolder(Objects.requireNonNull(inflate))
    }

    /**
     * VIP 功能页面横向 banner 数据
     */
    data class VipBannerBean(
        /**
         * 图片资源
         */
        private val imgRes: Int,
        /**
         * 标题
         */
        private val title: String,
        /**
         * 内容
         */
        private val content: String
    ) {

        fun getImageResource(): Int {
            return imgRes
        }

        fun getTitleText(): String {
            return title
        }

        fun getContentText(): String {
            return content
        }

    }

    /**
     * The views are looked up once per holder, so binding only sets values; each id must exist in
     * item_vip_banner, or assigning the non-null fields fails when the holder is created.
     */
    class VipBannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * VIP 功能页面头部图像
         */
        val imageView: ImageView = itemView.findViewById(R.id.iv_vip_banner)

        /**
         * VIP 功能页面头部居中的标题
         */
        val titleView: AppCompatTextView = itemView.findViewById(R.id.tv_vip_banner_title)

        /**
         * VIP 功能页面头部居中的内容
         */
        val contentView: AppCompatTextView = itemView.findViewById(R.id.tv_vip_banner_content)
    }

}
