/*
 * Connects a muscle data loader, a muscle list presenter and a material classification state, and
 * passes selection and slider events to a single outside OnMuscleStateListener. Loaded data
 * reaches this object through the DataListener callbacks and goes into a shared
 * MuscleMaterialStore, which the presenter and the classification state were both built on. The
 * slider value is held as two Compose float states, and a flag chooses which one is read and
 * written. A muscle click that comes in before setOnMuscleStateListener is kept and replayed once
 * a listener is set. initDefaultMuscleBean applies the constructor's muscleBean once, waiting for
 * the lists to fill before it selects and scrolls.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import com.ralbenex.bodybeautify.controller.muscle.state.MuscleClassificationState
import com.ralbenex.database.bean.MaterialTypeBean
import com.ralbenex.database.bean.MuscleBean
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import unnamed.MuscleDataFactory.CacheDataRef
import unnamed.MuscleDataFactory.CollectionData
import unnamed.MuscleDataFactory.DataListener
import unnamed.MuscleDataFactory.MuscleData
import unnamed.MusclePresenter.MuscleSelectListener

/**
 * A non-null muscleBean is the item initDefaultMuscleBean selects; that method clears it on first
 * use, so later calls do no work.
 */
class MuscleStateController(context: Context, bitmapLoader: BitmapLoader, cacheDataRef: CacheDataRef? = null, private var muscleBean: MuscleBean? = null) : DataListener, MuscleSelectListener {

    private val musclePresenter = MuscleDataFactory(context, bitmapLoader, cacheDataRef)
    /**
     * The presenter, the classification state and the data callbacks below all share this one
     * store, so loaded data reaches both lists through it.
     */
    private val eventDispatcher = MuscleMaterialStore()
    val muscleListManager = MusclePresenter(musclePresenter, eventDispatcher)
    val classificationState = MuscleClassificationState(eventDispatcher)
    /**
     * The slider's starting value of 60 equals primaryValue's starting value, so the two agree
     * before anything is set.
     */
    val sliderState = createSliderState(
        valueRange = 1f..100f,
        mappedRange = 1f..100f,
        initialValue = 60f,
    )
    /**
     * When this flag is true, sliderValue reads altValue and setCurrentValue writes to it; when it
     * is false, both use primaryValue.
     */
    private val useAltValueState = mutableStateOf(false)
    private val enabledState = mutableStateOf(false)
    private val primaryValue = mutableFloatStateOf(60f)
    private val altValue = mutableFloatStateOf(25f)
    /**
     * Recomputes only when the flag or the selected float changes, so code reading sliderValue
     * sees updates only when the result changes.
     */
    private val derivedValue = derivedStateOf { getCurrentValue() }

    /**
     * Registers this object with both the presenter and the loader, and maps slider reset to
     * onRangeStart and drag end to onRangeEnd.
     */
    init {
        muscleListManager.setListener(this)
        musclePresenter.listener = this
        sliderState.addResetListener(::onRangeStart)
        sliderState.addDragEndListener(::onRangeEnd)
    }

    var isUseAltValue: Boolean
        get() = useAltValueState.value
        set(value) {
            useAltValueState.value = value
        }
    var isEnabled: Boolean
        get() = enabledState.value
        set(value) {
            enabledState.value = value
        }

    val sliderValue: Float
        get() = derivedValue.value

    /**
     * For example, with the flag true and values 60 and 25, this returns 25.
     */
    private fun getCurrentValue(): Float {
        return if (isUseAltValue) altValue.floatValue else primaryValue.floatValue
    }

    /**
     * initDefaultMuscleBean waits for this to become true before it animates the list scroll.
     */
    private val hasMuscleData: Boolean
        get() = muscleListManager.lazyState.hasVisibleItems()

