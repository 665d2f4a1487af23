/*
 * Holds the paints, Compose state and mesh grid used to draw a view's drawable through a mesh. At
 * construction the mesh size starts from the drawable's pixel size, is halved until it has at most
 * maxMeshCells cells, and is then passed to MeshCompat.constrainMeshSize. rebuildMesh then fills
 * an evenly spaced grid of points in drawable coordinates and fits the drawable into the view
 * through rectMatrix.
 */
package unnamed

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import com.ralbenex.body.R
import com.ralbenex.codeutils.AppUtils

class MaskMeshDrawer constructor(val source: OrgDrawProxyView) {


    /**
     * Taken once at construction, and null when the view has no current drawable.
     */
    val bitmap =
        source.getCurrentDrawable()?.let { it.bitmap }

    val bitmapPaint = PaintHelper.newPaint()
    val matrix = Matrix()


    private val shadowColor = Color.parseColor("#4D000000")
    private val shadowDx = 1f

    //阴影偏移量
    private val shadowDy = DensityUtils.dpToPx(2).toFloat()
    private val shadowRadius = DensityUtils.dpToPx(4).toFloat()


    private val defaultColor = Color.WHITE
    val strokePaint =
        PaintHelper
            .newPaint()
            .apply {
                setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
                color = defaultColor
                strokeWidth = 5f
                style = Paint.Style.STROKE
                strokeJoin = Paint.Join.ROUND
                strokeCap = Paint.Cap.ROUND

            }
    internal var isVisible by mutableStateOf(false)



    /**
     * Writes activeState only when the value actually changes.
     */
    internal var isActive: Boolean
        get() = activeState.value
        set(value) {
            if (value != activeState.value) {
                activeState.value = value
            }
        }


    private val activeState: MutableState<Boolean> =
        mutableStateOf(AiConfig.loadFlag(0, 3))
    val gridRange = createSliderState(
        valueRange = -50f..50f,
        mappedRange = -100f..100f
    )
    val rectMatrix = ObservableMatrix()


    var meshWidth = 1
    var meshHeight = 1




    val pointBuffer = FloatArray(2)






    val triangleDrawable by lazy {
        loadTriangleDrawable()
    }

    private val maxMeshCells = 10000
    /**
     * Created here at 1x1 because meshWidth and meshHeight are still 1, and init replaces it
     * through rebuildMesh when a drawable exists.
     */
    private var meshBuilder: Mesh = MeshCompat.createMeshWithData(meshWidth, meshHeight)

    val meshPoints: FloatArray
        get() = meshBuilder.vertices



    /**
     * rebuildMesh reallocates it whenever its length no longer matches meshPoints.
     */
    var meshVertices = FloatArray(meshPoints.size)

    val sourceRect = RectF()
    val targetRect = RectF()
    val pathHelper = FramePainter()

    val highlightColor = Color.parseColor("#8058a2f9")

    fun setRectFromPoints(fs: FloatArray, rect: RectF) {
        // Uses the first pair as left and top and the last pair as right and bottom, so [0, 0, 5,
        // 5, 10, 8] gives the rect (0, 0, 10, 8); it needs at least two floats.
        rect.set(fs[0], fs[1], fs[fs.lastIndex - 1], fs[fs.lastIndex])
    }

    fun rebuildMesh() {
        val drawable = source.getCurrentDrawable() ?: return
        if (meshBuilder.meshWidth != meshWidth || meshBuilder.meshHeight != meshHeight) {
            meshBuilder = MeshCompat.createMeshWithData(meshWidth, meshHeight)
        }
        if (meshVertices.size != meshPoints.size) {
            meshVertices = FloatArray(meshPoints.size)
        }

        val logicalWidth = drawable.width.toFloat()
        val logicalHeight = drawable.height.toFloat()
        sourceRect.set(0f, 0f, logicalWidth, logicalHeight)
        targetRect.set(0f, 0f, source.width.toFloat(), source.height.toFloat())
        // CENTER scales the drawable uniformly to fit inside the view and centres it, so its
        // aspect ratio is kept.
        rectMatrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER)

        var index = 0
        // The inclusive ranges write (meshWidth + 1) × (meshHeight + 1) points, so both arrays
        // must hold at least twice that many floats; for example, a 2×1 mesh over a 100×50
        // drawable gives x = 0, 50 and 100 on the rows y = 0 and y = 50.
        for (y in 0..meshHeight) {
            val py = y * logicalHeight / meshHeight
            for (x in 0..meshWidth) {
                val px = x * logicalWidth / meshWidth
                meshPoints[index * 2] = px
                meshVertices[index * 2] = px
                meshPoints[index * 2 + 1] = py
                meshVertices[index * 2 + 1] = py
                index++
            }
        }

        // Points are written in place into the array drawBitmapMesh reads, so nothing else needs
        // telling.
    }

    /** The mesh is drawn straight from its array, so there is nothing to rebuild after an edit. */
    fun invalidateMesh() {
    }


    init {
        source.getCurrentDrawable()?.let {
            meshWidth = it.width
            meshHeight = it.height
            // Halve the mesh until it fits within the cell limit
            while (meshWidth * meshHeight > maxMeshCells) {
                // A 400×300 drawable has 120000 cells, then 200×150 = 30000, then 100×75 = 7500,
                // which ends the loop.
                meshWidth /= 2
                meshHeight /= 2
            }

            // The halved size is adjusted once more before the grid is built.
            val a = MeshCompat.constrainMeshSize(meshWidth, meshHeight)
            meshWidth = a.width
            meshHeight = a.height
            LogUtil.d("meshWidth:$meshWidth,meshHeight:$meshHeight")
            rebuildMesh()

        }


    }

    companion object {
        private fun loadTriangleDrawable() =
            ContextCompat.getDrawable(AppUtils.getApplication(), R.drawable.ic_downward_triangle)




    }

}
