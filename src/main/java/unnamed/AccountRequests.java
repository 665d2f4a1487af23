/*
 * Wraps each account, login, phone-binding, verification-code, payment and update call of the
 * service from ApiClient.getApiService() in a static method that hands the resulting stream to
 * request. request is the one place where threading is set: it subscribes through ThreadPools
 * schedulers and moves delivery to HandlerSchedulers.mainThread(), so every caller's observer is
 * called back there. A few methods choose between two endpoints based on a flag argument, an email
 * check or a feature switch. The rest forward their arguments in the order received. No state is
 * kept between calls.
 */
package unnamed;

import okhttp3.RequestBody;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ralbenex.accountaervice.moudle.BaseModel;
import com.ralbenex.account.moudle.BindAuthModel;
import com.ralbenex.account.moudle.BindPhoneModel;
import com.ralbenex.account.moudle.BindStatusModel;
import com.ralbenex.account.moudle.LoginModel;
import com.ralbenex.account.moudle.LoginStatusListModel;
import com.ralbenex.account.moudle.MiSubModel;
import com.ralbenex.account.moudle.PayLogModel;
import com.ralbenex.account.moudle.PayOrderModel;
import com.ralbenex.account.moudle.PayStatusModel;
import com.ralbenex.account.moudle.RegisterModel;
import com.ralbenex.account.moudle.ResetModel;
import com.ralbenex.account.moudle.StatusModel;
import com.ralbenex.account.moudle.UpdateAppModel;
import com.ralbenex.account.moudle.UserInfoModel;
import com.ralbenex.commont.jni.JniUtils;

/**
 * Every member is static, so callers use the class directly and never create an instance.
 */
@Deprecated
public class AccountRequests {

    /**
     * Sends the phone and new password with no verification code or token; resetPasswordByToken is
     * the variant that passes a token.
     */
    public static void resetPassword(String phone, String password, ResultObserverBase<ResetModel> simpleObserver) {
        request(ApiClient.getApiService().resetPassword(phone, password), simpleObserver);
    }

    public static void register(String appCode, String phone, String password, String code, ResultObserverBase<RegisterModel> simpleObserver) {
        request(ApiClient.getApiService().register(appCode, phone, password, code), simpleObserver);
    }

    /**
     * Generic over the result type so that every wrapper shares one threading setup. Because
     * observeOn comes last, the observer's callbacks run on the main-thread scheduler rather than
     * on the pools used for the request.
     */
    public static <T> void request(Observable3<T> observable, Observer2<T> simpleObserver) {
        observable.subscribeOn(ThreadPools.io())
                .subscribeOn(ThreadPools.single())
                .observeOn(HandlerSchedulers.mainThread())
                .subscribe(simpleObserver);
    }

    /**
     * The second argument is computed by JniUtils.sign from the same phone string that is sent, so
     * both values always come from one input.
     */
    public static void sendVerifyCode(String phone, ResultObserverBase<BaseModel> simpleObserver) {
        request(ApiClient.getApiService().sendVerifyCode(phone, JniUtils.sign(phone)), simpleObserver);
    }

    /**
     * Adds the value of JniUtils.qk() as a fourth argument; bindAuth adds it in the same way after
     * the token.
     */
    public static void loginByPassword(String appCode, String account, String password, ResultObserverBase<LoginModel> simpleObserver) {
        request(ApiClient.getApiService().loginByPassword(appCode, account, password, JniUtils.qk()), simpleObserver);
    }

    public static void checkUpdate(String appCode, ResultObserverBase<UpdateAppModel> simpleObserver) {
        request(ApiClient.getApiService().checkUpdate(appCode), simpleObserver);
    }

    public static void bindAuth(String uid, String platform, String openId, String token, ResultObserverBase<BindAuthModel> simpleObserver) {
        request(ApiClient.getApiService().bindAuth(uid, platform, openId, token, JniUtils.qk()), simpleObserver);
    }

