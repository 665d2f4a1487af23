/*
 * Keeps the undo/redo history of beauty edits, where each entry holds a mask key and an optional
 * operate object, and converts that history to and from parcelable data. createTask turns every
 * entry into OperateParcelableData through toParcelableData and getOperateClassName. restoreTask
 * rebuilds the entries by reflection from the stored holder class name and a fixed
 * classType-to-operate table, then relinks the operates. Bitmaps are kept in a shared BitmapCache
 * under string keys produced by saveBitmap. One process-wide instance is reached through
 * getInstance and dropped by reset.
 */
package unnamed

import android.graphics.Bitmap
import android.net.Uri
import com.ralbenex.bodybeautify.controller.facialremodeling.FacialRemodelingOperate
import com.ralbenex.bodybeautify.controller.makeup.AiEffectProcessor
import com.ralbenex.bodybeautify.controller.onekey.OneKeyBeautifier
import com.ralbenex.bodybeautify.controller.skintone.SkinToneEffect
import com.ralbenex.bodybeautify.controller.whitenfix.WhitenFixProcessor
import com.ralbenex.bodybeautify.stack.OperateParcelableData
import com.ralbenex.bodybeautify.stack.OperateParcelableTask
import java.lang.reflect.InvocationTargetException
import java.util.LinkedList
import java.util.UUID

class BeautifyOperateStack : HistoryCursor<EditResultHolder>() {

    /**
     * Created on first access and tagged with TAG; reset clears it only when asked to recycle.
     */
    val cache: BitmapCache by lazy { BitmapCache.create(TAG) }

    /**
     * Last holder passed to recordAction; only that override writes it.
     */
    var current: EditResultHolder? = null
        private set

    /**
     * Only a MaskRecord input is copied: its mask key, its operate's key, the fu type when the
     * operate is a MeasureType, the operate's label and the holder's runtime class name, which
     * restoreStack later uses to rebuild the holder by reflection. Any other store yields an empty
     * OperateParcelableData.
     */
    fun toParcelableData(db: KeyedStore<*>): OperateParcelableData {
        val data = OperateParcelableData()
        (db as? MaskRecord)?.also {
            data.maskKey = it.key
            data.dataKey = it.operate?.key
            it.operate?.let { i ->
                if (i is MeasureType) {
                    data.fuType = i.type
                }
            }
            data.classType = getOperateClassName(it.operate)
            data.transitionClassName = db.javaClass.name
        }
        return data
    }

    /**
     * Maps an operate's runtime type to the label that restoreStack's table maps back, so both
     * tables must change together; for example a HairEffect is saved as "WrinkleRemovalOperate"
     * and restored as a HairEffect. Branches are checked in order, so a subtype that matches an
     * earlier branch gets that branch's label. Unknown types and null yield null, with a warning
     * when logging is enabled.
     */
    fun getOperateClassName(operate: LayeredCache<*, *>?): String? {
        return when (operate) {
            is BitmapScaleTransform -> "BitmapMeshSizeOperate"
            is MeshWarpEffect -> "BitmapMeshOperate"
            is ScaledBitmapModifier -> "CropOperate"
            is MeasureType -> "FuCurrencyOperate"
            is OverlayBlendEffect -> "OverlayBlendOperate"
            is MaskResult -> "OverlayOperate"
            is EliminateAcneEffect -> "EliminateAcneOperate"
            is WhitenFixProcessor -> "WhitenFixOperate"
            is HairEffect -> "WrinkleRemovalOperate"
            is StainEffect -> "HairOperate"
            is ThinBodyEffect -> "ThinBodyBaseOperate"
            is EffectRecord -> "PullLongLegsOperate"
            is OneKeyBeautifier -> "OneKeyBeautifyOperate"
            is FacialRemodelingOperate -> "FacialRemodelingOperate"
            is FaceAdjustmentEffect -> "FaceAdjustmentOperate"
            is AiEffectProcessor -> "MakeupOperate"
            is SkinToneEffect -> "SkinToneOperate"
            else -> {
                // set the log context to this call's values and restore the previous ones afterwards
                val context = LogUtils2.logContext
                val depth = context.callerDepth
                val offset = context.callerOffset
                // Nothing is logged when the context is disabled; the finally block puts back the
                // saved caller values only if no other code changed them in the meantime.
                if (context.isEnabled) {
                    val (savedDepth, savedOffset) = synchronized(context) {
                        context.callerDepth to context.callerOffset
                    }
                    context.callerDepth = depth
                    context.callerOffset = offset
                    try {
                        LogUtils2.w(TAG, "getClassType: unknown operate=${operate?.javaClass?.name}")
                    } finally {
                        synchronized(context) {
                            if (context.callerDepth == depth && context.callerOffset == offset) {
                                context.callerDepth = savedDepth
                                context.callerOffset = savedOffset
                            }
                        }
                    }
                }
                null
            }
        }
    }

