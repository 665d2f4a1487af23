/*
 * Applies face mesh warps one region at a time instead of across the whole frame. `prepare` turns
 * each face's mesh bounds into pixel bounds, merges them into padded regions and gives each region
 * its own `MeshWarper`. `renderBitmap` then crops each region, warps only the faces in it, and
 * writes the warped crop back over a copy of the frame. The `components` list built by `prepare`
 * drives `renderBitmap`, so `prepare` must run first. When there are no regions, or a face to
 * render falls outside them, the whole-frame `warpEngine` does the work instead.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PaintCompat

/**
 * 多人脸分块渲染。
 * 把人脸区域合并为连通区域 (Connected component)，对每个区域裁剪后独立做网格变形，再合入原图。
 */
internal class SplitRegionFaceWarp(
    /** Whole-frame warp strategy, also used as the fallback render path. */
    private val warpEngine: MeshWarpFilter = MeshWarpFilter()
) : RenderStrategy {
  /** Number of faces passed to the last update. */
  private var faceCount = 0

  /** Per-component meshes and crop bounds produced by the last render. */
  private var lastResult: WarpResult? = null

  /**
   * One merged region: the face ids it covers, its pixel crop bounds, and the mesh applier used
   * only for this region.
   */
  private data class RuntimeComponent(
      val faceIds: Set<Int>,
      val bounds: FaceBounds,
      val applier: MeshWarper
  )

  /** Component runtimes are derived at update time and replayed frame by frame. */
  private var components: List<RuntimeComponent> = emptyList()

  /**
   * Rebuilds the regions from scratch on every call, so regions from an earlier face set never
   * carry over.
   */
  override fun prepare(
      sourceWidth: Int,
      sourceHeight: Int,
      faces: List<FaceLandmarks>,
      config: FaceWarpApplyConfig
  ) {
    // Keep the whole-frame strategy in sync so it can serve as the fallback.
    warpEngine.prepare(sourceWidth, sourceHeight, faces, config)
    /**
     * Cleared before the empty check so that zero faces leaves no regions, which makes
     * `renderBitmap` take the fallback path.
     */
    components = emptyList()
    faceCount = faces.size
    if (faces.isEmpty()) return

    // Convert connected components into source crops, each with its own mesh applier.
    val padding = config.meshStepPx * 2
    /**
     * Faces whose bounds `FaceWarpPixelBounds.create` returns as null are dropped and join no
     * region.
     */
    val faceBounds =
        faces.mapNotNull {
        FaceWarpPixelBounds.create(
                faceId = it.faceIndex,
                left = it.meshInfo.left,
                top = it.meshInfo.top,
                right = it.meshInfo.right,
                bottom = it.meshInfo.bottom,
                widthPixels = sourceWidth,
                heightPixels = sourceHeight
            )
      }
    /**
     * The padding is twice the mesh step; for example, a 16 px step grows each region by 32 px.
     */
    val mergedRegions =
        RegionMerger.mergeRegions(
            sourceWidth,
            sourceHeight,
            faceBounds,
            threshold,
            padding
        )
    components =
        mergedRegions.map { region ->
          RuntimeComponent(region.faceIds, region.bounds, MeshWarper(maxContributionsPerFace = 72))
        }
    LogUtils.d(
      "SplitRegionFaceWarpRenderStrategy",
      "updateFaces: sourceWidth=$sourceWidth, sourceHeight=$sourceHeight, faces=${faces.size}, components=${components.size}"
    )
  }

  override fun renderBitmap(
      bitmap: Bitmap,
      faces: List<FaceWarpFaceEffect>,
      config: FaceWarpApplyConfig,
      bitmapProvider: BitmapProvider,
      paint: Paint
  ): Bitmap {
    // Without split components, delegate to the whole-frame warp path.
    if (components.isEmpty()) {
      return renderFallback(bitmap, faces, config, bitmapProvider, paint)
    }
    // If two faces yield the same id, the later one replaces the earlier one in this map.
    val faceById = LinkedHashMap<Int, FaceWarpFaceEffect>(faces.size)
    faces.forEach { faceById[FaceKey(it.faceLandmarks.faceKey).unpackX()] = it }

    // Merge-once still holds only while every face we must warp belongs to one of the
    // components that were built from the previous update snapshot.
    val componentFaceIds = HashSet<Int>()
    components.forEach { componentFaceIds.addAll(it.faceIds) }
    // If any face to render is outside the stored regions, the whole frame is warped instead, so
    // no face goes unwarped.
    if (faceById.keys.any { it !in componentFaceIds }) {
      return renderFallback(bitmap, faces, config, bitmapProvider, paint)
    }

    // On success the caller owns the returned bitmap; it is released here only when rendering
    // throws.
    val result = bitmapProvider.createBitmap(bitmap.width, bitmap.height)
    try {
      result.eraseColor(Color.TRANSPARENT)
      // The frame is first copied in full, so a region with no faces this frame keeps its original
      // pixels.
      Canvas(result).drawBitmap(bitmap, 0f, 0f, paint)
      val renderedComponents = ArrayList<WarpResult.SplitRegion.Component>()
      for (component in components) {
        val runtimeFaces = ArrayList<FaceWarpFaceEffect>()
        for (id in component.faceIds) {
          faceById[id]?.let { runtimeFaces.add(it) }
        }
        if (runtimeFaces.isEmpty()) continue
        warpComponent(bitmap, result, component, runtimeFaces, config, bitmapProvider, paint)?.let {
          renderedComponents.add(it)
        }
      }
      // Stays null when no region was rendered.
      lastResult =
          renderedComponents.takeIf { it.isNotEmpty() }?.let {
            WarpResult.SplitRegion(bitmap.width, bitmap.height, it)
          }
      return result
    } catch (t: Throwable) {
      bitmapProvider.releaseBitmap(result)
      throw t
    }
  }

  /**
   * Returns the record of the region's crop bounds and mesh, or null when there are no faces to
   * warp.
   */
  private fun warpComponent(
      src: Bitmap,
      dst: Bitmap,
      component: RuntimeComponent,
      runtimeFaces: List<FaceWarpFaceEffect>,
      config: FaceWarpApplyConfig,
      bitmapProvider: BitmapProvider,
      paint: Paint
  ): WarpResult.SplitRegion.Component? {
    if (runtimeFaces.isEmpty()) return null

    // Crop the source once, then remap normalized landmarks into crop-local space so
    // the mesh builder works in the crop's own 0..width/height domain.
    val bounds = component.bounds
    val crop = bitmapProvider.createBitmap(bounds.width, bounds.height)
    try {
      crop.eraseColor(Color.TRANSPARENT)
      // Drawing at the negative region origin puts the pixel at (left, top) at the crop's (0, 0).
      Canvas(crop).drawBitmap(src, -bounds.left.toFloat(), -bounds.top.toFloat(), paint)

    val localFaces =
          ArrayList<FaceWarpFaceEffect>(runtimeFaces.size)
      for (face in runtimeFaces) {
        // Each copy keeps its mappings; the face key is split into the `start` and `end` values of
        // the new landmark data.
        localFaces.add(
            FaceWarpFaceEffect(
                faceLandmarks =
                    LandmarkData(
                        landmarks =
                            remapLandmarks(
               face.faceLandmarks.landmarks,
                                sourceWidth = src.width,
                                sourceHeight = src.height,
                                bounds = bounds
                            ),
             start = FaceKey(face.faceLandmarks.faceKey).unpackX(),
            end = FaceKey(face.faceLandmarks.faceKey).unpackY(),
                    ),
                mappings = face.mappings
              )
        )
      }

      // The mesh is built for the crop's size, not the frame's size.
      val mesh =
        component.applier.buildMeshFromEntries(bounds.width, bounds.height, localFaces.asSequence(), config)

      val warped = bitmapProvider.createBitmap(bounds.width, bounds.height)
      try {
        warped.eraseColor(Color.TRANSPARENT)
        Canvas(warped).drawBitmapMesh(
            crop,
            mesh.columns,
            mesh.rows,
            mesh.vertices,
            0,
            null,
            0,
            paint
        )

        // Overwrite only this component's crop region so neighboring unaffected pixels
        // from the original frame remain intact.
        Canvas(dst).apply {
          // SRC replaces the destination pixels, transparent ones included, instead of blending
          // over them; resetting the blend mode afterwards keeps the shared paint unchanged for
          // later draws.
          PaintCompat.setBlendMode(paint, BlendModeCompat.SRC)
          drawBitmap(warped, bounds.left.toFloat(), bounds.top.toFloat(), paint)
          PaintCompat.setBlendMode(paint, null)
        }
      } finally {
        bitmapProvider.releaseBitmap(warped)
      }
      // The vertex array is copied so the stored result keeps its own array.
      return WarpResult.SplitRegion.Component(
          left = bounds.left,
          top = bounds.top,
          right = bounds.right,
          bottom = bounds.bottom,
          meshColumns = mesh.columns,
          meshRows = mesh.rows,
          meshData = mesh.vertices.copyOf()
      )
    } finally {
      bitmapProvider.releaseBitmap(crop)
    }
  }

  private fun renderFallback(
      bitmap: Bitmap,
      faces: List<FaceWarpFaceEffect>,
      config: FaceWarpApplyConfig,
      bitmapProvider: BitmapProvider,
      paint: Paint
  ): Bitmap {
    // `lastResult` takes the engine's result, so `result` reports whichever path drew the last
    // frame.
    val handled = warpEngine.renderBitmap(bitmap, faces, config, bitmapProvider, paint)
    lastResult = warpEngine.result
    return handled
  }

  /**
   * Resets the regions and the last result, so the next render takes the fallback path until
   * `prepare` runs again.
   */
  override fun close() {
    warpEngine.close()
    components = emptyList()
    lastResult = null
  }

  override val result: WarpResult? get() = lastResult

  private fun remapLandmarks(
      landmarks: FloatArray,
      sourceWidth: Int,
      sourceHeight: Int,
      bounds: FaceBounds
  ): FloatArray {
    // Remap normalized (x, y) pairs into crop-local normalized space.
    val remapped = landmarks.clone()
    val boundsLeft = bounds.left.toFloat()
    val boundsTop = bounds.top.toFloat()
    val boundsWidth = bounds.width.toFloat()
    val boundsHeight = bounds.height.toFloat()
    var idx = 0
    // Walks (x, y) pairs; an odd trailing value keeps its cloned value. Example: source width
    // 1000, region left 200 and width 400, x 0.5 gives (500 − 200) / 400 = 0.75.
    while (idx + 1 < remapped.size) {
      remapped[idx] = (landmarks[idx] * sourceWidth - boundsLeft) / boundsWidth
      remapped[idx + 1] = (landmarks[idx + 1] * sourceHeight - boundsTop) / boundsHeight
      idx += 2
    }
    return remapped
  }

  private companion object {
    /**
     * Passed to `RegionMerger.mergeRegions` when regions are built.
     */
    const val threshold = 0.2f
    const val minComponentSize = 2
  }
}