    /**
     * isLogin selects the endpoint. When true, bindPhone receives uid, phone, code and appCode.
     * When false, bindPhoneWithoutLogin receives uid, code and appCode.
     */
    public static void bindPhone(String uid, String phone, String code, String appCode, boolean isLogin, ResultObserverBase<BindPhoneModel> simpleObserver) {
        if (isLogin) {
            request(ApiClient.getApiService().bindPhone(uid, phone, code, appCode), simpleObserver);
        } else {
            request(ApiClient.getApiService().bindPhoneWithoutLogin(uid, code, appCode), simpleObserver);
        }
    }

    /**
     * Same arguments as the logged-in bindPhone branch, but sent to changeBindPhone, with the
     * result typed as BindPhoneModel.
     */
    public static void changeBindPhone(String uid, String phone, String code, String appCode, ResultObserverBase<BindPhoneModel> simpleObserver) {
        request(ApiClient.getApiService().changeBindPhone(uid, phone, code, appCode), simpleObserver);
    }

    /**
     * Besides phone and code, sends deviceId and channel as given; loginByVerify is the shorter
     * form that sends only appCode, phone and code.
     */
    public static void loginByCode(String appCode, String phone, String code, String deviceId, String channel, ResultObserverBase<LoginModel> simpleObserver) {
        request(ApiClient.getApiService().loginByCode(appCode, phone, code, deviceId, channel), simpleObserver);
    }

    /**
     * Passes the OAuth identity along with the profile fields nickname and avatar in a single
     * call.
     */
    public static void loginByOauth(String appCode, String platform, String openId, String accessToken, String nickname, String avatar, String deviceId, ResultObserverBase<LoginModel> simpleObserver) {
        request(ApiClient.getApiService().loginByOauth(appCode, platform, openId, accessToken, nickname, avatar, deviceId), simpleObserver);
    }

    public static void getBindStatus(String uid, ResultObserverBase<BindStatusModel> simpleObserver) {
        request(ApiClient.getApiService().getBindStatus(uid), simpleObserver);
    }

    public static void getPayLog(String uid, ResultObserverBase<PayLogModel> simpleObserver) {
        request(ApiClient.getApiService().getPayLog(uid), simpleObserver);
    }

    /**
     * AppFeatures.isAlternateChannel() is read on every call, so the endpoint can change between
     * calls. Both getAlternatePayLogs and getPayLogs report through the same PayLogModel observer
     * as getPayLog.
     */
    public static void getPayLogs(String uid, ResultObserverBase<PayLogModel> simpleObserver) {
        if (AppFeatures.isAlternateChannel()) {
            request(ApiClient.getApiService().getAlternatePayLogs(uid), simpleObserver);
        } else {
            request(ApiClient.getApiService().getPayLogs(uid), simpleObserver);
        }
    }

    // E-mail addresses get their own request; anything else is sent as a phone number with the default country code.
    public static void sendSmsCode(String account, String type, ResultObserverBase<BaseModel> simpleObserver) {
        if (PhoneEmailValidator.isEmail(account)) {
            request(ApiClient.getApiService().sendEmailCode(account), simpleObserver);
        } else {
            request(ApiClient.getApiService().sendSmsCode("86", account, type), simpleObserver);
        }
    }

    /**
     * Same split as sendSmsCode, except the caller's regionCode replaces the fixed "86" in the SMS
     * branch; regionCode has no effect for email accounts.
     */
    public static void sendSmsCodeWithRegion(String regionCode, String account, String type, ResultObserverBase<BaseModel> simpleObserver) {
        if (PhoneEmailValidator.isEmail(account)) {
            request(ApiClient.getApiService().sendEmailCode(account), simpleObserver);
        } else {
            request(ApiClient.getApiService().sendSmsCode(regionCode, account, type), simpleObserver);
        }
    }

