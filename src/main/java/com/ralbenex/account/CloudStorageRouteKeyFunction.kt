/*
 * Exposes route.clazzContentKey() as a function value, so each route maps to the key it reports
 * itself.
 */
package com.ralbenex.account

import com.ralbenex.account.virtualfragment.VirtualFragmentRoute

object CloudStorageRouteKeyFunction : (VirtualFragmentRoute) -> Any? {
    override fun invoke(route: VirtualFragmentRoute): Any? {
        return route.clazzContentKey()
    }
}
