/*
 * Declares a Retrofit service that posts an image reference, sent as one multipart part named url,
 * to two content-review endpoints and decodes each reply into a code and message. The companion
 * builds it through the shared RetrofitFactory for the fixed base URL, and both calls are suspend
 * functions with nullable results.
 */
package com.telsatec.aihair.api

import okhttp3.RequestBody
import androidx.annotation.Keep
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import unnamed.RetrofitFactory

interface ImageContentReviewAPI {
    companion object ApiFactory {
        const val BASE_URL = "https://api.content-review.example"

        fun createApi(): ImageContentReviewAPI {
            return RetrofitFactory.instance
                .getRetrofit(BASE_URL)
                .create(ImageContentReviewAPI::class.java)
        }
    }

    @Multipart
    @POST("/api/contentReviewImg")
    suspend fun uploadContentReview(@Part("url") body: RequestBody): ResultBody?

    @Multipart
    @POST("/api/contentReviewImgEnhance")
    suspend fun uploadContentReviewEnhance(@Part("url") body: RequestBody): ResultBody?

    @Keep
    data class ResultBody(
        val code: Int,
        val msg: String
    )
}
