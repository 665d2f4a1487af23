package com.ralbenex.account

import unnamed.VirtualFragmentContent

/**
 * Each call builds a new account page (UserCenterFragment, the page UserCenterFragmentFactory builds), so no instance is shared.
 */
internal object AccountPageFragmentFactory : () -> VirtualFragmentContent<*> {
    override fun invoke(): VirtualFragmentContent<*> {
        return UserCenterFragment()
    }
}
