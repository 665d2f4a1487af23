/*
 * Wraps a view-based IndicatorSeekBar in a Compose row, with an optional string-resource title to
 * its left. The IndicatorSeekBarBean carries every visual and range setting. createSeekBar builds
 * the view once and applies the bean, the listener and the enabled flag. updateSeekBar re-applies
 * the bean and the enabled flag to that same view on later updates. The listener is set only at
 * creation, so passing a different listener later does not reach the view.
 */
package unnamed

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.viewinterop.AndroidView
import com.ralbenex.commont.widget.seekbar.IndicatorSeekBar

/**
 * Draws the title only when isShowTitle is true. mBarEnabled dims the title and is passed on to
 * the seek bar, so both reflect the same state. mBarBean defaults to a freshly built
 * IndicatorSeekBarBean, and the passed modifier applies to the whole row.
 */
@Composable
fun IndicatorSeekBar(
    @StringRes textId: Int,
    mBar: IndicatorSeekBar.OnSeekBarChangeListener,
    modifier: Modifier = Modifier,
    mBarBean: IndicatorSeekBarBean = IndicatorSeekBarBean(),
    mBarEnabled: Boolean = true,
    isShowTitle: Boolean = true
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When false the row holds only the seek bar, which Arrangement.Center centres.
        if (isShowTitle) {
            // The title is black when enabled and takes the fixed lighter color when disabled.
            // animateContentSize animates width changes, such as a new textId.
            Text(
                text = stringResource(id = textId),
                style = TextStyle(
                    color = if (mBarEnabled) Color.Black else Color(0xFFBDBDBD)
                ),
                modifier = Modifier.animateContentSize(finishedListener = ignoreSizeChange)
            )
        }


        // factory runs once to create the view. update re-applies the current bean and enabled
        // flag to that same view, so changed arguments show without building a new seek bar.
        AndroidView(factory = { ctx ->
            createSeekBar(
                mBarBean,
                mBar,
                mBarEnabled,
                ctx
            )
        }, update = {
            updateSeekBar(
                mBarBean, mBarEnabled,
                it
            )
        })

    }
}


/**
 * Builds the view and applies all bean settings in one apply block, then returns it to
 * AndroidView. This is the only place the change listener is attached.
 */
private fun createSeekBar(
    mBarBean: IndicatorSeekBarBean,
    mBar: IndicatorSeekBar.OnSeekBarChangeListener,
    mBarEnabled: Boolean,
    ctx: Context
) =
    com.ralbenex.commont.widget.seekbar.IndicatorSeekBar(ctx)
        /** 设置资源细节 */
        .apply {
            // The settings below match those in updateSeekBar one for one, so any new bean field
            // must be added in both places.
            setThumb(mBarBean.thumbAlt)

            // 设置滑块图片
            setThumbOn(mBarBean.thumbOnAlt)

            // 未完成进度颜色
            setProgressDefaultColor(mBarBean.progressDefaultColor)

            // 已完成进度颜色
            setProgressColor(mBarBean.progressColorAlt)
            // 进度条文字颜色
            setProgressTextColor(mBarBean.progressTextColorAlt)
            // 进度条文字大小
            setProgressTextSize(mBarBean.progressTextSizeAlt)
            // 进度条颜色
            setProgressBarColor(mBarBean.progressBarColorAlt)
            // 进度条阴影颜色
            setProgressShadowColor(mBarBean.progressShadowColorAlt)
            // The range is set before setProgress further down, so the default progress is applied
            // after the minimum and maximum are in place.
            setRange(mBarBean.minValueAlt, mBarBean.maxValue)
            // 进度条高度
            setProgressHeight(mBarBean.progressHeightAlt)
            // 进度条宽度
            setProgressBarWidth(mBarBean.progressBarWidth)
            // 进度条高度
            setProgressBarHeight(mBarBean.progressBarHeight)
            // 进度条圆角
            setProgressBarRadius(mBarBean.progressBarRadius)
            // 是否显示右侧进度文字
            setShowRightProgressText(mBarBean.isShowRightProgressTextAlt)
            // 进度条文字宽度
            setRightProgressTextWidth(mBarBean.rightProgressTextWidthAlt)
            // 是否显示Indicator
            setShowIndicator(mBarBean.isShowIndicatorAlt)
            // 设置Indicator宽度
            setIndicatorBgWidth(mBarBean.indicatorWidth)
            // 设置Indicator高度
            setIndicatorBgHeight(mBarBean.indicatorHeight)
            // 设置Indicator背景圆角
            setIndicatorBgRadius(mBarBean.indicatorRadius)
            // 设置Indicator距离
            setIndicatorDistance(mBarBean.indicatorDistance)
            // 设置indicator背景颜色
            setIndicatorBgColor(mBarBean.indicatorColor)
            // 设置Indicator文字颜色
            setIndicatorTextColor(mBarBean.indicatorTextColor)
            // 设置indicator文字大小
            setIndicatorTextSize(mBarBean.indicatorTextSize)
            // 设置Indicator文字格式
            setIndicatorPattern(mBarBean.indicatorPattern)
            // 设置平分进度
            setBalanceProgress(mBarBean.balanceProgress)
            // 设置默认进度
            setProgress(mBarBean.progress)
            // 设置是否进行进度填充
            setFill(mBarBean.isFill)
            // 设置是否显示进度文字
            setShowProgressValue(mBarBean.isShowProgressValue)
            // 设置监听
            setOnSeekBarChangeListener(mBar)
            // 设置是否可用
            setEnabled(mBarEnabled)
            //设置起始渐变色
            setGradientStartColor(mBarBean.gradientStartColor)
            //设置结束渐变色
            setGradientEndColor(mBarBean.gradientEndColor)

            //设置渐变色列表
            setGradientColors(mBarBean.gradients)

            // Applied after the single gradient colors and the gradient list, as the last style
            // setting before the redraw.
            setProgressGradients(mBarBean.progressGradientsAlt)

            // Asks for one redraw after all setters have run.
            invalidate()
        }

