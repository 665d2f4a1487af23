/*
 * Keeps an AdaptiveUiValuesOwner holding 1 in landscape and 0 otherwise, and drives a
 * PhotoFixLayoutConstraintHelper from it. The helper is added as a value and post-layout listener
 * only while attached. Each configuration change passes the new orientation value to the owner.
 * Each layout pass re-dispatches the current value and requests an image update.
 */
package com.ralbenex.newphotofix.ui

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralbenex.commont.R
import unnamed.AdaptiveUiValuesOwner

class PhotoFixConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

  /**
   * Declared before layoutHelper, so the owner exists before the helper is built and before the
   * init block tags it.
   */
  private val adaptiveUiValues: AdaptiveUiValuesOwner =
    AdaptiveUiValuesOwner(getOrientationValue(context.resources.configuration))

  private val layoutHelper: PhotoFixLayoutConstraintHelper = PhotoFixLayoutConstraintHelper(this)

  // 1 for the landscape layout, 0 otherwise
  fun getOrientationValue(config: Configuration): Int = if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    1
  } else {
    0
  }

  init {
    // Stored as a view tag so code holding only the view can read the owner through getTag.
    setTag(R.id.adaptive_ui_values_ower, adaptiveUiValues)
  }

  fun updateImage() {
    layoutHelper.updateImageContent()
  }

  fun getAdaptiveUiValuesOwer(): AdaptiveUiValuesOwner = adaptiveUiValues

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Paired with the removals in onDetachedFromWindow, so a detached layout keeps no listener
    // registration.
    adaptiveUiValues.addValueListener(layoutHelper)
    adaptiveUiValues.addPostLayoutListener(layoutHelper)

  }

  override fun onConfigurationChanged(newConfig: Configuration?) {
    super.onConfigurationChanged(newConfig)
    // A null configuration dispatches nothing.
    newConfig?.let { adaptiveUiValues.dispatchValuesChanged(getOrientationValue(it)) }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    adaptiveUiValues.removeValueListener(layoutHelper)
    adaptiveUiValues.removePostLayoutListener(layoutHelper)
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    super.onLayout(changed, l, t, r, b)
    // Runs after super has placed the children, so bounds read by the helper are current. Repeated
    // layouts collapse into one posted update.
    adaptiveUiValues.dispatchPostLayoutValuesChanged(adaptiveUiValues.currentValue)
    layoutHelper.updateImageContent()
  }
}
