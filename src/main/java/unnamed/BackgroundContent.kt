/*
 * Wraps one BackgroundBean as a data-class content value on top of StabilityBase2.
 */
package unnamed

import com.ralbenex.database.bean.BackgroundBean

data class BackgroundContent(val backgroundBean: BackgroundBean) : StabilityBase2() {
    override fun toString(): String = "NetworkContent(backgroundBean=$backgroundBean)"
}
