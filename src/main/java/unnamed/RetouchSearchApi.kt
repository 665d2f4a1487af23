/*
 * Retrofit interface that fetches the retouch search resource JSON from one of two base URLs.
 * createService picks the domestic URL only when version is exactly "domestic"; any other string,
 * including a different case, gets the overseas one.
 */
package unnamed

import com.telsatec.search.document.RetouchSearchResource
import retrofit2.http.GET

interface RetouchSearchApi {
  @GET("android_config/RetouchSearchResource.json")
  suspend fun fetchSearchResource(): RetouchSearchResource

  companion object ServiceFactory {
    private const val DOMESTIC_BASE_URL = "https://res-domestic.example/"
    private const val EN_BASE_URL = "https://res-overseas.example/"

    fun createService(version: String): RetouchSearchApi {
      val baseUrl =
        when (version) {
          "domestic" -> {
            DOMESTIC_BASE_URL
          }

          else -> {
            EN_BASE_URL
          }
        }

      return RetrofitFactory.createRetrofit(baseUrl).create(RetouchSearchApi::class.java)
    }
  }
}
