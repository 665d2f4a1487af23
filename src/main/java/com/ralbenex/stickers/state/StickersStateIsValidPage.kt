/*
 * Any page number other than -1 counts as valid, including other negatives.
 */
package com.ralbenex.stickers.state

internal class StickersStateIsValidPage {

    suspend operator fun invoke(page: Int): Boolean {
        return page != -1
    }
}
