// Stand-in for the FaceUnity beauty renderer SDK's poster (face swap template) input mode, which no
// registry serves; the app names it unnamed.PosterType. Only the mode the app sets is here.
package unnamed

/** What the face processor's poster mode works on. */
enum class PosterType {
    VIDEO
}