    /**
     * 链接各个操作
     */
    fun linkOperates(check: Boolean): LayeredCache<*, *>? {
        // Rebuilds the doubly linked chain over the undo stack's operates in stack order and
        // returns its head; an empty stack gives null. For entries A, B, C the result is
        // A.previous = null, A.next = B, B.previous = A, B.next = C, C.previous = B, C.next =
        // null. A null operate stops the pass with null and leaves the links set so far in place;
        // with check it also calls DebugAssert.fail.
        if (undoStack.isEmpty()) return null

        val firstEntry = undoStack.firstOrNull() ?: return null

        val firstOperate = firstEntry.operate
        if (firstOperate == null) {
            if (check) DebugAssert.fail("operate is null")
            return null
        }

        // Clears any stale back link left over from an earlier chain.
        firstOperate.previous = null

        var prevOperate: LayeredCache<*, *> = firstOperate
        for (i in 1 until undoStack.size) {
            val currentOperate = undoStack[i].operate
            if (currentOperate == null) {
                if (check) DebugAssert.fail("operate is null")
                return null
            }

            prevOperate.next = currentOperate
            currentOperate.previous = prevOperate

            prevOperate = currentOperate
        }

        // Ends the chain so the last operate does not keep pointing at an entry that is no longer
        // after it.
        prevOperate.next = null

        return firstOperate
    }

    /**
     * A given key wins and the bitmap is not cached; otherwise a non-null bitmap is stored under
     * TAG followed by a random UUID and that new key is returned; with neither, the result is
     * null.
     */
    fun saveBitmap(bitmap: Bitmap?, key: String?) = when {
        key != null -> key
        bitmap != null -> ("$TAG" + UUID.randomUUID()).also { cache.put(it, bitmap) }
        else -> null
    }

    /**
     * The bitmap is extracted before saveBitmap runs, even when the mask key from HdRenderer then
     * makes it unused.
     */
    fun getBitmapKey(proxyView: OrgDrawProxyView) =
        saveBitmap(with(HdRenderer) { proxyView.extractBitmap() }, HdRenderer.getMaskKey(proxyView))

    // 检查是不是都有效
    fun checkEffective(): Boolean {
        // Runs the checked linking pass; the result is true only when linking returned null, and
        // any thrown exception is logged and reported as false.
        return runCatching { linkOperates(true) }.fold(onSuccess = {
            LogUtils2.e(TAG, "check EffectiveOperate: first operate=$it")
            it == null
        }, onFailure = {
            LogUtils2.e(TAG, "check EffectiveOperate: error", it)
            false
        })
    }

    /**
     * Points current at the newest holder before the base class records it.
     */
    override fun recordAction(holder: EditResultHolder) {
        current = holder
        super.recordAction(holder)
    }

