// Stand-in for the FaceUnity beauty renderer SDK's registration callback, which no registry serves;
// the app names it unnamed.InitCallback.
package unnamed

/** Told how the renderer's registration went: an event when it is ready, a message when it failed. */
interface InitCallback {
    fun onFaceUnityEvent(code: Int, message: String)

    fun onFaceUnityMessage(code: Int, message: String)
}
