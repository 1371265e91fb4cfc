/*
 * A mutable 2D vector whose chainable operations all change this instance, so a caller that needs
 * the old value must copy it with set(other) first.
 */
package lib.engine.core.math;

/** A 2D vector; the methods change it in place and return it. Angles are in degrees. */
public class Vec2 {
    public float x, y;

    public Vec2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vec2 set(Vec2 other) {
        return set(other.x, other.y);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    // A zero vector stays zero.
    public Vec2 normalize() {
        float len = length();
        // An exact zero test; any nonzero length, however small, is divided by.
        if (len != 0) {
            x /= len;
            y /= len;
        }
        return this;
    }

    public Vec2 scale(float s) {
        x *= s;
        y *= s;
        return this;
    }

    public Vec2 add(Vec2 other) {
        x += other.x;
        y += other.y;
        return this;
    }

    // this += other * s
    public Vec2 addScaled(Vec2 other, float s) {
        x += other.x * s;
        y += other.y * s;
        return this;
    }

    // Counter-clockwise in a y-up frame: x' = x cos - y sin, y' = x sin + y cos.
    public Vec2 rotate(float degrees) {
        // Rotating (1, 0) by 90 gives about (0, 1), with a tiny float residue left in x.
        float c = AngleMath.cos(degrees), s = AngleMath.sin(degrees);
        // Both results are computed from the old x and y before set() stores them, so neither is
        // overwritten early.
        return set(x * c - y * s, x * s + y * c);
    }
}
