/*
 * Drives a body-reshaping tool inside a compose-based editing panel. It narrows the base session
 * to a ThinShapeController, built in createSession around the shared ThinToolState, and forwards
 * size, touch and draw events to that session and to a tooltip manager. The lazily created
 * ThinToolState holds the level and guide status, and setupComposeContent wires its level changes
 * to handleBackKey, which picks the tip for each level. confirm records an undo step and captures
 * the session state off the main thread, then applies the mesh before the base confirm. onRelease
 * drops the state, so the next getThinState builds a fresh one.
 */
package unnamed

import android.view.MotionEvent
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.R
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.bodybeautify.controller.thin.ThinShapeController
import com.ralbenex.commont.R as CommonR
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ThinBodyComposeController(
    binding: FragmentBodyBeautifyBinding,
    proxyView: OrgDrawProxyView,
    tagController: BodyTagController
) : ComposeController(binding, proxyView, tagController) {

    fun onResetClick() {

    }

    override fun getLockedIds(): IntArray {
        return intArrayOf(1)
    }

    override fun getTitle() = "廋脸廋身"

    override fun isCompareEnabled(): Boolean {
        return true
    }

    /**
     * The primary selection follows canUndo before the base resume runs; with no session it is
     * left unchanged.
     */
    override fun onResume() {
        getCurrentSession()?.let { setPrimarySelected(it.canUndo()) }
        super.onResume()
    }

    override fun onDraw(cg: Canvas) {
        super.onDraw(cg)
        tipManager.draw(cg)
    }

    override fun onSizeChanged(width: Int, height: Int, rect: Rect) {
        super.onSizeChanged(width, height, rect)
        getCurrentSession()?.updateSize(width, height)
    }

    /**
     * The primary selection becomes true only when a session exists, has a target item and can
     * undo; every other case forces it false before the base attach.
     */
    override fun onViewAttached(view: View) {
        getCurrentSession()?.let {
            if (it.hasTargetItem()) {
                setPrimarySelected(it.canUndo())
            } else {
                setPrimarySelected(false)
            }
        } ?: setPrimarySelected(false)
        super.onViewAttached(view)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The mesh tool reshapes with one-finger drags; the canvas keeps its pinch.
        getCurrentSession()?.let { dispatchDrag(it, event) }
        return super.onTouchEvent(event)
    }

    /**
     * The as? cast gives null both with no session and with a session of another type, so each
     * caller's ?.let skips its work in either case.
     */
    override fun getCurrentSession(): ThinShapeController? {
        return super.getCurrentSession() as? ThinShapeController
    }

    /**
     * Hiding the guide does not consume the press; the result always comes from the base
     * controller.
     */
    override fun onBackPressed(): Boolean {
        if (thinState?.isGuideShown() == true) {
            thinState?.hideGuide()
        }
        return super.onBackPressed()
    }

    override fun setupComposeContent() {
        super.setupComposeContent()
        // The tutorial entry is shown only when this tool's name is stored in the database
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // The database query runs on IO, and only the visibility change switches back to Main,
            // where views must be touched.
            val stickersIdDao = TelsaTecDatabase.getDatabase(rootBinding.root.context)
                .getStickersIdDao()
            val allIds = stickersIdDao.getAll().map { it.className }
            withContext(Dispatchers.Main) {
                bindingHolder.getTutorialView()?.visibility =
                    if (allIds.contains(this@ThinBodyComposeController.getTitle())) View.VISIBLE else View.GONE
            }
        }

        // VIP users are set to level 2 before the tip check, so they get tip two rather than the
        // stored level's tip.
        if (VipManager.getInstance().isVip()) {
            getThinState().setLevel(2)
        }

        if (getThinState().isGuideShown().not()) {
            showTip(getThinState().getLevel())
        }

        // Each later level change runs handleBackKey, so the tip shown follows the newly selected
        // level.
        getThinState().setOnLevelChangedListener { mode -> handleBackKey(mode) }
    }


    @Composable
    override fun ControllerContent(mode: Int) {
        // Mode 1 fills the full height with the background colour; other modes only fill the
        // width.
        val nVipTip = mode == 1
        val rememberedState = remember { getThinState() }
        ThinUI(
            Modifier
                .fillMaxWidth()
                .then(if (nVipTip) Modifier
                    .fillMaxHeight()
                    .background(
                        backgroundColor
                    ) else Modifier), rememberedState, nVipTip
        )
    }

    override fun showTutorial() {
        super.showTutorial()
        rootBinding.fragment?.start(TutorialDetailFragment.newInstance(sign = getTitle()))
    }

    override fun onStop() {
        tipManager.release()
        super.onStop()
    }


    /**
     * Only a session holding a target item records an undo step. The loading overlay is shown, the
     * stack push and state capture run on IO, and then the mesh, base confirm and hideLoad run
     * back on Main. Without a session or a target, the base confirm runs at once with no overlay.
     */
    override fun confirm() {
        getCurrentSession()?.let {
            if (it.hasTargetItem()) {
                MessageBus.INSTANCE.showLoad(null, true)
                launchCoroutine(Dispatchers.Main) {
                    withContext(Dispatchers.IO) {
                        BeautifyOperateStack.getInstance().pushOperate(
                            proxy
                        )
                        // The captured state is set on the stack's current entry, read right after
                        // the push; ?. skips it when current is null.
                        BeautifyOperateStack.getInstance().current
                            ?.operate = it.captureState()
                    }
                    it.applyMeshToBitmap()
                    super@ThinBodyComposeController.confirm()
                    MessageBus.INSTANCE.hideLoad()
                }
            } else {
                super.confirm()
            }
        } ?: let {
            super.confirm()
        }

    }

    /**
     * Jobs run in the lifecycle owner's scope, so they are cancelled when that lifecycle is
     * destroyed.
     */
    fun launchCoroutine(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        return lifecycleOwner.lifecycleScope.launch(context, start, block)
    }

    /**
     * Built on first use by draw, show or release, so onStop creates it if nothing touched it
     * earlier.
     */
    private val tipManager by lazy {
        TooltipsKt.attachBalloon(this)
    }

    /**
     * Each tip lasts 5000 ms, has a show limit of 1 and is centred in the host context.
     */
    fun createTip(@StringRes stringRes: Int): Tip<TextDrawable> {
        // content and centerInContext's layout are both set, so build always returns the tip.
        return tipManager.newTip<TextDrawable>()
            .duration(5000L)
            .setShowLimit(1)
            .content {
                TooltipsKt.createDarkLabel(this@ThinBodyComposeController, stringRes)
            }
            .centerInContext(getHostContext())
            .build()!!
    }

    /**
     * Each tip is built once on its first request, and later showTip calls reuse that same
     * instance.
     */
    private val tipOneValue by lazy {
        createTip(R.string.thin_face_body_tip_one)
    }

    fun getTipOne(): Tip<TextDrawable> {
        return tipOneValue
    }

    private val tipTwoValue by lazy {
        createTip(R.string.thin_face_body_tip_two)
    }

    /**
     * A separate instance with the same text as tip two; showTip uses it for level 3.
     */
    private val tipTwoAltValue by lazy {
        createTip(R.string.thin_face_body_tip_two)
    }

    fun getTipTwo(): Tip<TextDrawable> {
        return tipTwoValue
    }

    fun getTipTwoAlt(): Tip<TextDrawable> {
        return tipTwoAltValue
    }

    private val tipThreeValue by lazy {
        createTip(R.string.thin_face_body_tip_three)
    }

    fun getTipThree(): Tip<TextDrawable> {
        return tipThreeValue
    }

    private val tipFiveValue by lazy {
        createTip(CommonR.string.thin_face_body_tip_five)
    }

    fun getTipFive(): Tip<TextDrawable> {
        return tipFiveValue
    }

    private val tipSixValue by lazy {
        createTip(CommonR.string.thin_face_body_tip_six)
    }

    fun getTipSix(): Tip<TextDrawable> {
        return tipSixValue
    }


    private val tipFourValue by lazy {
        createTip(R.string.thin_face_body_tip_four)
    }

    fun getTipFour(): Tip<TextDrawable> {
        return tipFourValue
    }

    /**
     * Nullable and exposed to Java as a plain field. getThinState fills it on demand, while
     * onBackPressed reads it directly and skips the guide check while it is null.
     */
    @JvmField
    var thinState: ThinToolState? = null

    fun getThinState(): ThinToolState {
        return thinState ?: ThinToolState().also { thinState = it }
    }

    override fun onRelease() {
        super.onRelease()
        thinState = null
    }

    /**
     * Levels 1 to 6 map to tips one, two, two-alt, three, five and six, and any other value shows
     * nothing. Tip four appears only through handleBackKey.
     */
    fun showTip(it: Int) {
        when (it) {
            1 -> tipManager.show(getTipOne())
            2 -> tipManager.show(getTipTwo())
            3 -> tipManager.show(getTipTwoAlt())
            4 -> tipManager.show(getTipThree())
            5 -> tipManager.show(getTipFive())
            6 -> tipManager.show(getTipSix())
        }
    }

    /**
     * Example: at level 4 with a session that has no target item, this shows tip four and returns
     * false. At level 4 with a target item, or with no session, it falls through to showTip(4),
     * shows tip three and returns true.
     */
    fun handleBackKey(it: Int): Boolean {
        var showTip = true
        if (4 == it) {
            getCurrentSession()?.let { item ->
                if (item.hasTargetItem().not()) {
                    tipManager.show(getTipFour())
                    showTip = false
                }
            }
        }
        if (showTip) {
            showTip(it)
            return true
        }
        return false
    }

    /**
     * The session receives the proxy, this controller's ThinToolState and its lifecycle scope, so
     * both sides hold the same state object.
     */
    override fun createSession(): BaseSession {
        return ThinShapeController(rootBinding.root.context, proxy, getThinState(), lifecycleOwner.lifecycleScope)
    }

}
