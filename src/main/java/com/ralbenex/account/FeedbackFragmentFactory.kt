/*
 * Singleton function object returning a new FeedbackFragment on every call.
 */
package com.ralbenex.account

import com.ralbenex.account.feedback.FeedbackFragment

object FeedbackFragmentFactory : () -> FeedbackFragment {
    override fun invoke(): FeedbackFragment {
        return FeedbackFragment()
    }
}
