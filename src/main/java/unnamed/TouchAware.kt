package unnamed

/** A photo-fix tool that takes the canvas's touches itself. */
interface TouchAware
