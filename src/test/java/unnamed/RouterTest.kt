/*
 * Checks how Router dispatches by module name. A built request reaches only the handler registered
 * under that name. An answer sent through Router.sendResult with the request's callbackId comes
 * back either as call's return value or to navigate's callback. A request for an unknown module
 * fails with CODE_NOT_FOUND. Handlers are registered through Router's shared static calls, so each
 * test uses module names of its own.
 */
package unnamed

import com.ralbenex.telsatec.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class RouterTest {

    /**
     * EchoHandler records every request it receives. With answerNow it answers at once with the
     * request's "value" parameter and returns false. Without it, it returns true and sends no
     * answer.
     */
    private class EchoHandler(override val name: String, private val answerNow: Boolean) : ActionHandler {
        val received = mutableListOf<Router>()

        override fun handle(router: Router): Boolean {
            received += router
            if (answerNow) Router.sendResult(router.callbackId, Response2.success(router.params["value"]!!))
            return !answerNow
        }
    }

    @Test
    fun requestReachesItsRegisteredHandlerAndReturnsItsAnswer() {
        val echo = EchoHandler("RouterTestEcho", answerNow = true)
        val other = EchoHandler("RouterTestOther", answerNow = true)
        Router.addHandler(echo)
        Router.addHandler(other)

        val response = Router.builder().module("RouterTestEcho").action("Echo").param("value", 42).build().call()

        assertEquals(1, echo.received.size)
        assertEquals("Echo", echo.received[0].action)
        assertTrue(other.received.isEmpty())
        assertTrue(response.success)
        // getRoutingOr reads back the payload given to Response2.success, here the 42 passed as
        // "value".
        assertEquals(42, response.getRoutingOr<Int>())
    }

    @Test
    fun laterAnswerReachesTheCallerCallback() {
        val handler = EchoHandler("RouterTestLater", answerNow = false)
        Router.addHandler(handler)
        var got: Response2? = null
        var from: Router? = null

        Router.builder().module("RouterTestLater").action("Open").build().navigate { router, response ->
            from = router
            got = response
        }
        // No answer has arrived yet because the handler deferred it. The callback is expected to
        // run only when sendResult below uses the same callbackId.
        assertEquals(null, got)
        Router.sendResult(handler.received.single().callbackId, Response2.success("done"))

        assertSame(handler.received.single(), from)
        assertEquals("done", got!!.getRoutingOr<String>())
    }

    @Test
    fun requestForAnUnregisteredModuleFails() {
        val response = Router.builder().module("RouterTestMissing").action("Any").build().call()
        assertFalse(response.success)
        assertEquals(Response2.CODE_NOT_FOUND, response.code)
    }
}
