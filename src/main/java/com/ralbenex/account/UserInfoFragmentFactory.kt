/*
 * Builds a new UserInfoFragment on each call as a no-argument function.
 */
package com.ralbenex.account

import unnamed.UserInfoFragment

object UserInfoFragmentFactory: () -> UserInfoFragment {
    override fun invoke(): UserInfoFragment {
        return UserInfoFragment()
    }
}
