/*
 * Draws a horizontally scrolling video timeline: time labels one second apart, a strip of square
 * thumbnails with one per second, and a fixed indicator bar at the center of the padded width.
 * Dragging scrolls the strip under the indicator and changes the progress in milliseconds.
 * setImageInfo posts applyImageInfo to the UI thread, which stores the VideoInfo, moves the
 * lifecycle observer to the new owner, hands the source and its rounded-up second count to
 * VideoFrameThumbList, and recomputes pixelsPerMs. onSizeChanged lays out timeTextRange,
 * thumbRectF and imageBounds; cache sizing, scaling, touch handling and every draw pass read
 * these, so they hold zero sizes until the first layout. While the owner is resumed, thumbnail
 * updates arrive through the observer and trigger a redraw.
 */
package com.telsatec.video.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.telsatec.video.utils.VideoFrameThumbList
import kotlin.jvm.JvmOverloads
import kotlin.math.ceil
import unnamed.DensityUtils
import unnamed.DensityUtils2
import unnamed.LogUtils2
import com.ralbenex.exporter.fragment.video.VideoInfo
import unnamed.MediaSourceConverter

/**
 * 帧预览SeekBar
 * - 显示视频帧和时间刻度，支持拖动定位
 * - 自动裁剪缩放，居中显示
 * - 响应视频源变化，自动刷新帧缓存
 */
class FramePreviewSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

	//<editor-fold desc="companion object">

	companion object {
		const val TAG = "FramePreviewSeekBar"
	}

	//</editor-fold>
	/**
	 * 进度变化监听器
	 */
	interface Listener {
		/**
		 * 进度变化时调用
		 * @param seekBar SeekBar 实例
		 * @param progress 当前进度（毫秒）
		 * @param fromUser 是否来自用户操作
		 */
		fun onProgressChanged(seekBar: FramePreviewSeekBar, progress: Long, fromUser: Boolean)

		/**
		 * 用户触摸抬起时调用
		 * @param seekBar SeekBar 实例
		 */
		fun onTouchUp(seekBar: FramePreviewSeekBar)

		/**
		 * 用户触摸按下时调用
		 * @param seekBar SeekBar 实例
		 */
		fun onTouchDown(seekBar: FramePreviewSeekBar)

		/**
		 * 获取视频信息
		 * @return VideoInfo 实例或 null
		 */
		fun getVideoInfo2(): VideoInfo?
	}

	/**
	 * Holds the previous touch position. Each ACTION_MOVE measures its offset from here and then
	 * overwrites it, so dragging is applied in small increments rather than from the ACTION_DOWN
	 * point.
	 */
	private val touchPointF by lazy { PointF() }
	/**
	 * Serves as the corner radius of the indicator bar; drawTimeLabels also uses half of it as the
	 * radius of the dots between labels.
	 */
	private val thumbRadius by lazy { DensityUtils2.dpToPx(context, 1.5).toFloat() }
	/**
	 * Reused by every drawFrames iteration as the source region inside the bitmap, in bitmap
	 * pixels.
	 */
	private val imageSrcRect by lazy { Rect() }
	private val thumbPaint by lazy {
		Paint().apply {
			color = Color.WHITE
			style = Paint.Style.FILL
			strokeCap = Paint.Cap.ROUND
			strokeJoin = Paint.Join.ROUND
		}
	}
	/**
	 * Indicator bar, 2dp wide and centered on timeTextRange.centerX(). Its centerY is also the
	 * vertical center of every drawn frame.
	 */
	private val thumbRectF by lazy { RectF() }
	/**
	 * Square whose width is the on-screen width of one second of video. drawFrames moves it with
	 * offsetTo for each frame, so only its width and height are meaningful outside that loop.
	 */
	private val imageBounds by lazy { RectF() }
	private val textBounds by lazy { Rect() }
	/**
	 * Reused by buildRotationMatrix when a crop rectangle changes, so no Matrix is allocated per
	 * draw.
	 */
	private val cropRectFMatrix by lazy { Matrix() }
	/**
	 * Label strip across the padded width. Its centerX is where the current progress sits, and its
	 * right edge ends both drawing loops.
	 */
	private val timeTextRange by lazy { RectF() }
	private val textPaint by lazy { createTextPaint() }

	/**
	 * 监听器
	 */
	var listener: Listener? = null

	/**
	 * 备用视频信息（当监听器返回null时使用）
	 */
	private var fallbackVideoInfo: VideoInfo? = null

	//<editor-fold desc="Crop↑↓">
	/**
	 * 裁剪区域
	 */
	private var cropRect: RectF? = null
	/**
	 * cropRect keeps a copy of the last seen videoInfo.cropRect, used to detect changes; this
	 * field holds that rectangle after rotation mapping. drawFrames reads it as fractions of the
	 * bitmap size.
	 */
	private var mappedCropRect: RectF? = null

	//</editor-fold> desc="Crop"
	//<editor-fold desc="Scale↑↓">
	private var currentProgress: Long = 0L

	/**
	 * 当前进度（毫秒）
	 */
	val progress: Long
		get() = currentProgress

	/**
	 * 每毫秒对应的像素数
	 */
	private var pixelsPerMs: Float = 1f

	//</editor-fold> desc="Scale"
	//<editor-fold desc="frame↑↓">
	/**
	 * 视频帧缩略图列表管理器
	 */
	private val videoFrameThumbList = VideoFrameThumbList(
		context,
		// 初始缓存大小，会在屏幕尺寸确定后动态计算
		cacheSize = 30,
		preloadRadius = 0
	)
	/**
	 * 获取视频帧缩略图列表管理器
	 * @return VideoFrameThumbList 管理器实例
	 */
	fun getVideoFrameThumbList(): VideoFrameThumbList = videoFrameThumbList
	/**
	 * Only one owner is observed at a time; applyImageInfo removes the observer from this owner
	 * before attaching it to a different one.
	 */
	private var lifecycleOwner: LifecycleOwner? = null
	/**
	 * One object acts as both lifecycle observer and thumbnail listener, so onPause can detach it
	 * from VideoFrameThumbList and onResume can reattach it. Frame updates therefore redraw the
	 * view only while the owner is resumed. An androidx observer added to an already resumed
	 * lifecycle receives onResume immediately.
	 */
	private val observer = object : DefaultLifecycleObserver,
		VideoFrameThumbList.UpdateListener {
		override fun onPause(owner: LifecycleOwner) {
			// Detaching happens before the logging check, so the early return below only skips the
			// log line and never the removal.
			videoFrameThumbList.removeListener(this)
			// Captures the logger's stack settings, then saves them again under the config lock
			// and writes back the captured pair. After logging, it restores the saved values only
			// if the config still holds the pair it wrote, so a change made meanwhile by another
			// caller is left in place.
			val stackOffset = LogUtils2.config.stackOffset
			val stackDepth = LogUtils2.config.stackDepth
			if (!LogUtils2.config.isEnabled) return
			val oldStackOffset: Int
			val oldStackDepth: Int
			synchronized(LogUtils2.config) {
				oldStackOffset = LogUtils2.config.stackOffset
				oldStackDepth = LogUtils2.config.stackDepth
			}
			LogUtils2.config.stackOffset = stackOffset
			LogUtils2.config.stackDepth = stackDepth
			try {
				LogUtils2.d(TAG, "onPause owner=$owner")
			} finally {
				synchronized(LogUtils2.config) {
					if (LogUtils2.config.stackOffset == stackOffset && LogUtils2.config.stackDepth == stackDepth) {
						LogUtils2.config.stackOffset = oldStackOffset
						LogUtils2.config.stackDepth = oldStackDepth
					}
				}
			}
		}

		override fun onResume(owner: LifecycleOwner) {
			// Reattaching happens before the logging check, so disabled logging still restores
			// frame updates.
			videoFrameThumbList.addListener(this)
			val stackOffset = LogUtils2.config.stackOffset
			val stackDepth = LogUtils2.config.stackDepth
			if (!LogUtils2.config.isEnabled) return
			val oldStackOffset: Int
			val oldStackDepth: Int
			synchronized(LogUtils2.config) {
				oldStackOffset = LogUtils2.config.stackOffset
				oldStackDepth = LogUtils2.config.stackDepth
			}
			LogUtils2.config.stackOffset = stackOffset
			LogUtils2.config.stackDepth = stackDepth
			try {
				LogUtils2.d(TAG, "onResume owner=$owner")
			} finally {
				synchronized(LogUtils2.config) {
					if (LogUtils2.config.stackOffset == stackOffset && LogUtils2.config.stackDepth == stackDepth) {
						LogUtils2.config.stackOffset = oldStackOffset
						LogUtils2.config.stackDepth = oldStackDepth
					}
				}
			}
		}

		override fun onUpdate() {
			// postInvalidate may be called from any thread, so the redraw request works whichever
			// thread VideoFrameThumbList notifies on.
			postInvalidate()
			val stackOffset = LogUtils2.config.stackOffset
			val stackDepth = LogUtils2.config.stackDepth
			if (!LogUtils2.config.isEnabled) return
			val oldStackOffset: Int
			val oldStackDepth: Int
			synchronized(LogUtils2.config) {
				oldStackOffset = LogUtils2.config.stackOffset
				oldStackDepth = LogUtils2.config.stackDepth
			}
			LogUtils2.config.stackOffset = stackOffset
			LogUtils2.config.stackDepth = stackDepth
			try {
				LogUtils2.d(TAG, "onUpdate", videoFrameThumbList.frameCount)
			} finally {
				synchronized(LogUtils2.config) {
					if (LogUtils2.config.stackOffset == stackOffset && LogUtils2.config.stackDepth == stackDepth) {
						LogUtils2.config.stackOffset = oldStackOffset
						LogUtils2.config.stackDepth = oldStackDepth
					}
				}
			}
		}
	}

	/**
	 * 获取绘制起始时间
	 * @return 起始时间（毫秒）
	 */
	private val startDrawTime: Long
		get() {
			if (progress <= 0) return 0L
			// 考虑timeTextRange的居中位置，并向前多取一秒
			val startSecond = (progress - timeTextRange.width() / 2 / pixelsPerMs).toLong() / 1000 - 1
			// Near the start of the video the computed second is negative, so drawing starts at 0
			// instead.
			if (startSecond < 0) return 0L
			return startSecond * 1000
		}

	/**
	 * 获取视频信息
	 * @return VideoInfo 实例或 null
	 */
	private val videoInfo: VideoInfo?
		get() = listener?.getVideoInfo2() ?: fallbackVideoInfo


	/**
	 * 创建文本画笔
	 * 用于绘制时间刻度文本
	 * @return 配置好的Paint对象
	 */
	private fun createTextPaint(): TextPaint =
		TextPaint().apply {
			// Uses semi-transparent white for ordinary labels; drawTimeLabels draws only the 0
			// label in opaque white.
			color = Color.parseColor("#8AFFFFFF")
			textSize = DensityUtils.spToPx(context, 11).toFloat()  // 11sp
			strokeWidth = DensityUtils2.dpToPx(context, 1).toFloat()  // 1dp
			style = Paint.Style.FILL  // 填充样式
			strokeCap = Paint.Cap.ROUND  // 圆角端点
			strokeJoin = Paint.Join.ROUND  // 圆角连接
			isAntiAlias = true  // 抗锯齿
		}

	/**
	 * 设置图片和视频信息
	 * @param videoInfo 视频信息
	 */
	private fun applyImageInfo(
		videoInfo: VideoInfo,
		lifecycleOwner: LifecycleOwner,
	) {
		// 清理之前的Bitmap资源
		this.videoInfo?.clearCachedSource()
		// The videoInfo getter prefers the listener's value, so the cache cleared above may belong
		// to the listener's info rather than the previous fallback. The new info stored here is
		// used only when the listener is null or returns null.
		fallbackVideoInfo = videoInfo

		// 更新UI 最好放在主线程中执行
		if (this.lifecycleOwner != lifecycleOwner) {
			this.lifecycleOwner?.lifecycle?.removeObserver(observer)
			lifecycleOwner.lifecycle.addObserver(observer)
			this.lifecycleOwner = lifecycleOwner
		}
		// The URI is null when the base source is not convertible to a URI source. The count
		// rounds seconds up, so a 7200 ms video gives 8 frames.
		videoFrameThumbList.setSource(
			MediaSourceConverter.toUriSourceOrNull(videoInfo.videoSource.baseSource)?.uri,
			ceil(videoInfo.durationMillis / 1000.0).toInt()
		)
		// updateScale reads frameCount, so it runs after setSource has updated the list.
		updateScale()

		// 触发重绘
		invalidate()
	}

	/**
	 * 格式化时间（秒）
	 * @param time 时间（毫秒）
	 * @return 格式化的时间字符串
	 */
	fun formatTime(time: Long): String {
		val seconds = time / 1000
		var minute = seconds / 60
		val second = seconds % 60
		// Example: 125000 ms gives 125 s, which formats as "02:05". Minutes are capped at 99, so
		// 6000 s shows "99:00".
		if (minute >= 100L) {
			minute = 99
		} // 最大99分钟
		return "${if (minute >= 10) minute else "0$minute"}:${if (second >= 10) second else "0$second"}"
	}

	/**
	 * 将时间转换为x坐标
	 * @param time 时间（毫秒）
	 * @return 对应的x坐标
	 */
	fun timeToX(time: Long): Float {
		// 基础位置：以timeTextRange的中心为当前进度
		val baseX = timeTextRange.centerX() - progress * pixelsPerMs
		// 如果time为0，直接返回基础位置
		if (time <= 0L) {
			// baseX is where time 0 lies when the current progress is placed at the strip's
			// center. Example: centerX 500, progress 3000, pixelsPerMs 0.1 gives 200.
			return baseX
		}
		// 每秒对应一帧宽度
		val frameWidth = imageBounds.width()
		// The offset uses one imageBounds width per second, while baseX uses pixelsPerMs.
		// Continuing the example, with a width of 100, time 5000 gives 200 + 500 = 700.
		val offsetX = time * frameWidth / 1000f  // time除以1000得到秒数，再乘以frameWidth
		return baseX + offsetX
	}

	/**
	 * 获取视频帧Bitmap
	 * @param time 时间（毫秒）
	 * @param load 是否加载帧缓存
	 * @return 对应时间的Bitmap或null
	 */
	fun getFrameBitmap(time: Long, load: Boolean = false): Bitmap? {
		videoInfo ?: return null
		// Each whole second maps to one thumbnail, so 2999 ms uses index 2. Times outside
		// 0..frameCount−1 return null, and the caller leaves that slot empty.
		val frameIndex = (time / 1000).toInt()
		return if (frameIndex in 0..<videoFrameThumbList.frameCount) {
			videoFrameThumbList.run {
				if (load) getThumbnail(frameIndex) else peekThumbnail(frameIndex)
			}
		} else {
			null
		}
	}

	/**
	 * 根据旋转角度生成 Matrix
	 * - 输入：旋转角度（0/90/180/270）
	 * - 输出：生成的 Matrix对象（0 度时为 null）
	 * - 复用：若 outMatrix 非 null，会被 reset() 后复用
	 * @param rotationDegrees 旋转角度（0/90/180/270）
	 * @param outMatrix 可选的输出Matrix对象
	 * @return 生成的Matrix对象，0 度时返回null
	 */
	fun buildRotationMatrix(rotationDegrees: Int, outMatrix: Matrix? = null): Matrix? {
		// 负角度加 360，大于等于 360 的角度取余
		var deg = rotationDegrees
		// Only one +360 is applied, so −90 becomes 270, but −450 becomes −90, which matches no
		// translate branch below.
		if (deg < 0) {
			deg += 360
		}
		if (deg >= 360) {
			deg %= 360
		}
		// Before returning null, the matrix is reset. drawFrames ignores the return value and maps
		// with cropRectFMatrix directly, which then acts as the identity for 0°.
		if (deg == 0) {
			// 0 度返回 null，表示不需要做变换
			outMatrix?.reset()
			return null
		}

		// 复用输出 Matrix：清空其上一状态
		if (outMatrix != null) {
			outMatrix.reset()
		}
		val m = outMatrix ?: Matrix()

		// 按顺时针旋转
		m.postRotate(deg.toFloat())

		// 在归一化（0..1）空间中做平移：
		// 当坐标已映射到原始归一化空间时，旋转后需要平移以回到 [0,1] 范围内。
		// - 90: 左上(0,0) -> 右上(1,0) => translate(1,0)
		// - 180: 中心翻转，映射到 x' = 1 - x, y' = 1 - y => translate(1,1)
		// - 270: 左上(0,0) -> 左下(0,1) => translate(0,1)
		when (deg) {
			// Example: the normalized rectangle (0.1, 0.2, 0.3, 0.4) rotated 90° spans x
			// −0.4..−0.2 and y 0.1..0.3; shifting by 1 gives (0.6, 0.1, 0.8, 0.3).
			90 -> m.postTranslate(1f, 0f)
			180 -> m.postTranslate(1f, 1f)
			270 -> m.postTranslate(0f, 1f)
			// 其它角度不做平移，调用方若需要可自行处理
		}

		return m
	}

	/**
	 * 更新进度，支持边界约束
	 * - 验证进度值在有效范围内
	 * - 触发进度变化回调
	 * @param progress 要设置的进度（毫秒）
	 * @param fromUser 是否来自用户操作
	 */
	fun updateProgress(progress: Long, fromUser: Boolean) {
		// 检查是否需要更新（避免无意义的重绘）
		if (progress == this.progress) return
		// Nothing changes without video info or with a non-positive duration. Example: with a
		// duration of 10000, a request for 12000 is clamped to 10000 and ignored if the progress
		// is already 10000. Listeners receive the clamped value, after the redraw is requested.
		val duration = videoInfo?.durationMillis ?: return

		// 检查视频时长是否有效
		if (duration <= 0) return

		// 边界约束：确保进度值在0到duration之间
		val clampedProgress = progress.coerceIn(0L, duration)
		// 如果约束后的值与原值不同，再次检查是否需要更新
		if (clampedProgress == this.progress) return
		// 更新进度值
		this.currentProgress = clampedProgress
		// 触发重绘
		invalidate()
		// 通知监听器
		listener?.onProgressChanged(this, this.progress, fromUser)
	}

	/**
	 * 设置图片源和视频信息
	 * @param lifecycleOwner 生命周期所有者
	 * @param videoInfo 视频信息
	 */
	fun setImageInfo(lifecycleOwner: LifecycleOwner, videoInfo: VideoInfo) {
		// 记录设置操作
		val stackOffset = LogUtils2.config.stackOffset
		// The same stack-setting save and restore pattern as in the observer surrounds this log
		// call.
		val stackDepth = LogUtils2.config.stackDepth
		if (LogUtils2.config.isEnabled) {
			val oldStackOffset: Int
			val oldStackDepth: Int
			synchronized(LogUtils2.config) {
				oldStackOffset = LogUtils2.config.stackOffset
				oldStackDepth = LogUtils2.config.stackDepth
			}
			LogUtils2.config.stackOffset = stackOffset
			LogUtils2.config.stackDepth = stackDepth
			try {
				LogUtils2.d(TAG, "setImageInfo videoInfo=$videoInfo")
			} finally {
				synchronized(LogUtils2.config) {
					if (LogUtils2.config.stackOffset == stackOffset && LogUtils2.config.stackDepth == stackDepth) {
						LogUtils2.config.stackOffset = oldStackOffset
						LogUtils2.config.stackDepth = oldStackDepth
					}
				}
			}
		}

		// 延迟到主线程应用，避免线程竞争
		post {
			// Posting means the call returns before the new info is applied, so the duration,
			// frame count and scale stay those of the old video until this block runs.
			applyImageInfo(videoInfo, lifecycleOwner)
		}
	}

	/**
	 * 更新缩放比例
	 * 基于frameCount和duration动态计算
	 */
	fun updateScale() {
		// Example: imageBounds width 100, frameCount 8, duration 7200 gives 800 / 7200 ≈ 0.111 px
		// per ms. Without frames or duration, the value is 100 / 1000 = 0.1. Before layout the
		// width is 0, so pixelsPerMs is 0 as well.
		val frameCount = videoFrameThumbList.frameCount
		// 不要在onDraw()生命周期调用pixelsPerMs
		// 测量完成后在onSizeChanged中调用此方法
		val duration = videoInfo?.durationMillis ?: 0L
		if (frameCount > 0 && duration > 0) {
			pixelsPerMs = imageBounds.width() * frameCount / duration
		} else {
			// 临时缩放比例：每秒一帧宽度
			pixelsPerMs = imageBounds.width() / 1000f
		}
	}
	//</editor-fold>

	//<editor-fold desc="基本API↑↓">
	/**
	 * 设置当前进度（便捷方法）
	 * @param progress 要设置的进度（毫秒）
	 */
	fun setProgress(progress: Long) {
		// Sets progress as non-user input, so listeners receive fromUser = false.
		updateProgress(progress, false)
	}

	/**
	 * 绘制视图内容
	 * 绘制顺序：时间刻度 -> 帧 -> 拖动指示器
	 * @param canvas 绘制画布
	 */
	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		// 计算实际绘制时间
		val drawStartTime = startDrawTime
		// Labels and frames share one start time and X, so each label is centered on the left edge
		// of its second's frame.
		val drawStartX = timeToX(drawStartTime)

		// 绘制时间刻度
		drawTimeLabels(canvas, drawStartTime, drawStartX)

		// 绘制视频帧缩略图
		drawFrames(canvas, true, drawStartTime, drawStartX)

		// 绘制效果和指示器
		drawThumb(canvas)
	}

	//</editor-fold> desc="基本API"
	//<editor-fold desc="层叠↑↓">
	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)

		val paddingTop = paddingTop
		val paddingStart = paddingStart
		val paddingEnd = paddingEnd
		val paddingBottom = paddingBottom

		// 时间文本区域
		textPaint.getTextBounds("00.00", 0, 5, textBounds)
		// The "00.00" template fixes the label height here, and drawTimeLabels uses its width to
		// center every label, whatever the actual string.
		timeTextRange.set(
			paddingStart.toFloat(), paddingTop + DensityUtils2.dpToPx(context, 5).toFloat(), w - paddingEnd.toFloat(),
			paddingTop + DensityUtils2.dpToPx(context, 5) + textBounds.height().toFloat()
		)

		// 游标区域的一半高度
		val itemHeight = ((h - timeTextRange.bottom) - DensityUtils2.dpToPx(context, 16) * 2 - paddingBottom) / 2
		val thumbRectX = timeTextRange.centerX()
		// Example at density 1: h 200, label bottom 20, no padding gives itemHeight (180 − 32) / 2
		// = 74 and a center of 200 − 16 − 74 = 110, so the bar spans 36..184.
		val thumbRectY = h - DensityUtils2.dpToPx(context, 16) - itemHeight - paddingBottom

		// 游标区域
		val halfStrokeWidth = DensityUtils2.dpToPx(context, 2) / 2
		// Integer division halves the pixel size of 2dp; with an odd pixel count the bar is one
		// pixel narrower.
		thumbRectF.set(
			thumbRectX - halfStrokeWidth.toFloat(),
			thumbRectY - itemHeight,
			thumbRectX + halfStrokeWidth.toFloat(),
			thumbRectY + itemHeight
		)

		// 帧画面区域 - 正方形设计
		// 帧图像保持正方形，尺寸小于thumbRectF高度，居中显示
		// 帧图像高度 = thumbRectF高度 - 10 * 2
		val frameHeight = thumbRectF.height() - DensityUtils2.dpToPx(context, 10) * 2 // 减去上下各10dp
		// The frame side is the bar height less 20dp (148 − 20 = 128 in the example above). Only
		// its size matters here, because drawFrames repositions it before each draw.
		imageBounds.set(
			thumbRectF.centerX(),
			thumbRectF.centerY() - frameHeight / 2f,
			thumbRectF.centerX() + frameHeight,
			thumbRectF.centerY() + frameHeight / 2f
		)

		// 动态计算并设置缓存大小（优化性能）
		updateCacheSize()

		// 更新缩放比例
		updateScale()
	}

	//</editor-fold> desc="层叠"
	//<editor-fold desc="触摸事件↑↓">
	/**
	 * 处理用户触摸事件
	 * 实现进度拖动和监听器通知
	 * @param event 触摸事件
	 * @return 是否处理了触摸事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	override fun onTouchEvent(event: MotionEvent): Boolean {
		// The superclass result is ignored; returning true always keeps the whole gesture
		// delivered to this view.
		super.onTouchEvent(event)
		val touchX = event.x
		val touchY = event.y
		when (event.actionMasked) {
			MotionEvent.ACTION_DOWN -> {
				listener?.onTouchDown(this)
				touchPointF.set(touchX, touchY)
			}

			MotionEvent.ACTION_MOVE -> {
				// 计算拖动偏移量
				val minDx = -progress * pixelsPerMs
				val maxDx = videoFrameThumbList.frameCount * imageBounds.width() - minDx
				if (minDx <= maxDx) {
					val dx = (touchPointF.x - touchX).coerceIn(minDx, maxDx)
					// 将像素偏移转换为时间偏移
					val timeOffset = (dx / pixelsPerMs).toLong()
					val newProgress = progress + timeOffset
					updateProgress(newProgress, true)
				}
				// The reference point advances even when the range check skipped the update.
				touchPointF.set(touchX, touchY)
			}

			MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
				// Both ACTION_UP and ACTION_CANCEL end the drag for listeners.
				listener?.onTouchUp(this)
			}
		}
		return true
	}

	//</editor-fold> desc="触摸事件"
	//<editor-fold desc="更新↑↓">
	/**
	 * 动态计算并更新缓存大小
	 * 基于屏幕尺寸和时间线范围计算最优缓存大小
	 */
	fun updateCacheSize() {
		// Skips sizing before layout, when both widths are still zero.
		if (imageBounds.width() <= 0 || timeTextRange.width() <= 0) return

		// 可见帧数
		val visibleFrames = (timeTextRange.width() / imageBounds.width()).toInt()
		// 推荐缓存大小
		val recommendedCacheSize = (visibleFrames * 2f).toInt()
		// 最终缓存大小（在合理范围内）
		val finalCacheSize = recommendedCacheSize.coerceIn(24, 100)

		val stackOffset = LogUtils2.config.stackOffset
		val stackDepth = LogUtils2.config.stackDepth
		if (LogUtils2.config.isEnabled) {
			val oldStackOffset: Int
			val oldStackDepth: Int
			synchronized(LogUtils2.config) {
				oldStackOffset = LogUtils2.config.stackOffset
				oldStackDepth = LogUtils2.config.stackDepth
			}
			LogUtils2.config.stackOffset = stackOffset
			LogUtils2.config.stackDepth = stackDepth
			try {
				LogUtils2.d(
					TAG,
					"calculateCacheSize: visibleFrames=$visibleFrames, recommended=$recommendedCacheSize, final=$finalCacheSize, " +
							"screenWidth=${timeTextRange.width()}, frameWidth=${imageBounds.width()}"
				)
			} finally {
				synchronized(LogUtils2.config) {
					if (LogUtils2.config.stackOffset == stackOffset && LogUtils2.config.stackDepth == stackDepth) {
						LogUtils2.config.stackOffset = oldStackOffset
						LogUtils2.config.stackDepth = oldStackDepth
					}
				}
			}
		}
		// 设置缓存大小
		videoFrameThumbList.resizeCache(finalCacheSize)
	}

	//</editor-fold> desc="更新"
	//<editor-fold desc="绘制↓">
	/**
	 * 绘制视频帧
	 * @param canvas 画布
	 * @param needFrame 是否需要加载帧
	 * @param startTime 起始时间（毫秒）
	 * @param startX 起始X坐标
	 */
	fun drawFrames(canvas: Canvas, needFrame: Boolean, startTime: Long, startX: Float) {
		var time = startTime
		var x = startX
		// Only the first frame is always loaded; later frames are only peeked, except the one that
		// reaches the right edge.
		var forceLoad = needFrame
		while (true) {
			val frameEndX = x + imageBounds.width()
			// 如果当前帧的右端已经超过屏幕宽度，则加载当前帧以支持绘制
			val load = forceLoad || frameEndX >= timeTextRange.right
			val bitmap = getFrameBitmap(time, load)
			// 如果没有帧或帧已回收，则跳过绘制
			if (bitmap != null && !bitmap.isRecycled) {
				// 检查 crop 区域是否已经改变
				if (cropRect != videoInfo?.cropRect) {
					val cropRegion = videoInfo?.cropRect
					cropRect = cropRegion
					if (cropRegion != null) {
						cropRect = RectF(cropRegion)
						val rotationDegrees = videoInfo?.rotation ?: 0
						buildRotationMatrix(rotationDegrees, cropRectFMatrix)
						mappedCropRect = RectF(cropRegion).also {
							cropRectFMatrix.mapRect(it)
						}
					}
					if (cropRect == null) {
						mappedCropRect = null
					}
				}

				// 处理帧裁剪区域，实现居中裁剪
				val temp = mappedCropRect
				// Without a crop, the center square is taken: a 1920×1080 frame gives offX 420 and
				// a source of 420..1500 by 0..1080.
				if (temp == null) { // 如果 crop 不存在，需要居中裁剪
					if (bitmap.width > bitmap.height) { // 需要横向居中裁剪以实现一比一
						val offX = (bitmap.width - bitmap.height) / 2
						imageSrcRect.set(offX, 0, bitmap.width - offX, bitmap.height)
					} else { // 需要纵向居中裁剪以实现一比一
						val offY = (bitmap.height - bitmap.width) / 2
						imageSrcRect.set(0, offY, bitmap.width, bitmap.height - offY)
					}
				} else { // 存在 crop, 说明需要根据实际情况绘制
					// The right and bottom values are turned into insets from the far edges.
					// Example: a 1000×800 bitmap with crop (0.25, 0.25, 0.75, 0.75) gives insets
					// 250 and 200 and a 500×400 area; left then moves by 50, giving the source
					// (300, 200, 700, 600).
					var left = (bitmap.width * temp.left).toInt()
					var top = (bitmap.height * temp.top).toInt()
					val right = (bitmap.width * (1 - temp.right)).toInt()
					val bottom = (bitmap.height * (1 - temp.bottom)).toInt()
					var width = bitmap.width - left - right
					var height = bitmap.height - top - bottom
					if (width > height) { // 需要横向居中裁剪以实现一比一
						left += (width - height) / 2
						width = height
					} else { // 需要纵向居中裁剪以实现一比一
						top += (height - width) / 2
						height = width
					}
					imageSrcRect.set(left, top, left + width, top + height)
				}

				// 直接绘制到画布，无需创建Rect对象
				imageBounds.offsetTo(x, thumbRectF.centerY() - imageBounds.height() / 2f)
				canvas.drawBitmap(bitmap, imageSrcRect, imageBounds, null)
			}
			// 从屏幕开始绘制背景帧，所以以屏幕宽度结束绘制
			if (frameEndX >= timeTextRange.right || imageBounds.width() <= 0f) {
				break
			}
			x += imageBounds.width()  // 移动绘制位置到下一个帧
			// Slots past the last thumbnail get null from getFrameBitmap and stay empty until the
			// loop reaches the right edge.
			time += 1000L
			forceLoad = false
		}
	}

	/**
	 * 绘制拖动指示器
	 * 绘制圆角矩形指示器
	 * @param canvas 画布
	 */
	fun drawThumb(canvas: Canvas) {
		// 绘制圆角矩形指示器
		canvas.drawRoundRect(thumbRectF, thumbRadius, thumbRadius, thumbPaint)
	}

	/**
	 * 绘制时间刻度
	 * @param canvas 画布
	 * @param startTime 起始时间（毫秒）
	 * @param startX 起始X坐标
	 */
	fun drawTimeLabels(canvas: Canvas, startTime: Long, startX: Float) {
		var time = startTime
		var x = startX
		while (true) {
			// 格式化时间标签以"分：秒"形式存在，文本绘制以文本基线和左下角开始绘制。
			val timeStr = formatTime(time)
			// 计算中心位置绘制文本
			val textX = x - textBounds.width() / 2 - textBounds.left
			val y = timeTextRange.top - textBounds.top
			val oldTextColor = textPaint.color
			// The paint is shared, so the white used for 0 is reverted right after drawing.
			if (time == 0L) {
				textPaint.color = Color.WHITE
			}
			canvas.drawText(timeStr, textX, y, textPaint)
			if (time == 0L) {
				textPaint.color = oldTextColor
			}
			time += 1000L
			// Without video info, only the first label is drawn.
			val durationMillis = videoInfo?.durationMillis ?: break
			// Labels stop at the last whole second below the duration. For 7200 ms, 7000 is drawn
			// and the loop ends at 8000; for exactly 7000 ms, the last label is 6000.
			if (time >= durationMillis) {
				// 超过了视频范围，不再绘制时间文本
				break
			}
			// 判断时间文本是否仍在容器内
			if (textX + textBounds.width() < timeTextRange.right) { // 没有在容器里绘制完
				// 在两个时间文本之间绘制标尺
				val centerY = timeTextRange.centerY()
				// 标尺位于当前帧宽度的中点
				val dotX = x + imageBounds.width() / 2

				// 绘制圆点标尺
				canvas.drawCircle(dotX, centerY, thumbRadius / 2, textPaint)
			} else {
				// 已经在容器里绘制完时间文本，不再绘制标尺
				break
			}
			// Labels step by one frame width to match the frames drawn below them.
			x += imageBounds.width()
		}
	}
	//</editor-fold>

}
