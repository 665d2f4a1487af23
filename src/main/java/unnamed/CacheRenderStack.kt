package unnamed

import com.ralbenex.photoeraser.stack.DrawRenderStack

class CacheRenderStack(
    val crop: CropOperate? = null,
    key: String,
    showKey: String,
    keyId: Int = 0
) : DrawRenderStack.CacheBean(key, showKey, keyId) {

    constructor(
        crop: CropOperate? = null,
        key: String,
        keyId: Int = 0
    ) : this(crop, "EMPTY_CACHE_KEY", key, keyId)

    override suspend fun bindDrawRender(host: OrgDrawProxyView) {
        super.bindDrawRender(host)
        if (crop == null) return

        val drawable = host.getPendingDrawable() ?: return
        // Identity check: skips rewrapping when the pending drawable already wraps this exact
        // crop, so repeated binds never nest wrappers.
        if (drawable is CropResult2 && drawable.getCrop() === crop) return

        host.setPendingDrawable(CropResult2(crop, drawable))
    }

    override suspend fun unbindDrawRender(host: OrgDrawProxyView) {
        val drawable = host.getPendingDrawable()
        // Only a CropResult2 is unwrapped; any other pending drawable stays as is.
        if (drawable != null && drawable is CropResult2) {
            host.setPendingDrawable(drawable.layer().image)
        }
    }
}
