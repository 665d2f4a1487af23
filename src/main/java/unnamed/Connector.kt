/*
 * Declares a contract for opening connections. A Connector holds a queue of pending sessions. Each
 * ConnectSession runs or checks one plan and reports a ConnectResult, which may carry a follow-up
 * session or a failure.
 */
package unnamed

import java.io.IOException
import kotlin.collections.ArrayDeque

interface Connector {
    fun pendingPlans(): ArrayDeque<ConnectSession>

    fun offer(
        url: HttpUrl2
    ): Boolean

    fun hasNext(plan: ConnectionPlan? = null): Boolean

    fun getLink(): Address

    @Throws(IOException::class)
    fun connect(): ConnectSession

    fun isCanceled(): Boolean

    data class ConnectResult(
        val plan: ConnectSession,
        val nextPlan: ConnectSession? = null,
        val throwable: Throwable? = null
    ) {
        fun peekNextPlan(): ConnectSession? = nextPlan

        fun requirePlan(): ConnectSession = plan

        fun peekThrowable(): Throwable? = throwable

        /**
         * True only when the result carries neither a follow-up session nor a throwable.
         */
        val isTerminal: Boolean get() = nextPlan == null && throwable == null
    }

    interface ConnectSession {
        fun getPlan(): ConnectionPlan

        fun execute(): ConnectResult

        fun cancel()

        fun check(): ConnectResult

        fun isReady(): Boolean

        fun retry(): ConnectSession?
    }
}
