/*
 * Base for puzzle tool controllers that keeps a started flag and a Compose-observed visibility
 * flag, and forwards drawing, invalidation and resume/pause to the shared PuzzleTouchRender. Both
 * start and refresh report defaultType to InAppPurchaseTracker before running the subclass hook,
 * while stop runs onStop before clearing the flag.
 */
package com.ralbenex.puzzle.controller

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.render.PuzzleTouchRender
import com.ralbenex.puzzle.render.TouchRenderDelegate
import unnamed.ControllerSource
import unnamed.InAppPurchaseTracker
import unnamed.LogUtils2
import unnamed.PuzzleContent
import unnamed.PuzzleTouchHandler

abstract class BaseController(val model: ControllerSource, val render:PuzzleTouchRender):
    TouchRenderDelegate, PuzzleContent, PuzzleTouchHandler {
    abstract fun onStart()
    abstract fun onStop()

    private var started: Boolean = false

    /**
     * Compose state, so composables reading isVisible recompose when setVisible changes it.
     */
    private val visibleState = mutableStateOf(false)

    /**
     * Reported as the tracker source code; -1 unless a subclass overrides it.
     */
    open val defaultType: Int get() = -1

    /**
     * Whether the navigation marks this tool's item as the selected one; every puzzle tool opens a panel.
     */
    open fun isSelectable(): Boolean = true

    open fun onReset() {

    }

    val context get() = render.context

    val scope get() = render.scope

    fun refresh() {
        InAppPurchaseTracker.setSourceCode(defaultType)
        this.onReset()
    }

    /**
     * The flag is set before onStart, so the hook already sees isStarted as true.
     */
    fun start() {
        started = true
        LogUtils2.log("BaseController start")
        InAppPurchaseTracker.setSourceCode(defaultType)
        this.onStart()
    }

    /**
     * onStop runs while isStarted is still true.
     */
    fun stop() {
        this.onStop()
        started = false
    }

    val isStarted get() = started

    val isVisible get() = visibleState.value

    fun getType(): Int {
        return model.type
    }

    fun setVisible(b: Boolean) {
        visibleState.value = b
    }

    override fun setInvalidateCallback(k: () -> Unit) {
        render.setInvalidateCallback(k)
    }

    override fun onDraw(scope: DrawScope) {
        render.onDrawScope(scope)
    }

    override fun attach(model: PuzzleViewModel): PuzzleContent {
        return this
    }

    /**
     * Changes only the flag, skipping the hooks and the tracker call.
     */
    fun setStarted(c: Boolean) {
        started = c
    }


    companion object{
        @JvmStatic
        fun resetStatic(){

        }
    }

    override fun onResume() {
        render.onAttach()
    }

    override fun onPause() {
        render.onDetach()
    }

    override fun invalidate() {
        render.invalidate()
    }
}
