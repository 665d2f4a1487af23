package com.ralbenex.account

import unnamed.ResetPhoneFragment
import unnamed.VirtualFragmentContent

/**
 * Each call builds a new ResetPhoneFragment, so no instance is shared.
 */
internal object ResetPhoneFragmentFactory : () -> VirtualFragmentContent {
    override fun invoke(): VirtualFragmentContent {
        return ResetPhoneFragment()
    }
}
