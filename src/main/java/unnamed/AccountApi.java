/*
 * Declares the Retrofit interface for the account, login, profile and VIP payment calls to one
 * backend; each method maps to one HTTP request and returns an RxJava Observable that emits the
 * parsed response model. Calls made for a signed-in user pass the session token in the "Auth"
 * header, while register, the login calls and resetPassword carry none. Payment calls come in
 * per-channel sets that list products, create an order or subscription, then verify, query or
 * cancel it, for Alipay, Huawei and Xiaomi, plus the generic /vip/order and /vip/payQuery pair.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.RequestBody;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.account.moudle.AliSubStatusModel;
import com.ralbenex.accountaervice.moudle.BaseModel;
import com.ralbenex.account.moudle.BindAuthModel;
import com.ralbenex.account.moudle.BindPhoneModel;
import com.ralbenex.account.moudle.BindStatusModel;
import com.ralbenex.account.moudle.ConfirmStatusModel;
import com.ralbenex.account.moudle.HwOrderModel;
import com.ralbenex.account.moudle.LoginModel;
import com.ralbenex.account.moudle.LoginStatusListModel;
import com.ralbenex.account.moudle.MiSubModel;
import com.ralbenex.account.moudle.PayLogModel;
import com.ralbenex.account.moudle.PayOrderModel;
import com.ralbenex.account.moudle.PayStatusModel;
import com.ralbenex.account.moudle.ProductListModel;
import com.ralbenex.account.moudle.RegisterModel;
import com.ralbenex.account.moudle.ResetModel;
import com.ralbenex.account.moudle.StatusModel;
import com.ralbenex.account.moudle.UpdateAppModel;
import com.ralbenex.account.moudle.UserInfoModel;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AccountApi {

    /**
     * Takes no Auth header, so the package list can be fetched before sign-in; the response is
     * parsed as LoginStatusListModel, the same model used for the Huawei and Xiaomi product lists.
     */
    @GET("/vip/packages")  // 获取 VIP 会员套餐列表
    Observable<LoginStatusListModel> listPackages();

    @FormUrlEncoded
    @POST("/passport/register") // 注册
    Observable<RegisterModel> register(@Field("mobileCode") String mobileCode,
                                       @Field("mobile") String mobile,
                                       @Field("password") String password,
                                       @Field("code") String code);

    @FormUrlEncoded
    @POST("/passport/bindThirdAuth") //绑定第三方账号
    Observable<BindAuthModel> bindThirdAuth(@Header("Auth") String authToken,
                                            @Field("openid") String openId,
                                            @Field("accessToken") String accessToken,
                                            @Field("authName") String authName,
                                            @Field("qqAppId") String qqAppId
    );

    /**
     * Sent as GET query parameters; smsType is passed through unchanged as a string.
     */
    @GET("/passport/sendSms")  //获取短信验证码
    Observable<BaseModel> sendSmsCode(@Query("mobileCode") String mobileCode,
                                      @Query("mobile") String mobile,
                                      @Query("smsType") String smsType);

    @GET("/passport/sendEmail")  //发送邮箱验证码
    Observable<BaseModel> sendEmailCode(@Query("email") String email);

    /**
     * mobile is posted together with oldPwd and newPwd, in addition to the Auth header.
     */
    @FormUrlEncoded
    @POST("/passport/modifyPwd")  //修改密码
    Observable<BindPhoneModel> modifyPassword(@Header("Auth") String authToken,
                                              @Field("mobile") String mobile,
                                              @Field("oldPwd") String oldPwd,
                                              @Field("newPwd") String newPwd);

    @FormUrlEncoded
    @POST("/passport/bindMobile")  //绑定手机
    Observable<BindPhoneModel> bindMobile(@Header("Auth") String authToken,
                                          @Field("mobile") String mobile,
                                          @Field("code") String code);

    @FormUrlEncoded
    @POST("/passport/quickLogin")  //验证码快捷登录
    Observable<LoginModel> quickLogin(@Field("mobileCode") String mobileCode,
                                      @Field("mobile") String mobile,
                                      @Field("code") String code);

    @FormUrlEncoded
    @POST("/passport/localLogin")  //手机号+密码登录
    Observable<LoginModel> loginLocal(@Field("mobileCode") String mobileCode,
                                      @Field("mobile") String mobile,
                                      @Field("password") String password);

    /**
     * POST that carries only the Auth header and no form fields.
     */
    @POST("/passport/deregister")  //注销
    Observable<BaseModel> deregister(@Header("Auth") String authToken);

    /**
     * Unlike the other signed-in calls, it sends the credential in a "token" header rather than
     * "Auth", and the fixed Accept header asks for a JSON response.
     */
    @POST("/users/fundInfo")
    @Headers({"Accept: application/json"})
    Observable<BaseModel> getFundInfo(@Header("token") String token);

    @FormUrlEncoded
    @POST("/passport/resetPwd")  //重置密码
    Observable<RegisterModel> resetPassword(@Field("mobileCode") String mobileCode,
                                            @Field("mobile") String mobile,
                                            @Field("code") String code,
                                            @Field("password") String password);

    /**
     * Form version of the profile update that changes only username; updateProfileBody posts to
     * the same path with a body the caller builds.
     */
    @FormUrlEncoded
    @POST("/user/profile") // 修改用户的个人资料
    Observable<ResetModel> updateProfile(@Header("Auth") String authToken,
                                         @Field("username") String username);

    @FormUrlEncoded
    @POST("/passport/modifyMobile")  //修改手机
    Observable<BindPhoneModel> modifyMobile(@Header("Auth") String authToken,
                                            @Field("mobileCode") String mobileCode,
                                            @Field("mobile") String mobile,
                                            @Field("code") String code);

    /**
     * Logs in from a token alone, with no mobile number or password, and parses the result as
     * LoginModel like the other login calls.
     */
    @FormUrlEncoded
    @POST("/passport/quick3Login")  //使用 token 一键登录
    Observable<LoginModel> quickLoginWithToken(@Field("token") String token);

    @GET("/user/profile")  // 获取用户的个人资料
    Observable<UserInfoModel> getUserProfile(@Header("Auth") String authToken);

    /**
     * Same GET /vip/records2 as fetchVipRecordsSecondary; listPayRecords reads /vip/records
     * instead.
     */
    @GET("/vip/records2")   // 查询 VIP 会员记录
    Observable<PayLogModel> fetchVipRecords(@Header("Auth") String authToken);

    @GET("/user/vipStatus")  //查询会员状态
    Observable<StatusModel> getVipStatus(@Header("Auth") String authToken);

    /**
     * createOrderWithPid posts to the same path without a paySubject field.
     */
    @FormUrlEncoded
    @POST("/vip/order")  //创建 VIP 会员的订单号
    Observable<PayOrderModel> createOrder(@Header("Auth") String authToken,
                                          @Field("paySubject") String paySubject,
                                          @Field("payType") String payType,
                                          @Field("pid") String pid);

    @GET("/vip/aliProducts")  // 获取支付宝 VIP 商品列表
    Observable<ProductListModel> listAlipayProducts(@Header("Auth") String authToken);

    @GET("/passport/authInfo")  // 获取绑定第三方信息
    Observable<BindStatusModel> getAuthInfo(@Header("Auth") String authToken);

    @FormUrlEncoded
    @POST("/passport/thirdLoginExt")  // 关联第三方登录
    Observable<LoginModel> thirdPartyLoginExt(@Field("openid") @NonNull String openId,
                                              @Field("accessToken") @NonNull String accessToken,
                                              @Field("authName") @NonNull String authName,
                                              @Field("mobile") @Nullable String mobilePhone,
                                              @Field("code") @Nullable String code,
                                              @Field("qqAppId") @Nullable String qqAppId,
                                              @Field("token") @Nullable String token);

    @FormUrlEncoded
    @POST("/passport/thirdLogin")  // 第三方登录
    Observable<LoginModel> thirdPartyLogin(@Field("openid") String openid,
                                           @Field("accessToken") String accessToken,
                                           @Field("authName") String authName,
                                           @Field("qqAppId") String qqAppId);

    /**
     * Sends the same seven fields as thirdPartyLoginExt, without the nullability annotations.
     */
    @FormUrlEncoded
    @POST("/passport/thirdLoginExt")  // 关联第三方登录
    Observable<LoginModel> thirdPartyLoginExtended(@Field("openid") String openid,
                                                   @Field("accessToken") String accessToken,
                                                   @Field("authName") String authName,
                                                   @Field("mobile") String mobile,
                                                   @Field("code") String code,
                                                   @Field("qqAppId") String qqAppId,
                                                   @Field("token") String token);

    /**
     * Same path with only mobile and code as extras; qqAppId and token are never sent.
     */
    @FormUrlEncoded
    @POST("/passport/thirdLoginExt")  // 关联第三方登录, 手机号+验证码
    Observable<LoginModel> thirdPartyLoginWithCode(@Field("openid") String openid,
                                                   @Field("accessToken") String accessToken,
                                                   @Field("authName") String authName,
                                                   @Field("mobile") String mobile,
                                                   @Field("code") String code);

    /**
     * Creating, querying and cancelling an Alipay subscription all identify it by productId under
     * the Auth header.
     */
    @FormUrlEncoded
    @POST("/vip/aliSub")  // 创建支付宝订阅订单
    Observable<PayOrderModel> createAlipaySubscription(@Header("Auth") String authToken,
                                                       @Field("productId") String productId);

    @FormUrlEncoded
    @POST("/vip/aliSubQuery") //查询支付宝订阅状态
    Observable<AliSubStatusModel> queryAlipaySubscription(@Header("Auth") String authToken,
                                                          @Field("productId") String productId);

    @GET("/vip/aliRecords")  //查询支付宝 VIP 会员记录
    Observable<PayLogModel> listAlipayRecords(@Header("Auth") String authToken);

    @GET("/system/checkVersion")    // 检测App版本
    Observable<UpdateAppModel> checkAppVersion(@Query("channel") String channel);

    /**
     * Same GET /vip/hwProducts as listHuaweiProductList, parsed into the same model.
     */
    @GET("/vip/hwProducts")  // 获取华为 VIP 商品列表
    Observable<LoginStatusListModel> listHuaweiProducts(@Header("Auth") String authToken);

    @FormUrlEncoded
    @POST("/vip/hwOrder")  // 创建华为 VIP 会员的订单号
    Observable<HwOrderModel> createHuaweiOrder(@Header("Auth") String authToken,
                                               @Field("productId") String productId);

    /**
     * The customPurchaseId argument is sent under the form name accountFlag;
     * verifyHuaweiSubscription posts the same four fields to /vip/hwSubsVerify.
     */
    @FormUrlEncoded
    @POST("/vip/hwOrderVerify") // 验证华为 VIP 的订单号
    Observable<PayStatusModel> verifyHuaweiOrder(@Header("Auth") String authToken,
                                                 @Field("outTradeNo") String outTradeNo,
                                                 @Field("subscriptionId") String subscriptionId,
                                                 @Field("purchaseToken") String purchaseToken,
                                                 @Field("accountFlag") String customPurchaseId);

    /**
     * Sends only purchaseToken beside the Auth header.
     */
    @FormUrlEncoded
    @POST("/vip/hwOrderConfirm")  // 确认购买华为 VIP 的订单号
    Observable<ConfirmStatusModel> confirmHuaweiOrder(@Header("Auth") String authToken,
                                                      @Field("purchaseToken") String purchaseToken);

    @GET("/vip/hwProducts")  // 获取华为商品列表
    Observable<LoginStatusListModel> listHuaweiProductList(@Header("Auth") String authToken);

    @FormUrlEncoded
    @POST("/vip/hwSubsVerify")  // 验证华为订阅状态
    Observable<PayStatusModel> verifyHuaweiSubscription(@Header("Auth") String authToken,
                                                        @Field("outTradeNo") String outTradeNo,
                                                        @Field("subscriptionId") String subscriptionId,
                                                        @Field("purchaseToken") String purchaseToken,
                                                        @Field("accountFlag") String customPurchaseId);

    /**
     * Sends no Auth header, so the subscription is identified by subscriptionId alone;
     * stopHuaweiSubscriptionWithToken adds purchaseToken on a separate path.
     */
    @FormUrlEncoded
    @POST("/vip/hwSubsStop")  // 停止华为订阅服务
    Observable<BaseModel> stopHuaweiSubscription(@Field("subscriptionId") String subscriptionId);

    @FormUrlEncoded
    @POST("/vip/hwSubsStop2")  // 按 purchaseToken 停止华为订阅服务
    Observable<BaseModel> stopHuaweiSubscriptionWithToken(@Field("subscriptionId") String subscriptionId,
                                                          @Field("purchaseToken") String purchaseToken);

    @POST("/user/profile")  // 修改用户的个人资料
    Observable<ResetModel> updateProfileBody(@Header("Auth") String authToken,
                                             @Body RequestBody body);

    /**
     * userId and sign are posted as given, with no Auth header.
     */
    @FormUrlEncoded
    @POST("/vip/verifyVip")  // 验证 VIP 身份
    Observable<BaseModel> verifyVip(@Field("userId") String userId,
                                    @Field("sign") String sign);

    @FormUrlEncoded
    @POST("/vip/aliUnSub")  //取消支付宝订阅
    Observable<BaseModel> cancelAlipaySubscription(@Header("Auth") String authToken,
                                                   @Field("productId") String productId);

    @GET("/vip/miProducts")  //查询小米 VIP 商品列表
    Observable<LoginStatusListModel> listXiaomiProducts(@Header("Auth") String authToken);

    /**
     * The response is parsed as MiSubModel, while verifyXiaomiSubscription takes an orderNo field.
     */
    @FormUrlEncoded
    @POST("/vip/miSub") //创建小米 VIP 会员的订单号
    Observable<MiSubModel> createXiaomiSubscription(@Header("Auth") String authToken,
                                                    @Field("productId") String productId);

    @FormUrlEncoded
    @POST("/vip/miSubVerify") //验证小米 VIP 的订单号
    Observable<PayStatusModel> verifyXiaomiSubscription(@Header("Auth") String authToken,
                                                       @Field("orderNo") String orderNo);

    @GET("/vip/records2")  //查询 VIP 会员记录
    Observable<PayLogModel> fetchVipRecordsSecondary(@Header("Auth") String authToken);

    /**
     * Posts orderNo together with tradeSign under the Auth header; the result is parsed into
     * PayStatusModel like the Huawei and Xiaomi verify calls.
     */
    @FormUrlEncoded
    @POST("/vip/payQuery")  // 查询 VIP 的支付订单详情
    Observable<PayStatusModel> queryPayment(@Header("Auth") String authToken,
                                            @Field("orderNo") String orderNo,
                                            @Field("tradeSign") String tradeSign);

    @FormUrlEncoded
    @POST("/vip/order") //创建 VIP 会员的订单号
    Observable<PayOrderModel> createOrderWithPid(@Header("Auth") String authToken,
                                                 @Field("payType") String payType,
                                                 @Field("pid") String pid);

    @GET("/vip/miRecords")  //查询小米 VIP 会员记录
    Observable<PayLogModel> listXiaomiRecords(@Header("Auth") String authToken);

    /**
     * Reads /vip/records, while fetchVipRecords and fetchVipRecordsSecondary read /vip/records2.
     */
    @GET("/vip/records")  //查询 VIP 会员记录
    Observable<PayLogModel> listPayRecords(@Header("Auth") String authToken);
}
