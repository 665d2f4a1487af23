/*
 * Declares Retrofit suspend endpoints for member purchases: listing products by group, product id,
 * product ids or function id, placing an order, querying payment or subscription status, and
 * reading records. Each method takes a Continuation and returns Object, which is how a Kotlin
 * suspend function appears from Java. The static Default helpers fill in null for omitted nullable
 * arguments and then call the interface method. DefaultImpls only forwards its arguments, mask and
 * marker unchanged to those helpers.
 */
package unnamed;

import com.ralbenex.accountaervice.moudle.BaseModel;
import com.ralbenex.accountaervice.moudle.OrderModel;
import com.ralbenex.accountaervice.moudle.PayStatusModel;
import com.ralbenex.accountaervice.moudle.ProductModel;
import com.ralbenex.accountaervice.moudle.RecordModel;

import kotlin.coroutines.Continuation;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MemberApi {
    /**
     * Bit 2 of i marks payType as omitted, so it becomes null before order is called; pid has no
     * default. A non-null obj rejects the call through throwUnsupportedOperation, and the return
     * null after it is reached only if that call returns.
     */
    static Object orderDefault(MemberApi $this, String pid, Integer payType, Continuation $completion, int i, Object obj) {
        if (obj == null) {
            if ((i & 2) != 0) {
                payType = (Integer) null;
            }
            return $this.order(pid, payType, $completion);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: order");
        return null;
    }

    /**
     * This follows the same pattern, with bit 1 for the single parameter. With i = 1 the call
     * becomes getProductByFunctionIds(null, ...), and Retrofit leaves a null query value out of
     * the URL.
     */
    static Object getProductByFunctionIdsDefault(MemberApi $this, String functionId, Continuation $completion, int i, Object obj) {
        if (obj == null) {
            if ((i & 1) != 0) {
                functionId = (String) null;
            }
            return $this.getProductByFunctionIds(functionId, $completion);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: getProductByFunctionIds");
        return null;
    }

    /**
     * Bit 1 of i defaults pid to null.
     */
    static Object getProductDefault(MemberApi $this, Integer pid, Continuation $completion, int i, Object obj) {
        if (obj == null) {
            if ((i & 1) != 0) {
                pid = (Integer) null;
            }
            return $this.getProduct(pid, $completion);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: getProduct");
        return null;
    }

    /**
     * Bit 1 of i defaults prodcutIds to null.
     */
    static Object getProductByProductIdsDefault(MemberApi $this, String prodcutIds, Continuation $completion, int i, Object obj) {
        if (obj == null) {
            if ((i & 1) != 0) {
                prodcutIds = (String) null;
            }
            return $this.getProductByProductIds(prodcutIds, $completion);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: getProductByProductIds");
        return null;
    }

    /**
     * Bit 1 of i defaults groupId to null.
     */
    static Object getProductsDefault(MemberApi $this, Integer groupId, Continuation $completion, int i, Object obj) {
        if (obj == null) {
            if ((i & 1) != 0) {
                groupId = (Integer) null;
            }
            return $this.getProducts(groupId, $completion);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: getProducts");
        return null;
    }

    /**
     * This is a form-encoded POST carrying orderNo, and the BaseModel result arrives through the
     * continuation.
     */
    @FormUrlEncoded
    @POST("/api/member/payQuery")
    @Nullable3
    Object payQuery(@Field("orderNo") @NonNull2 String str, @NonNull2 Continuation<? super BaseModel> continuation);

    @GET("/api/member/records")
    @Nullable3
    Object getRecords(@NonNull2 Continuation<? super RecordModel> continuation);

    @FormUrlEncoded
    @POST("/api/member/aliSubQuery")
    @Nullable3
    Object aliSubQuery(@Field("productId") @NonNull2 String str, @NonNull2 Continuation<? super PayStatusModel> continuation);

    /**
     * Retrofit leaves out a null groupId, so the request then carries no groupId parameter at all.
     */
    @GET("/api/member/products")
    @Nullable3
    Object getProducts(@Query("groupId") @Nullable3 Integer num, @NonNull2 Continuation<? super ProductModel> continuation);

    /**
     * pid is required, and Retrofit leaves a null payType out of the form body.
     */
    @FormUrlEncoded
    @POST("/api/member/order")
    @Nullable3
    Object order(@Field("pid") @NonNull2 String str, @Field("payType") @Nullable3 Integer num, @NonNull2 Continuation<? super OrderModel> continuation);

    @GET("/api/member/productByProductIds")
    @Nullable3
    Object getProductByProductIds(@Query("prodcutIds") @Nullable3 String str, @NonNull2 Continuation<? super ProductModel> continuation);

    @GET("/api/member/productByFunctionId")
    @Nullable3
    Object getProductByFunctionIds(@Query("functionId") @Nullable3 String str, @NonNull2 Continuation<? super ProductModel> continuation);

    @GET("/api/member/product")
    @Nullable3
    Object getProduct(@Query("pid") @Nullable3 Integer num, @NonNull2 Continuation<? super ProductModel> continuation);

    /**
     * Static entry points with the $default suffix, each passing its arguments straight to the
     * matching Default helper on MemberApi.
     */
    public static final class DefaultImpls {
        public static Object getProducts$default(
            MemberApi $this,
            Integer groupId,
            Continuation $completion,
            int i,
            Object obj
        ) {
            return MemberApi.getProductsDefault($this, groupId, $completion, i, obj);
        }

        public static Object getProductByProductIds$default(
            MemberApi $this,
            String prodcutIds,
            Continuation $completion,
            int i,
            Object obj
        ) {
            return MemberApi.getProductByProductIdsDefault($this, prodcutIds, $completion, i, obj);
        }

        public static Object order$default(
            MemberApi $this,
            String pid,
            Integer payType,
            Continuation $completion,
            int i,
            Object obj
        ) {
            return MemberApi.orderDefault($this, pid, payType, $completion, i, obj);
        }

        public static Object getProductByFunctionIds$default(
            MemberApi $this,
            String functionId,
            Continuation $completion,
            int i,
            Object obj
        ) {
            return MemberApi.getProductByFunctionIdsDefault($this, functionId, $completion, i, obj);
        }

        public static Object getProduct$default(
            MemberApi $this,
            Integer pid,
            Continuation $completion,
            int i,
            Object obj
        ) {
            return MemberApi.getProductDefault($this, pid, $completion, i, obj);
        }
    }
}
