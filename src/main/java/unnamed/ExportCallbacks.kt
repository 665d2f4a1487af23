package unnamed

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import com.ralbenex.exporter.fragment.export.request.ImageExportRequest

/**
 * A part of the export page (parameter handlers, size estimate, export handle) that is set up from
 * the export request and keeps its state across process death in a bundle under [key].
 */
interface ExportCallbacks {
    /** Names this part's bundle in the saved state. */
    val key: String

    /** Sets the part up from a new export request. */
    fun onRequest(request: ImageExportRequest)

    /** Writes the part's state into [bundle]. */
    fun saveState(bundle: Bundle)

    /** Sets the part up again from [request] and what [saveState] wrote; by default from the request alone. */
    fun onFinish(request: ImageExportRequest, bundle: Bundle) {
        onRequest(request)
    }

    /** [state] holds the parts' bundles by key: this part's own restores it, else it starts from [request]. */
    fun onPrepare(request: ImageExportRequest, state: Bundle) {
        val own = state.getBundle(key)
        if (own != null) onFinish(request, own) else onRequest(request)
    }

    /**
     * Restores from the bundle [handle] kept under [key], else starts from [request]; from now on
     * the part's state is saved into [handle] under [key].
     */
    fun onBind(request: ImageExportRequest, handle: SavedStateHandle) {
        val saved = handle.get<Bundle>(key)
        if (saved != null) onFinish(request, saved) else onRequest(request)
        handle.setSavedStateProvider(key) { Bundle().also { saveState(it) } }
    }
}
