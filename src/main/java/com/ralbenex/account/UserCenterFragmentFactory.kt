/*
 * Builds a new UserCenterFragment on each call, so no instance is shared between callers.
 */
package com.ralbenex.account

import unnamed.VirtualFragmentContent

internal object UserCenterFragmentFactory : () -> VirtualFragmentContent<*> {
    override fun invoke(): VirtualFragmentContent<*> {
        return UserCenterFragment()
    }
}
