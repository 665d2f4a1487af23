/*
 * Identity function on Int; invoke returns the given value unchanged.
 */
package com.ralbenex.puzzle.ui

object IntBoxerAlt : (Int) -> Int {
    override fun invoke(i: Int): Int = i
}
