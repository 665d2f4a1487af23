/*
 * Builds and caches one horizontal RecyclerView of feature items per orientation, where 1 means
 * landscape and any other value portrait, and wires drag reordering and a swipe behavior onto it.
 * getOrCreateView records the orientation and returns the cached view or configures a new one
 * through setupRecyclerView; releaseRecyclerView undoes that and empties the cache slot. prepare
 * must run inside composition so the lifecycle observer is registered and onPause can clear drag
 * state. Drag start and end detach and reattach the swipe behavior of the current orientation's
 * entry.
 */
package com.ralbenex.telsatec.mainfragment.ui.quickfeatures

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.windowadapter.WindowMode
import com.ralbenex.commont.base.windowadapter.isSw600Dp
import com.ralbenex.commont.reorderable.DragTipItemDecoration
import com.ralbenex.commont.reorderable.HomeFunctionDragMigration
import com.ralbenex.commont.reorderable.RecyclerViewDragHelper
import com.ralbenex.telsatec.adapter.FunctionAdapter
import com.ralbenex.telsatec.mainfragment.MainFragment
import unnamed.AccountCache
import unnamed.FunctionBean
import unnamed.GuideListener
import unnamed.GuideState
import unnamed.HorizontalSwipeBehavior
import unnamed.ScrollHost

