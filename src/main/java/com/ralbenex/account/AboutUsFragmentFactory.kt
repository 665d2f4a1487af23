/*
 * Builds a new AboutUsFragment on each call as a no-argument function.
 */
package com.ralbenex.account

import unnamed.AboutUsFragment

object AboutUsFragmentFactory: () -> AboutUsFragment {
    override fun invoke(): AboutUsFragment {
        return AboutUsFragment()
    }
}
