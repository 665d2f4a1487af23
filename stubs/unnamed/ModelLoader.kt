// Stand-in for the FaceUnity beauty renderer SDK's licence data holder (its auth pack), which no
// registry serves and which is the maker's key; the app names it unnamed.ModelLoader. It holds no key.
package unnamed

object ModelLoader {
    /** The licence data handed to registration: none here, so registration is refused. */
    @JvmStatic
    fun getAuthData(): ByteArray = ByteArray(0)
}
