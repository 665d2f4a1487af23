/*
 * Switches the photo-fix layout between two cached ConstraintSets: base for value 0 and extended
 * (side-by-side) for 1. It also turns system-bar insets into edit-area and ad-banner insets.
 * Window insets flow through onSystemInsetsChanged into updateInsets, which may call
 * updateImageContent. That call posts a single applyImageUpdate, which tells ImageFixContent how
 * much of the view the image may use. State is shared across these paths: the mode, the insets,
 * density and layoutDirection. The last* fields let a later update tell whether the mode or
 * edit-area insets changed since the previous one.
 */
package com.ralbenex.newphotofix.ui

import android.view.View
import androidx.annotation.IdRes
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import com.ralbenex.newphotofix.R
import com.ralbenex.newphotofix.databinding.FragmentNewImageFixBinding
import unnamed.ImageFixContent
import unnamed.AdaptiveUiListener
import unnamed.BaseImageFixController
import unnamed.IndexListener
import unnamed.Logger3

class PhotoFixLayoutConstraintHelper(val layout: PhotoFixConstraintLayout) : AdaptiveUiListener, IndexListener,
  OnApplyWindowInsetsListener {

  // 1 for the landscape layout, 0 otherwise
  private var adaptiveUiValues = 0

  /**
   * Compared by Insets equality, so a repeated identical report does nothing.
   */
  private var systemBarsInsets: Insets = Insets.NONE
  /**
   * Derived only by getSideInsets. Its top is always 0.
   */
  private var editAreaInsets: Insets = Insets.NONE
  /**
   * Only the system-bar bottom. It is applied as margins to the ad container.
   */
  private var adBannerInsets: Insets = Insets.NONE
  private var layoutDirection: LayoutDirection = LayoutDirection.Ltr

  /**
   * Both sets clone the layout's constraints at first use only, so later XML or layout changes are
   * not reflected in them.
   */
  private val baseCons by lazy { getBaseConstraints() }
  private val extCons by lazy { getExtendedConstraints() }

  /**
   * Refreshed on every adaptive-values callback. The extended set reads it only once, when that
   * set is first built.
   */
  private var density: Density = Density(layout.context)

  /**
   * Null and -1 mean no update has been applied yet, so the first update is never treated as a
   * change.
   */
  private var lastEditAreaInsets : Insets? = null

  /**
   * Does nothing if the layout has no data binding or the view has no image content yet.
   */
  fun updateImageContent() {
    val binding = getBinding() ?: return
    val content = binding.photoFixView.imageContent ?: return
    scheduleImageUpdate(density,binding, content)
  }

  private var pendingUpdate : Runnable? = null

  private fun scheduleImageUpdate(density: Density, binding: FragmentNewImageFixBinding, content: ImageFixContent) {
    // At most one update stays queued. A burst of calls runs applyImageUpdate once, with the
    // density and content captured by the last call.
    pendingUpdate?.let { binding.photoFixView.removeCallbacks(it) }
    val runnable = Runnable {
      applyImageUpdate(this, binding, content, density)
    }
    pendingUpdate = runnable
    binding.photoFixView.post(runnable)
  }

  /**
   * The first result is kept for the helper's lifetime, and that includes null.
   */
  private val bindingLazy = lazy {
      getLayoutBinding(this)
  }

  private fun getBinding(): FragmentNewImageFixBinding? {
    return bindingLazy.value
  }

  private var lastAdaptiveUiValues = -1

  // Logs through Logger3 with its depth and offset set to the values read at the call site
  private inline fun logD(block: () -> Unit) {
    // The values are read before the enabled check. Afterwards, the saved values are restored only
    // if the config still holds what was set here, so a change made inside the block survives.
    val depth = Logger3.config.depth
    val offset = Logger3.config.offset
    if (Logger3.config.enabled) {
      val savedDepth: Int
      val savedOffset: Int
      synchronized(Logger3.config) {
        savedDepth = Logger3.config.depth
        savedOffset = Logger3.config.offset
      }
      Logger3.config.depth = depth
      Logger3.config.offset = offset
      try {
        block()
      } finally {
        synchronized(Logger3.config) {
          if (Logger3.config.depth == depth && Logger3.config.offset == offset) {
            Logger3.config.depth = savedDepth
            Logger3.config.offset = savedOffset
          }
        }
      }
    }
  }

  private fun applyImageUpdate(
    helper: PhotoFixLayoutConstraintHelper,
    binding: FragmentNewImageFixBinding,
    content: ImageFixContent,
    density: Density,
  ) {
    // Marks that no post is pending.
    helper.pendingUpdate = null


    val insetLeft: Int
    val insetRight: Int
    val insetTop: Int
    val insetBottom: Int
    // Landscape uses the edit-area insets alone, because the controls sit beside the image.
    if (helper.adaptiveUiValues == 1) {
      insetLeft = helper.editAreaInsets.left.coerceAtLeast(0)
      insetRight = helper.editAreaInsets.right.coerceAtLeast(0)
      insetTop = helper.editAreaInsets.top.coerceAtLeast(0)
      insetBottom = helper.editAreaInsets.bottom.coerceAtLeast(0)
    } else {
      insetLeft = helper.editAreaInsets.left.coerceAtLeast(0)
      insetRight = helper.editAreaInsets.right.coerceAtLeast(0)
      // Moves the image top below the bottom edge of cvTopFunction.
      insetTop = (helper.editAreaInsets.top + binding.cvTopFunction.bottom).coerceAtLeast(0)
      // The strip from the top of cvBottomFunction to the bottom of the layout, including the
      // system-bar area. For example, a layout height of 2000 and a top of 1600 give 400.
      val controllerHeight = helper.layout.height - binding.cvBottomFunction.top
      val controller = helper.getCurrentImageController()
      val instBottom = if (controller != null) {
        // With a bottom system-bar inset of 48: 400 - 48 = 352 is scaled. If scaleDimension
        // returns 300, instBottom becomes 348.
        val fiexControllerHeight = controllerHeight - helper.systemBarsInsets.bottom
        val scaleHeight = controller.scaleDimension(density, fiexControllerHeight)
        logD {
          Logger3.log(
            "PhotoFixLayoutConstraintHelper",
            "updateImageContainerImpl: controllerHeight=${fiexControllerHeight}, " +
              "fixControllerHeight=${scaleHeight}, " +
              "instBottom(before)=$controllerHeight, " +
              "instBottom(after)=${helper.systemBarsInsets.bottom + scaleHeight}",
            "systemInsets=${helper.systemBarsInsets}"
          )
        }
        scaleHeight + helper.systemBarsInsets.bottom
      } else {
        logD {
          Logger3.log(
            "PhotoFixLayoutConstraintHelper",
            "updateImageContainerImpl: controller is null, instBottom=$controllerHeight",
            "systemInsets=${helper.systemBarsInsets}"
          )
        }
        controllerHeight
      }
      // In portrait, editAreaInsets.bottom is 0, so the example stays at 348. Negative sums are
      // clipped to 0.
      insetBottom = (helper.editAreaInsets.bottom + instBottom).coerceAtLeast(0)
    }
    val insets = WindowInsets(insetLeft, insetTop, insetRight, insetBottom)
    // True only when a previous value exists and differs from the current one.
    val adaptiveUiValuesChange = helper.lastAdaptiveUiValues != -1 && helper.lastAdaptiveUiValues != helper.adaptiveUiValues
    val editAreaInsetsChange = helper.lastEditAreaInsets != null && helper.lastEditAreaInsets != helper.editAreaInsets
    helper.lastAdaptiveUiValues = helper.adaptiveUiValues
    helper.lastEditAreaInsets = helper.editAreaInsets
    logD {
      Logger3.log(
        "PhotoFixLayoutConstraintHelper",
        "updateImageContainerImpl: insetTop=$insetTop, insetBottom=$insetBottom, " +
          "adaptiveUiValues=${helper.adaptiveUiValues}, " +
          "pfvHeight=${binding.photoFixView.height}, pfvWidth=${binding.photoFixView.width}, " +
          "editAreaInsets=${helper.editAreaInsets}",
        binding.photoFixView, "applyAdaptiveUiValuesChange=$adaptiveUiValuesChange, applyEditAreaInsetsChange=$editAreaInsetsChange"
      )
    }

    // Apply animate only when values actually changed

    content.updateLayout(
      windowInsets = insets,
      density = density,
      layoutDirection = helper.layoutDirection,
      isMinimized = adaptiveUiValuesChange || editAreaInsetsChange
    )
  }


  /**
   * Returns the binding only when the layout is the root of a data-bound layout; otherwise it
   * returns null.
   */
  private fun getLayoutBinding(helper: PhotoFixLayoutConstraintHelper): FragmentNewImageFixBinding? {
    return DataBindingUtil.getBinding(helper.layout)

  }

  /**
   * applyViewMargins also skips unchanged margins, so a cache hit here avoids touching layout
   * params.
   */
  private fun updateAdBannerInsets(bottomInsets: Insets) {
    if (bottomInsets != adBannerInsets) {
      adBannerInsets = bottomInsets
      getBinding()?.let { applyViewMargins(it.adContainer, bottomInsets) }
    }
  }

  fun onSystemInsetsChanged(insets: Insets) {
    if (insets != systemBarsInsets) {
      systemBarsInsets = insets
      updateInsets(true)
    }
  }

  init {
    // Runs during the layout's field initialisation, so insets can arrive before any
    // adaptive-values callback.
    ViewCompat.setOnApplyWindowInsetsListener(layout, this)
  }

  /**
   * Pushes nothing itself. The new value is read by the next applyImageUpdate.
   */
  private fun setEditAreaInsets(insets: Insets) {
    if (insets != editAreaInsets) {
      editAreaInsets = insets
    }
  }

  /**
   * Density and direction are refreshed even when the value is unchanged. Only a real change
   * rebuilds the constraints. The image update is left to later calls such as the layout's
   * onLayout.
   */
  override fun onAdaptiveUiValuesChanged(values: Int) {
      val context = layout.context
      density = Density(context)
      layoutDirection = when (layout.layoutDirection) {
          View.LAYOUT_DIRECTION_RTL -> LayoutDirection.Rtl
          else -> LayoutDirection.Ltr
      }
      if (values == adaptiveUiValues) {
          return
      }

    logD {
      Logger3.log(
        "PhotoFixLayoutConstraintHelper",
        "onAdaptiveUiValuesChanged: adaptiveUiValues-----------$adaptiveUiValues -> $values",
        layout
      )
    }
    adaptiveUiValues = values
    // The ad margin written into the set does not depend on values, so building before
    // updateInsets uses the same bottom inset.
    val constraintSet = buildConstraintSet(values)
    updateInsets(false)
    constraintSet.applyTo(layout)
  }

  private fun baseConstraintSet(): ConstraintSet = baseCons

  private fun buildConstraintSet(values: Int): ConstraintSet {
    // Any value other than 1 selects the base set. setMargins mutates the cached instance on each
    // call.
    val result = when (values) {
      1 -> extendedConstraintSet()
      else -> baseConstraintSet()
    }
    setMargins(result, R.id.ad_container, adBannerInsets)
    return result
  }

  /**
   * Index selection is ignored.
   */
  override fun onIndexSelected(index: Int) {
  }


  /**
   * Same four-side pattern as setMargins, but for margins ConstraintLayout uses when the target
   * view is GONE.
   */
  fun setGoneMargins(
    constraintSet: ConstraintSet,
    @IdRes id: Int,
    insets: Insets
  ) {
    constraintSet.setGoneMargin(id, ConstraintSet.LEFT, insets.left)
    constraintSet.setGoneMargin(id, ConstraintSet.TOP, insets.top)
    constraintSet.setGoneMargin(id, ConstraintSet.RIGHT, insets.right)
    constraintSet.setGoneMargin(id, ConstraintSet.BOTTOM, insets.bottom)
  }

  private fun setMargins(
    constraintSet: ConstraintSet,
    @IdRes id: Int,
    insets: Insets
  ) {
    constraintSet.setMargin(id, ConstraintSet.LEFT, insets.left)
    constraintSet.setMargin(id, ConstraintSet.TOP, insets.top)
    constraintSet.setMargin(id, ConstraintSet.RIGHT, insets.right)
    constraintSet.setMargin(id, ConstraintSet.BOTTOM, insets.bottom)
  }

  private fun applyViewMargins(
    view: View,
    insets: Insets
  ) {
    // Returns quietly for other params types. Reassigning layoutParams requests a new layout only
    // when a margin differs.
    val layoutParams = view.layoutParams as? ConstraintLayout.LayoutParams ?: return
    if (layoutParams.leftMargin != insets.left ||
      layoutParams.topMargin != insets.top ||
      layoutParams.rightMargin != insets.right ||
      layoutParams.bottomMargin != insets.bottom
    ) {
      layoutParams.setMargins(insets.left, insets.top, insets.right, insets.bottom)
      view.layoutParams = layoutParams
    }
  }

  private fun updateInsets(updateImage: Boolean) {
    // Edit-area insets are updated before the ad banner, and the image update comes last so it
    // sees both.
    setEditAreaInsets(getSideInsets(adaptiveUiValues == 1))
    updateAdBannerInsets(getBottomInsets())
    if (updateImage) {
      updateImageContent()
    }
  }

  /**
   * For system insets (0, 80, 0, 48): extended gives (0, 0, 0, 48) and base gives (0, 0, 0, 0).
   * The top is always dropped.
   */
  private fun getSideInsets(extended: Boolean): Insets {
    val insets = systemBarsInsets
    return if (extended) {
      Insets.of(
        insets.left,
        0,
        0,
        insets.bottom
      )
    } else {
      Insets.of(
        insets.left,
        0,
        insets.right,
        0
      )
    }
  }

  private fun getBottomInsets(): Insets {
    val insets = systemBarsInsets
    return Insets.of(
      0,
      0,
      0,
      insets.bottom
    )
  }

  private fun setVisibilityModes(
    constraintSet: ConstraintSet
  ) {
    // VISIBILITY_MODE_IGNORE stops applyTo from overwriting view visibility, so visibility set
    // elsewhere survives mode switches. A null id list is skipped.
    constraintSet.getKnownIds()?.forEach { id ->
      constraintSet.setVisibilityMode(id, ConstraintSet.VISIBILITY_MODE_IGNORE)
    }
  }

  private fun getBaseConstraints(): ConstraintSet = ConstraintSet().apply {
    clone(layout)
    applyBaseConstraints(this)
  }

  private fun getCurrentImageController(): BaseImageFixController? {
    // Null when there is no binding.
    val binding = getBinding() ?: return null
    // The current controller is preferred; the displayController is the fallback and stays set.
    return binding.photoFixView.currentController ?: binding.photoFixView.displayController
  }

  private fun applyBaseConstraints(
    constraintSet: ConstraintSet
  ) {
    setVisibilityModes(constraintSet)
  }

  private fun extendedConstraintSet(): ConstraintSet = extCons

  private fun getExtendedConstraints(): ConstraintSet = ConstraintSet().apply {
    // Forces the base set to clone the layout before this one; the returned set is discarded.
    baseConstraintSet()
    clone(layout)
    applyExtendedConstraints(this)
  }

  private fun applyExtendedConstraints(
    constraintSet: ConstraintSet
  ) {
    setVisibilityModes(constraintSet)
    // The image view and hint end where cv_bottom_function starts. That panel runs from the end of
    // the image to the parent end, below cv_top_function, putting both side by side.
    constraintSet.connect(R.id.imagefix_hint_tv, ConstraintSet.END, R.id.cv_bottom_function, ConstraintSet.START)
    constraintSet.connect(R.id.pfv, ConstraintSet.END, R.id.cv_bottom_function, ConstraintSet.START)
    constraintSet.connect(R.id.pfv, ConstraintSet.TOP, R.id.cv_top_function, ConstraintSet.BOTTOM)
    constraintSet.connect(R.id.cv_bottom_function, ConstraintSet.START, R.id.pfv, ConstraintSet.END)
    constraintSet.connect(R.id.cv_bottom_function, ConstraintSet.TOP, R.id.cv_top_function, ConstraintSet.BOTTOM)
    constraintSet.connect(R.id.cv_bottom_function, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
    // 340dp converted with the density held when this set is first built. For example, at a
    // density of 2.75 this is 935px.
    val maxWidth = with(density) { 340.dp.roundToPx() }
    constraintSet.constrainMaxWidth(R.id.cv_bottom_function, maxWidth)
    // The panel takes 30% of the parent width, capped at maxWidth, and stretches vertically
    // between its constraints.
    constraintSet.constrainPercentWidth(R.id.cv_bottom_function, 0.3f)
    constraintSet.constrainHeight(R.id.cv_bottom_function, ConstraintSet.MATCH_CONSTRAINT)
  }

  override fun onApplyWindowInsets(
    v: View,
    insets: WindowInsetsCompat
  ): WindowInsetsCompat {
    // Only system-bar insets are read. The insets are returned unconsumed, so children still
    // receive them.
    val type = WindowInsetsCompat.Type.systemBars()
    onSystemInsetsChanged(insets.getInsets(type))
    return insets
  }
}
