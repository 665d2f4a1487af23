// Stand-in for the FaceUnity beauty renderer SDK's AI model kinds (called constants only);
// the app names them unnamed.AiType.
package unnamed

/** The renderer's AI model kinds that the app loads: the face processor and the 239-point landmarks. */
enum class AiType {
    FUAITYPE_FACEPROCESSOR,
    FUAITYPE_FACELANDMARKS239,
}
