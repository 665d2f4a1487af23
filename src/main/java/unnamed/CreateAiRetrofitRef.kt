package unnamed

import retrofit2.Retrofit

/**
 * Adapts createRetrofit to the (String) -> Retrofit function that AiApi.create takes.
 */
class CreateAiRetrofitRef(private val receiver:RetrofitFactory): (String) -> Retrofit{
    override fun invoke(p1: String): Retrofit {
        return receiver.createRetrofit(p1)
    }
}
