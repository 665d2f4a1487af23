// Stand-in for the FaceUnity beauty renderer SDK's face tracker processor kinds (called constant
// only); the app names them unnamed.FaceTrackerProcessorType.
package unnamed

/** The kind of face tracker processor the renderer runs. */
enum class FaceTrackerProcessorType {
    FACE_PROCESSOR,
}
