/*
 * Identity function on Int: invoke returns its argument unchanged.
 */
package com.ralbenex.puzzle.ui

object IntBoxer : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}
