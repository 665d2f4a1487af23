/*
 * DiffUtil callback for ProductItem lists: two items count as the same entry when
 * freeTrialDescription matches, and as unchanged when type, priceDescription and title all match.
 */
package com.ralbenex.billingcommon.product

import androidx.recyclerview.widget.DiffUtil

internal open class ProductKeyItemCallback : DiffUtil.ItemCallback<ProductItem<*>>() {
    override fun areItemsTheSame(oldItem: ProductItem<*>, newItem: ProductItem<*>): Boolean {
        return oldItem.freeTrialDescription == newItem.freeTrialDescription
    }

    override fun areContentsTheSame(oldItem: ProductItem<*>, newItem: ProductItem<*>): Boolean {
        return oldItem.type == newItem.type && oldItem.priceDescription == newItem.priceDescription && oldItem.title == newItem.title
    }
}
