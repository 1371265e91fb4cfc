/*
 * Wraps java.lang.Math trigonometry to take degrees and return float, and uses it for collision
 * tests on HitRects, which have a centre, an angle and half-extents. overlaps() projects both
 * rectangles onto each rectangle's two edge normals and reports an overlap unless one of those
 * axes separates them. containsPoint() moves the point into the rectangle's own rotated frame and
 * compares it with the half-extents.
 */
package lib.engine.core.math;

import lib.engine.core.geom.HitRect;

/** Trigonometry in degrees, and tests on oriented rectangles (HitRect). */
public class AngleMath {
    public static float sin(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    public static float cos(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }

    // Separating-axis test on the four edge directions; touching counts as overlapping.
    public static boolean overlaps(HitRect r1, HitRect r2) {
        // Each rectangle's cos and sin are computed once and passed down to all four axis tests.
        float c1 = cos(r1.angle), s1 = sin(r1.angle);
        float c2 = cos(r2.angle), s2 = sin(r2.angle);
        float dx = r2.center.x - r1.center.x, dy = r2.center.y - r1.center.y;
        return !separates(c1, s1, dx, dy, r1, c1, s1, r2, c2, s2)
                && !separates(-s1, c1, dx, dy, r1, c1, s1, r2, c2, s2)
                && !separates(c2, s2, dx, dy, r1, c1, s1, r2, c2, s2)
                && !separates(-s2, c2, dx, dy, r1, c1, s1, r2, c2, s2);
    }

    // Whether axis (ax, ay) keeps the projections of the two rectangles apart.
    static boolean separates(float ax, float ay, float dx, float dy,
                             HitRect r1, float c1, float s1, HitRect r2, float c2, float s2) {
        // The rectangle's reach on the axis is halfWidth times the axis part along its local x,
        // plus halfLength times the part along its local y; at angle 0 with axis (1, 0) this is
        // just halfWidth.
        float reach1 = r1.halfWidth * Math.abs(c1 * ax + s1 * ay) + r1.halfLength * Math.abs(-s1 * ax + c1 * ay);
        float reach2 = r2.halfWidth * Math.abs(c2 * ax + s2 * ay) + r2.halfLength * Math.abs(-s2 * ax + c2 * ay);
        // Strictly greater, so a gap exactly equal to the combined reach counts as touching, not
        // as separated.
        return Math.abs(dx * ax + dy * ay) > reach1 + reach2;
    }

    public static boolean containsPoint(float x, float y, HitRect r) {
        float c = cos(r.angle), s = sin(r.angle);
        float dx = x - r.center.x, dy = y - r.center.y;
        // Inclusive at the edges: with angle 0 and halfWidth 2, a point at center.x + 2 is
        // contained.
        return Math.abs(dx * c + dy * s) <= r.halfWidth && Math.abs(-dx * s + dy * c) <= r.halfLength;
    }
}
