/*
 * This is a suspending callable that does nothing, used as an empty mutate body.
 */
package com.ralbenex.commont.render.crop

internal class EmptyMutationBlock {
    suspend operator fun invoke() {}
}
