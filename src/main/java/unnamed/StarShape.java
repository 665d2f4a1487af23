/*
 * Holds the settings of a shape whose type is STAR or POLYGON: name, points, position, rotation,
 * inner and outer radius and roundedness, plus hidden and reversed flags. All of these are set
 * once in the constructor and exposed by getters. createContent builds a new StarShapeContent from
 * the drawable, the layer and this object on each call.
 */
package unnamed;

import android.graphics.PointF;

public class StarShape implements ShapeModel {

    public final String name;

    public final ShapeType type;

    public final AnimatableFloat points;

    public final b50<PointF, PointF> position;

    public final AnimatableFloat rotation;

    public final AnimatableFloat innerRadius;

    public final AnimatableFloat outerRadius;

    public final AnimatableFloat innerRoundedness;

    public final AnimatableFloat outerRoundedness;

    public final boolean hidden;

    public final boolean reversed;

    public enum ShapeType {
        STAR(1),
        POLYGON(2);

        /**
         * Integer code that fromValue matches; each constant has a distinct one.
         */
        public final int value;

        ShapeType(int value) {
            this.value = value;
        }

        /**
         * Maps an integer code to its constant by a linear scan. 1 gives STAR, 2 gives POLYGON,
         * and any other code, such as 0 or 3, gives null, so callers must handle null.
         */
        public static ShapeType fromValue(int i) {
            for (ShapeType shapeType : values()) {
                if (shapeType.value == i) {
                    return shapeType;
                }
            }
            return null;
        }
    }

    public StarShape(String name, ShapeType type, AnimatableFloat points, b50<PointF, PointF> position, AnimatableFloat rotation, AnimatableFloat innerRadius, AnimatableFloat outerRadius, AnimatableFloat innerRoundedness, AnimatableFloat outerRoundedness, boolean hidden, boolean reversed) {
        this.name = name;
        this.type = type;
        this.points = points;
        this.position = position;
        this.rotation = rotation;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.innerRoundedness = innerRoundedness;
        this.outerRoundedness = outerRoundedness;
        this.hidden = hidden;
        this.reversed = reversed;
    }

    @Override
    public NamedNode createContent(fia drawable, AnimationComposition composition, LayerModel layer) {
        return new StarShapeContent(drawable, layer, this);
    }

    public AnimatableFloat getInnerRadius() {
        return this.innerRadius;
    }

    public AnimatableFloat getInnerRoundedness() {
        return this.innerRoundedness;
    }

    public String getName() {
        return this.name;
    }

    public AnimatableFloat getOuterRadius() {
        return this.outerRadius;
    }

    public AnimatableFloat getOuterRoundedness() {
        return this.outerRoundedness;
    }

    public AnimatableFloat getPoints() {
        return this.points;
    }

    public ShapeType getType() {
        return this.type;
    }

    public b50<PointF, PointF> getPosition() {
        return this.position;
    }

    public AnimatableFloat getRotation() {
        return this.rotation;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isReversed() {
        return this.reversed;
    }
}
