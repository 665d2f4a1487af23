/*
 * Describes a named, visible-or-hidden group of child Resolver entries in shape data. resolve
 * builds a ShapeGroup2 from the drawable, the parent layer, this group and the layer. The name,
 * children and flag are fixed at construction.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public class ShapeGroup implements Resolver {
    public final String           name;
    public final List<Resolver> shapes;

    public final boolean visible;

    public ShapeGroup(String name, List<Resolver> shapes, boolean visible) {
        this.name   = (name);
        this.shapes = (shapes);
        this.visible = visible;
    }

    @Override
    public NamedNode resolve(LottieDrawable drawable, BaseLayer2 layer, BaseLayer3 parent) {
        // Note the argument order: the parent comes before this group, and the layer comes last.
        return new ShapeGroup2(drawable, parent, this, layer);
    }

    public List<Resolver> getShapes() {
        return shapes;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        // The visibility flag is not printed; `shapes` must be non-null here.
        return "ShapeGroup{" + "name='" + name + '\'' + " Shapes: " + Arrays.toString(shapes.toArray()) + '}';
    }
}
