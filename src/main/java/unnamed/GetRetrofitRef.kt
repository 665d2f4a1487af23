/*
 * Wraps RetrofitFactory.getRetrofit as the (String) -> Retrofit function given to OssUploader.
 */
package unnamed

import retrofit2.Retrofit

class GetRetrofitRef(private val  receiver:RetrofitFactory): (String)-> Retrofit{
    override fun invoke(p1: String): Retrofit {
        return receiver.getRetrofit(p1)
    }
}
