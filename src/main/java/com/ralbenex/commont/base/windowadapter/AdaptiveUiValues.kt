package com.ralbenex.commont.base.windowadapter

import coil3.request.ImageRequest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.LocalIndication
import androidx.compose.material3.adaptive.WindowAdaptiveInfo
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.window.core.layout.WindowSizeClass
import androidx.window.core.layout.computeWindowSizeClass
import androidx.window.layout.WindowMetrics
import androidx.window.layout.WindowMetricsCalculator

import com.ralbenex.commont.R
import com.ralbenex.commont.widget.compose.NoIndication

import unnamed.LogUtils2

/**
 * Represents the orientation of the UI.
 */
typealias AdaptiveUiValues = Int

/**
 * The width breakpoint, in dp, used to decide whether landscape orientation is allowed.
 */
const val breakpointWidth = 600


/**
 *  当前系统变换 横竖屏幕
 */
val LocalAdaptiveUiValues: ProvidableCompositionLocal<AdaptiveUiValues> = staticCompositionLocalOf { 0 }


/**
 * Ensures that the application only allows portrait orientation when the user resizes to a portrait window.
 *
 * @param info The current adaptive information about the window.
 */
@Composable
fun RequestedOrientation(info: WindowAdaptiveInfo = currentWindowAdaptiveInfo()) {
    val activity = LocalActivity.current
    // Keyed on info, so a new window size re-requests the orientation. onDispose does nothing, so
    // the last requested orientation stays in force after this leaves composition. A null activity
    // requests nothing.
    DisposableEffect(info) {
        activity?.requestedOrientation = run {
            // Exactly 600dp counts as wide enough, so 600dp allows any user orientation and 599dp
            // locks portrait.
            if (info.windowSizeClass.isWidthAtLeastBreakpoint(breakpointWidth)) {
                // Landscape is allowed
                ActivityInfo.SCREEN_ORIENTATION_FULL_USER
            } else {
                // Only portrait is allowed on non-landscape size window
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        // DisposableEffect() requires onDispose
        onDispose { }
    }
}


/**
 *  多开窗口切换时   根据窗口大小 设定 固定横竖屏幕
 */
@SuppressLint("SourceLockedOrientationActivity")
@Stable
fun Activity.applyAutoOrientation() {
    val windowMetrics: WindowMetrics = WindowMetricsCalculator.getOrCreate()
        .computeCurrentWindowMetrics(this)

    val width = windowMetrics.bounds.width()
    val height = windowMetrics.bounds.height()
    val density = resources.displayMetrics.density
    // Current window metrics are used, not the maximum for the display. For example, 1080px at density
    // 2.625 is about 411dp, below 600dp, so portrait is locked.
    val widthDp = width / density
    val heightDp = height / density
    val windowSizeClass = WindowSizeClass.BREAKPOINTS_V1.computeWindowSizeClass(
        widthDp,
        heightDp,
    )

    val newOrientation = if (windowSizeClass.isWidthAtLeastBreakpoint(breakpointWidth)) {
        // Landscape is allowed
        ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    } else {
        // Only portrait is allowed on non-landscape size window
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    // Logs with the logger's settings read here and restores its previous settings afterwards,
    // unless they were changed meanwhile.
    val stackDepth = LogUtils2.config.stackDepth
    val stackOffset = LogUtils2.config.stackOffset
    if (LogUtils2.config.isEnabled) {
        val previousDepth: Int
        val previousOffset: Int
        synchronized(LogUtils2.config) {
            previousDepth = LogUtils2.config.stackDepth
            previousOffset = LogUtils2.config.stackOffset
        }
        LogUtils2.config.stackDepth = stackDepth
        LogUtils2.config.stackOffset = stackOffset
        try {
            LogUtils2.e("Activity(${this}).autoOrientation",
                "orientation form ${this.requestedOrientation} to $newOrientation",
                windowSizeClass)
        } finally {
            synchronized(LogUtils2.config) {
                if (LogUtils2.config.stackDepth == stackDepth && LogUtils2.config.stackOffset == stackOffset) {
                    LogUtils2.config.stackDepth = previousDepth
                    LogUtils2.config.stackOffset = previousOffset
                }
            }
        }
    }

    // Assigning only on a difference leaves the activity untouched when the value already matches.
    if (this.requestedOrientation != newOrientation) {
        this.requestedOrientation = newOrientation
    }
}


/**
 * [Configuration.orientation] -> [AdaptiveUiValues].
 *
 * Landscape maps to 1, every other orientation to 0.
 */
internal fun Configuration.toOrientationValue(): AdaptiveUiValues {
    // Portrait, square and undefined all map to 0, so 0 does not tell portrait apart from an
    // unknown orientation.
    return when (orientation) {
        Configuration.ORIENTATION_LANDSCAPE -> 1
        else -> 0
    }
}

/**
 * The returned State keeps one identity while its value follows the latest configuration.
 */
@Composable
internal fun rememberAdaptiveUiValuesState() = rememberUpdatedState(calculateAdaptiveUiValues())

@Composable
internal fun calculateAdaptiveUiValues(): AdaptiveUiValues =
    LocalConfiguration.current.toOrientationValue()

@Stable
internal fun Configuration.currentOrientationValue(): AdaptiveUiValues = toOrientationValue()

/**
 * Whether the resources were selected for a smallest width of at least 600dp.
 */
fun isSw600Dp(context: Context): Boolean =
    context.resources.getBoolean(R.bool.is_sw_600_dp)

/**
 * Remembers an image request for [data] that is rebuilt when [adaptiveValues] changes.
 */
@Composable
fun rememberAsyncImageRequest(data: Any?, adaptiveValues: AdaptiveUiValues): ImageRequest {
    val context = LocalContext.current
    // The orientation is added to the memory cache key as "0" or "1", so requests for the same
    // data differ between orientations and a new request is built on rotation.
    return remember(data, adaptiveValues) {
        ImageRequest.Builder(context)
            .data(data)
            .memoryCacheKeyExtra("adaptiveUiValues", adaptiveValues.toString())
            .build()
    }
}

/**
 * Executed when the [AdaptiveUiValues] changes its value.
 *
 * - Does NOT trigger when the first composition happens.
 *
 * - This function is NOT meant for carrying out UI/visual changes. For these changes, consider the remembering
 * behaviors like with the [calculateAdaptiveUiValues] function.
 *
 * @param adaptiveValues The current UI mode that is observed.
 * @param callback A lambda that will be executed on changes of the UI mode.
 *
 * @see androidx.compose.ui.platform.LocalConfiguration
 */
@Composable
fun ObserveAdaptiveChange(
    adaptiveValues: AdaptiveUiValues,
    callback: suspend (old: AdaptiveUiValues, new: AdaptiveUiValues) -> Unit,
) {
    val observerRef = rememberSaveable(saver = AdaptiveUiValuesObserverRef.observerSaver) {
        AdaptiveUiValuesObserverRef(changeCallback = callback)
    }

    // The effect below does not restart when the callback changes, so the latest lambda is written
    // into the ref on every recomposition.
    observerRef.changeCallback = callback

    // Keyed on adaptiveValues, so a new value cancels a callback that is still suspended for the
    // previous one.
    LaunchedEffect(adaptiveValues) {
        notifyAdaptiveChange(adaptiveValues, observerRef)
    }
}

@Composable
fun SimpleObserveAdaptiveChange(
    adaptiveValues: AdaptiveUiValues,
    callback: suspend () -> Unit,
) {
    // Old and new values are dropped, and the callback still fires only on a change after the
    // first composition.
    ObserveAdaptiveChange(adaptiveValues) { _, _ -> callback() }
}


/**
 *  监听 屏幕切换
 */
@Composable
fun AdaptiveUiValuesProvider(
    windowAdaptiveInfo: WindowAdaptiveInfo = currentWindowAdaptiveInfo(),
    // When false, indications are replaced by [NoIndication].
    applyNoIndication: Boolean = true,
    content: @Composable (AdaptiveUiValues) -> Unit,
) {
    // Read from LocalConfiguration, so this recomposes when the configuration changes.
    val currentUiValues = calculateAdaptiveUiValues()

    RequestedOrientation(windowAdaptiveInfo)

    // The provider array is rebuilt only when the value or the flag changes.
    val dependencyArray = remember(currentUiValues, applyNoIndication) {
        if (applyNoIndication)
            arrayOf(
                LocalAdaptiveUiValues provides currentUiValues
            )
        else
            arrayOf(
                LocalAdaptiveUiValues provides currentUiValues,
                LocalIndication provides NoIndication()
            )
    }
    CompositionLocalProvider(*dependencyArray) {
        content(currentUiValues)
    }
}

private suspend fun notifyAdaptiveChange(
    uiMode: AdaptiveUiValues,
    observerRef: AdaptiveUiValuesObserverRef,
) {
    // Only a differing value is stored and reported. For example, stored 0 and new 1 calls
    // callback(0, 1) and stores 1. The value is stored before the callback runs, so a cancelled
    // callback is not retried for that value.
    if (observerRef.adaptiveUiValues != uiMode) {
        val oldUiMode = observerRef.adaptiveUiValues
        observerRef.adaptiveUiValues = uiMode
        // Skip the callback while either value is still pending (-1).
        if (oldUiMode != -1 && uiMode != -1) {
            observerRef.changeCallback(oldUiMode, uiMode)
        }
    }
}