    // Logs only when the logger is enabled, keeping its frame settings and restoring them
    // afterwards unless another caller changed them meanwhile
    private inline fun logKeepingFrame(log: () -> Unit) {
        val config = LogUtils2.config
        val depth = config.stackDepth
        val offset = config.stackOffset
        if (config.isEnabled) {
            val (previousDepth, previousOffset) = synchronized(config) {
                config.stackDepth to config.stackOffset
            }
            config.stackDepth = depth
            config.stackOffset = offset
            try {
                log()
            } finally {
                synchronized(config) {
                    if (config.stackDepth == depth && config.stackOffset == offset) {
                        config.stackDepth = previousDepth
                        config.stackOffset = previousOffset
                    }
                }
            }
        }
    }

    /**
     * Range events are forwarded only while isEnabled is true, and they are dropped if no listener
     * is set.
     */
    private fun onRangeEnd(sliderState: SliderScope) {
        if (isEnabled) {
            listener?.onRangeEnd()
        }
    }

    private fun onRangeStart(sliderState: SliderScope) {
        if (isEnabled) {
            listener?.onRangeStart()
        }
    }

    /**
     * Only forwards the value to the listener and does not store it; setCurrentValue is the method
     * that stores it.
     */
    fun notifyValueChanged(value: Float) {
        listener?.onValueChanged(value)
    }

    /**
     * Passes the negation of the current flag and leaves the flag itself unchanged here.
     */
    fun notifyUseAltValueChanged() {
        listener?.onUseAltValueChanged(!isUseAltValue)
    }

    /**
     * Holds at most one pending click, and a newer click made before a listener exists replaces
     * the older one.
     */
    private var lazyClickRunnable: Runnable? = null

    private var listener: OnMuscleStateListener? = null

    /**
     * Writes to whichever value the flag selects, so flipping the flag later shows the other
     * stored value again.
     */
    fun setCurrentValue(value: Float) {
        if (isUseAltValue) altValue.floatValue = value
        else primaryValue.floatValue = value
    }

    interface OnMuscleStateListener {
        fun onMuscleBeanClicked(muscleBean: MuscleBean, function0: () -> Unit)
        fun onRangeStart()
        fun onRangeEnd()
        fun onValueChanged(value: Float)
        fun onUseAltValueChanged(value: Boolean)
    }

    //------------------------------onMuscleSelected----------------------------------

    override fun onMuscleSelected(muscleBean: MuscleBean,function0: () -> Unit) {
        val currentListener = listener
        logKeepingFrame {
            LogUtils2.log("onClickMuscleBean", "listener:$currentListener", "muscleBean:$muscleBean")
        }
        if (currentListener != null) {
            currentListener.onMuscleBeanClicked(muscleBean,function0)
        } else {
            // Deliver the click once a listener is set
            lazyClickRunnable = Runnable {
                logKeepingFrame {
                    LogUtils2.log("onClickMuscleBean", "lazyClickRunnable:$lazyClickRunnable", "muscleBean:$muscleBean", "listener:$listener")
                }
                // Reads listener at run time rather than the captured value, because this runs
                // from setOnMuscleStateListener after listener has been assigned.
                listener?.onMuscleBeanClicked(muscleBean, function0)
            }
        }
    }

    /**
     * Passed as the completion callback for the default selection made in initDefaultMuscleBean.
     */
    private fun doNothing() = Unit

    //-----------------------------onCollectionData---------------------------------------------

    override fun onCollectionData(data: CollectionData) {
        eventDispatcher.putMuscleData(data)
    }

    //----------------------onMuscleData---------------------------------------------

    override fun onMuscleData(data: MuscleData) {
        eventDispatcher.applyResult(data)
    }

    /**
     * Suspends while the loader runs; this object is the loader's listener, so its data reaches
     * the store through the callbacks above.
     */
    suspend fun refreshMuscleData() {
        musclePresenter.loadAndCollect()
    }

    //------------------------------select methods----------------------------------------------

    data class IndexResult<T>(val index: Int, val data: T)

