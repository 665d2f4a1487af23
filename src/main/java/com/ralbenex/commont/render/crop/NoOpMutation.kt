/*
 * Takes the mutex with an empty block, which cancels any running mutation of equal or lower
 * priority.
 */
package com.ralbenex.commont.render.crop

import androidx.compose.foundation.MutatorMutex

internal class NoOpMutation(private val mutex: MutatorMutex) {
    suspend operator fun invoke() {
        mutex.mutate { EmptyMutationBlock().invoke() }
    }
}
