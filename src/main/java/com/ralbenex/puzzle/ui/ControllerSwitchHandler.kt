/*
 * Handles selection of a ControllerSource by unlocking the UI, then either refreshing the current
 * controller when the type matches or installing a newly created one into model.controller.
 */
package com.ralbenex.puzzle.ui

import com.ralbenex.puzzle.PuzzleViewModel
import unnamed.ControllerSource
import unnamed.LogUtils2

class ControllerSwitchHandler(private val model: PuzzleViewModel) : (ControllerSource) -> Unit {
    override fun invoke(curCss: ControllerSource) {
        val controller = model.controller
        model.unlockUi()
        LogUtils2.e3("currentController:${controller.getType()}")
        if (curCss.type == controller.getType()) {
            controller.refresh()
        } else {
            val newController = curCss.createController()
            // An unstarted controller is started and a started one refreshed; a visible old
            // controller is refreshed first either way.
            if (!newController.isStarted) {
                if (controller.isVisible) {
                    controller.refresh()
                }
                newController.start()
            } else {
                if (controller.isVisible) {
                    controller.refresh()
                }
                newController.refresh()
            }
            model.controller = newController
        }
    }
}
