/*
 * Passes face detection data between a render filter and consumers that may be attached late,
 * holding the latest faces, overlay and filter list until each consumer exists. The render block
 * from takeRenderBlock waits for the face renderer, installs the detection callback, then replays
 * the overlay and any queued filter list. setListener replays buffered detected faces. Only the
 * most recent pending value of each kind is kept.
 */
package unnamed

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

data class FacialRemodelingRenderContext(
    val offScreenGLSurfaceHelper: OffScreenGLSurfaceHelper,
    val filter: FacialRemodelingRenderFilter,
    val input: Bitmap?,
) {
    private var listener: FaceListener? = null
    private var pendingOverlay: FacialRemodelingRenderTask.OverlayListener? = null
    private var pendingFaces: List<FuFace>? = null
    private var pendingFilters: List<FuFace>? = null
    /**
     * Set to null by takeRenderBlock, so only its first caller receives this setup block.
     */
    private var renderBlock: (suspend (FacialRemodelingRenderFilter) -> Unit)? = {
        // Wait for the face renderer, then attach the listeners and flush queued faces
        it.awaitFaceRenderer()


        filter.setFaceListener(
            FaceListener(this::onFacesDetected)
        )

        this.updateOverlay()

        this.flushPendingFilters()

    }



    fun takeRenderBlock(): (suspend (FacialRemodelingRenderFilter) -> Unit)? {
        val block = renderBlock
        renderBlock = null
        return block
    }

    fun setOverlay(overlay: FacialRemodelingRenderTask.OverlayListener?) {
        pendingOverlay = overlay
        this.updateOverlay()
    }

    private fun updateOverlay(){
        // A null overlay passes null to setFaceDetector. Otherwise each detection call runs
        // detectFaces for the index, reports the faces with the width and height to the overlay,
        // and returns them.
        filter.setFaceDetector(
            pendingOverlay?.let { listener ->
                FaceDetector2 { idx: Int, w: Int, h: Int ->
                    val f = filter.detectFaces(idx)
                    listener.onUpdate(f, w, h)
                    f
                }
            }

        )
    }

    fun setListener(listener: FaceListener) {
        this.listener = listener
        pendingFaces?.let { faces ->
            listener.onFacesDetected(faces)
            pendingFaces = null
        }
    }

    fun applyFilterResults(filters: List<FuFace>) {
        val outputWidth = filter.outputWidth
        val outputHeight = filter.outputHeight
        // The list is applied directly only once both output dimensions are positive. Otherwise it
        // waits for flushPendingFilters in the render block and replaces any earlier pending list.
        if (outputWidth > 0 && outputHeight > 0) {
            filter.applyFaceList(filters)
        } else {
            pendingFilters = filters
        }
    }

    private fun flushPendingFilters() {
        pendingFilters?.let { faces ->
            filter.applyFaceList(faces)
            pendingFilters = null
        }
    }

    private fun onFacesDetected(faces: List<FuFace>) {
        listener?.let {
            it.onFacesDetected(faces)
        } ?: run {
            // With no listener yet, only the latest detection is kept for setListener to deliver.
            pendingFaces = faces
        }
    }
}
