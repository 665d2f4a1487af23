/*
 * Shows paged tutorial entries in a horizontal list and diffs pages with TutorialHorItemCallback.
 * Each item gets one of two layouts, chosen by reference: the allBean sentinel gets the "more"
 * card, and every other item gets a normal card with its name and cover image. Taps on either card
 * go to the one listener set through setOnItemClickListener, which receives this adapter and the
 * bound item.
 */
package com.ralbenex.telsatec.tutorial

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntRange
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.database.bean.TutorialAllBean
import com.bumptech.glide.Glide
import com.ralbenex.telsatec.R
import java.util.Objects

class TutorialHorAdapter : PagingDataAdapter<TutorialAllBean, RecyclerView.ViewHolder>(TutorialHorItemCallback()) {

    private val normalViewType = 0
    private val moreViewType = 1
    /**
     * Nullable; while it is unset, taps do nothing.
     */
    private var clickListener: ((TutorialHorAdapter, TutorialAllBean) -> Unit)? = null


    /**
     * Returns null for a placeholder position whose page has not loaded yet.
     */
    fun itemAt(@IntRange(from = 0) position: Int): TutorialAllBean? {
        return getItem(position)
    }

    fun setOnItemClickListener(listener: ((TutorialHorAdapter, TutorialAllBean) -> Unit)?) {
        clickListener = listener
    }

    /**
     * Sentinel entry, matched by reference in getItemViewType, so only this exact instance gets
     * the "more" layout; an equal copy gets the normal one.
     */
    val allBean = TutorialAllBean(
        -1,
        "All",
        "",
        "",
        emptyList(),
        "",
        "",
        "",
        0,
        0,
        "",
        0
    )

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) === allBean) {
            moreViewType
        } else {
            normalViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Read once so the click handlers use the item bound now; a null placeholder makes taps do
        // nothing.
        val item = getItem(position)
        if (holder is NormalViewHolder) {
            val mHolder: NormalViewHolder = holder
            mHolder.nameView.text = getItem(position)?.name
            // Glide loads through the application context rather than this view's context; the
            // placeholder drawable shows until the cover loads.
            val requestManager = Glide.with(AppUtils.getApplication())
            requestManager.load(getItem(position)?.cover_url)
                .placeholder(R.drawable.image_placeholder_tutorial).into(mHolder.imageView)
            mHolder.normalLayout.setOnClickListener {
                if (item != null) {
                    clickListener?.invoke(this, item)
                }
            }
        } else if (holder is MoreViewHolder) {
            val mHolder: MoreViewHolder = holder
            mHolder.moreLayout.setOnClickListener {
                if (item != null) {
                    clickListener?.invoke(this, item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than normalViewType inflates the "more" layout.
        if (viewType == normalViewType) {
            val cardView: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_tutorial_hor, parent, false)
            return NormalViewHolder(Objects.requireNonNull(cardView))
        } else {
            val cardView: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_tutorial_hor_more, parent, false)
            return MoreViewHolder(Objects.requireNonNull(cardView))
        }
    }
}
