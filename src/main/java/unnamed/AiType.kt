package unnamed

/** The renderer's AI model kinds that the app loads: the face processor and the 239-point landmarks. */
enum class AiType {
    FUAITYPE_FACEPROCESSOR,
    FUAITYPE_FACELANDMARKS239,
}