    /**
     * Records a MaskRecord keyed by the view's mask key, by a newly cached bitmap key, or by null
     * when neither exists.
     */
    fun pushOperate(target: OrgDrawProxyView) {
        val key = getBitmapKey(target)
        recordAction(MaskRecord(key))
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        InvocationTargetException::class
    )
    /**
     * Appends one holder per data item to stack in list order, then relinks the operates. Each
     * holder is built by calling the first entry of the class's public constructors with the mask
     * key, or with an empty string when that key is null. A null or empty transitionClassName
     * returns from restoreStack itself, since forEach is inline, so later items and the relinking
     * pass are skipped. An unknown classType leaves that holder with a null operate.
     */
    fun restoreStack(
        stack: LinkedList<EditResultHolder>, parcelableDatas: List<OperateParcelableData>
    ) {
        // 恢复堆栈中的数据
        parcelableDatas.forEach { data ->
            val context = LogUtils2.logContext
            val depth = context.callerDepth
            val offset = context.callerOffset
            if (context.isEnabled) {
                val (savedDepth, savedOffset) = synchronized(context) {
                    context.callerDepth to context.callerOffset
                }
                context.callerDepth = depth
                context.callerOffset = offset
                try {
                    LogUtils2.e(
                        TAG,
                        "restoreDataToStack: classType=${data.classType}, dataKey=${data.dataKey}," +
                                " maskKey=${data.maskKey}, transitionClassName=${data.transitionClassName}"
                    )
                } finally {
                    synchronized(context) {
                        if (context.callerDepth == depth && context.callerOffset == offset) {
                            context.callerDepth = savedDepth
                            context.callerOffset = savedOffset
                        }
                    }
                }
            }
            val transitionClassName = data.transitionClassName
            if (transitionClassName.isNullOrEmpty()) {
                DebugAssert.fail("transitionClassName is null or empty")
                return
            }
            // 使用transitionClassName创建操作对象
            val clazz = Class.forName(transitionClassName)
            val constructor = clazz.constructors[0]
            val record = constructor.newInstance(data.maskKey ?: "") as EditResultHolder

            // Each label builds a fresh operate that carries only the saved key; FuCurrencyOperate
            // also passes the saved fuType. These labels must match getOperateClassName.
            val operate = when (data.classType) {
                "BitmapMeshOperate" -> MeshWarpEffect().also { it.key = data.dataKey }
                "CropOperate" -> ScaledBitmapModifier().also { it.key = data.dataKey }
                "FuCurrencyOperate" -> MeasureType(data.fuType).also { it.key = data.dataKey }
                "OverlayBlendOperate" -> OverlayBlendEffect().also { it.key = data.dataKey }
                "OverlayOperate" -> MaskResult().also { it.key = data.dataKey }
                "EliminateAcneOperate" -> EliminateAcneEffect().also { it.key = data.dataKey }
                "WhitenFixOperate" -> WhitenFixProcessor().also { it.key = data.dataKey }
                "WrinkleRemovalOperate" -> HairEffect().also { it.key = data.dataKey }
                "HairOperate" -> StainEffect().also { it.key = data.dataKey }
                "ThinBodyBaseOperate" -> ThinBodyEffect().also { it.key = data.dataKey }
                "PullLongLegsOperate" -> EffectRecord().also { it.key = data.dataKey }
                "BitmapMeshSizeOperate" -> BitmapScaleTransform().also { it.key = data.dataKey }
                "OneKeyBeautifyOperate" -> OneKeyBeautifier().also { it.key = data.dataKey }
                "FacialRemodelingOperate" -> FacialRemodelingOperate().also { it.key = data.dataKey }
                "FaceAdjustmentOperate" -> FaceAdjustmentEffect().also { it.key = data.dataKey }
                "MakeupOperate" -> AiEffectProcessor().also { it.key = data.dataKey }
                "SkinToneOperate" -> SkinToneEffect().also { it.key = data.dataKey }
                else -> {
                    val warnDepth = context.callerDepth
                    val warnOffset = context.callerOffset
                    if (context.isEnabled) {
                        val (savedDepth, savedOffset) = synchronized(context) {
                            context.callerDepth to context.callerOffset
                        }
                        context.callerDepth = warnDepth
                        context.callerOffset = warnOffset
                        try {
                            LogUtils2.w(
                                TAG,
                                "restoreDataToStack: unknown classType=${data.classType}, dataKey=${data.dataKey}," +
                                        " maskKey=${data.maskKey}, transitionClassName=${data.transitionClassName}"
                            )
                        } finally {
                            synchronized(context) {
                                if (context.callerDepth == warnDepth && context.callerOffset == warnOffset) {
                                    context.callerDepth = savedDepth
                                    context.callerOffset = savedOffset
                                }
                            }
                        }
                    }
                    null
                }
            }

            record.operate = operate
            // 添加到栈
            stack.add(record)
        }

        // 重新链接操作
        stack.forEachIndexed { index, holder ->
            holder.operate?.run {
                // 重建操作间的链接关系
                this.previous = if (index > 0) stack[index - 1].operate else null
                // The whole stack is relinked, so holders that were already in it before this call
                // join the chain too; a neighbour without an operate gives a null link.
                this.next = if (index < stack.lastIndex) stack[index + 1].operate else null
            }
        }
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        InvocationTargetException::class
    )
    /**
     * Fills the undo stack before the redo stack, appending to whatever each already holds, and
     * then derives the flags from the resulting sizes; hasHistory follows the undo stack only. A
     * reflection exception from restoreStack leaves the stacks partly filled and the flags
     * unchanged.
     */
    fun restoreTask(task: OperateParcelableTask) {
        // 恢复撤销栈
        restoreStack(undoStack, task.undoStack)
        // 恢复重做栈
        restoreStack(redoStack, task.redoStack)

        // 更新状态
        canUndo.set(undoStack.size > 0)
        canRedo.set(redoStack.size > 0)
        hasHistory.set(undoStack.size > 0)
    }

