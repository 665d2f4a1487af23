package unnamed;

/**
 * Keypoint
 */
public class KeyPoint {
    /**
 * Coordinates of the keypoints
 */
public org.opencv.core.Point pt;
    /**
 * Diameter of the meaningful keypoint neighborhood
 */
public float  size;
    /**
 * Computed orientation of the keypoint (-1 if not applicable);
 * it's in [0,360) degrees and measured relative to
 * image coordinate system, ie in clockwise.
 */
public float  angle;
    /**
 * The response by which the most strong keypoints have been selected.
 * Can be used for further sorting or subsampling
 */
public float  response;
    /**
 * Octave (pyramid layer) from which the keypoint has been extracted
 */
public int    octave;
    /**
 * Object id
 */
public int    classId;        


    public KeyPoint(float x, float y, float size, float angle, float response, int octave, int class_id)
    {
        // Every construction makes a fresh Point, so two keypoints built this way never share
        // one.
        this.pt       = new org.opencv.core.Point(x, y);
        this.size     = size;
        this.angle    = angle;
        this.response = response;
        this.octave   = octave;
        this.classId  = class_id;
    }

    @Override
    public String toString() {
        return "KeyPoint [pt=" + pt + ", size=" + size + ", angle=" + angle
                + ", response=" + response + ", octave=" + octave
                + ", class_id=" + classId + "]";
    }    

    public KeyPoint()
    {
        // Angle -1 and classId -1 mark orientation and id as unset. Position, size, response and
        // octave start at 0.
        this(0, 0, 0, -1, 0, 0, -1);
    }

    public KeyPoint(float x, float y, float _size, float _angle, float _response, int _octave)
    {
        // Every shorter constructor fills omitted arguments with the same defaults: response 0,
        // octave 0, classId -1, and angle -1 when it is not given.
        this(x, y, _size, _angle, _response, _octave, -1);
    }

    public KeyPoint(float x, float y, float _size, float _angle, float _response)
    {
        this(x, y, _size, _angle, _response, 0, -1);
    }

    public KeyPoint(float x, float y, float _size, float _angle)
    {
        this(x, y, _size, _angle, 0, 0, -1);
    }

    public KeyPoint(float x, float y, float _size)
    {
        this(x, y, _size, -1, 0, 0, -1);
    }
};
