package unnamed

import com.ralbenex.accountaervice.moudle.BaseModel
import com.ralbenex.accountaervice.moudle.FunctionModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The member calls FunctionRepository makes for a paid function (a single-purchase product id):
 * how many bought uses are left, and the report that one use was taken. Paths follow the other
 * member calls (MemberApi).
 */
interface FunctionService {
    @GET("/api/member/function")
    suspend fun requestFunctionData(@Query("functionId") functionId: String): FunctionModel

    @FormUrlEncoded
    @POST("/api/member/functionResult")
    suspend fun requestResult(@Field("functionId") functionId: String): BaseModel
}
