/*
 * Maps a route to the key its clazzContentKey returns, and passes that key through unchanged.
 */
package com.ralbenex.account

import com.ralbenex.account.virtualfragment.VirtualFragmentRoute

internal object ContentKeyFunction : (VirtualFragmentRoute) -> Any {
    override fun invoke(route: VirtualFragmentRoute): Any {
        return route.clazzContentKey()
    }
}
