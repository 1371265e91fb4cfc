/*
 * A mutable 3D float triple; set() writes all three and returns this for chaining.
 */
package lib.engine.core.gl;

/** A point or direction in 3D, as Camera3D hands out its position, target and up. */
public class Vec3 {
    public float x, y, z;

    public Vec3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }
}
