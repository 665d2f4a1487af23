/*
 * Abstract product entry with display strings, a Long subscriptionDescription, a typed value and
 * an Int type; Details holds the text that SubscriptionTexts.buildDetails builds.
 */
package com.ralbenex.billingcommon.product

abstract class ProductItem<T> {
    abstract val title: Details
    abstract val priceDescription: String
    abstract val freeTrialDescription: String
    abstract val subscriptionDescription: Long
    abstract val savingPercentage: String
    abstract val value: T
    abstract val type: Int

    data class Details(
        val title: String,
        val priceDescription: String,
        val freeTrialDescription: String?,
        val subscriptionDescription: String?,
        val savingPercentage: String?
    )
}
