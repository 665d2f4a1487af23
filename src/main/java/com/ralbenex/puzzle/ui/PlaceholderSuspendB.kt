/*
 * Suspend callback whose invoke has no body and returns immediately.
 */
package com.ralbenex.puzzle.ui

class PlaceholderSuspendB : suspend () -> Unit {
    override suspend fun invoke() {
    }
}
