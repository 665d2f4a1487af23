/*
 * Retrofit interface for two form-encoded POST endpoints, declared in Kotlin's suspend-function
 * form: each takes a Continuation and returns Object. The static *WithDefaults helpers null out
 * the optional arguments selected by a bit mask and then call the interface method.
 * LoginApiDefaults only forwards to those helpers.
 */
package unnamed;

import com.ralbenex.accountaervice.moudle.LoginModel;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApi2 {

    @FormUrlEncoded
    @POST("/api/passport/localLogin")
    @Nullable
    Object localLogin(@Field("type") @NotNull String type,
                                       @Field("mobileCode") @Nullable String mobileCode,
                                       @Field("mobile") @Nullable String mobile,
                                       @Field("email") @Nullable String email,
                                       @Field("code") @Nullable String code,
                                       @Field("password") @Nullable String password,
                                       @NotNull Continuation<? super LoginModel>continuation);

    @FormUrlEncoded
    @POST("/api/passport/thirdLogin")
    @Nullable
    Object thirdLogin(@Field("type") @NotNull String type,
                                  @Field("openId") @Nullable String openId,
                                  @Field("unionId") @Nullable String unionId,
                                  @Field("accessToken") @Nullable String accessToken,
                                  @Field("thirdCode") @Nullable String thirdCode,
                                  @Field("qrUuid") @Nullable String qrUuid,
                                  @NotNull Continuation<? super LoginModel>continuation);


    /**
     * Static entry points that forward unchanged; login maps to the localLogin endpoint.
     */
    final class LoginApiDefaults {

        public static Object login(LoginApi2 api, String type, String mobileCode, String mobile, String email, String code, String password, Continuation continuation, int mask, Object superCallMarker) {
            return LoginApi2.loginWithDefaults(api, type, mobileCode, mobile, email, code, password, continuation, mask, superCallMarker);
        }

        public static Object thirdLogin(LoginApi2 api, String type, String openId, String unionId, String accessToken, String thirdCode, String qrUuid, Continuation continuation, int mask, Object superCallMarker) {
            return LoginApi2.thirdLoginWithDefaults(api, type, openId, unionId, accessToken, thirdCode, qrUuid, continuation, mask, superCallMarker);
        }
    }

    // Each set bit in mask replaces the matching optional argument with its null default.
    static Object loginWithDefaults(LoginApi2 api, String type,
                                    String mobileCode,
                                    String mobile,
                                    String email,
                                    String code, String password, Continuation continuation, int mask, Object superCallMarker) {
        // A non-null superCallMarker is reported through ErrorReporter, and the method returns
        // null without any request being made.
        if (superCallMarker == null) {
            // Bit 1 (type) is never tested, so type always passes through as given. Example: mask
            // 6 (2 and 4) clears mobileCode and mobile and keeps email, code and password.
            if ((mask & 2) != 0) {
                mobileCode = null;
            }

            if ((mask & 4) != 0) {
                mobile = null;
            }

            if ((mask & 8) != 0) {
                email = null;
            }

            if ((mask & 16) != 0) {
                code = null;
            }

            if ((mask & 32) != 0) {
                password = null;
            }

            return api.localLogin(type, mobileCode, mobile, email, code, password, continuation);
        } else {
            ErrorReporter.report("Super calls with default arguments not supported in this target, function: login");
            return null;
        }
    }

    // Each set bit in mask replaces the matching optional argument with its null default.
    static Object thirdLoginWithDefaults(LoginApi2 api,String type,
                                         String openId,
                                         String unionId,
                                         String accessToken,
                                         String thirdCode,
                                         String qrUuid,
                                         Continuation continuation, int mask,
                                         Object superCallMarker) {
        // As in loginWithDefaults, a non-null marker is reported and yields null with no request
        // made.
        if (superCallMarker == null) {
            // Example: mask 48 (16 and 32) clears thirdCode and qrUuid and keeps openId, unionId
            // and accessToken.
            if ((mask & 2) != 0) {
                openId = null;
            }

            if ((mask & 4) != 0) {
                unionId = null;
            }

            if ((mask & 8) != 0) {
                accessToken = null;
            }

            if ((mask & 16) != 0) {
                thirdCode = null;
            }

            if ((mask & 32) != 0) {
                qrUuid = null;
            }

            return api.thirdLogin(type, openId, unionId, accessToken, thirdCode, qrUuid, continuation);
        } else {
            ErrorReporter.report("Super calls with default arguments not supported in this target, function: thirdLogin");
            return null;
        }
    }


}
