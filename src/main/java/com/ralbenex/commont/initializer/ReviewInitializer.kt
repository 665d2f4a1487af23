/*
 * Starts a background fetch of review configuration at startup unless ReviewConfigApi reports that
 * praise was already given. It returns a result holder that the fetch fills in later, on the IO
 * dispatcher.
 */
package com.ralbenex.commont.initializer

import android.content.Context
import androidx.startup.Initializer
import com.ralbenex.commont.dialog.review.ReviewConfigNetResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.Logger3
import unnamed.ReviewConfigApi
import unnamed.RetrofitFactory

class ReviewInitializer: Initializer<ReviewInitializer.InitializerResult> {

	data class InitializerResult(
		var reviewConfigNetResult: ReviewConfigNetResult? = null,
		var throwable: Throwable? = null,
	)


	/**
	 * Returns at once. The coroutine writes into the result afterwards, so a caller that reads it
	 * right away may still see both fields null. When praise was already given, the result stays
	 * empty for good.
	 */
	override fun create(context: Context): InitializerResult {
		val result = InitializerResult()

		if (!ReviewConfigApi.Companion.isPraised()){

			GlobalScope.launch(context = Dispatchers.IO) {

				// Any failure is caught and stored in throwable, so a network error never crashes
				// startup.
				runCatching {

					RetrofitFactory.instance
						.getRetrofit("https://privacy.example/")
						.create(ReviewConfigApi::class.java)
						.requestReviewConfig("telsatec", "android")

				}.onSuccess {
					Logger3.d("ReviewInitializer", "ReviewConfigNetResult: $it")
					result.reviewConfigNetResult = it
				}.onFailure {
					result.throwable = it
					Logger3.e("ReviewInitializer", "ReviewConfigNetResult error: $it")
				}
			}
		}

		return result
	}

	/**
	 * These two initializers are run before this one.
	 */
	override fun dependencies(): MutableList<Class<out Initializer<*>>> {
		return mutableListOf(MMKVInitializer::class.java, AppConfigInitializer::class.java)
	}
}
