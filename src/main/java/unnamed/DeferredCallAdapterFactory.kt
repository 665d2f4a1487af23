package unnamed

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Adapts a Retrofit call returning Deferred<Foo>: the call is enqueued at once and the Deferred
 * completes with the body, or fails with the transport error or an HttpException.
 */
class DeferredCallAdapterFactory : CallAdapter.Factory() {
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Returning null for any other return type lets Retrofit try the next registered factory.
        if (Deferred::class.java != CallAdapter.Factory.getRawType(returnType)) return null
        check(returnType is ParameterizedType) { "Deferred return type must be parameterized as Deferred<Foo> or Deferred<out Foo>" }
        return BodyAdapter<Any?>(CallAdapter.Factory.getParameterUpperBound(0, returnType))
    }

    class BodyAdapter<T>(private val type: Type) : CallAdapter<T, Deferred<T>> {

        override fun responseType() = type

        override fun adapt(call: Call<T>): Deferred<T> {
            val deferred = CompletableDeferred<T>()
            // Cancelling the Deferred cancels the HTTP call still in flight.
            deferred.invokeOnCompletion { if (deferred.isCancelled) call.cancel() }
            call.enqueue(object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    deferred.completeExceptionally(t)
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    val body = response.body()
                    // A successful response with a null body, such as 204, also fails as an
                    // HttpException.
                    if (response.isSuccessful && body != null) deferred.complete(body)
                    else deferred.completeExceptionally(HttpException(response))
                }
            })
            return deferred
        }
    }

    companion object {
        fun create(): DeferredCallAdapterFactory = DeferredCallAdapterFactory()
    }
}