    /**
     * First checks the current materials list. If the class name is missing, it observes the
     * snapshot until the name appears and fails with a timeout after 2000 ms, and runCatching in
     * initDefaultMuscleBean catches that failure.
     */
    private suspend fun findMaterialTypeIndex(className: String): IndexResult<MaterialTypeBean> {
        val list = classificationState.materials

        if (list.isNotEmpty()) {
            val index = list.indexOfFirst {
                it.className == className
            }

            if (index != -1) {
                return IndexResult(index, list[index])
            }
        }

        return withTimeout(2000.milliseconds){
            // Emits null until the class name is present, and filterNotNull keeps first waiting
            // until a match is found.
            snapshotFlow {
                findMaterialType(className)
            }.filterNotNull()
                .first()
        }
    }

    private fun findMaterialType(className: String): IndexResult<MaterialTypeBean>? {
        val list = classificationState.materials

        val index = list.indexOfFirst {
            it.className == className
        }

        if (index != -1) {
            return IndexResult(index, list[index])
        }

        return null
    }

    /**
     * Uses the same check-then-wait pattern as findMaterialTypeIndex, but matches by id and waits
     * until the position is not -1, so it never returns -1.
     */
    private suspend fun findMuscleBeanIndex(id:Int):Int{
        val list = muscleListManager.muscles

        if (list.isNotEmpty()) {
            val index = list.indexOfFirst {
                it.id == id
            }

            if (index != -1) {
                return index
            }
        }

        return withTimeout(2000.milliseconds) {
            snapshotFlow {
                findMuscleBeanPosition(id)
            }.first {
                it != -1
            }
        }
    }

    private fun findMuscleBeanPosition(id:Int):Int{
        val list = muscleListManager.muscles
        val index = list.indexOfFirst {
            it.id == id
        }

        return index
    }

    suspend fun initDefaultMuscleBean(): Result<Unit> {
        return kotlin.runCatching {

            LogUtils2.log("initDefaultMuscleBean", "start")

            val bean = muscleBean ?: return@runCatching

            // Cleared before any lookup, so the bean is not applied again even if a later step
            // fails.
            muscleBean = null

            // Runs before the lookups, so the muscle search below works on the list as it stands
            // after this call.
            muscleListManager.setPrimary(bean.isMan)

            val findResult = findMaterialTypeIndex(bean.className)

            classificationState.selectIndex(findResult.index,findResult.data)

            val listState = classificationState.listState
            // Passes the found index plus one; for example, a match at index 3 scrolls with 4.
            LazyListScrollHelper.scrollToItemCentered(listState, findResult.index + 1)

            val muscleBeanIndex = findMuscleBeanIndex(bean.id)

            val findMuscle = muscleListManager.muscles[muscleBeanIndex]

            // Gives the store the matched muscle's id, not its list position.
            eventDispatcher.setMaterialIndex(findMuscle.id)

            //select
            onMuscleSelected(findMuscle,::doNothing)

            // Waits with no timeout until the list reports visible items, so the scroll below has
            // something to target.
            if (!muscleListManager.lazyState.hasVisibleItems()) {
                snapshotFlow {
                    hasMuscleData
                }.first { it }
            }

            muscleListManager.lazyState.animateScrollToCenterItem2(muscleBeanIndex)

        }.onFailure {
            LogUtils2.log("initDefaultMuscleBean", it)
        }.onSuccess {
            LogUtils2.log("initDefaultMuscleBean", "success")
        }

    }

    /**
     * Replays the pending click, then clears it, so a queued click fires at most once.
     */
    fun setOnMuscleStateListener(onMuscleStateListener: OnMuscleStateListener) {
        logKeepingFrame {
            LogUtils2.log("setOnMuscleStateListener", "onMuscleStateListener:$onMuscleStateListener", "lazyClickRunnable:$lazyClickRunnable")
        }
        listener = onMuscleStateListener
        lazyClickRunnable?.run()
        lazyClickRunnable = null
    }
}
