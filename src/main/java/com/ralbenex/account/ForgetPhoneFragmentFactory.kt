/*
 * Builds a new ForgetPhoneFragment on each invocation, so every caller receives its own instance.
 */
package com.ralbenex.account

import unnamed.ForgetPhoneFragment
import unnamed.VirtualFragmentContent

internal object ForgetPhoneFragmentFactory : () -> VirtualFragmentContent<*> {
    override fun invoke(): VirtualFragmentContent<*> {
        return ForgetPhoneFragment()
    }
}
