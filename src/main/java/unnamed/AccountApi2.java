/*
 * Declares the account HTTP endpoints for Retrofit and supplies helpers that fill in omitted
 * optional arguments. Each endpoint method takes a kotlin Continuation as its last parameter and
 * delivers a BaseModel, MemberModel, UserInfoModel or BindModel through it. The static $default
 * helpers read a bitmask of omitted arguments, set each of those arguments to null and then call
 * the matching endpoint method on the given instance. DefaultImpls only forwards to those helpers.
 * Retrofit leaves a null @Field value out of the form body, so an argument nulled here is simply
 * not sent.
 */
package unnamed;

import com.ralbenex.accountaervice.moudle.BaseModel;
import com.ralbenex.accountaervice.moudle.BindModel;
import com.ralbenex.accountaervice.moudle.MemberModel;
import com.ralbenex.accountaervice.moudle.UserInfoModel;

import kotlin.coroutines.Continuation;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AccountApi2 {
    /**
     * Bit 1 stands for type, which has no default and is never cleared. Bits 2, 4, 8, 16 and 32
     * clear code, mobileCode, mobile, email and password in that order. For example, mask 40 (8 +
     * 32) sends type, code, mobileCode and email but leaves out mobile and password.
     */
    static Object resetPwd$default(AccountApi2 api, String type, String code, String mobileCode, String mobile, String email, String password, Continuation continuation, int mask, Object handler) {
        // When a handler object is passed, the message is handed to ErrorReporter and null is
        // returned, so no request is made.
        if (handler != null) {
            ErrorReporter.reportUnsupported("Super calls with default arguments not supported in this target, function: resetPwd");
            return null;
        }
        if ((mask & 2) != 0) {
            code = null;
        }
        if ((mask & 4) != 0) {
            mobileCode = null;
        }
        if ((mask & 8) != 0) {
            mobile = null;
        }
        if ((mask & 16) != 0) {
            email = null;
        }
        if ((mask & 32) != 0) {
            password = null;
        }
        return api.resetPwd(type, code, mobileCode, mobile, email, password, continuation);
    }

    /**
     * Bits 2 through 2048 clear the eleven optional arguments in parameter order, from code up to
     * userName, and type (bit 1) always stays. For example, mask 3072 (1024 + 2048) drops
     * userAvatar and userName and keeps every other argument as passed.
     */
    static Object bind$default(AccountApi2 api, String type, String code, String mobileCode, String mobile, String mobileToken, String email, String openId, String unionId, String accessToken, String thirdCode, String userAvatar, String userName, Continuation continuation, int mask, Object handler) {
        // The handler rule is the same as in resetPwd$default: the message is reported and null is
        // returned before any argument is touched.
        if (handler != null) {
            ErrorReporter.reportUnsupported("Super calls with default arguments not supported in this target, function: bind");
            return null;
        }
        if ((mask & 2) != 0) {
            code = null;
        }
        if ((mask & 4) != 0) {
            mobileCode = null;
        }
        if ((mask & 8) != 0) {
            mobile = null;
        }
        if ((mask & 16) != 0) {
            mobileToken = null;
        }
        if ((mask & 32) != 0) {
            email = null;
        }
        if ((mask & 64) != 0) {
            openId = null;
        }
        if ((mask & 128) != 0) {
            unionId = null;
        }
        if ((mask & 256) != 0) {
            accessToken = null;
        }
        if ((mask & 512) != 0) {
            thirdCode = null;
        }
        if ((mask & 1024) != 0) {
            userAvatar = null;
        }
        if ((mask & 2048) != 0) {
            userName = null;
        }
        return api.bind(type, code, mobileCode, mobile, mobileToken, email, openId, unionId, accessToken, thirdCode, userAvatar, userName, continuation);
    }

    /**
     * Bits 2, 4, 8 and 16 clear code, mobileCode, mobile and email, and type is kept whatever the
     * mask. With mask 6, code and mobileCode become null while mobile and email pass through.
     */
    static Object modifyLocalAccount$default(AccountApi2 api, String type, String code, String mobileCode, String mobile, String email, Continuation continuation, int mask, Object handler) {
        if (handler != null) {
            ErrorReporter.reportUnsupported("Super calls with default arguments not supported in this target, function: modifyLocalAccount");
            return null;
        }
        if ((mask & 2) != 0) {
            code = null;
        }
        if ((mask & 4) != 0) {
            mobileCode = null;
        }
        if ((mask & 8) != 0) {
            mobile = null;
        }
        if ((mask & 16) != 0) {
            email = null;
        }
        return api.modifyLocalAccount(type, code, mobileCode, mobile, email, continuation);
    }

    /**
     * Unlike the other helpers, both arguments are optional here, so bit 1 clears userName and bit
     * 2 clears userAvatar. Mask 3 nulls both, and the form then carries neither field.
     */
    static Object modifyUserInfo$default(AccountApi2 api, String userName, String userAvatar, Continuation continuation, int mask, Object handler) {
        if (handler != null) {
            ErrorReporter.reportUnsupported("Super calls with default arguments not supported in this target, function: modifyUserInfo");
            return null;
        }
        if ((mask & 1) != 0) {
            userName = null;
        }
        if ((mask & 2) != 0) {
            userAvatar = null;
        }
        return api.modifyUserInfo(userName, userAvatar, continuation);
    }

    /**
     * Sends a GET with no parameters and delivers the response as a MemberModel.
     */
    @GET("/api/vipUser/status")
    @Nullable3
    Object getVipStatus(@NonNull2 Continuation<? super MemberModel> $completion);

    /**
     * Either field may be null and is then left out, so one field can be changed on its own.
     */
    @POST("/api/vipUser/userInfo")
    @FormUrlEncoded
    @Nullable3
    Object modifyUserInfo(@Field("userName") @Nullable3 String userName, @Field("userAvatar") @Nullable3 String userAvatar, @NonNull2 Continuation<? super BaseModel> $completion);

    @GET("/api/vipUser/userInfo")
    @Nullable3
    Object getUserInfo(@NonNull2 Continuation<? super UserInfoModel> $completion);

    /**
     * Only type is required; the other four fields are optional and are dropped when null.
     */
    @POST("/api/passport/modifyLocal")
    @FormUrlEncoded
    @Nullable3
    Object modifyLocalAccount(@Field("type") @NonNull2 String type, @Field("code") @Nullable3 String code, @Field("mobileCode") @Nullable3 String mobileCode, @Field("mobile") @Nullable3 String mobile, @Field("email") @Nullable3 String email, @NonNull2 Continuation<? super BaseModel> $completion);

    /**
     * Both fields are required, and no $default helper exists for this call.
     */
    @POST("/api/passport/modifyPwd")
    @FormUrlEncoded
    @Nullable3
    Object modifyPassword(@Field("password") @NonNull2 String password, @Field("newPassword") @NonNull2 String newPassword, @NonNull2 Continuation<? super BaseModel> $completion);

    @POST("/api/passport/resetPwd")
    @FormUrlEncoded
    @Nullable3
    Object resetPwd(@Field("type") @NonNull2 String type, @Field("code") @Nullable3 String code, @Field("mobileCode") @Nullable3 String mobileCode, @Field("mobile") @Nullable3 String mobile, @Field("email") @Nullable3 String email, @Field("password") @Nullable3 String password, @NonNull2 Continuation<? super BaseModel> $completion);

    /**
     * Of the twelve form fields, only type is required; the rest are sent only when non-null.
     */
    @POST("/api/passport/bind")
    @FormUrlEncoded
    @Nullable3
    Object bind(@Field("type") @NonNull2 String type, @Field("code") @Nullable3 String code, @Field("mobileCode") @Nullable3 String mobileCode, @Field("mobile") @Nullable3 String mobile, @Field("mobileToken") @Nullable3 String mobileToken, @Field("email") @Nullable3 String email, @Field("openId") @Nullable3 String openId, @Field("unionId") @Nullable3 String unionId, @Field("accessToken") @Nullable3 String accessToken, @Field("thirdCode") @Nullable3 String thirdCode, @Field("userAvatar") @Nullable3 String userAvatar, @Field("userName") @Nullable3 String userName, @NonNull2 Continuation<? super BaseModel> $completion);

    @POST("/api/passport/unBind")
    @FormUrlEncoded
    @Nullable3
    Object unBind(@Field("type") @NonNull2 String type, @NonNull2 Continuation<? super BaseModel> $completion);

    @POST("/api/passport/deregister")
    @Nullable3
    Object deregister(@NonNull2 Continuation<? super BaseModel> $completion);

    /**
     * Uses POST with no parameters and delivers a BindModel.
     */
    @POST("/api/passport/authInfo")
    @Nullable3
    Object getAuthInfo(@NonNull2 Continuation<? super BindModel> $completion);

    /**
     * Public static forwarders with the same signatures as the interface's $default helpers. They
     * pass every argument, the mask and the handler through unchanged.
     */
    public static final class DefaultImpls {
        public static Object bind$default(AccountApi2 api, String type, String code, String mobileCode, String mobile, String mobileToken, String email, String openId, String unionId, String accessToken, String thirdCode, String userAvatar, String userName, Continuation continuation, int mask, Object handler) {
            return AccountApi2.bind$default(api, type, code, mobileCode, mobile, mobileToken, email, openId, unionId, accessToken, thirdCode, userAvatar, userName, continuation, mask, handler);
        }

        public static Object modifyLocalAccount$default(AccountApi2 api, String type, String code, String mobileCode, String mobile, String email, Continuation continuation, int mask, Object handler) {
            return AccountApi2.modifyLocalAccount$default(api, type, code, mobileCode, mobile, email, continuation, mask, handler);
        }

        public static Object modifyUserInfo$default(AccountApi2 api, String userName, String userAvatar, Continuation continuation, int mask, Object handler) {
            return AccountApi2.modifyUserInfo$default(api, userName, userAvatar, continuation, mask, handler);
        }

        public static Object resetPwd$default(AccountApi2 api, String type, String code, String mobileCode, String mobile, String email, String password, Continuation continuation, int mask, Object handler) {
            return AccountApi2.resetPwd$default(api, type, code, mobileCode, mobile, email, password, continuation, mask, handler);
        }
    }
}