    public static void getLoginStatusList(String uid, ResultObserverBase<LoginStatusListModel> simpleObserver) {
        request(ApiClient.getApiService().getLoginStatusList(uid), simpleObserver);
    }

    public static void getPayStatus(String appCode, String orderId, ResultObserverBase<PayStatusModel> simpleObserver) {
        request(ApiClient.getApiService().getPayStatus(appCode, orderId), simpleObserver);
    }

    public static void queryPayStatus(String appCode, String platform, String orderId, ResultObserverBase<PayStatusModel> simpleObserver) {
        request(ApiClient.getApiService().queryPayStatus(appCode, platform, orderId), simpleObserver);
    }

    public static void getUserInfo(String uid, ResultObserverBase<UserInfoModel> simpleObserver) {
        request(ApiClient.getApiService().getUserInfo(uid), simpleObserver);
    }

    public static void getLoginStatusAll(String uid, ResultObserverBase<LoginStatusListModel> simpleObserver) {
        request(ApiClient.getApiService().getLoginStatusAll(), simpleObserver);
    }

    /**
     * TextUtils.isEmpty is true for both null and "". In either case the method returns before any
     * request is made, so the observer receives no callback at all.
     */
    public static void checkStatus(String uid, ResultObserverBase<StatusModel> simpleObserver) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        request(ApiClient.getApiService().checkStatus(uid), simpleObserver);
    }

    public static void getLoginStatusByUser(String uid, ResultObserverBase<LoginStatusListModel> simpleObserver) {
        request(ApiClient.getApiService().getLoginStatusByUser(uid), simpleObserver);
    }

    public static void loginByPhone(@NonNull String uid, ResultObserverBase<LoginModel> simpleObserver) {
        request(ApiClient.getApiService().loginByPhone(uid), simpleObserver);
    }

    public static void loginByAccount(String appCode, String userName, String deviceId, ResultObserverBase<LoginModel> simpleObserver) {
        request(ApiClient.getApiService().loginByAccount(appCode, userName, deviceId), simpleObserver);
    }

    public static void logout(String uid, ResultObserverBase<BaseModel> simpleObserver) {
        request(ApiClient.getApiService().logout(uid), simpleObserver);
    }

    public static void getMiSub(String appCode, String uid, ResultObserverBase<MiSubModel> simpleObserver) {
        request(ApiClient.getApiService().getMiSub(appCode, uid), simpleObserver);
    }

    public static void createOrder(String appCode, String productId, String imei, ResultObserverBase<PayOrderModel> simpleObserver) {
        request(ApiClient.getApiService().createOrder(appCode, productId, imei), simpleObserver);
    }

    /**
     * Identical to createOrder except that extra is appended as a fourth argument.
     */
    public static void createOrderWithExtra(String appCode, String productId, String imei, String extra, ResultObserverBase<PayOrderModel> simpleObserver) {
        request(ApiClient.getApiService().createOrderWithExtra(appCode, productId, imei, extra), simpleObserver);
    }

    public static void loginByVerify(String appCode, String phone, String code, ResultObserverBase<LoginModel> simpleObserver) {
        request(ApiClient.getApiService().loginByVerify(appCode, phone, code), simpleObserver);
    }

    /**
     * Sends deviceCode in addition to register's phone and code, and takes no password.
     */
    public static void registerWithCode(String appCode, String deviceCode, String phone, String code, ResultObserverBase<RegisterModel> simpleObserver) {
        request(ApiClient.getApiService().registerWithCode(appCode, deviceCode, phone, code), simpleObserver);
    }

    /**
     * Takes a prebuilt OkHttp RequestBody instead of separate fields, and passes it on together
     * with the token.
     */
    public static void resetPasswordByToken(String token, RequestBody requestBody, ResultObserverBase<ResetModel> simpleObserver) {
        request(ApiClient.getApiService().resetPasswordByToken(token, requestBody), simpleObserver);
    }
}
