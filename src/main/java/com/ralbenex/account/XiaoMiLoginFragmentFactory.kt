/*
 * Builds a new login fragment on each call, so callers never share one instance.
 */
package com.ralbenex.account

import unnamed.VirtualFragmentContent
import unnamed.XiaoMiLoginFragment

internal object XiaoMiLoginFragmentFactory : () -> VirtualFragmentContent<*> {
    override fun invoke(): VirtualFragmentContent<*> {
        return XiaoMiLoginFragment()
    }
}
