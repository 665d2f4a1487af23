package com.ralbenex.account

import unnamed.ResetPhoneActivity

/**
 * Builds a new ResetPhoneActivity on every call; nothing is cached here.
 */
object ResetPhoneFragmentFactory: () -> ResetPhoneActivity {
    override fun invoke(): ResetPhoneActivity {
        return ResetPhoneActivity()
    }
}