/**
 * Repeats the creation settings on the existing view but leaves the listener as it is. Unlike
 * createSeekBar, it makes no invalidate call and sets the enabled flag last.
 */
private fun updateSeekBar(
    mBarBean: IndicatorSeekBarBean,
    mBarEnabled: Boolean,
    it: com.ralbenex.commont.widget.seekbar.IndicatorSeekBar
) {
    // Same order as in createSeekBar, so both paths leave the view in the same state for the same
    // bean.
    it.setThumb(mBarBean.thumbAlt)

    // 设置滑块图片
    it.setThumbOn(mBarBean.thumbOnAlt)

    // 未完成进度颜色
    it.setProgressDefaultColor(mBarBean.progressDefaultColor)

    // 已完成进度颜色
    it.setProgressColor(mBarBean.progressColorAlt)
    // 进度条文字颜色
    it.setProgressTextColor(mBarBean.progressTextColorAlt)
    // 进度条文字大小
    it.setProgressTextSize(mBarBean.progressTextSizeAlt)
    // 进度条颜色
    it.setProgressBarColor(mBarBean.progressBarColorAlt)
    // 进度条阴影颜色
    it.setProgressShadowColor(mBarBean.progressShadowColorAlt)
    // As at creation, the range comes before the progress value.
    it.setRange(mBarBean.minValueAlt, mBarBean.maxValue)
    // 进度条高度
    it.setProgressHeight(mBarBean.progressHeightAlt)
    // 进度条宽度
    it.setProgressBarWidth(mBarBean.progressBarWidth)
    // 进度条高度
    it.setProgressBarHeight(mBarBean.progressBarHeight)
    // 进度条圆角
    it.setProgressBarRadius(mBarBean.progressBarRadius)
    // 是否显示右侧进度文字
    it.setShowRightProgressText(mBarBean.isShowRightProgressTextAlt)
    // 进度条文字宽度
    it.setRightProgressTextWidth(mBarBean.rightProgressTextWidthAlt)
    // 是否显示Indicator
    it.setShowIndicator(mBarBean.isShowIndicatorAlt)
    // 设置Indicator宽度
    it.setIndicatorBgWidth(mBarBean.indicatorWidth)
    // 设置Indicator高度
    it.setIndicatorBgHeight(mBarBean.indicatorHeight)
    // 设置Indicator背景圆角
    it.setIndicatorBgRadius(mBarBean.indicatorRadius)
    // 设置Indicator距离
    it.setIndicatorDistance(mBarBean.indicatorDistance)
    // 设置indicator背景颜色
    it.setIndicatorBgColor(mBarBean.indicatorColor)
    // 设置Indicator文字颜色
    it.setIndicatorTextColor(mBarBean.indicatorTextColor)
    // 设置indicator文字大小
    it.setIndicatorTextSize(mBarBean.indicatorTextSize)
    // 设置Indicator文字格式
    it.setIndicatorPattern(mBarBean.indicatorPattern)
    // 设置平分进度
    it.setBalanceProgress(mBarBean.balanceProgress)
    // 设置默认进度
    it.setProgress(mBarBean.progress)
    // 设置是否进行进度填充
    it.setFill(mBarBean.isFill)
    // 设置是否显示进度文字
    it.setShowProgressValue(mBarBean.isShowProgressValue)


    //设置起始渐变色
    it.setGradientStartColor(mBarBean.gradientStartColor)
    //设置结束渐变色
    it.setGradientEndColor(mBarBean.gradientEndColor)


    //设置渐变色列表
    it.setGradientColors(mBarBean.gradients)

    // Applied just before setEnabled, which is the last call here.
    it.setProgressGradients(mBarBean.progressGradientsAlt)

    // 设置是否可用
    it.setEnabled(mBarEnabled)
}


/**
 * A shared no-op callback for animateContentSize: the size change still animates, and its end is
 * ignored.
 */
private val ignoreSizeChange: (IntSize, IntSize) -> Unit = { _, _ -> }
