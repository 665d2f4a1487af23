/*
 * Takes no input and writes a fixed timeout message through LogUtils2.
 */
package unnamed

suspend fun logTimeout() {
    LogUtils2.log("onTimeout 5s")
}
