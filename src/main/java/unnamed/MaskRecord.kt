package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A history step whose key names the picture, kept in the stack's bitmap cache, that the view
 * showed before the step.
 */
class MaskRecord(key: String?) : EditResultHolder(key) {

    /** Undo: the view shows the cached picture again, and that key becomes its mask key. */
    override suspend fun load(view: OrgDrawProxyView) {
        val key = getKey()
        if (key.isNullOrEmpty()) return
        val bitmap = withContext(Dispatchers.IO) {
            BeautifyOperateStack.getInstance().cache.getBitmap(key)
        } ?: return
        with(HdRenderer) { view.storeBitmapWithMask(bitmap, key) }
    }

    /**
     * Redo: the step is back on the undo stack, so the linked chain is rendered again from the
     * view's source; the new picture is cached by no key yet.
     */
    override suspend fun put(view: OrgDrawProxyView) {
        val source = HdRenderer.getSource(view) ?: return
        val bitmap = HdRenderer.renderBitmap(view, source) ?: return
        with(HdRenderer) { view.storeBitmapWithMask(bitmap, null) }
    }
}
