/*
 * Hosts a data-binding layout inside a Compose screen. render creates an AndroidView whose factory
 * inflates the binding from getLayoutRes. Its update callback rebinds only when the route or
 * padding differs from the last applied one. Its release callback clears those cached values
 * through onBindingDestroyed and drops the binding. Subclasses supply the layout and bindContent,
 * and the lifecycle overrides call ViewCallbacks' implementations explicitly. The toast and string
 * helpers fall back to application-level utilities when no activity is attached.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.util.TypedValueCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.ralbenex.account.virtualfragment.VirtualFragmentRoute
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.LoadDialog
import kotlin.math.roundToInt

abstract class DataBinderFragment<T : ViewDataBinding, R : VirtualFragmentRoute> : VirtualFragmentContent<R>(), ViewCallbacks {
    /**
     * Set by createBinding and cleared when the AndroidView releases its view, so it is null
     * outside that span.
     */
    var binding: T? = null
    /**
     * Last route and padding applied. Null forces the next update to bind and pad in full.
     */
    private var route2: R? = null
    private var padding: PaddingValues? = null
    
    override fun getLoadDialog(): LoadDialog? {
        return (activity as? BaseActivity<*>)?.getLoadDialog()
    }

    override fun onDestroyView() {
        super<ViewCallbacks>.onDestroyView()
    }

    override fun onActionResult(action: Int?, data: Boolean) {
        super<ViewCallbacks>.onActionResult(action, data)
    }

    override fun onPrepare() {
        super<ViewCallbacks>.onPrepare()
    }

    override fun onTitleChanged(title: String?, force: Boolean) {
        super<ViewCallbacks>.onTitleChanged(title, force)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super<ViewCallbacks>.onVisibilityChanged(visible)
    }

    fun setClickDismiss(view: View) {
        view.setOnClickListener { 
            // Clicking the view pops the current route.
            pop() 
        }
    }

    fun getString2(@StringRes res: Int): String {
        // Falls back to the application when the fragment has no activity, so string lookup still
        // works after detachment.
        val activityOrApp = activity ?: AppUtils.getApplication()
        return activityOrApp.getString(res)
    }

    fun hideSystemUi() {
        activity?.window?.decorView?.let { 
            FragmentUtils.hideSystemBars(it)
        }
    }

    open fun onBindingCreated(binding: T) {}

    abstract fun bindContent(binding: T, route: R)

    open fun createBinding(context: Context): T {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so render has to set its layout params itself.
        val newBinding = DataBindingUtil.inflate<T>(inflater, getLayoutRes(), null, false)
        // Stored before onBindingCreated runs, so the hook already sees binding set.
        binding = newBinding
        onBindingCreated(newBinding)
        return newBinding
    }

    open fun onBindingDestroyed(binding: T) {
        // Without this reset, a recreated binding showing the same route would never get
        // bindContent or its padding.
        route2 = null
        padding = null
    }

    open fun applyPadding(binding: T, paddingValues: PaddingValues) {
        val view = binding.root
        applyPaddingToView(view, paddingValues)
    }

    open fun bindContentIfChanged(binding: T, route: R, paddingValues: PaddingValues) {
        // Compared with equals, so an equal route from a recomposition skips bindContent.
        if (route2 != route) {
            route2 = route
            bindContent(binding, route)
        }
        if (padding != paddingValues) {
            applyPadding(binding, paddingValues)
            // Recorded only after applying, because applyPaddingToView checks padding == null to
            // tell a first application from later ones.
            padding = paddingValues
        }
    }

    @Composable
    override fun render(paddingValues: PaddingValues, route: R) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                val newBinding = createBinding(context)
                binding = newBinding
                newBinding.root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                newBinding.getRoot()
            },
            onRelease = { view ->
                val currentBinding = DataBindingUtil.getBinding<T>(view)
                if (currentBinding != null) {
                    // Runs only when the released view still carries a binding.
                    onBindingDestroyed(currentBinding)
                }
                binding = null
            },
            update = { view ->
                val currentBinding = DataBindingUtil.getBinding<T>(view)
                if (currentBinding != null) {
                    // Runs on every recomposition with the current route and padding. The check
                    // above turns repeat calls into no-ops.
                    bindContentIfChanged(currentBinding, route, paddingValues)
                }
            }
        )
    }

    fun applyPaddingToView(
        view: View,
        paddingValues: PaddingValues
    ) {
        // Any direction other than LTR is treated as RTL.
        val layoutDirection = if (view.layoutDirection == View.LAYOUT_DIRECTION_LTR) LayoutDirection.Ltr else LayoutDirection.Rtl
        // Left and right are resolved for the direction, so start = 8.dp in an RTL view yields a
        // right padding of 8dp.
        val startDp = paddingValues.calculateLeftPadding(layoutDirection)
        val topDp = paddingValues.calculateTopPadding()
        val endDp = paddingValues.calculateRightPadding(layoutDirection)
        val bottomDp = paddingValues.calculateBottomPadding()
        // When all four values are zero or negative and no padding has been applied yet, the view
        // keeps its existing padding instead of being reset to 0.
        if (padding == null && startDp <= 0.dp && topDp <= 0.dp && endDp <= 0.dp && bottomDp <= 0.dp) {
            return
        }
        val metrics = view.resources.displayMetrics
        // At a density of 2.75, 8dp becomes 22px after rounding.
        val startPx = TypedValueCompat.dpToPx(startDp.value, metrics).roundToInt()
        val topPx = TypedValueCompat.dpToPx(topDp.value, metrics).roundToInt()
        val endPx = TypedValueCompat.dpToPx(endDp.value, metrics).roundToInt()
        val bottomPx = TypedValueCompat.dpToPx(bottomDp.value, metrics).roundToInt()
        // Arguments are positional left, top, right, bottom.
        view.setPadding(startPx, topPx, endPx, bottomPx)
    }

    fun showToast(@StringRes res: Int) {
        val activity = activity
        // BaseActivity shows its own toast. Otherwise ToastUtils is used.
        if (activity != null && activity is BaseActivity<*>) {
            activity.showToast(res)
        } else {
            ToastUtils.toastRes(res)
        }
    }

    fun showToastText(text: String?) {
        // Null or blank text shows nothing.
        if (text != null && text.isNotBlank()) {
            val activity = activity
            if (activity != null && activity is BaseActivity<*>) {
                activity.showToast(text)
            } else {
                ToastUtils.toastText(text)
            }
        }
    }

    /**
     * Layout inflated by createBinding.
     */
    @LayoutRes
    abstract fun getLayoutRes(): Int
}
