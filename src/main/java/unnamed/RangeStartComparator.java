/*
 * Sorts ranges in ascending order of start by subtracting the second start from the first.
 */
package unnamed;

import java.util.Comparator;

public class RangeStartComparator implements Comparator<Named> {
    @Override
    public int compare(Named range1, Named range2) {
        return range1.getStart() - range2.getStart();
    }
}
