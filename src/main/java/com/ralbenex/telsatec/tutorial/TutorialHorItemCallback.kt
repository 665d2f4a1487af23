/*
 * Lets the paging adapter diff tutorial entries: rows match by id, and a matched row is rebound
 * only when its name or cover_url changes, because other fields are not compared.
 */
package com.ralbenex.telsatec.tutorial

import androidx.recyclerview.widget.DiffUtil
import com.ralbenex.database.bean.TutorialAllBean

class TutorialHorItemCallback : DiffUtil.ItemCallback<TutorialAllBean>() {
    override fun areItemsTheSame(oldItem: TutorialAllBean, newItem: TutorialAllBean): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: TutorialAllBean, newItem: TutorialAllBean): Boolean {
        return oldItem.name == newItem.name && oldItem.cover_url == newItem.cover_url
    }
}
