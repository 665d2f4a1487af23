/*
 * Builds a new EditPasswordFragment on each call as a no-argument function.
 */
package com.ralbenex.account

import unnamed.EditPasswordFragment

object EditPasswordFragmentFactory: () -> EditPasswordFragment {
    override fun invoke(): EditPasswordFragment {
        return EditPasswordFragment()
    }
}
