/*
 * Stores an oriented rectangle in mutable public fields. The set overloads route through
 * setPlacement and setSize, so placement and size can also be changed separately.
 */
package lib.engine.core.geom;

import lib.engine.core.math.Vec2;

/**
 * An oriented rectangle: centre, heading angle in degrees and half extents. Its width axis is
 * (cos angle, sin angle) and its length axis (-sin angle, cos angle); AngleMath tests it.
 */
public class HitRect {
    /**
     * Final, so set updates this Vec2 in place instead of replacing it, and any holder of center
     * sees the new position.
     */
    public final Vec2 center = new Vec2();
    /**
     * In degrees; at 0 the width axis is (1, 0) and the length axis is (0, 1).
     */
    public float angle;
    public float halfWidth;
    public float halfLength;

    // Moves and turns the rectangle; its size stays.
    public void set(float x, float y, float angle) {
        setPlacement(x, y, angle);
    }

    public void set(float x, float y, float angle, float halfWidth, float halfLength) {
        setPlacement(x, y, angle);
        setSize(halfWidth, halfLength);
    }

    public void setPlacement(float x, float y, float angle) {
        center.set(x, y);
        this.angle = angle;
    }

    public void setSize(float halfWidth, float halfLength) {
        this.halfWidth = halfWidth;
        this.halfLength = halfLength;
    }
}
