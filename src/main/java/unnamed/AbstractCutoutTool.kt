/*
 * Defines a base for cutout tools that pairs a tool's config with a shared renderer session and
 * hands drawing, visibility, invalidation and pointer input to that session. startSession marks
 * the tool active, sets the session mode to the tool's type and points the transform proxy at this
 * tool's bounding rect before calling onStart. stopSession runs onStop first, then points the
 * proxy back at the session's own rect. Subclasses supply renderContent, onStart and onStop, and
 * may override the remaining hooks.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.IntRect
import com.telsatec.oneclickcutout.OneClickCutoutViewModel
import kotlinx.coroutines.CoroutineScope

abstract class AbstractCutoutTool(
    val config: ControllerSource2,
    val session: CutoutRenderer
) : CutoutDrawListener, CutoutLayerHost, CutoutLayerBinder {

    var active: Boolean = false

    val type: Int get() = config.type
    val context: Context get() = session.context
    val scope: CoroutineScope get() = session.scope
    val title: String get() = config.label

    @Composable
    override fun render(
        model: OneClickCutoutViewModel,
        holder: SaveableStateHolder,
        index: Int
    ){
        super<CutoutLayerHost>.render(model, holder, index)
    }
    @Composable
    abstract override fun renderContent(
        model: OneClickCutoutViewModel,
        index: Int
    )

    /**
     * The tool serves as its own layer host, so the layer resolved for any model is this instance
     * and its renderContent.
     */
    override fun resolveLayer(model: OneClickCutoutViewModel): CutoutLayerHost = this

    fun prepareFrame() = onPrepare()

    fun startSession() {
        active = true
        session.mode = type
        // The supplier is a lambda, so calculationBoundingRect is called again each time the proxy
        // asks for a rect rather than read once; subclass overrides take effect for as long as the
        // session is active.
        session.transformProxy.setRectSupplier { calculationBoundingRect() }
        onStart()
    }

    fun stopSession() {
        onStop()
        active = false
        // This runs after onStop, so the tool's own rect is still in use while its stop hook runs;
        // afterwards the transform no longer depends on this tool.
        session.transformProxy.setRectSupplier { session.getBoundingRect() }
    }

    abstract fun onStart()
    abstract fun onStop()

    open fun calculationBoundingRect(): IntRect = session.getBoundingRect()
    open fun onPrepare() = Unit
    open fun onRelease() = Unit
    open suspend fun onNullSave() = Unit
    open fun drawNativeCanvas(scope: DrawScope) {
        with(scope) {
            val canvas = drawContext.canvas.nativeCanvas
            session.drawContentToCanvas(canvas)
        }
    }
    fun resetSession() = session.updateTransform()


    override fun drawLayer(scope: DrawScope) {
        session.onDraw(scope)
    }
    override fun draw(scope: DrawScope) {
        // The pipeline's enabled (compare) flag picks the path: the native-canvas drawing when set, otherwise
        // the inherited layer drawing.
        return when{
            session.pipeline.enabled.value-> drawNativeCanvas(scope)
            else-> super<CutoutLayerBinder>.draw(scope)
        }
    }

    /**
     * Draw-listener callbacks pass through draw, so the compare-flag switch applies to them too.
     */
    override fun onDraw(scope: DrawScope) = draw(scope)

    override fun onResume()= session.imageDrawProxy.setVisible(true)
    override fun onHide()= session.imageDrawProxy.setVisible(false)
    override fun setInvalidateListener(listener: () -> Unit) =
        session.setInvalidateListener(listener)
    override fun invalidate() = session.invalidate()

    override suspend fun AwaitPointerEventScope.awaitPointerInput() {
        with(session) { awaitPointerInput() }
    }

}
