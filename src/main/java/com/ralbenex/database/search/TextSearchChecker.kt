package com.ralbenex.database.search

import android.content.Context
import unnamed.ContentReviewApi
import unnamed.FallbackTextChecker
import unnamed.NetworkTextReviewer
import unnamed.RetrofitFactory

/**
 * Reviews a search text before it is sent to an image engine. True means the text is flagged and
 * the search is not run; false means it may be searched.
 */
interface TextSearchChecker {
    suspend fun check(text: String): Boolean

    companion object {
        /**
         * The reviewer the search pages use: the network review, falling back to the local word
         * check when the network call fails.
         */
        fun createDatabase(context: Context): TextSearchChecker {
            val api = RetrofitFactory.instance.getRetrofit(ContentReviewApi.BASE_URL)
                .create(ContentReviewApi::class.java)
            return NetworkReviewChecker(NetworkTextReviewer(api), FallbackTextChecker.fromAssets(context))
        }
    }
}