internal class QuickFeaturesState(
    private val fragment: MainFragment?,
    val viewModel: GuideState?
) : RecyclerViewDragHelper.DragCallback<FunctionBean>,
    DefaultLifecycleObserver,
    GuideListener {
    /**
     * Fixed at construction; when true, views get a plain adapter over the default features with
     * no drag, decoration, click handling or caching, so every getOrCreateView builds a new view.
     */
    private val hasNoFragment = fragment == null
    /**
     * Last value passed to getOrCreateView; the drag callbacks use it to pick which cached entry
     * to detach or reattach.
     */
    private var orientation: Int = 0
    private var portraitData: OrientationData? = null
    private var landscapeData: OrientationData? = null
    /**
     * Default item list; backs the no-fragment adapter and is what getFilteredItems hands to the
     * drag helper.
     */
    private val features = FunctionAdapter.defaultFeatures()

    /**
     * Created on first use, from setupRecyclerView or onPause; creation dereferences
     * AccountCache.store with !!, which throws if the store is null at that moment.
     */
    private val dragHelper: RecyclerViewDragHelper<FunctionBean> by lazy { createDragHelper() }

    @Composable
    fun prepare() {
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on this instance, so the observer is added once while this state is in composition
        // and removed when it leaves.
        DisposableEffect(this) {
            lifecycleOwner.lifecycle.addObserver(this@QuickFeaturesState)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(this@QuickFeaturesState)
            }
        }
    }

    override fun getFilteredItems(): List<FunctionBean> = features

    override fun getSourceType(item: FunctionBean): Int = item.functionKey

    /**
     * A no-op when no entry is cached for the current orientation, e.g. in no-fragment mode.
     */
    override fun onDragStart() {
        orientationDataFor(orientation)?.detachDecoration()
    }

    override fun onDragEnd() {
        orientationDataFor(orientation)?.attachDecoration()
    }

    override fun getSourceState(): Any = "MainFragment_QuickFeatures_Tag"

    override fun onDestroy(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onDestroy(owner)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onCreate(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onPause(owner)
        // Resets the drag helper whenever the owner pauses; this may be the call that first
        // creates the helper.
        dragHelper.clearState()
    }

    override fun onResume(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStop(owner)
    }

    override fun onGuideChanged() {
        super<GuideListener>.onGuideChanged()
    }

    fun getOrCreateView(context: Context, orientation: Int): RecyclerView {
        this.orientation = orientation
        // A cached view is returned untouched; only a miss runs setupRecyclerView.
        return orientationDataFor(orientation)?.recyclerView ?: RecyclerView(context).also { view ->
            setupRecyclerView(view, orientation)
        }
    }

    private fun createDragHelper(): RecyclerViewDragHelper<FunctionBean> =
        RecyclerViewDragHelper<FunctionBean>(null, this, false).apply {
            setMigration(
                HomeFunctionDragMigration<FunctionBean>(
                    store = AccountCache.store!!,
                    keyPrefix = "DragMoveHelper_New",
                    idSelector = ::itemKey
                )
            )
        }

    private fun itemKey(item: FunctionBean): Int = item.functionKey

    private fun setupRecyclerView(view: RecyclerView, orientation: Int) {
        val layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        view.layoutManager = layoutManager
        if (hasNoFragment) {
            view.adapter = FunctionAdapter(features)
            return
        }
        dragHelper.attachToRecyclerView(view)
        // The adapter is bound to the drag helper's list rather than to features, so reordering by
        // the helper is what the user sees.
        val bindList = dragHelper.getData()
        val adapter = FunctionAdapter(bindList)
        view.adapter = adapter
        view.addItemDecoration(DragTipItemDecoration(view.context, createDragTipDecoration(view.context)))

        val decoration = HorizontalSwipeBehavior<RecyclerView>(
            scrollTarget = ScrollHost(view),
            sideSpaceRatio = 2f,
            trackMaxDx = 1f,
            ratioMarginRatio = -1f
        ).apply {
            // Swipe state and direction from the behavior are translated into drag helper states
            // by onDragStateChanged.
            setCallback { _, state, direction ->
                onDragStateChanged(state, direction)
            }
        }

        // Caching here is what lets the next getOrCreateView for this orientation reuse the view.
        setOrientationData(orientation, OrientationData(view, decoration))

        adapter.setOnItemClickListener { _, _, position ->
            if (BaseActivity.isFastClick()) {
                return@setOnItemClickListener
            }
            val item = adapter.getItem(position)
            fragment?.openFunction(item.functionKey)
            adapter.refreshItem(item)
        }
    }

    private fun onDragStateChanged(
        state: Int,
        direction: Int
    ) {
        // State 0 resets the helper to 0; a nonzero state with direction 0 sets 51; any other
        // direction leaves the helper unchanged.
        if (state == 0) {
            dragHelper.updateDragState(0)
        } else {
            if (direction == 0) {
                dragHelper.updateDragState(51)
            }
        }
    }

    private fun createDragTipDecoration(context: Context): DragTipItemDecoration.TipConfig {
        // On sw600dp screens the tips are 250 wide with three visible; otherwise they are 68 wide
        // with two visible and smaller text.
        return if (isSw600Dp(context = context)) {
            DragTipItemDecoration.TipConfig(
                width = 250f,
                maxVisible = 3,
                separatorSize = 6f,
                tipTextSize = 12f
            )
        } else {
            DragTipItemDecoration.TipConfig(
                width = 68f,
                maxVisible = 2,
                separatorSize = 4f,
                tipTextSize = 10f
            )
        }
    }

    /**
     * The order is helper first, then decoration, then the cache slot, so a later getOrCreateView
     * for this orientation builds a fresh view.
     */
    fun releaseRecyclerView(view: RecyclerView, orientation: Int) {
        dragHelper.detachFromRecyclerView(view)
        orientationDataFor(orientation)?.detachDecoration()
        setOrientationData(orientation, null)
    }

    private fun orientationDataFor(orientation: Int): OrientationData? {
        // Only 1 selects landscape; 0, 2 or any other value share the portrait slot.
        return if (orientation == 1) landscapeData else portraitData
    }

    private fun setOrientationData(orientation: Int, data: OrientationData?) {
        if (orientation == 1) {
            landscapeData = data
        } else {
            portraitData = data
        }
    }

    /**
     * Pairs a cached view with its swipe behavior so the two can be detached and reattached
     * together.
     */
    data class OrientationData(
        var recyclerView: RecyclerView,
        var decoration: HorizontalSwipeBehavior<RecyclerView>
    ) {
        fun attachDecoration() {
            decoration.attach(recyclerView)
        }

        fun detachDecoration() {
            decoration.detach()
        }
    }
}
