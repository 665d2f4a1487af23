/*
 * Hosts a data-binding XML layout inside a Compose screen and keeps it in step with a route and
 * padding. render builds an AndroidView whose factory inflates the layout and stores the binding.
 * Its update step hands the route and padding to updateBinding, which calls onBindRoute and
 * applyPadding only when each differs from the cached value. onRelease calls resetState and drops
 * the binding, so a later view gets both applied again. Toast, loading-dialog and string helpers
 * go through the activity when it is a BaseActivity and otherwise fall back.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.util.TypedValueCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.ralbenex.account.virtualfragment.VirtualFragmentRoute
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.LoadDialog
import kotlin.math.roundToInt

abstract class DataBinderVirtualFragment<T : ViewDataBinding, R : VirtualFragmentRoute>() :
    VirtualFragmentRenderer<R>, ViewCallbacks {

    /**
     * Set by inflation and cleared in onRelease, so it is null before the first render and after
     * release.
     */
    private var binding: T? = null
    /**
     * Last route and padding applied to the view, compared by equality in updateBinding;
     * resetState clears both.
     */
    private var route: R? = null
    private var padding: PaddingValues? = null

    abstract fun getActivity(): ComponentActivity?

    fun showToast(msg: String?) {
        // Null, empty or whitespace-only messages show nothing.
        if (msg.isNullOrBlank()) {
            return
        }
        val activity = getActivity()
        // A null activity, or one that is not a BaseActivity, falls through to ToastUtils.
        if (activity is BaseActivity<*>) {
            activity.showToast(msg)
            return
        }
        ToastUtils.showToast(msg)
    }

    fun showToastRes(@StringRes resourceId: Int) {
        val activity = getActivity()
        if (activity is BaseActivity<*>) {
            activity.showToast(resourceId)
            return
        }
        ToastUtils.showToastRes(resourceId)
    }

    override fun getLoadDialog(): LoadDialog? {
        // Null when there is no activity or it is not a BaseActivity.
        return (getActivity() as? BaseActivity<*>)?.getLoadDialog()
    }

    fun bindClickListener(view: View) {
        // Replaces any click listener already set on the view.
        view.setOnClickListener { onViewClicked() }
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun onViewClicked()

    abstract fun onBindRoute(binding: T, route: R)

    fun getBinding(): T? = binding

    fun applyWindowInsets() {
        getActivity()?.window?.decorView?.let {
            FragmentUtils.applyInsets(it)
        }
    }

    // 没有 Activity 时使用 Application 取字符串
    fun getString(@StringRes resId: Int): String {
        val activity = getActivity()
        return (activity ?: AppUtils.getApplication()).getString(resId)
    }

    @Composable
    override fun render(padding: PaddingValues, route: R) {
        val fragmentModifier = Modifier.fillMaxSize()

        // The factory runs once per host view. The update runs after it and again on
        // recompositions that bring a new route or padding. onRelease runs when the view leaves
        // composition.
        AndroidView(
            factory = { context: Context ->
                val inflateBinding = inflateBinding(context)
                this.binding = inflateBinding
                inflateBinding.root.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                return@AndroidView inflateBinding.root
            },
            modifier = fragmentModifier,
            update = {
                val binding = DataBindingUtil.getBinding<ViewDataBinding>(it)
                if (binding != null) {
                    // The binding is recovered from the root view rather than from the field, so
                    // this works even after setBinding changed the field.
                    updateBinding(binding as T, route, padding)
                }
            },
            onRelease = {
                val binding = DataBindingUtil.getBinding<ViewDataBinding>(it)
                if (binding != null) {
                    resetState(binding as T)
                }
                this.binding = null
            }
        )
    }

    open fun inflateBinding(context: Context): T {
        val inflater = LayoutInflater.from(context)
        // With no parent, the root's XML layout params are not applied, which is why render sets
        // MATCH_PARENT params afterwards.
        val binding = DataBindingUtil.inflate<T>(
            inflater, getLayoutId(),
            null, false
        )
        this.binding = binding
        return binding
    }

    open fun resetState(binding: T) {
        // Forgetting both cached values makes the next updateBinding call onBindRoute and
        // applyPadding again.
        this.route = null
        this.padding = null
    }

    open fun updateBinding(binding: T, route: R, padding: PaddingValues) {
        // 只有在 route 变化时才调用 onBindRoute
        if (this.route != route) {
            this.route = route
            onBindRoute(binding, route)
        }
        
        // 只有在 padding 变化时才更新 setViewPadding
        if (this.padding != padding) {
            this.padding = padding
            applyPadding(binding, padding)
        }
    }

    open fun applyPadding(binding: T, padding: PaddingValues) {
        setViewPadding(binding.root, padding)
    }

    fun setViewPadding(
        view: View,
        padding: PaddingValues
    ) {
        // Resolves start and end into physical sides for the view's direction. For example, in
        // RTL, PaddingValues(start = 8.dp) yields left 0 and right 8, and setPadding takes left
        // and right values.
        val layoutDirection = if (view.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            androidx.compose.ui.unit.LayoutDirection.Ltr
        } else {
            androidx.compose.ui.unit.LayoutDirection.Rtl
        }
        val start = padding.calculateLeftPadding(layoutDirection).value
        val top = padding.calculateTopPadding().value
        val end = padding.calculateRightPadding(layoutDirection).value
        val bottom = padding.calculateBottomPadding().value

        // If every side is zero or less, the view's padding is reset to zero.
        if (start > 0 || top > 0 || end > 0 || bottom > 0) {
            val displayMetrics = view.resources.displayMetrics
            // Each dp value is scaled by the display density and rounded. For example, 10 dp at
            // density 2.75 gives 27.5, which rounds to 28 px.
            val startPx = TypedValueCompat.dpToPx(start, displayMetrics).roundToInt()
            val topPx = TypedValueCompat.dpToPx(top, displayMetrics).roundToInt()
            val endPx = TypedValueCompat.dpToPx(end, displayMetrics).roundToInt()
            val bottomPx = TypedValueCompat.dpToPx(bottom, displayMetrics).roundToInt()

            view.setPadding(startPx, topPx, endPx, bottomPx)
        } else {
            view.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * A later factory run or onRelease overwrites whatever is set here.
     */
    fun setBinding(binding: T?) {
        this.binding = binding
    }

}
