/*
 * Fetches products, purchase records and orders from the server API and verifies payments,
 * returning each outcome as an ApiResult. Every public method runs its request inside requestApi,
 * which maps any thrown exception to a code and message, reports it through watchError and returns
 * a Failure. Responses with data go through afterDataLoaded and become Success with the server's
 * code and message. A null data field is reported through watchError and becomes a Failure
 * carrying the server's code. getProduct reuses the id lookup and then narrows the list to one
 * matching product.
 */
package unnamed

import com.ralbenex.accountaervice.moudle.OrderData
import com.ralbenex.accountaervice.moudle.ProductDataV2
import com.ralbenex.accountaervice.moudle.RecordData
import com.ralbenex.accountaervice.net.ServerV2API
import com.ralbenex.accountaervice.net.exception.ResultException
import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.text.ParseException
import java.util.concurrent.CancellationException

object ProductRecordRepository : BaseRepository() {
    /**
     * Adds double quotes around the value without escaping any characters inside it.
     */
    private fun quote(x: String): CharSequence {
        return "\"$x\""
    }

    // Runs a request and maps any failure (except cancellation) to an error code and message.
    private inline fun <T> requestApi(block: () -> ApiResult<T>): ApiResult<T> {
        return try {
            block()
        } catch (e: Exception) {
            // Rethrowing lets coroutine cancellation stop the caller instead of being turned into
            // a Failure result.
            if (e is CancellationException) {
                throw e
            }
            // 100000 stays as the code only in the else branch; every other branch overwrites it.
            var code = 100000
            val msg: String
            when (e) {
                is ResultException -> {
                    code = e.errCode
                    msg = e.errMsg ?: BaseRepository.getErrorMessage(100000)
                }
                is ConnectException, is UnknownHostException -> {
                    code = 100001
                    msg = BaseRepository.getErrorMessage(100001)
                }
                is InterruptedIOException -> {
                    code = 100002
                    msg = BaseRepository.getErrorMessage(100002)
                }
                is JsonParseException, is JSONException, is ParseException -> {
                    code = 100003
                    msg = BaseRepository.getErrorMessage(100003)
                }
                is HttpException -> {
                    // The HTTP status is used directly as the result code, so a 404 response
                    // yields code 404 rather than a value in the 1000xx range.
                    code = e.code()
                    msg = e.message() ?: BaseRepository.getErrorMessage(100000)
                }
                else -> {
                    msg = BaseRepository.getErrorMessage(100000)
                }
            }
            // watchError is called once per caught exception, before the Failure is built.
            watchError(code, msg)
            ApiResult.Failure(code, msg, e)
        }
    }

    /**
     * Only the response's code and msg are used; a Success here carries Unit, so it never depends
     * on a data field.
     */
    suspend fun verify(orderNo: String): ApiResult<Unit> = requestApi {
        val response = ServerV2API.getApiService().payQuery(orderNo)
        afterDataLoaded(Unit)
        ApiResult.Success(response.code, response.msg, Unit)
    }

    /**
     * Builds a bracketed list of quoted ids, e.g. listOf("a", "b") gives ["a", "b"] with each id
     * in quotes and ", " between them.
     */
    fun List<String>.formatIdList(): String {
        return this.joinToString(prefix = "[", postfix = "]") { quote(it) }
    }

    /**
     * The single id is sent as it is, without the bracketed format that getProductsByIds uses.
     */
    suspend fun getProduct(productId: String): ApiResult<ProductDataV2> {
        val listResult: ApiResult<List<ProductDataV2>> = requestApi {
            val response = ServerV2API.getApiService().getProductByProductIds(productId)
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        }
        return when (listResult) {
            is ApiResult.Success -> {
                // Only an exact productId match counts, and the first match wins. If the server
                // returns products but none matches, the result is the -1 Failure. A Success here
                // carries code 200 and a null message, not the server's values.
                val product = listResult.data.firstOrNull { it.productId == productId }
                if (product != null) {
                    ApiResult.Success(200, null, product)
                } else {
                    ApiResult.Failure(-1, "商品不存在", null)
                }
            }
            is ApiResult.Failure -> ResultKt2.copyFailure(listResult)
        }
    }

    /**
     * A null pageIndex is forwarded unchanged to getProducts.
     */
    suspend fun getProductPage(pageIndex: Int?): ApiResult<List<ProductDataV2>> = requestApi {
        val response = ServerV2API.getApiService().getProducts(pageIndex)
        val data = response.data
        if (data != null) {
            afterDataLoaded(data)
            ApiResult.Success(response.code, response.msg, data)
        } else {
            watchError(response.code, response.msg)
            ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
        }
    }

    suspend fun getProductsByIds(x: List<String>): ApiResult<List<ProductDataV2>> = requestApi {
        // An empty id list returns Success with an empty list, with no network call and no
        // afterDataLoaded.
        if (x.isEmpty()) {
            ApiResult.Success(200, null, emptyList())
        } else {
            val reqStr = x.formatIdList()
            val response = ServerV2API.getApiService().getProductByProductIds(reqStr)
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        }
    }

    suspend fun getRecords(): ApiResult<List<RecordData>> = requestApi {
        val response = ServerV2API.getApiService().getRecords()
        val data = response.data
        if (data != null) {
            afterDataLoaded(data)
            ApiResult.Success(response.code, response.msg, data)
        } else {
            watchError(response.code, response.msg)
            ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
        }
    }

    /**
     * waitSecond defaults to null and is passed to order unchanged.
     */
    suspend fun getOrder(
        orderNo: String,
        waitSecond: Int? = null,
    ): ApiResult<OrderData> = requestApi {
        val response = ServerV2API.getApiService().order(orderNo, waitSecond)
        val data = response.data
        if (data != null) {
            afterDataLoaded(data)
            ApiResult.Success(response.code, response.msg, data)
        } else {
            watchError(response.code, response.msg)
            ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
        }
    }
}
