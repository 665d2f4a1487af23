package com.belroro.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

import unnamed.AdSource;
import unnamed.NonNull2;

/**
 * 委托广告类 - 使用委托模式的广告包装器
 * 继承自BaseAds并实现IAds接口，将所有方法调用委托给内部持有的BaseAds实例
 */
public class DelegatingAds extends AdsUtils.BaseAds implements AdsUtils.IAds {

    /**
     * 被委托的广告实例 - 通过构造函数传入
     * 方法调用将被转发到这个实例
     */
    @NonNull2
    public final AdsUtils.BaseAds delegate;

    /**
     * 构造函数 - 创建委托广告实例
     * @param delegate 实际工作的广告实例，不能为null
     */
    public DelegatingAds(@NonNull2 AdsUtils.BaseAds delegate) {
        // Wraps one BaseAds instance. Only initAds uses this wrapper's own inherited state, its
        // ads config. Every other override reads the delegate.
        super();
        // Assigned once and final, so every call on this wrapper reaches the same instance for its
        // whole life.
        this.delegate = delegate;
    }

    /**
     * 获取被委托的广告实例
     * @return 内部持有的BaseAds实例
     */
    @NonNull2
    public final AdsUtils.BaseAds getDelegate() {
        // Returns the instance fixed at construction, never a different one.
        return this.delegate;
    }

    // ==================== 委托方法 - 广告支持检查 ====================

    /**
     * 检查是否支持Banner广告 - 委托给delegate实例
     * @return 委托给delegate的isBannerSupported()结果
     */
    @Override
    public boolean isBannerSupported() {
        // Support flags come only from the delegate, so the wrapper supports exactly the ad types
        // the delegate supports.
        return this.delegate.isBannerSupported();
    }

    /**
     * 检查是否支持插屏广告 - 委托给delegate实例
     * @return 委托给delegate的isInterstitialSupported()结果
     */
    @Override
    public boolean isInterstitialSupported() {
        return this.delegate.isInterstitialSupported();
    }

    /**
     * 检查是否支持激励广告 - 委托给delegate实例
     * @return 委托给delegate的isRewardSupported()结果
     */
    @Override
    public boolean isRewardSupported() {
        return this.delegate.isRewardSupported();
    }

    /**
     * 检查是否支持信息流广告 - 委托给delegate实例
     * @return 委托给delegate的isInfoFlowSupported()结果
     */
    @Override
    public boolean isInfoFlowSupported() {
        return this.delegate.isInfoFlowSupported();
    }

    /**
     * 检查是否支持原生广告 - 委托给delegate实例
     * @return 委托给delegate的isNativeSupported()结果
     */
    @Override
    public boolean isNativeSupported() {
        return this.delegate.isNativeSupported();
    }

    // ==================== 委托方法 - 生命周期管理 ====================

    /**
     * 观察初始化状态变化
     * @param lifecycleOwner 生命周期拥有者
     * @param observer 初始化状态观察者
     */
    @Override
    public void observeInitState(@NonNull2 LifecycleOwner lifecycleOwner, @NonNull2 Observer<Integer> observer) {
        // The observer is handed to the delegate, so the states it sees are the delegate's init
        // states, not this wrapper's.
        this.delegate.observeInitState(lifecycleOwner, observer);
    }

    // ==================== 委托方法 - 配置信息 ====================

    /**
     * 获取平台ID - 委托给delegate实例
     * @return 委托给delegate的getPlatformId()结果
     */
    @Override
    public int getPlatformId() {
        // Platform id and key both come from the delegate, so the wrapper reports the same
        // platform as the instance it wraps.
        return this.delegate.getPlatformId();
    }

    /**
     * 是否启用预加载 - 委托给delegate实例
     * @return 委托给delegate的isPreloadEnabled()结果
     */
    @Override
    public boolean isPreloadEnabled() {
        return this.delegate.isPreloadEnabled();
    }

    /**
     * 是否需要SDK初始化 - 委托给delegate实例
     * @return 委托给delegate的requiresSdkInit()结果
     */
    @Override
    public boolean requiresSdkInit() {
        return this.delegate.requiresSdkInit();
    }

    // ==================== 委托方法 - 协程相关 ====================

    /**
     * 等待初始化完成（带超时）
     * @param timeoutMs 超时时间（毫秒）
     * @param continuation Kotlin协程的续体
     * @return 初始化结果状态码或挂起标记
     */
    @Override
    @Nullable
    public Object awaitInitWithTimeout(long timeoutMs, @NonNull2 Continuation<? super Integer> continuation) {
        // Follows the Kotlin suspend calling convention. The result is either the Integer state or
        // the suspension marker, and it is passed back unchanged so the caller is resumed through
        // the same continuation.
        return DelegatingAds.delegateSuspend(this, timeoutMs, continuation);
    }

