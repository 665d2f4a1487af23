/*
 * Builds the video editor's tool controllers lazily and caches them by function type in a
 * SparseArray, so later lookups return the same instance. Callers ask either by a type constant or
 * by the id of a foot-bar button, which getControllerById turns into the matching type before
 * delegating to getController. Every controller gets the same context, lifecycle owner and
 * fragment binding.
 */
package unnamed

import android.content.Context
import android.util.SparseArray
import androidx.lifecycle.LifecycleOwner
import com.telsatec.video.R
import com.telsatec.video.databinding.FragmentVideoEditBinding
import com.telsatec.video.widget.edit.controller.crop.CropController
import com.telsatec.video.widget.edit.controller.filter.FilterController
import com.telsatec.video.widget.edit.controller.text.TextController
import com.telsatec.video.widget.edit.controller.time.TimeController

/**
 * The video editor's tools, one per function type (the FUNCTION_TYPE the editor is started with:
 * 0 erase, 1 crop, 2 text, 3 filter, 4 sound, 5 time). Each is made on first use
 * and kept.
 */
class VideoEditControllerFactory(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val binding: FragmentVideoEditBinding
) {
    /**
     * Holds only controllers already built, so a missing key means that type has not been asked
     * for yet.
     */
    private val controllers = SparseArray<BaseVideoEditor<*>>()

    fun getController(functionType: Int): BaseVideoEditor<*>? {
        // A cached controller is returned first, so each type is constructed at most once per
        // factory.
        controllers.get(functionType)?.let { return it }
        // An unknown type returns null straight from the else branch, before anything is cached.
        val controller = when (functionType) {
            TYPE_ERASE -> VideoEraseController(context, lifecycleOwner, binding)
            TYPE_CROP -> CropController(context, lifecycleOwner, binding)
            TYPE_TEXT -> TextController(context, lifecycleOwner, binding)
            TYPE_FILTER -> FilterController(context, lifecycleOwner, binding)
            TYPE_SOUND -> SoundController(context, lifecycleOwner, binding)
            TYPE_TIME -> TimeController(context, lifecycleOwner, binding)
            else -> return null
        }
        // Stored only after construction returns; a constructor that throws leaves the slot empty,
        // so the next call tries again.
        controllers.put(functionType, controller)
        return controller
    }

    /** The tool behind a button of the editor's foot bar. */
    fun getControllerById(viewId: Int): BaseVideoEditor<*>? = when (viewId) {
        // Ids other than these six yield null without touching the cache.
        R.id.stv_erase -> getController(TYPE_ERASE)
        R.id.stv_crop -> getController(TYPE_CROP)
        R.id.stv_text -> getController(TYPE_TEXT)
        R.id.stv_filter -> getController(TYPE_FILTER)
        R.id.stv_sound -> getController(TYPE_SOUND)
        R.id.stv_time -> getController(TYPE_TIME)
        else -> null
    }

    companion object {
        const val TYPE_ERASE = 0
        const val TYPE_CROP = 1
        const val TYPE_TEXT = 2
        const val TYPE_FILTER = 3
        const val TYPE_SOUND = 4
        const val TYPE_TIME = 5
    }
}
