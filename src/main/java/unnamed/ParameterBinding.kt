/*
 * Describes one adjustable export parameter: subclasses supply a default, the choices and how a
 * value rewrites a ContentScope, while this base class tests and applies values against the shared
 * store. Both isApplicable and applyAsync go through createController, which sees a candidate
 * value only through the store's temporary parameterOverride.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import com.ralbenex.exporter.fragment.export.request.ImageExportRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class ParameterBinding<T>(
    val store: UnlockCacheStrategy
) : ExportCallbacks {

    abstract fun getDefaultValue(): GroupItem<T>

    abstract fun getOptions(): List<GroupItem<T>>

    abstract fun transform(
        contentScope: ContentScope,
        value: GroupItem<T>
    ): ContentScope

    open fun onLockChanged(locked: Boolean) {}

    fun applyDefault(contentScope: ContentScope): ContentScope {
        return transform(contentScope, getDefaultValue())
    }

    /**
     * Builds the candidate from the store's current parameter and sets it as parameterOverride
     * only while a new controller's isActive() is read; the finally block clears the override even
     * if that call throws.
     */
    fun isApplicable(value: GroupItem<T>): Boolean {
        val parameter = store.parameter()
        val nextParameter = transform(parameter, value)
        // Apply the candidate only while asking the controller, then clear it again
        try {
            store.parameterOverride = nextParameter
            return createController(store).isActive()

        } finally {
            store.parameterOverride = null
        }
    }

    /**
     * The default value is skipped, and a value for which isApplicable is false is applied at
     * once. Any other value is applied later, in the launched coroutine, and only if canProceed()
     * returns true.
     */
    open fun applyAsync(scope: CoroutineScope, value: GroupItem<T>) {
        if (value == getDefaultValue()) {
            return
        }

        if (!isApplicable(value)) {
            applyValue(value)
            return
        }

        scope.launch {
            LogUtils2.e("set parameter value failed, parameter is locked", getDefaultValue())

            if (controller.canProceed()) {
                applyValue(value)
            }
        }
    }

    abstract fun applyValue(value: GroupItem<T>)

    abstract fun createController(store: UnlockCacheStrategy): Session2

    /**
     * Each read builds a new controller from the store, because nothing here caches it.
     */
    val controller: Session2 get() = createController(store)

    abstract val range: StringResolver3
    abstract val steps: StringResolver3

    override fun onPrepare(request: ImageExportRequest, bundle: Bundle) {
        super.onPrepare(request, bundle)
    }

    override fun onBind(request: ImageExportRequest, handle: SavedStateHandle) {
        super.onBind(request, handle)
    }

    override fun onFinish(request: ImageExportRequest, bundle: Bundle) {
        super.onFinish(request, bundle)
    }
}
