/*
 * Lets Retrofit service methods return a kotlinx Flow. The factory reads the declared return type:
 * Flow<Response<X>> gets a ResponseAdapter, and any other Flow<X> gets a BodyAdapter. Each adapter
 * wraps the Call in a callbackFlow that enqueues it. A private callback then either emits one
 * value and closes the flow, or cancels the producer scope with a CancellationException that
 * carries the failure. Collecting the flow starts the request, and stopping collection cancels it.
 */
package unnamed

import androidx.compose.runtime.internal.StabilityInferred
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Objects
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import retrofit2.Call
import retrofit2.Callback
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

@StabilityInferred(parameters = 0)
class FlowCallAdapterFactory : CallAdapter.Factory() {
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Returning null tells Retrofit this factory does not handle the type, so other factories
        // get a chance.
        if (Flow::class.java != CallAdapter.Factory.getRawType(returnType)) return null
        if (returnType is ParameterizedType) {
            // Takes the upper bound of the first type argument, so Flow<out Foo> resolves to Foo;
            // for example, Flow<Response<User>> yields Response<User>.
            var observableType = CallAdapter.Factory.getParameterUpperBound(0, returnType)
            val rawObservableType = CallAdapter.Factory.getRawType(observableType)
            if (rawObservableType == Response::class.java) {
                // A raw Response gives no body type for Retrofit's converter, so it is rejected.
                if (observableType is ParameterizedType) {
                    observableType =
                        CallAdapter.Factory.getParameterUpperBound(0, observableType)
                } else {
                    throw IllegalStateException("Response must be parameterized as Response<Foo> or Response<out Foo>")
                }
                // For Flow<Response<User>> the type passed here is User, which Retrofit uses to
                // choose the body converter.
                return ResponseAdapter<Any?>(Objects.requireNonNull(observableType))
            } else return BodyAdapter<Any?>(Objects.requireNonNull(observableType))
        } else { throw IllegalStateException("Deferred return type must be parameterized as Flow<Foo> or Flow<out Foo>") }
    }

    class ResponseAdapter<T>(private val type: Type) : CallAdapter<T, Flow<Response<T>>> {

        override fun responseType() = type

        override fun adapt(call: Call<T>): Flow<Response<T>> = callbackFlow {
            call.enqueue(ResponseCallback<T>(this))
            // Keeps the flow open until the response arrives or the collector stops, then cancels
            // the HTTP call still in flight.
            awaitClose { call.cancel() }
        }

        // ============== ResponseCallback Class ===================
        private class ResponseCallback<T>(private val scope: ProducerScope<Response<T>>) : Callback<T> {
            override fun onFailure(call: Call<T>, throwable: Throwable) {
                // The flow emits nothing, and the original throwable becomes the cause of the
                // cancellation.
                scope.cancel(CancellationException(throwable.localizedMessage, throwable))
            }

            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Only 2xx responses are emitted, and the flow closes after that single item.
                if (response.isSuccessful) {
                    // trySendBlocking blocks this callback thread until the channel accepts the
                    // item instead of dropping it.
                    scope.trySendBlocking(response)
                    scope.close()
                    return
                }
                // Non-2xx responses are wrapped in an HttpException, which becomes the cause of
                // the scope's cancellation.
                val httpException = HttpException(response)
                scope.cancel(CancellationException(httpException.localizedMessage, httpException))
            }
        }
    }

    class BodyAdapter<T>(private val type: Type) : CallAdapter<T, Flow<T>> {

        override fun responseType() = type

        override fun adapt(call: Call<T>): Flow<T> = callbackFlow {
            call.enqueue(BodyCallback<T>(this))
            awaitClose { call.cancel() }
        }

        // ================ BodyCallback Class =================
        private class BodyCallback<T>(private val scope: ProducerScope<T>) : Callback<T> {
            override fun onFailure(call: Call<T>, throwable: Throwable) {
                scope.cancel(CancellationException(throwable.localizedMessage, throwable))
            }

            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                // A successful response with a null body, such as a 204, also goes down the
                // HttpException path below.
                if (response.isSuccessful && body != null) {
                    scope.trySendBlocking(body)
                    scope.close()
                    return
                }
                val httpException = HttpException(response)
                scope.cancel(CancellationException(httpException.localizedMessage, httpException))
            }
        }
    }

    companion object {
        fun create(): FlowCallAdapterFactory = FlowCallAdapterFactory()
    }
}
