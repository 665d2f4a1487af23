/*
 * Retrofit service for an image review backend: createApi builds it from the shared factory at
 * BASE_URL, and each suspend endpoint posts one multipart part named url and returns a code and
 * message.
 */
package com.telsatec.aicore.api

import androidx.annotation.Keep
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import unnamed.RetrofitFactory

interface ImageContentReviewAPI {

    companion object Creator {

        const val BASE_URL = "https://api.review-service.example"

        fun createApi(): ImageContentReviewAPI =
            RetrofitFactory.instance.getRetrofit(BASE_URL).create(ImageContentReviewAPI::class.java)

    }

    @Keep
    data class ResultBody(val code: Int, val msg: String)

    @Multipart
    @POST("/api/contentReviewImg")
    suspend fun reviewImage(@Part("url") imageParts: RequestBody): ResultBody

    @Multipart
    @POST("/api/contentReviewImgEnhance")
    suspend fun reviewImageEnhance(@Part("url") imageParts: RequestBody): ResultBody

}