    /**
     * Serializes both stacks in order with toParcelableData. An empty history stores an empty
     * bitmap key; otherwise getBitmapKey supplies the view's mask key or caches its current bitmap
     * under a new key.
     */
    fun createTask(proxyView: OrgDrawProxyView, uri: Uri?): OperateParcelableTask {
        val task = OperateParcelableTask()

        // 处理undoStack
        val undoList = arrayListOf<OperateParcelableData>()
        undoStack.forEach { entry ->
            undoList.add(toParcelableData(entry))
        }

        // 处理redoStack
        val redoList = arrayListOf<OperateParcelableData>()
        redoStack.forEach { entry ->
            redoList.add(toParcelableData(entry))
        }

        // 保存初始化数据
        task.initData(
            undoList,
            redoList,
            if (undoStack.isEmpty() && redoStack.isEmpty()) "" else getBitmapKey(proxyView),
            uri
        )

        return task
    }


    /**
     * Unlinks and detaches every operate in both stacks before the base class clears them; any
     * exception during this pass is dropped, so super.clear still runs.
     */
    override fun clear() {
        try {
            undoStack.forEach {
                (it.operate)?.unlink()
                it.operate = null
            }
            redoStack.forEach {
                (it.operate)?.unlink()
                it.operate = null
            }
        } catch (e: Exception) {
        }

        super.clear()
    }

    companion object {

        const val TAG = "BodyBeautifyStack"

        /**
         * Set by getInstance and cleared by reset.
         */
        private var instance: BeautifyOperateStack? = null


        /**
         * The lock on the companion is taken only while no instance exists, and the second check
         * inside it keeps two racing callers from each building a stack.
         */
        @JvmStatic
        fun getInstance(): BeautifyOperateStack {
            // first check
            return instance ?: synchronized(this) {
                // second check
                instance ?: BeautifyOperateStack().also {
                    instance = it
                }
            }
        }


        /**
         * Drops the shared instance so the next getInstance creates a new one. Its bitmap cache is
         * cleared only when recycle is true; otherwise the cache is left as it is for any holder
         * of the old instance.
         */
        fun reset(recycle: Boolean = false) {
            instance?.apply {
                cache.run {
                    if (recycle) {
                        clear()
                    }
                }
            }

            instance = null
        }
    }

}
