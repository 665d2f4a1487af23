/*
 * Runs when state initialization ends: it logs the event, then asks the controller to invalidate.
 */
package com.telsatec.oneclickcutout.controller.stoke

import unnamed.Logger3

// Lambda для инициализации состояния
private class InitStateLambda(
    private val controller: StokeController
) {
    suspend operator fun invoke() {
        Logger3.log("initState end")
        controller.invalidate()
    }
}
