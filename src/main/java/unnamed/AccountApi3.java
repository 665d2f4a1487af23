/*
 * Static methods here send account, login, binding, verification-code, membership, payment-order
 * and app-update requests through the shared API service and report results to a caller-supplied
 * observer. Each method builds an Observable from ApiClient.getApiService() and passes it to
 * subscribeWithSchedulers, which schedules the upstream work on ThreadPools schedulers and
 * delivers signals on HandlerSchedulers.mainThread(). The class holds no state, so the calls need
 * no particular order. Several methods send the fixed prefix "86" ahead of the phone number, and
 * three add values produced by JniUtils.
 */
package unnamed;

import com.ralbenex.account.moudle.AliSubStatusModel;
import com.ralbenex.accountaervice.moudle.BaseModel;
import com.ralbenex.account.moudle.BindAuthModel;
import com.ralbenex.account.moudle.BindPhoneModel;
import com.ralbenex.account.moudle.BindStatusModel;
import com.ralbenex.account.moudle.LoginModel;
import com.ralbenex.account.moudle.LoginStatusListModel;
import com.ralbenex.account.moudle.PayLogModel;
import com.ralbenex.account.moudle.PayOrderModel;
import com.ralbenex.account.moudle.PayStatusModel;
import com.ralbenex.account.moudle.ProductListModel;
import com.ralbenex.account.moudle.RegisterModel;
import com.ralbenex.account.moudle.ResetModel;
import com.ralbenex.account.moudle.StatusModel;
import com.ralbenex.account.moudle.UpdateAppModel;
import com.ralbenex.account.moudle.UserInfoModel;
import com.ralbenex.commont.jni.JniUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import okhttp3.RequestBody;

@Deprecated
public class AccountApi3 {