    /**
     * 获取平台键 - 委托给delegate实例
     * @return 委托给delegate的getPlatformKey()结果
     */
    @Override
    @NonNull2
    public String getPlatformKey() {
        return this.delegate.getPlatformKey();
    }

    // ==================== 委托方法 - 广告显示 ====================

    /**
     * 显示Banner广告（带配置）
     * @param activity 当前Activity
     * @param container 广告容器
     * @param adSource 广告来源配置
     * @param listener Banner广告监听器，可为null
     */
    @Override
    public void showBannerWithConfig(@NonNull2 ComponentActivity activity, @NonNull2 FrameLayout container, @NonNull2 AdSource adSource, @Nullable AdsUtils.BannerListener listener) {
        this.delegate.showBannerWithConfig(activity, container, adSource, listener);
    }

    /**
     * 显示Banner广告
     * @param activity 当前Activity
     * @param container 广告容器
     * @param listener Banner广告监听器，可为null
     */
    @Override
    public void showBanner(@NonNull2 ComponentActivity activity, @NonNull2 FrameLayout container, @Nullable AdsUtils.BannerListener listener) {
        this.delegate.showBanner(activity, container, listener);
    }

    /**
     * 显示插屏广告
     * @param activity 当前Activity
     * @param listener 插屏广告监听器，可为null
     * @param args 可变参数，具体含义由实现类决定
     * @return 是否成功显示广告
     */
    @Override
    public boolean showInterstitial(@NonNull2 ComponentActivity activity, @Nullable AdsUtils.InteractionListener listener, @NonNull2 Object... args) {
        // args is passed on as the same array, not wrapped in a new one, so the delegate receives
        // exactly the caller's elements.
        return this.delegate.showInterstitial(activity, listener, args);
    }

    /**
     * 显示开屏广告
     * @param activity 当前Activity
     * @param listener 开屏广告监听器
     * @param args 可变参数，具体含义由实现类决定
     */
    @Override
    public void showAllScreenAd(@NonNull2 ComponentActivity activity, @NonNull2 AdsUtils.ScreenAdListener listener, @NonNull2 Object... args) {
        this.delegate.showAllScreenAd(activity, listener, args);
    }

    /**
     * 显示激励广告
     * @param activity 当前Activity
     * @param listener 激励广告监听器
     * @param args 可变参数，具体含义由实现类决定
     * @return 是否成功显示广告
     */
    @Override
    public boolean showRewardAd(@NonNull2 ComponentActivity activity, @NonNull2 AdsUtils.RewardListener listener, @NonNull2 Object... args) {
        return this.delegate.showRewardAd(activity, listener, args);
    }

    /**
     * 显示信息流广告
     * @param activity Fragment Activity
     * @param containerId 容器资源ID
     * @param listener 信息流广告监听器
     * @param args 可变参数，具体含义由实现类决定
     * @return 是否成功显示广告
     */
    @Override
    public boolean showOsAd(@NonNull2 FragmentActivity activity, @IdRes int containerId, @NonNull2 AdsUtils.OsAdListener listener, @NonNull2 Object... args) {
        return this.delegate.showOsAd(activity, containerId, listener, args);
    }

    /**
     * 显示原生广告
     * @param activity 当前Activity
     * @param container 广告容器
     * @param listener 原生广告监听器，可为null
     * @param args 可变参数，具体含义由实现类决定
     * @return 是否成功显示广告
     */
    @Override
    public boolean showNativeExpressAd(@NonNull2 ComponentActivity activity, @NonNull2 FrameLayout container, @Nullable AdsUtils.NativeAdListener listener, @NonNull2 Object... args) {
        return this.delegate.showNativeExpressAd(activity, container, listener, args);
    }

    /**
     * 显示悬浮广告
     * @param activity 当前Activity
     * @param container 广告容器
     * @param listener 交互广告监听器，可为null
     * @param args 可变参数，具体含义由实现类决定
     * @return 是否成功显示广告
     */
    @Override
    public boolean showFloatAd(@NonNull2 ComponentActivity activity, @NonNull2 ViewGroup container, @Nullable AdsUtils.InteractionListener listener, @NonNull2 Object... args) {
        return this.delegate.showFloatAd(activity, container, listener, args);
    }

