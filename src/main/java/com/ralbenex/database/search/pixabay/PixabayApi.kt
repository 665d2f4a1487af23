package com.ralbenex.database.search.pixabay

import retrofit2.http.GET
import retrofit2.http.QueryMap

/** Pixabay's image search; the parameters are PixabayRequest.toParamMap(). */
interface PixabayApi {
    @GET("api/")
    suspend fun search(@QueryMap params: Map<String, String>): PixabayResponse
}
