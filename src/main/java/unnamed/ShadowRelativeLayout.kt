/*
 * A RelativeLayout that reads its style attributes once in the constructor and passes them to
 * exactly one decorator: a ShadowHelper when the style is enabled, otherwise a ShapeBuilder. Only
 * the shadow helper is called again later, around child drawing and on size changes. It also
 * offers a lazily created id-to-view lookup cache.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

class ShadowRelativeLayout : RelativeLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The property initializers below run before this body, so the helper assigned here is not
        // reset to null.
        attributeSetData = LayoutStyleParser().parse(context, attrs)

        // Either a shadow helper or a shape builder decorates this layout, depending on the attributes.
        if (attributeSetData.isEnabled) {
            shadowHelper = ShadowHelper().apply {
                attach(this@ShadowRelativeLayout, attributeSetData)
            }
        } else {
            shapeBuilder = ShapeBuilder().apply {
                attach(this@ShadowRelativeLayout, attributeSetData)
            }
        }
    }

    var viewCache: HashMap<Int, View?>? = null

    var attributeSetData: LayoutStyle = LayoutStyle()

    var shadowHelper: ShadowHelper? = null

    var shapeBuilder: ShapeBuilder? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedViewById(id: Int): View? {
        val cacheMap = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var result: View? = cacheMap[id]
        // A failed lookup caches null, so the next call with that id searches the hierarchy again;
        // found views are reused until clearViewCache.
        if (result == null) {
            result = findViewById<View>(id)
            cacheMap[id] = result
        }
        return result
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Shadow drawing wraps the children's drawing; a ShapeBuilder layout skips both calls.
        shadowHelper?.beforeDraw(canvas)
        super.dispatchDraw(canvas)
        shadowHelper?.afterDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        shadowHelper?.onSizeChanged(w, h)
    }
}
