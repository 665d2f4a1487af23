package unnamed

/** Business extension of an ad slot; the app's slots carry none. */
class Extras2
