/*
 * Hosts one banner ad inside a FrameLayout that stacks a placeholder layer beneath an ad
 * container, and hands the actual loading to the AdBannerProvider that
 * AdsUtils.getBannerListener() returns. XML attributes set the tag, initial size, aspect ratio and
 * placeholder; provider defaults fill in only for attributes that are absent. Once attached under
 * a ComponentActivity, the view observes the view-tree lifecycle. On ON_CREATE it checks the
 * provider's suspend switch in a main-thread coroutine, optionally applies a fixed height, then
 * starts loading once. The provider reports back through the BannerListener callbacks, and
 * ON_RESUME re-checks the switch and collapses the view if the switch is off.
 */
package com.belroro.ads

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.annotation.IntDef
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import kotlin.jvm.JvmOverloads
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class AdBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleEventObserver, AdsUtils.BannerListener {
    /**
     * Created on first use by getViewScope with a SupervisorJob, so one failed launch does not
     * cancel the others; detach cancels and clears it, so the next call builds a fresh scope.
     */
    private var scope: CoroutineScope? = null

    /**
     * Kept so that a holder registered later through setPlaceholderViewHolder still receives the
     * current placeholder.
     */
    private var placeholderView: View? = null
    /**
     * Stored on attach so that the same owner can have this observer removed on detach.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Null when the context chain holds no ComponentActivity; in that case no lifecycle observer
     * is registered, so loading never starts.
     */
    private var attachedActivity: ComponentActivity? = null

    /**
     * Lazy, but first touched by addChildViews during init, so it always exists before any
     * callback runs.
     */
    private val placeholderFrameLayer: FrameLayout by lazy {
        createPlaceholderFrameLayout(this.context)
    }

    /**
     * Handed to the provider as the parent for the ad view; onLoad copies its laid-out height onto
     * this view.
     */
    val adsFrameLayout: FrameLayout by lazy {
        createAdsFrameLayout(this.context)
    }

    /**
     * 广告标签，用于标识不同广告位置
     * 取值参见[AdTag.AdTagValues]
     */
    @AdTag
    private var adTag: Int = 0

    /**
     * banner开关打开并开始加载广告后置为true
     */
    private var isBannerEnabled: Boolean = false

    /**
     * 初始尺寸，[isUseInitSize]为true且代理未提供尺寸时用于设置View高度
     */
    var initSize: Size? = null

    /**
     * load fires only on the fixed-initial-height path with a non-zero height; show fires after
     * onLoad; hide fires when the provider is missing, the switch is off, ON_CREATE setup throws,
     * or the ad closes.
     */
    var adsBannerViewListener: AdBannerListener? = null

    /**
     * 是否使用[initSize]设置初始高度
     */
    private var isUseInitSize: Boolean = false;

    /**
     * 宽高比
     * 如果banner获取了尺寸，视图高度就按照这个尺寸来调整布局
     */
    private var aspectRatio: Size? = null;

    /**
     * 将此设置为true,在view初始化时调用[inflatePlaceholder]加载preloadlayout
     */
    private var isPreLoadPlaceholder: Boolean = false


    /**
     * 预加载占位布局文件
     */
    @LayoutRes
    private var placeholderLayoutRes: Int = 0
    private var placeholderViewHolder: PlaceholderHolder? = null

    /**
     * Attributes are read only when attrs is non-null; a view built in code keeps adTag 0 and a
     * false preload flag, so the provider's placeholder defaults are not consulted for it.
     */
    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.AdBannerView)
            adTag = typedArray.getInt(R.styleable.AdBannerView_customTag, AdTag.AdTagValues.TAG_0)
            // customTag takes precedence; adTag is read only when customTag is absent or
            // explicitly 0.
            if (adTag == AdTag.AdTagValues.TAG_0) {
                adTag = typedArray.getInt(R.styleable.AdBannerView_adTag, AdTag.AdTagValues.TAG_0)
            }

            val isInitSizeValue = typedArray.getBoolean(R.styleable.AdBannerView_isInitSize, false)
            if (isInitSizeValue) {
                // Only fills initSize from the current platform; the height itself is applied
                // later in onStateChanged, and only if isUseInitSize is set.
                applyInitSizeForAdType()
            }

            isUseInitSize = typedArray.getBoolean(R.styleable.AdBannerView_isUseInitSize, false)

            val aspectRatioStr = typedArray.getString(R.styleable.AdBannerView_aspectRatio)
            if (aspectRatioStr != null) {
                try {
                    // Size.parseSize accepts forms such as "16x9" or "16*9"; a malformed string
                    // throws, leaves aspectRatio null and turns off the ratio logic in onMeasure.
                    aspectRatio = Size.parseSize(aspectRatioStr)
                } catch (e: Exception) {
                    // 解析失败，忽略
                }
            }

            // The XML value wins; the provider is asked only when the attribute is missing, so it
            // must already be registered when the view is inflated.
            isPreLoadPlaceholder = typedArray.getBoolean(
                R.styleable.AdBannerView_isPreLoadPlaceholder,
                AdsUtils.getBannerListener()?.isPreLoadPlaceholder(adTag) ?: false
            )
            placeholderLayoutRes = typedArray.getResourceId(
                R.styleable.AdBannerView_placeholderLayout,
                AdsUtils.getBannerListener()?.getPlaceholderLayoutRes(adTag) ?: 0
            )
            typedArray.recycle()
        }
        // The layers must exist before inflatePlaceholder, because setPlaceholder adds into
        // placeholderFrameLayer.
        addChildViews()
        inflatePlaceholder()
    }


    /**
     * Recurses through baseContext until it finds a ComponentActivity; an application context or a
     * chain that never reaches an activity yields null.
     */
    private fun getActivity(context: Context = this.context): ComponentActivity? {
        return when (context) {
            is ComponentActivity -> context
            is ContextWrapper -> getActivity(context.baseContext)
            else -> null
        }
    }


    fun createPlaceholderFrameLayout(context: Context): FrameLayout {
        return FrameLayout(context).apply {
            setBackgroundColor(Color.TRANSPARENT)
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }
    }

    /**
     * Removes both layers from the given view, and this class adds them back nowhere else. The
     * view must already have layout params, i.e. it must sit in a parent.
     */
    fun hideAndCollapse(view: AdBannerView) {
        view.apply {
            removeAllViews()  // 移除所有子View
            layoutParams.height = 0
            requestLayout()
        }
    }

    fun collapseAfterLayout() {
        // Posted so that the collapse runs after the current message, once the caller's visibility
        // change has been handled.
        post {
            hideAndCollapse(this)
        }
    }

    private fun getViewScope(): CoroutineScope {
        return scope ?: CoroutineScope(Dispatchers.Main + SupervisorJob()).also {
            scope = it
        }
    }

    /**
     * The placeholder layer is added first, so the ad container draws above it.
     */
    fun addChildViews() {
        addView(placeholderFrameLayer)
        addView(adsFrameLayout)
    }

    private fun createAdsFrameLayout(context: Context): FrameLayout {
        return FrameLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }
    }


    fun loadBannerAd(activity: ComponentActivity) {
        // isBannerEnabled is set only on the ON_CREATE path, so before that this is a no-op.
        if (!isBannerEnabled) return

        val provider = AdsUtils.getBannerListener() // 获取广告提供者
        if (provider == null) {
            AdsUtils.logAds("AdBannerView====>Banner代理为空， bannerView隐藏")
            adsBannerViewListener?.hide()
            collapseAfterLayout()
            visibility = GONE
            return
        }

        // If the switch is off, nothing changes here; refreshBannerAd is the path that collapses
        // the view.
        getViewScope().launch {
            if (provider.isBannerSwitchOn()) {
                showBannerWithProvider(activity, provider)
            }
        }
    }



    /**
     * Called by the provider. The ad child's final size is known only after a layout pass, so the
     * listener copies the height then and removes itself after its first run. Example: the view is
     * 225px from its initial size and the container lays out at 180px, so layoutParams.height
     * becomes 180.
     */
    override fun onLoad() {
        placeholderFrameLayer.visibility = GONE
        AdsUtils.logAds("AdBannerView====>onAdShow--当前view宽度${adsFrameLayout.height}  ad高度${adsFrameLayout.getChildAt(0)?.height}")
        // 监听广告添加后的布局，将bannerView高度与广告容器同步
        adsFrameLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                AdsUtils.logAds("addOnGlobalLayoutListener-  ${this@AdBannerView.height} 当前view高度${adsFrameLayout.height}  ad高度${adsFrameLayout.getChildAt(0)?.height}")
                // 当前View的高度与广告容器不一致时同步
                if (this@AdBannerView.height != adsFrameLayout.height) {
                    this@AdBannerView.layoutParams.height = adsFrameLayout.height
                    this@AdBannerView.requestLayout()
                }
                adsFrameLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })


        adsBannerViewListener?.show()
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachedActivity = getActivity()
        if (attachedActivity == null) {
            AdsUtils.logAds("onAttachedToWindow  compatActivity is null")
            return
        }
        // Uses whichever owner the view tree provides; if it is null, no observer is added and the
        // banner never loads.
        lifecycleOwner = findViewTreeLifecycleOwner()
        // 在添加观察者之后，只有在相应的事件发生时，观察者才会被调用
        lifecycleOwner?.lifecycle?.addObserver(this)
        AdsUtils.logAds("onAttachedToWindow", "${lifecycleOwner}")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops pending switch checks from touching a detached view.
        scope?.cancel()
        scope = null
        lifecycleOwner?.lifecycle?.removeObserver(this)
    }

    /**
     * A null or unlisted platform key leaves initSize unchanged. The heights are dp values
     * converted in onStateChanged, and the width is never read in this class; for example, 57 at
     * density 2.0 gives 114px.
     */
    fun applyInitSizeForAdType() {
        val currentAds = AdsUtils.getCurrentAds()
        val adType = currentAds?.getPlatformKey()

        if (adType != null) {
            // 按当前广告平台设置初始尺寸
            when (adType) {
                "GOOGLE_ADS", "OPPO_ADS", "TT_ADS", "FS_ADS" -> {
                    initSize = Size(375, 75)
                }
                "VIVO_ADS", "XIAOMI_ADS","XY_ADS", "VUNGLE_ADS" -> {
                    initSize = Size(375, 81)
                }
                "HW_ADS" -> {
                    initSize = Size(375, 57)
                }
            }
        }
    }



    /**
     * Only ON_CREATE and ON_RESUME are handled; all other events are ignored.
     */
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            AdsUtils.logAds("AdBannerView====>开始加载banner广告--$adTag ${AdsUtils.getBannerListener()}")
            // Only the synchronous part runs inside this try; anything thrown later inside the
            // launched coroutine goes to the scope, not to this catch.
            try {
                val provider = AdsUtils.getBannerListener()
                if (provider == null) {
                    AdsUtils.logAds("AdBannerView====>Banner代理为空， bannerView隐藏")
                    adsBannerViewListener?.hide()
                    visibility = GONE
                    return
                }

                getViewScope().launch {
                    if (provider.isBannerSwitchOn()) {
                        AdsUtils.logAds("AdBannerView====>Banner开关已打开")
                        // 这里使用initSize来设置高度
                        if (isUseInitSize){
                            AdsUtils.logAds("AdBannerView====>Banner使用固定初始化尺寸")
                            // Runs after the current message and signals load only if the view has
                            // a non-zero height by then.
                            post {
                                if (height != 0 ){
                                    adsBannerViewListener?.load()
                                }
                            }

                            AdsUtils.logAds("AdBannerView====>Banner开始设置尺寸")
                            AdsUtils.logAds("AdBannerView====>Banner初始化尺寸：${initSize ?: "null"}")
                            // The provider's getProxySize(adTag) wins and initSize is the
                            // fallback; only the height is used, treated as dp. Example: proxy
                            // returns null and initSize is 375x75 at density 3, so 75*3+0.5=225.5,
                            // which becomes 225px.
                            val proxySize = AdsUtils.getBannerListener()?.run {
                                val size = getProxySize(adTag)
                                AdsUtils.logAds("AdBannerView====>Banner代理尺寸：${size ?: "null"}")
                                size ?: initSize
                            } ?: initSize

                            proxySize?.let {
                                layoutParams.height = dpToPx(context, it.height.toFloat())
                                requestLayout()
                            }
                        }

                        // Ensures showBannerWithProvider runs at most once per view instance, even
                        // when ON_CREATE is replayed after a re-attach.
                        if (!isBannerEnabled) {
                            isBannerEnabled = true // 标记已开始加载banner
                            val activity =
                                attachedActivity ?: (owner as? ComponentActivity)
                            activity?.let {
                                showBannerWithProvider(it, provider)
                                this@AdBannerView.visibility = VISIBLE
                            }
                        }
                    } else {
                        adsBannerViewListener?.hide()
                        // INVISIBLE keeps the reserved space. A view that never loaded keeps its
                        // current visibility.
                        if (this@AdBannerView.isBannerEnabled) { // 关闭bannerView
                            this@AdBannerView.visibility = INVISIBLE
                        }
                    }
                }
            } catch (ex: Exception) {
                adsBannerViewListener?.hide()
            }
        } else if (event == Lifecycle.Event.ON_RESUME) {
            refreshBannerAd()
        }
    }




    /**
     * 将 dp 转换为 px
     */
    open fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 rounds non-negative values to the nearest pixel, e.g. 81dp at density 2.75
        // gives 223.25, which becomes 223.
        return (dp * density + 0.5f).toInt()
    }

    override fun onFail(vararg args: Any) {
        // Logs only; the placeholder stays visible and the host is not told to hide.
        AdsUtils.logAds("AdBannerView====>adBannerView--onAdLoadError")
    }

    override fun onShow() {
        AdsUtils.logAds("AdBannerView====>adBannerView--onAdLoaded")
    }

    override fun onClose() {
        AdsUtils.logAds("AdBannerView====>-onAdClosed")
        adsBannerViewListener?.hide()
        // With a placeholder, the view keeps its space and shows the placeholder again; otherwise
        // the whole view goes GONE.
        if (isPreLoadPlaceholder){
            placeholderFrameLayer.visibility = VISIBLE
        } else {
            visibility = GONE
        }

    }

    override fun onClick() {
    }

    /**
     * 将 px 转换为 dp
     */
    open fun pxToDp(context: Context, px: Float): Int {
        val metrics = context.resources.displayMetrics
        // Example: 225px at density 3 gives 75.5, which becomes 75dp.
        return (px / metrics.density + 0.5f).toInt();
    }

    /**
     * Three-argument variant: EXACTLY ignores both suggestion and cap; for example, AT_MOST 300
     * with suggested 400 and max 350 yields 300.
     */
    fun resolveSize(suggestedSize: Int, maxSize: Int, measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        return when (specMode) {
            MeasureSpec.EXACTLY -> {
                specSize // 必须是指定的大小
            }
            MeasureSpec.UNSPECIFIED -> {
                // 使用建议大小，但不能超过最大值
                suggestedSize.coerceAtMost(maxSize)
            }
            MeasureSpec.AT_MOST -> {
                // 使用建议大小，但不能超过最大值和spec指定的大小
                suggestedSize.coerceAtMost(specSize).coerceAtMost(maxSize)
            }
            else -> suggestedSize
        }
    }


    /**
     * Starts from FrameLayout's measurement and, when a positive ratio is set and a dimension is
     * free, reshapes only this view's own measured size; children are not re-measured. The ratio
     * applies to the content area inside the padding. Example: ratio 320x50 (6.4), width EXACTLY
     * 1080, height AT_MOST 2000, measured height 200 and no padding: the height is recomputed as
     * 1080/6.4, truncated to 168, which fits, so the result is 1080x168.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 先调用父类的 onMeasure 保证基本测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 如果已经设置了宽高比，则按宽高比重新测量
        aspectRatio?.let { ratio ->
            if (ratio.width > 0 && ratio.height > 0) {
                // 计算基于宽高比的期望尺寸
                val ratioValue = ratio.width.toFloat() / ratio.height.toFloat()

                // 获取当前的宽度和高度限制
                val widthMode = MeasureSpec.getMode(widthMeasureSpec)
                val heightMode = MeasureSpec.getMode(heightMeasureSpec)

                // 宽度或高度未被精确指定时才调整
                if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
                    // Passing the measured value as maxSize means neither dimension can grow
                    // beyond what FrameLayout measured.
                    var desiredWidth = resolveSize(measuredWidth, measuredWidth, widthMeasureSpec)
                    var desiredHeight = resolveSize(measuredHeight, measuredHeight, heightMeasureSpec)

                    // 已经满足宽高比时不需要调整
                    if (!(abs((desiredWidth - paddingLeft - paddingRight).toFloat() / (desiredHeight - paddingTop - paddingBottom) - ratioValue) < 0.0000001)) {
                        var isWidthAdjusted = false
                        if (widthMode != MeasureSpec.EXACTLY) {
                            // 根据高度计算宽度
                            val calculatedWidth = ((desiredHeight - paddingTop - paddingBottom) * ratioValue).toInt() + paddingLeft + paddingRight
                            if (heightMode == MeasureSpec.EXACTLY) {
                                desiredWidth = resolveSize(calculatedWidth, measuredWidth, widthMeasureSpec)
                            }
                            // A ratio-derived width is accepted only if it does not exceed the
                            // current width; otherwise the height branch below tries instead.
                            if (calculatedWidth <= desiredWidth) {
                                isWidthAdjusted = true
                                desiredWidth = calculatedWidth
                            }
                        }
                        if (!isWidthAdjusted && heightMode != MeasureSpec.EXACTLY) {
                            // 根据宽度计算高度
                            val calculatedHeight = ((desiredWidth - paddingLeft - paddingRight) / ratioValue).toInt() + paddingTop + paddingBottom
                            if (widthMode == MeasureSpec.EXACTLY) {
                                desiredHeight = resolveSize(calculatedHeight, measuredHeight, heightMeasureSpec)
                            }
                            // Likewise, the ratio-derived height is accepted only if it does not
                            // exceed the current height, so the view never grows here.
                            if (calculatedHeight <= desiredHeight) {
                                desiredHeight = calculatedHeight
                            }
                        }

                        // 重新设置测量结果
                        setMeasuredDimension(desiredWidth, desiredHeight)
                    }
                }
            }
        }
    }

    /**
     * 为占位布局添加回调
     */
    interface PlaceholderHolder {
        /**
         * Invoked from setPlaceholder and at registration if a placeholder already exists, so the
         * holder receives the view whichever order these happen in.
         */
        fun onPlaceholderAttached(placeholderView: View) {}
    }

    /**
     * 广告定位标签定义类
     * 使用注解将标签范围限制为 0-11
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        AdTag.AdTagValues.TAG_0,
        AdTag.AdTagValues.TAG_1,
        AdTag.AdTagValues.TAG_2,
        AdTag.AdTagValues.TAG_3,
        AdTag.AdTagValues.TAG_4,
        AdTag.AdTagValues.TAG_5,
        AdTag.AdTagValues.TAG_6,
        AdTag.AdTagValues.TAG_7,
        AdTag.AdTagValues.TAG_8,
        AdTag.AdTagValues.TAG_9,
        AdTag.AdTagValues.TAG_10,
        AdTag.AdTagValues.TAG_11
    )
    /**
     * SOURCE retention makes this a lint-only restriction; at runtime adTag is any int read from
     * XML.
     */
    annotation class AdTag {
        companion object AdTagValues {
            const val TAG_0 = 0
            const val TAG_1 = 1
            const val TAG_2 = 2
            const val TAG_3 = 3
            const val TAG_4 = 4
            const val TAG_5 = 5
            const val TAG_6 = 6
            const val TAG_7 = 7
            const val TAG_8 = 8
            const val TAG_9 = 9
            const val TAG_10 = 10
            const val TAG_11 = 11
        }
    }


    interface AdBannerListener {
        fun load()

        fun show()

        fun hide()

    }


    /**
     * Forcing the preload flag makes onClose return to the placeholder instead of hiding the view.
     * The holder and provider see the view before it is added, and any earlier placeholder is
     * replaced.
     */
    fun setPlaceholder(taskView: View) {
        isPreLoadPlaceholder = true
        placeholderViewHolder?.onPlaceholderAttached(taskView)
        AdsUtils.getBannerListener()?.onPlaceholderBound(adTag, taskView)
        placeholderView = taskView // 后面如果要移除预加载布局可以用到
        placeholderFrameLayer.removeAllViews()
        placeholderFrameLayer.addView(taskView)
    }

    fun setPlaceholderViewHolder(holder: PlaceholderHolder) {
        placeholderViewHolder = holder
        placeholderView?.let { holder.onPlaceholderAttached(it) }
    }


    /**
     * A layout resource takes precedence over the provider's view. Inflating with this as root but
     * not attached yields FrameLayout params from the layout's XML; with no resource and no
     * provider view, nothing happens.
     */
    fun inflatePlaceholder() {
        if (!isPreLoadPlaceholder) return
        val placeholderView =
            if (placeholderLayoutRes != 0) {
                LayoutInflater.from(context).inflate(placeholderLayoutRes, this, false)
            } else {
                AdsUtils.getBannerListener()?.createPlaceholderView(adTag) ?: return
            }
        setPlaceholder(placeholderView)
    }


    /**
     * Fetched anew through AdsUtils.getBannerListener() at each use; only isBannerSwitchOn,
     * getProxySize and loadAppCompatBanner lack defaults.
     */
    interface AdBannerProvider {
        /**
         * 用于预加载占位布局，返回的View会作为占位视图使用
         * 返回null表示不使用占位视图
         */
        fun createPlaceholderView(adTag: Int): View? = null

        /**
         * 返回预加载布局资源，返回0时使用[createPlaceholderView]
         */
        fun getPlaceholderLayoutRes(adTag: Int): Int = 0

        /**
         * 布局中未设置isPreLoadPlaceholder时，决定是否在初始化时加载占位布局
         */
        fun isPreLoadPlaceholder(adTag: Int): Boolean = false

        /**
         * Called from main-dispatcher coroutines on ON_CREATE, loadBannerAd and refreshBannerAd,
         * each time afresh.
         */
        suspend fun isBannerSwitchOn(): Boolean
        fun getProxySize(adTag: Int): Size?

        fun loadAppCompatBanner(
            adTag: Int,
            adsContainer: AppCompatActivity,
            adsFrameLayout: FrameLayout,
            listener: AdsUtils.BannerListener
        ): Size?

        /**
         * 加载Banner广告，宿主不是AppCompatActivity时返回null
         * @param adTag 广告标签
         * @param adsContainer 宿主Activity
         * @param adsFrameLayout 广告容器FrameLayout
         * @param listener 广告加载监听器
         * @return 广告尺寸，非null时用作宽高比
         */
        fun loadBanner(
            adTag: Int,
            adsContainer: ComponentActivity,
            adsFrameLayout: FrameLayout,
            listener: AdsUtils.BannerListener
        ): Size? {
            // For a host that is not an AppCompatActivity, nothing is loaded and null is returned,
            // so aspectRatio stays as it was.
            val appCompatActivity = adsContainer as? AppCompatActivity ?: return null
            return loadAppCompatBanner(adTag, appCompatActivity, adsFrameLayout, listener)
        }

        /**
         * 通知代理AdBannerView已经绑定了预加载View
         * @param adTag 广告标签
         * @param taskView 预加载View
         */
        fun onPlaceholderBound(adTag: Int, taskView: View) {}
    }

    /**
     * A non-null size replaces any XML aspect ratio. No layout is requested here, so the new ratio
     * applies on the next measure pass.
     */
    open fun showBannerWithProvider(
        activity: ComponentActivity,
        provider: AdBannerProvider
    ) {
        val size = provider.loadBanner(adTag, activity, adsFrameLayout, this)
        size?.let { aspectRatio = it }
    }

    /**
     * 页面恢复时检查banner开关，关闭时隐藏bannerView
     */
    fun refreshBannerAd() {
        // Acts only after loading has started. If the switch is still on, nothing changes; if it
        // is off, the view collapses to zero height, unlike the INVISIBLE used on the ON_CREATE
        // path.
        if (!isBannerEnabled) return
        val provider = AdsUtils.getBannerListener()
        if (provider == null) {
            AdsUtils.logAds("AdBannerView====>Banner代理为空， bannerView隐藏")
            adsBannerViewListener?.hide()
            collapseAfterLayout()
            visibility = GONE
            return
        }

        getViewScope().launch {
            val bannerSwitch = provider.isBannerSwitchOn()
            if (!bannerSwitch) {
                adsBannerViewListener?.hide()
                collapseAfterLayout()
                visibility = GONE
            }
        }
    }

}
