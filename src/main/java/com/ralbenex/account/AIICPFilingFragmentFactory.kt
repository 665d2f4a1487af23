/*
 * Builds a new AIICPFilingFragment on each call as a no-argument function.
 */
package com.ralbenex.account

import unnamed.AIICPFilingFragment

object AIICPFilingFragmentFactory: () -> AIICPFilingFragment {
    override fun invoke(): AIICPFilingFragment {
        return AIICPFilingFragment()
    }
}
