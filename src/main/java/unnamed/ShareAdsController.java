/*
 * Drives a share-or-watch-an-ad flow: share opens a social share panel with a link card once the
 * privacy policy is accepted, and watchRewardAd shows a rewarded ad through AdsUtils. The class is
 * itself the reward-ad listener and the share listener, so every outcome of either path is
 * forwarded to the one FlowCallback stored by the latest share or watchRewardAd call.
 * isAdAvailable gates the ad path on the remote config and the current ad provider. The numeric
 * lookups read AppModuleInitializer's size map, and several members fall back to AdShareFlow's
 * default implementations.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.runtime.internal.StabilityInferred;

import com.belroro.ads.AdsUtils;
import com.ralbenex.account.activity.OpenVipActivity;
import com.ralbenex.account.activity.SinglePurchaseActivity;
import com.ralbenex.commont.R;
import com.ralbenex.commont.liveeventbus.MessageBus;
import com.ralbenex.telsatec.MainActivity;
import com.ralbenex.telsatec.dialog.PrivacyDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

@StabilityInferred(parameters = 0)
public final class ShareAdsController implements AdShareFlow, AdsUtils.RewardListener, UMShareListener {
    public static final int STABILITY_FLAG = 8;
    @Nullable
    public UMWeb shareWeb;

    @Nullable
    public AdShareFlow.FlowCallback listener;

    @Override
    public boolean isAdAvailable() {
        RemoteConfig config = AdsUtils.INSTANCE.getRemoteConfig();
        // Without a remote config the ad path is reported unavailable.
        if (config == null) {
            return false;
        }
        // In ad test mode forceShow is set on the config before its enabled flags are read.
        if (AppFeatures.isAdTestMode()) {
            config.setForceShow(true);
        }
        if (config.isAdEnabled() && config.isRewardAdEnabled()) {
            boolean preloadReady;
            // When preloading is required, the current provider must report preloading enabled;
            // otherwise preloading counts as ready. A missing provider fails in both cases through
            // the null check below.
            if (AppFeatures.isPreloadRequired()) {
                AdsUtils.BaseAds ads = AdsUtils.INSTANCE.getCurrentAds();
                preloadReady = ads != null ? ads.isPreloadEnabled() : false;
            } else {
                preloadReady = true;
            }
            if (AdsUtils.INSTANCE.getCurrentAds() != null && preloadReady) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRewardEarned(@NonNull Object... adm) {
        MessageBus.INSTANCE.postToastRes(R.string.video_ad_load_fail, 0, null);
        AdShareFlow.FlowCallback flowCallback = this.listener;
        if (flowCallback != null) {
            flowCallback.onFailure();
        }
    }


    /**
     * Limits the panel to QQ, WeChat, WeChat Moments and Qzone with this controller as callback,
     * so onResult, onCancel and onError end the flow; returning Unit lets it back the Function0
     * built in share.
     */
    public static Unit shareApp(AppCompatActivity activity, ShareAdsController controller) {
        new ShareAction(activity).withMedia(controller.createShareWeb(activity)).setDisplayList(
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QZONE).setCallback(controller).open();
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object requestAd(@NonNull AppCompatActivity activity, @NonNull Function0<Unit > function, @NonNull Continuation<? super AdsUtils.CancelableListener> continuation) {
        return AdShareFlow.super.requestAd(activity, function, continuation);
    }

    /**
     * Returns the stored card if set; otherwise builds a new link card with title, thumbnail and
     * summary from resources, without storing it.
     */
    public final UMWeb createShareWeb(AppCompatActivity activity) {
        UMWeb shareWeb = this.shareWeb;
        if (shareWeb != null) {
            return shareWeb;
        }
        UMWeb umWeb = new UMWeb("http://www.share.example/app?name=telsatec");
        umWeb.setTitle(activity.getString(com.ralbenex.commont.R.string.share_title));

        activity.getPackageManager().getDefaultActivityIcon();
        umWeb.setThumb(new UMImage(activity, R.drawable.ic_share_app));
        umWeb.setDescription(activity.getString(R.string.share_summary));
        return umWeb;
    }


    @Override
    public void onLoad() {
        AdShareFlow.FlowCallback listener = this.listener;
        if (listener != null) {
            listener.onLoaded();
        }

    }

    @Override
    public void onShow() {
        AdShareFlow.FlowCallback listener = this.listener;
        if (listener != null) {
            listener.onFinish();
        }
    }

    @NonNull
    @Override
    public Class<?> getPurchaseActivityClass() {
        return SinglePurchaseActivity.class;
    }

    @Override
    @Nullable
    public Object requestResult(@NonNull ComponentActivity activity, @NonNull Continuation<? super Result<Boolean>> continuation) {
        return AdShareFlow.super.requestResult(activity, continuation);
    }

    @Override
    public void onRewardVerify(@NonNull Object... adm) {
        AdShareFlow.FlowCallback listener = this.listener;
        if (listener != null) {
            listener.onRewarded();
        }
    }


    @Override
    @Nullable
    public String getValueText(int num) {
        if (!AppModuleInitializer.INSTANCE.getSizeMap().containsKey(num)) {
            return "";
        }
        return String.valueOf(AppModuleInitializer.INSTANCE.getSizeMap().get(num));
    }


    @Override
    public boolean hasPositiveValue(int num) {
        if (!AppModuleInitializer.INSTANCE.getSizeMap().containsKey(num)) {
            return false;
        }
        Float f = (Float)AppModuleInitializer.INSTANCE.getSizeMap().get(num);
        return f != null && f.floatValue() > 0.0F;
    }

    @Override
    public boolean isVip() {
        return VipManager.Companion.getInstance().isVip();
    }

    @Override
    public boolean checkPrivacy(@NonNull AppCompatActivity activity, @NonNull Function0<Unit> function) {
        AccountCache cache = new AccountCache();
        if (cache.isAgreePrivacyPolicy()) {
            return false;
        } else {
            (new PrivacyDialog(activity, new PrivacyDialogCallback(function))).show();
            return true;
        }
    }


    @Override
    public void share(@NonNull AppCompatActivity activity, @NonNull AdShareFlow.FlowCallback flowCallback) {
        // The callback is stored first so share-panel results reach it.
        this.listener = flowCallback;
        final Function0<Unit> function0 = () -> shareApp(activity, this);
        // shareApp runs here only when no dialog was needed; otherwise agreeing runs it, and
        // disagreeing leaves the callback without any result.
        if (!this.checkPrivacy(activity, function0)) {
            function0.invoke();
        }

    }

    @Override
    public void onFail(@NonNull Object... adm) {
        MessageBus.INSTANCE.postToastRes(R.string.video_ad_load_fail, 0, null);
        AdShareFlow.FlowCallback listener = this.listener;
        if (listener != null) {
            listener.onFailure();
        }


    }

    @Override
    public boolean isEnabled() {
        return AdShareFlow.super.isEnabled();
    }

    @Override
    public void watchRewardAd(@NonNull AppCompatActivity activity, @NonNull AdShareFlow.FlowCallback flowCallback) {
        // The callback is stored before showRewardAd so ad events raised during that call reach
        // it; onStart is called only after showRewardAd returns.
        this.listener = flowCallback;
        AdsUtils.INSTANCE.showRewardAd(activity, this);
        flowCallback.onStart();
    }

    @Override
    public boolean onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent intent) {
        UMShareAPI umShareAPI = UMShareAPI.get(activity);
        umShareAPI.onActivityResult(requestCode, resultCode, intent);
        return false;

    }


    @Override
    public void onCancel(@Nullable SHARE_MEDIA share_medial) {
        AdShareFlow.FlowCallback listener = this.listener;
        if (listener != null) {
            listener.onFailure();
        }
        AdShareFlow.FlowCallback listener1 = this.listener;
        if (listener1 != null) {
            listener1.onFinish();
        }
    }

    @Override
    public void onError(@Nullable SHARE_MEDIA share_medial, @Nullable Throwable throwable) {
        AdShareFlow.FlowCallback listener = this.listener;
        if (listener != null) {
            listener.onFailure();

        }

        AdShareFlow.FlowCallback listener1 = this.listener;
        if (listener1 != null) {
            listener1.onFinish();

        }
    }

    @Override
    public void onResult(@Nullable SHARE_MEDIA share_medial) {
        AdShareFlow.FlowCallback listener = this.listener;
        if (listener != null) {
            listener.onSuccess();
        }
        AdShareFlow.FlowCallback listener1 = this.listener;
        if (listener1 != null) {
            listener1.onFinish();
        }

    }

    @Override
    public void onStart(@Nullable SHARE_MEDIA share_medial) {
    }

    @Override
    @Nullable
    public Object awaitRequest(@NonNull ComponentActivity activity, int code, @NonNull Continuation<? super Boolean> continuation) {
        return AdShareFlow.super.awaitRequest(activity, code, continuation);
    }

    @Override
    public boolean shouldCancel(@NonNull AdsUtils.CancelableListener cancelableListener) {
        return AdsUtils.RewardListener.super.shouldCancel(cancelableListener);
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onDismiss() {

        AdShareFlow.FlowCallback listener = this.listener;
        if (listener != null) {
            listener.onFinish();
        }

    }

    @NonNull
    @Override
    public Class<?> getVipActivityClass() {
        return OpenVipActivity.class;
    }


    @NonNull
    @Override
    public Class<?> getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    public void onSkip() {

        // Skipping the ad ends the flow with onFinish and grants no reward.
        AdShareFlow.FlowCallback listener = this.listener;
        if (listener != null) {
            listener.onFinish();
        }

    }

    @Nullable
    @Override
    public ProductSource getProductSource() {
        // No product source is supplied; callers always get null.
        return null;
    }


    @Override
    public double getValue(int num) {
        if (!AppModuleInitializer.INSTANCE.getSizeMap().containsKey(num)) {
            return 0.0;
        }
        Float f = (Float)AppModuleInitializer.INSTANCE.getSizeMap().get(num);
        if (f == null) {
            return 0.0;
        }
        return f.floatValue();
    }

}
