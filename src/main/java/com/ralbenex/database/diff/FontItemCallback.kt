/*
 * Tells RecyclerView's DiffUtil to match font rows by id and to redraw a matched row when its name
 * or cover changes.
 */
package com.ralbenex.database.diff

import androidx.recyclerview.widget.DiffUtil
import com.ralbenex.database.bean.FontBean

class FontItemCallback : DiffUtil.ItemCallback<FontBean>() {
    override fun areItemsTheSame(oldItem: FontBean, newItem: FontBean): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: FontBean, newItem: FontBean): Boolean {
        // Changes to any other field leave the row untouched.
        return oldItem.name == newItem.name && oldItem.coverUrl == newItem.coverUrl
    }
}
