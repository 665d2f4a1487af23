package unnamed

import com.ralbenex.photoeraser.stack.DrawRenderStack

class CacheRenderStack(
    val cacheKey: CacheKey? = null,
    key: String,
    cacheName: String,
    keyId: Int = 0
) : DrawRenderStack.CacheBean(key, cacheName, keyId) {

    constructor(
        cacheKey: CacheKey? = null,
        cacheName: String,
        keyId: Int = 0
    ) : this(cacheKey, "EMPTY_CACHE_KEY", cacheName, keyId)

    override suspend fun bindDrawRender(host: HostView) {
        super.bindDrawRender(host)
        if (cacheKey == null) return

        val drawable = host.getPendingDrawable() ?: return
        // Identity check: skips rewrapping when the pending drawable already wraps this exact
        // cacheKey, so repeated binds never nest wrappers.
        if (drawable is RenderBinding && drawable.getCacheKey() === cacheKey) return

        host.setPendingDrawable(RenderBinding(cacheKey, drawable))
    }

    override suspend fun unbindDrawRender(host: HostView) {
        val drawable = host.getPendingDrawable()
        // Only a RenderBinding is unwrapped; any other pending drawable stays as is.
        if (drawable != null && drawable is RenderBinding) {
            host.setPendingDrawable(drawable.getWrapped())
        }
    }
}
