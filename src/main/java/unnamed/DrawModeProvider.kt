package unnamed

/** A photo-fix stroke tool whose tabs end with an eraser: [drawMode] is the eraser's tab (and stroke mode). */
interface DrawModeProvider {
    val drawMode: Int get() = 2
}
