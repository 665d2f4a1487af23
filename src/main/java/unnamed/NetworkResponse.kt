/*
 * Immutable response value whose defaults give status 200, zero timestamps, empty headers and no
 * body.
 */
package unnamed

import coil3.network.NetworkResponseBody

data class NetworkResponse(
    val code: Int = 200,
    val requestMillis: Long = 0L,
    val responseMillis: Long = 0L,
    val headers: NetworkHeaders = NetworkHeaders.EMPTY,
    val body: NetworkResponseBody? = null,
    val delegate: Any? = null,
)