    /**
     * 显示带 key 的悬浮广告
     * @param activity 当前Activity
     * @param container 广告容器
     * @param key 广告位标识
     * @param listener 交互广告监听器，可为null
     * @param args 可变参数，具体含义由实现类决定
     * @return 是否成功显示广告
     */
    @Override
    public boolean showFloatAdForPosition(@NonNull2 ComponentActivity activity, @NonNull2 ViewGroup container, @NonNull2 String key, @Nullable AdsUtils.InteractionListener listener, @NonNull2 Object... args) {
        return this.delegate.showFloatAdForPosition(activity, container, key, listener, args);
    }

    /**
     * 使用指定广告位 key 显示流式广告
     * @param activity Fragment Activity
     * @param containerId 容器资源ID
     * @param key 广告位标识
     * @param listener 流式广告监听器
     * @param args 可变参数，具体含义由实现类决定
     * @return 是否成功显示广告
     */
    @Override
    public boolean showOsAdForPosition(@NonNull2 FragmentActivity activity, @IdRes int containerId, @NonNull2 String key, @NonNull2 AdsUtils.OsAdListener listener, @NonNull2 Object... args) {
        return this.delegate.showOsAdForPosition(activity, containerId, key, listener, args);
    }

    /**
     * 使用统一的 key 显示互动插屏广告
     * @param activity 当前Activity
     * @param key 广告位标识
     * @param listener 交互广告监听器，可为null
     * @param args 可变参数，具体含义由实现类决定
     * @return 是否成功显示广告
     */
    @Override
    public boolean showInterstitialByKey(@NonNull2 ComponentActivity activity, @NonNull2 String key, @Nullable AdsUtils.InteractionListener listener, @NonNull2 Object... args) {
        return this.delegate.showInterstitialByKey(activity, key, listener, args);
    }

    /**
     * 使用统一的 key 显示激励广告
     * @param activity 当前Activity
     * @param key 广告位标识
     * @param listener 激励广告监听器
     * @param args 可变参数，具体含义由实现类决定
     * @return 是否成功显示广告
     */
    @Override
    public boolean showRewardAdForKey(@NonNull2 ComponentActivity activity, @NonNull2 String key, @NonNull2 AdsUtils.RewardListener listener, @NonNull2 Object... args) {
        return this.delegate.showRewardAdForKey(activity, key, listener, args);
    }

    // ==================== 委托方法 - 广告请求 ====================

    /**
     * 请求插屏广告
     * @param context 应用上下文
     * @param container 广告位参数，可为null
     * @return 广告显示任务封装，可能为null
     */
    @Override
    @Nullable
    public AdsShowTask requestInteractionAd(@NonNull2 Context context, @Nullable String container) {
        // Despite its name, container is a placement string and may be null. A null result from
        // the delegate is returned as is.
        return this.delegate.requestInteractionAd(context, container);
    }

    // ==================== 委托方法 - 通知广告 ====================

    /**
     * 显示通知广告
     * @param activity 当前Activity
     * @param listener 通知广告监听器
     * @return 通知对象
     */
    @Override
    @NonNull2
    public Object showNotificationAd(@NonNull2 ComponentActivity activity, @NonNull2 AdsUtils.NotificationListener listener) {
        // Whatever object the delegate returns is handed back without narrowing its type.
        return this.delegate.showNotificationAd(activity, listener);
    }

    // ==================== 委托方法 - 生命周期和初始化 ====================

    /**
     * 初始化广告，使用本实例的配置初始化delegate
     * @param context 应用上下文
     */
    @Override
    public void initAds(@NonNull2 Context context) {
        // Calls initWithConfig with this wrapper's config instead of the delegate's initAds, so
        // the delegate starts with the settings held by the wrapper.
        this.delegate.initWithConfig(context, this.getAdsConfig());
    }

    /**
     * 销毁广告
     */
    @Override
    public void destroyAd() {
        // Only the delegate is torn down. Nothing held by this wrapper itself is released here.
        this.delegate.destroyAd();
    }

    // ==================== 协程静态方法 ====================

    /**
     * 委托协程方法实现
     * @param $this DelegatingAds实例
     * @param timeoutMs 超时时间（毫秒）
     * @param continuation Kotlin协程的续体
     * @return 初始化结果状态码或挂起标记
     */
    public static Object delegateSuspend(DelegatingAds $this, long timeoutMs, Continuation<? super Integer> continuation) {
        // Static form that takes the instance explicitly as $this. The continuation is forwarded
        // unchanged, so the delegate decides whether to suspend.
        return $this.delegate.awaitInitWithTimeout(timeoutMs, continuation);
    }
}
