/*
 * Suspending function that turns a distance given as a percentage of stroke width into an absolute
 * outline distance, and logs the inputs and the result only when the logger is enabled.
 */
package com.telsatec.oneclickcutout.controller.stoke

import unnamed.Logger3

// Lambda для вычисления расстояния обводки
private class OutlineDistanceLambda {
    suspend operator fun invoke(distance: Float, strokeWidth: Float): Float {
        val logState = Logger3.state()
        val level = logState.level()
        val depth = logState.depth()
        if (logState.isEnabled()) {
            // Состояние логгера фиксируется на время записи и затем восстанавливается
            var previousLevel = 0
            var previousDepth = 0
            synchronized(logState) {
                previousLevel = logState.level()
                previousDepth = logState.depth()
            }
            logState.setLevel(level)
            logState.setDepth(depth)
            // Uses the same formula as the return value: for example, distance 20 and strokeWidth
            // 50 give 20 * 50 / 100 = 10.
            val mapDistance = distance * strokeWidth / 100.0f
            try {
                Logger3.log("OutlineHelper distance=$distance strokeWidth=$strokeWidth mapDistance=$mapDistance")
            } finally {
                synchronized(logState) {
                    // Puts the saved level and depth back only if nothing else changed them during
                    // the log write.
                    if (logState.level() == level && logState.depth() == depth) {
                        logState.setLevel(previousLevel)
                        logState.setDepth(previousDepth)
                    }
                }
            }
        }
        return strokeWidth * distance / 100.0f
    }
}
