/*
 * Wraps the parent's bitmap rendering with an optional ModelEffect. render creates the effect
 * lazily while enabled and uses it. After the first exception, render falls back to the parent's
 * render for every later call. transform skips the parent step whenever an effect is held, and
 * setup releases the effect.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

class DefaultEffect(
    private var enabled: Boolean,
    private val context2: Context,
    renderer: BrushMaskRenderer
) : ContextBinding(context2, renderer) {

    private var modeEffect: ModelEffect? = null

    // Helper function to get or create ModeEffect
    private fun obtainModeEffect(): ModelEffect? {
        // Returns null once enabled is false, and reuses any existing instance, so at most one
        // ModelEffect is held at a time.
        if (enabled && modeEffect == null) {
            modeEffect = ModelEffect(context2, context)
        }
        return modeEffect
    }

    override suspend fun transform(
        baseBitmap: Bitmap,
        currentBitmap: Bitmap,
        path: PathSegmentList
    ): Bitmap {
        // While an effect is held, currentBitmap is returned unchanged; before the first render
        // creates one, or after it fails, the parent transform runs.
        if (modeEffect != null) {
            return currentBitmap
        }
        return super.transform(baseBitmap, currentBitmap, path)
    }

    override suspend fun render(bitmap: Bitmap, path: PathSegmentList): Bitmap? {
        val effect = obtainModeEffect()
        if (effect != null) {
            try {
                Log.d("DefaultEffect", "Using ModeEffect for processing")
                return effect.process(bitmap, path)
            } catch (e: Exception) {
                Log.e("DefaultEffect", "Error processing with ModeEffect: ${e.message}", e)
                // Release the failed effect and fall back to the parent behavior
                effect.release()
                modeEffect = null
                // Clearing enabled keeps obtainModeEffect from building a new effect, so every
                // later render takes the parent path.
                enabled = false
            }
        }
        // Default fallback
        Log.d("DefaultEffect", "Using super.onProcess for processing")
        return super.render(bitmap, path)
    }

    override fun setup() {
        super.setup()
        // enabled is not reset here, so an instance disabled by a failure stays on the parent
        // path.
        modeEffect?.release()
        modeEffect = null
    }
}
