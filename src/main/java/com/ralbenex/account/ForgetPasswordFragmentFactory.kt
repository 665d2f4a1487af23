/*
 * Builds a new ForgetPasswordFragment on each call, as a plain no-argument function.
 */
package com.ralbenex.account

import unnamed.ForgetPasswordFragment

object ForgetPasswordFragmentFactory : () -> ForgetPasswordFragment {
    override fun invoke(): ForgetPasswordFragment {
        return ForgetPasswordFragment()
    }
}
