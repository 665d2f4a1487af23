// Stand-in for the FaceUnity beauty renderer SDK's input media kinds (called constants only);
// the app names them unnamed.MediaType3.
package unnamed

/** What the renderer's face processor is fed: still images or video frames. */
enum class MediaType3 {
    IMAGE,
    VIDEO,
}
