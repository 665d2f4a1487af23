package unnamed

/** A photo-fix tool that draws strokes in its own modes (brush, restore, erase). */
interface DrawModeProvider
