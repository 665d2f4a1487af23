/*
 * Builds a new BuyRecordScreen on each call, so callers never share an instance.
 */
package com.ralbenex.account

import unnamed.BuyRecordScreen
import unnamed.VirtualFragmentContent

internal object BuyRecordScreenFactory : () -> VirtualFragmentContent<*> {
    override fun invoke(): VirtualFragmentContent<*> {
        return BuyRecordScreen()
    }
}