    /**
     * Logs in with a phone number and a verification code via quickLogin; the result reaches
     * resultObserver through the shared scheduling in subscribeWithSchedulers.
     */
    public static void loginByCode(String phone, String code, ResultObserverBase<LoginModel> resultObserver) {

        Observable<LoginModel> resObserver = ApiClient.getApiService().quickLogin("86", phone, code);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Subscribing here starts the request, and the method returns at once without handing back a
     * Disposable, so the only way to cancel is through the Disposable the observer receives in its
     * own onSubscribe.
     */
    public static <T> void subscribeWithSchedulers(Observable<T> resObserver, Observer<T> resultObserver) {

        resObserver.subscribeOn(ThreadPools.io())//执行的线程
                .subscribeOn(ThreadPools.single())//执行的线程
                .observeOn(HandlerSchedulers.mainThread())//执行结束后返回的线程
                .subscribe(resultObserver);
    }

    /**
     * withAreaCode picks the endpoint: true calls modifyMobile with the "86" prefix, and false
     * calls bindMobile with no prefix.
     */
    public static void bindPhone(String authKey, String account, String code, boolean withAreaCode, ResultObserverBase<BindPhoneModel> resultObserver) {

        if (withAreaCode) {

            Observable<BindPhoneModel> resObserver = ApiClient.getApiService().modifyMobile(authKey, "86", account, code);
            subscribeWithSchedulers(resObserver, resultObserver);

        } else {

            Observable<BindPhoneModel> resObserver = ApiClient.getApiService().bindMobile(authKey, account, code);
            subscribeWithSchedulers(resObserver, resultObserver);
        }
    }

    /**
     * Sends account, code and extra through modifyPassword under the given authKey.
     */
    public static void bindPhoneAccount(String authKey, String account, String code, String extra, ResultObserverBase<BindPhoneModel> resultObserver) {

        Observable<BindPhoneModel> resObserver = ApiClient.getApiService().modifyPassword(authKey, account, code, extra);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Fetches binding information for authKey via getAuthInfo.
     */
    public static void getBindStatus(String authKey, ResultObserverBase<BindStatusModel> resultObserver) {

        Observable<BindStatusModel> resObserver = ApiClient.getApiService().getAuthInfo(authKey);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Binds a third-party identity (openId, unionId, nickName) to the account and adds
     * JniUtils.fetchKey() as the last argument, fetched anew on each call.
     */
    public static void bindAuth(String authKey, String openId, String unionId, String nickName, ResultObserverBase<BindAuthModel> resultObserver) {

        Observable<BindAuthModel> resObserver = ApiClient.getApiService().bindThirdAuth(authKey, openId, unionId, nickName, JniUtils.fetchKey());
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Calls deregister with the token; the observer receives only a BaseModel.
     */
    public static void unbindAccount(String token, ResultObserverBase<BaseModel> resultObserver) {

        Observable<BaseModel> resObserver = ApiClient.getApiService().deregister(token);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Passes phone, password, os, appName and flagCode, in that order, to thirdPartyLoginWithCode.
     */
    public static void loginByPassword(String phone, String password, String os, String appName, String flagCode, ResultObserverBase<LoginModel> resultObserver) {

        Observable<LoginModel> resObserver = ApiClient.getApiService().thirdPartyLoginWithCode(phone, password, os, appName, flagCode);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Sends the "86" prefix, then phone, code and password in that order, to register.
     */
    public static void register(String phone, String code, String password, ResultObserverBase<RegisterModel> resultObserver) {

        Observable<RegisterModel> resObserver = ApiClient.getApiService().register("86", phone, code, password);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Sends phone and code to updateProfile; the overload below sends a caller-built request body
     * instead.
     */
    public static void resetPassword(String phone, String code, ResultObserverBase<ResetModel> resultObserver) {

        Observable<ResetModel> resObserver = ApiClient.getApiService().updateProfile(phone, code);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * The caller builds the RequestBody, so it controls the content type and fields; the body goes
     * to updateProfileBody together with the token without being inspected here.
     */
    public static void resetPassword(String token, RequestBody body, ResultObserverBase<ResetModel> resultObserver) {

        Observable<ResetModel> resObserver = ApiClient.getApiService().updateProfileBody(
                token,
                body);

        subscribeWithSchedulers(resObserver, resultObserver);
    }

    // 邮箱走邮件验证码, 其余按手机号发送短信
    public static void sendCode(String phone, String mode, ResultObserverBase<BaseModel> resultObserver) {

        Observable<BaseModel> resObserver;
        // Any input that PhoneEmailValidator accepts as an email gets an email code and mode is
        // not sent; every other input, whatever its form, gets an SMS request with the "86" prefix
        // and mode.
        if (PhoneEmailValidator.isEmail(phone)) {
            resObserver = ApiClient.getApiService().sendEmailCode(phone);
        } else {
            resObserver = ApiClient.getApiService().sendSmsCode("86", phone, mode);
        }
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Queries membership status for authKey via getVipStatus.
     */
    public static void getStatus(String authKey, ResultObserverBase<StatusModel> resultObserver) {

        Observable<StatusModel> resObserver = ApiClient.getApiService().getVipStatus(authKey);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * This method and getPayLog return the same model type but use different endpoints:
     * fetchVipRecords here, listPayRecords below.
     */
    public static void getPayLogHistory(String tk, ResultObserverBase<PayLogModel> resultObserver) {

        Observable<PayLogModel> resObserver = ApiClient.getApiService().fetchVipRecords(tk);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    public static void getPayLog(String tk, ResultObserverBase<PayLogModel> resultObserver) {

        Observable<PayLogModel> resObserver = ApiClient.getApiService().listPayRecords(tk);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Lists products for the token tk via listAlipayProducts.
     */
    public static void getProductList(String tk, ResultObserverBase<ProductListModel> resultObserver) {

        Observable<ProductListModel> resObserver = ApiClient.getApiService().listAlipayProducts(tk);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    public static void getUserInfo(String tk, ResultObserverBase<UserInfoModel> resultObserver) {

        Observable<UserInfoModel> resObserver = ApiClient.getApiService().getUserProfile(tk);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Creates an order for product pdId and passes phone with it to createOrderWithPid.
     */
    public static void createOrder(String tk, String pdId, String phone, ResultObserverBase<PayOrderModel> resultObserver) {

        Observable<PayOrderModel> resObserver = ApiClient.getApiService().createOrderWithPid(tk, pdId, phone);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    public static void getAliSubStatus(String tk, String name, ResultObserverBase<AliSubStatusModel> resultObserver) {

        Observable<AliSubStatusModel> resObserver = ApiClient.getApiService().queryAlipaySubscription(tk, name);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    public static void getLoginStatusList(String token, ResultObserverBase<LoginStatusListModel> resultObserver) {

        Observable<LoginStatusListModel> resObserver = ApiClient.getApiService().listPackages();
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Queries a payment by key and flag via queryPayment.
     */
    public static void getPayStatus(String tk, String key, String flag, ResultObserverBase<PayStatusModel> resultObserver) {

        Observable<PayStatusModel> resObserver = ApiClient.getApiService().queryPayment(tk, key, flag);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * JniUtils.signWithDate(token) is computed at call time and sent along with the token to
     * verifyVip.
     */
    public static void submitSigned(String token, ResultObserverBase<BaseModel> resultObserver) {

        Observable<BaseModel> resObserver = ApiClient.getApiService().verifyVip(token, JniUtils.signWithDate(token));
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Third-party login; like bindAuth, it adds JniUtils.fetchKey() as the last argument.
     */
    public static void loginByAuth(String openId, String unionId, String nickName, ResultObserverBase<LoginModel> resultObserver) {

        Observable<LoginModel> resObserver = ApiClient.getApiService().thirdPartyLogin(openId, unionId, nickName, JniUtils.fetchKey());
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Password login via loginLocal with the "86" prefix.
     */
    public static void loginByMobile(String mobile, String password, ResultObserverBase<LoginModel> resultObserver) {

        Observable<LoginModel> resObserver;
        resObserver = ApiClient.getApiService().loginLocal("86", mobile, password);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Passes the "86" prefix, phone, password and code, in that order, to register.
     */
    public static void registerMobile(String phone, String password, String code, ResultObserverBase<RegisterModel> resultObserver) {

        Observable<RegisterModel> resObserver = ApiClient.getApiService().register("86", phone, password, code);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Sends the caller-built params string to checkAppVersion as it is.
     */
    public static void checkAppUpdate(String params, ResultObserverBase<UpdateAppModel> resultObserver) {

        Observable<UpdateAppModel> resObserver = ApiClient.getApiService().checkAppVersion(params);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Creates a subscription order for payId via createAlipaySubscription.
     */
    public static void createPayOrder(String token, String payId, ResultObserverBase<PayOrderModel> resultObserver) {

        Observable<PayOrderModel> resObserver = ApiClient.getApiService().createAlipaySubscription(token, payId);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Creates an order with explicit price and payMode strings via createOrder; neither value is
     * checked here.
     */
    public static void createOrderWithPrice(String token, String payId, String price, String payMode, ResultObserverBase<PayOrderModel> resultObserver) {

        Observable<PayOrderModel> resObserver = ApiClient.getApiService().createOrder(token, payId, price, payMode);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

    /**
     * Calls cancelAlipaySubscription with the token and timeStamp; the observer receives only a
     * BaseModel.
     */
    public static void getBaseResult(String token, String timeStamp, ResultObserverBase<BaseModel> resultObserver) {

        Observable<BaseModel> resObserver = ApiClient.getApiService().cancelAlipaySubscription(token, timeStamp);
        subscribeWithSchedulers(resObserver, resultObserver);
    }

}
