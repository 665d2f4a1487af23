/*
 * Builds a new PhoneLoginFragment on each call as a no-argument function.
 */
package com.ralbenex.account

import unnamed.PhoneLoginFragment

object PhoneLoginFragmentFactory: () -> PhoneLoginFragment {
    override fun invoke(): PhoneLoginFragment {
        return PhoneLoginFragment()
    }
}
