/*
 * Renders a face-reshaping filter over one input bitmap off-screen, as a conflating cycle task.
 * The render context combines the GPU helper, a filter built on the shared state and the input
 * bitmap, and it is created only when first needed. Faces, overlay and face listeners set before
 * then are buffered and handed over in provideContext. Each run takes its parameter from the
 * provider on the main thread and syncs it into the filter on the GL thread just before drawing. A
 * null output fails the run, and stopping trims the GL helper only if a context was built.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap

import jp.co.cyberagent.android.gpuimage.CoroutineConflateCycleTask
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.time.TimeSource

/**
 * 玩法的渲染任务，把这个任务需要的内容与参数封装起来，作为渲染任务，参数的输入者输入参数即可
 * 封装玩法的渲染逻辑，Filter的生命周期，渲染的内容，和获取参数的地方，都封装在这里面
 */
class FacialRemodelingRenderTask(
  private val context: Context,
  private val gpuHelperLazy: Lazy<OffScreenGLSurfaceHelper>,
  private val inputBitmapLazy: Lazy<Bitmap>,
  private val paramProvider: ParamProvider,
  private val stateLazy: Lazy<FaceBeautyState> = initStateLazy()
) : CoroutineConflateCycleTask<FacialRemodelingRenderContext, FacialRemodelingRenderParam, Bitmap>() {

  interface ParamProvider {
    fun provide(): FacialRemodelingRenderParam
  }

  interface OverlayListener {
    fun onUpdate(results: List<FuFace>, width: Int, height: Int)
  }

  /**
   * The isInitialized checks below use this lazy to decide whether a setting goes straight to the
   * context or waits here.
   */
  private val contextLazy: Lazy<FacialRemodelingRenderContext> = lazy { createContext() }
  /**
   * These three hold values set before the context exists; provideContext applies each once and
   * clears it, and a newer value replaces an unapplied older one.
   */
  private var faceListener: FaceListener? = null
  private var pendingFaces: List<FuFace>? = null
  private var pendingOverlayListener: OverlayListener? = null

  private fun createContext(): FacialRemodelingRenderContext {
    return FacialRemodelingRenderContext(
      gpuHelperLazy.value, FacialRemodelingRenderFilter(context, stateLazy), inputBitmapLazy.value
    )
  }

  override val listenerDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate

  override suspend fun onStop(result: TaskCompletedResult<FacialRemodelingRenderParam, Bitmap>?) {
    super.onStop(result)
    // Without this check, stopping a task that never ran would create the GL helper, filter and
    // bitmap only to trim them.
    if (!contextLazy.isInitialized()) return
    val context = contextLazy.value
    context.offScreenGLSurfaceHelper.trim()
  }

  override suspend fun onRun(
    context: FacialRemodelingRenderContext,
    param: FacialRemodelingRenderParam
  ): Bitmap {
    val bitmap = context.input
    val helper = context.offScreenGLSurfaceHelper
    val filter = context.filter
    val image = measure {
      // The parameters are synced inside the pre-block on the GL thread, so the filter holds this
      // run's global and per-face values before it draws.
      helper.getSafetyResultBitmapWithPreOnGl(
        bitmap, filter, block = context.takeRenderBlock(), preOnGlThreadBlock = {
          // 渲染前把参数同步给滤镜
          filter.updateDefaultParams(param.globalParams)
          filter.syncFaceParams(param.singleFaceParams)
        }
      )
    }

    // A null render fails the run.
    return image ?: StateChecks2.fail("FacialRemodelingRenderTask: output bitmap is null")
  }

  // 调试时记录渲染耗时
  inline fun <T> measure(block: () -> T): T {
    // Debug builds measure the block with a monotonic clock; other builds call it directly without
    // reading the clock.
    if (AppFeatures.isDebugBuildCached()) {
      val time = TimeSource.Monotonic.markNow()
      val res = block()
      AppLog.d("FacialRemodelingRenderTask", "Render time: ${time.elapsedNow()}")
      return res
    } else {
      return block()
    }
  }

  override suspend fun provideContext() = run {
    val context = contextLazy.value
    faceListener?.let {
      context.setListener(it)
      faceListener = null
    }
    pendingOverlayListener?.let {
      context.setOverlay(it)
      pendingOverlayListener = null
    }
    pendingFaces?.let {
      context.applyFilterResults(it)
      pendingFaces = null
    }
    context
  }

  /**
   * Main.immediate skips the dispatch when the caller is already on the main thread.
   */
  override suspend fun provideParameter(context: FacialRemodelingRenderContext) =
    withContext(Dispatchers.Main.immediate) {
      paramProvider.provide()
    }

  /**
   * Parameters are compared with isEquivalentTo, not with ==.
   */
  override fun equalsParameter(
    a: FacialRemodelingRenderParam,
    b: FacialRemodelingRenderParam
  ) = a.isEquivalentTo(b)

  /**
   * The faces go straight to a built context; otherwise they wait in pendingFaces. The overlay and
   * face listener setters below follow the same pattern.
   */
  fun setPendingFaces(faces: List<FuFace>) {
    if (contextLazy.isInitialized()) {
      contextLazy.value.applyFilterResults(faces)
      return
    }
    pendingFaces = faces
  }

  fun setPendingOverlayListener(listener: OverlayListener?) {
    if (contextLazy.isInitialized()) {
      contextLazy.value.setOverlay(listener)
      return
    }
    pendingOverlayListener = listener
  }

  fun setFaceListener(listener: FaceListener) {
    if (contextLazy.isInitialized()) {
      contextLazy.value.setListener(listener)
      return
    }
    faceListener = listener
  }

  companion object {
    private fun createState(): FaceBeautyState {
      // This throws a NullPointerException if DeviceInfo.current is null when the state lazy is
      // first read.
      val bundleInfo = BundleInfo(DeviceInfo.current!!)
      return FaceBeautyState(bundleInfo)
    }

    private fun initStateLazy() = lazy { createState() }
  }
}
