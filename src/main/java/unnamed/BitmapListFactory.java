/*
 * Each create call returns a new list over its own ArrayList. The list can only grow: items are
 * added at the end and read by index.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** Makes the lists views fill with the bitmaps they draw. */
public final class BitmapListFactory {
    private BitmapListFactory() {
    }

    public static MutableBitmapList<Bitmap> create() {
        ArrayList<Bitmap> items = new ArrayList<>();
        return new MutableBitmapList<Bitmap>() {
            @Override
            public void add(Bitmap item) {
                items.add(item);
            }

            @Override
            public Bitmap get(int index) {
                // An index outside 0 until size throws IndexOutOfBoundsException from the backing
                // ArrayList.
                return items.get(index);
            }

            @Override
            public int size() {
                return items.size();
            }
        };
    }
}
