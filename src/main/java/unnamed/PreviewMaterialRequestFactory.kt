/*
 * Preview factory whose image request is just the lipstick material's id.
 */
package unnamed

import androidx.compose.runtime.Composable

internal object PreviewMaterialRequestFactory :
    MaterialRequestFactory<LipstickColorMaterial> {
    @Composable
    override fun createRequest(item: LipstickColorMaterial): Any = item.id
}
