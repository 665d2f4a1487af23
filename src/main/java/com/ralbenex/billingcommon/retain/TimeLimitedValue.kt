/*
 * Pairs a value with an expiry timestamp in epoch milliseconds and hands back a caller-supplied
 * default once that time is reached.
 */
package com.ralbenex.billingcommon.retain

import androidx.annotation.Keep
import androidx.compose.runtime.State
import java.util.Date

@Keep
open class TimeLimitedValue<T>(
    override val value: T,
    val expireTime: Long,
) : State<T> {


    /**
     * Example: with expireTime 1000, time 999 returns the value and time 1000 returns the default.
     */
    open fun getEffectiveValue(defalutValue: T, currencyTime: Long = System.currentTimeMillis()): T {
        return if (isExpired(currencyTime)) {
            defalutValue
        } else {
            this.value
        }
    }

    /**
     * Expiry is inclusive, so the value already counts as expired at exactly expireTime.
     */
    fun isExpired(currencyTime: Long = System.currentTimeMillis()): Boolean {
        return currencyTime >= expireTime
    }


    /**
     * Because of the javaClass check, a subclass instance never equals a base TimeLimitedValue,
     * even with the same value and time.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TimeLimitedValue<*>

        if (value != other.value) return false
        if (expireTime != other.expireTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = value?.hashCode() ?: 0
        result = 31 * result + expireTime.hashCode()
        return result
    }

    override fun toString(): String {
        val date = Date(expireTime)
        return "TimeLimitedValue(value=$value, expireTime=$date)"
    }


}
