/*
 * Generic DiffUtil callback for any CacheItem type that matches by id and redraws a row when
 * small, big or isVip changes.
 */
package com.ralbenex.database.material

import androidx.recyclerview.widget.DiffUtil
import unnamed.CacheItem

/**
 * Open, so a concrete material type can subclass it and override either check.
 */
open class MaterialDiffCallback<T : CacheItem> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem.small == newItem.small && oldItem.big == newItem.big &&
                oldItem.isVip == newItem.isVip
    }
}
