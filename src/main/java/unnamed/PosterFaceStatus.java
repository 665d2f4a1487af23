/*
 * One success value and three error values reported for a poster face.
 */
package unnamed;

import java.io.Serializable;

public enum PosterFaceStatus implements Serializable {
    POSTER_RIGHT_FACE,
    POSTER_ERROR_NO_FACE,
    POSTER_ERROR_ROTATE_FACE,
    POSTER_ERROR_INCOMPLETE_FACE,
}
