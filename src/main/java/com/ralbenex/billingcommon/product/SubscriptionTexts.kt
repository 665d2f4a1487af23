/*
 * Builds the display strings for a subscription product from a period type, a price string and an
 * optional trial Period. buildDetails calls each text builder and packs the results into
 * ProductItem.Details. priceText reuses freeTrialText and subscriptionText. Resource lookups go
 * through getStringOrEmpty and formatString, which turn a thrown error into an empty or
 * unformatted string, so the builders do not throw on a missing resource or a bad format argument.
 */
package com.ralbenex.billingcommon.product

import android.content.Context
import androidx.annotation.StringRes
import com.ralbenex.billingcommon.R
import java.time.Period

/**
 * 订阅文案构造
 */
object SubscriptionTexts {
    /**
     * Three slots filled in priceText: the trial text, then the subsequently string after a comma,
     * then the period price text.
     */
    private const val TWO_DECIMAL = "%s,%s %s"

    /**
     * 构造订阅信息
     */
    fun buildDetails(
        periodType: Int,
        context: Context,
        price: String,
        trialPeriod: Period?,
    ): ProductItem.Details {
        return ProductItem.Details(
            title = titleText(periodType, context),
            priceDescription = subscriptionText(periodType, context, price),
            freeTrialDescription = freeTrialText(context, trialPeriod),
            subscriptionDescription = priceText(periodType, context, trialPeriod, price),
            savingPercentage = savingPercentageText(periodType, context)
        )
    }

    /**
     * 构造订阅节奏标题
     */
    fun titleText(periodType: Int, context: Context): String {
        return when (periodType) {
            0 -> context.getStringOrEmpty(R.string.sub_week_title)
            1 -> context.getStringOrEmpty(R.string.sub_month_title)
            2 -> context.getStringOrEmpty(R.string.sub_half_year_title)
            3 -> context.getStringOrEmpty(R.string.sub_year_title)
            4 -> context.getStringOrEmpty(R.string.inapp_permanent_title)
            else -> ""
        }
    }

    /**
     * 构造订阅价格信息
     */
    fun priceText(
        periodType: Int,
        context: Context,
        trialPeriod: Period?,
        price: String,
    ): String? {
        // Type 4 gets no price line, so buildDetails stores null as its subscriptionDescription.
        if (periodType == 4) return null;
        val freeTrialString = freeTrialText(context, trialPeriod)
        var subsString = subscriptionText(periodType, context, price)
        // Without a trial the plain period text is returned; if String.format throws, the plain
        // text is kept as well.
        if (!freeTrialString.isNullOrEmpty()) {
            subsString = try {
                String.format(
                    TWO_DECIMAL,
                    freeTrialString,
                    context.getStringOrEmpty(R.string.subsequently),
                    subsString
                )
            } catch (_: Throwable) {
                subsString
            }
        }
        return subsString
    }

    /**
     * 构造节省百分比标题
     */
    fun savingPercentageText(periodType: Int, context: Context): String? {
        // Only types 1 to 3 carry a fixed saving figure; any other type yields null and no tag.
        val sp = when (periodType) {
            1 -> "50%"
            2 -> "38%"
            3 -> "71%"
            else -> null
        }
        return if (sp.isNullOrEmpty()) null else context.formatString(
            R.string.sub_tag_saving,
            sp
        )
    }

    /**
     * 免费时长期描述
     */
    fun freeTrialText(context: Context, trialPeriod: Period?): String? {
        // A null or zero period means no trial, so no tag text is built.
        if (trialPeriod == null || trialPeriod.isZero()) return null
        val people = trialPeriod.days
        val par = trialPeriod.months
        val year = trialPeriod.years
        // Months count as 30 days and years as 365; for example, 1 month 3 days gives 33. A
        // negative total, such as -5 days, returns null.
        val duration = people + (par * 30) + (year * 365)
        return if (duration <= 0) null else context.formatString(R.string.sub_free_tag, duration)
    }


    /**
     * 构造订阅周期文本
     */
    fun subscriptionText(periodType: Int, context: Context, price: String): String {
        return when (periodType) {
            0 -> context.formatString(R.string.sub_week_tag, price)
            1 -> context.formatString(R.string.sub_month_tag, price)
            2 -> context.formatString(
                R.string.sub_half_year_tag,
                price
            )

            3 -> context.formatString(R.string.sub_year_tag, price)
            // Type 4 shows the bare price; unknown types give an empty string.
            4 -> price
            else -> ""
        }
    }

    /**
     * 获取字符串资源，抛出异常时返回空字符串
     */
    fun Context.getStringOrEmpty(@StringRes res: Int): String {
        // Any lookup failure, such as a missing resource id, yields an empty string.
        return try {
            this.getString(res)
        } catch (_: Throwable) {
            ""
        }
    }

    /**
     * 如果格式化抛出异常则返回未格式化的字符串资源，否者返回格式化后的String
     */
    fun Context.formatString(@StringRes res: Int, vararg args: Any): String {
        return try {
            this.getString(res, *args)
        } catch (_: Throwable) {
            // If formatting with the args throws, this falls back to the raw resource text, or to
            // an empty string if that lookup fails too.
            getStringOrEmpty(res)
        }
    }
}
