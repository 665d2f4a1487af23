package unnamed

import android.graphics.Bitmap
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding

/**
 * Tool 4 (身材精修): hands the image to the body-shaping page ("Body" module) and takes the edited bitmap it sends
 * back in as a new step of the eraser's image stack, as the portrait tool does with its page.
 */
internal class ToolType4Controller(
    host: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    proxy: OrgDrawProxyView,
) : PhotoRoutingPanel(host, binding, proxy) {

    override fun getTitle(): String = "身材精修"

    // Without an HD source no route is built.
    override suspend fun loadRoutingSnapshot(): Router? {
        val source = getHdSource() ?: return null
        return Router.builder().module("Body").action("DefaultAction")
            .param("ImageParcelableParameter", source)
            .build()
    }

    override suspend fun applyNewItem(result: Response2) {}

    // A result that holds no bitmap leaves the canvas unchanged.
    override suspend fun applyFromHistory(result: Response2) {
        val bitmap = result.map?.get(Response2.ROUTING_NULL_KEY) as? Bitmap ?: return
        createDrawRenderStack(ImageWrapper.fromBitmap(bitmap))
    }
}
