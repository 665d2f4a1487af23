package com.ralbenex.account

import unnamed.AccountPageFragment
import unnamed.VirtualFragmentContent

/**
 * Each call builds a new AccountPageFragment, so no instance is shared.
 */
internal object AccountPageFragmentFactory : () -> VirtualFragmentContent<*> {
    override fun invoke(): VirtualFragmentContent<*> {
        return AccountPageFragment()
    }
}
