/*
 * Sets up a perspective projection and a look-at view for one viewport. The three Vec3 fields are
 * shared objects that callers edit in place between frames, and apply() reads them fresh each
 * time. So apply() must run after they are updated and before anything is drawn with this camera.
 * It leaves GL in modelview mode with only the view matrix loaded, so model transforms go on top
 * of it.
 */
package lib.engine.core.gl;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

/**
 * A perspective camera with its own viewport (bottom-left origin, in pixels; it may reach past the
 * surface). A negative aspect mirrors x. position(), target() and up() are live and may be changed
 * at any time; apply() uses their current values and the current fov.
 */
public class Camera3D {
    final Vec3 position = new Vec3();
    final Vec3 target = new Vec3();
    final Vec3 up = new Vec3().set(0, 1, 0);
    public float fov;
    final float aspect, near, far;
    final int viewportX, viewportY, viewportWidth, viewportHeight;
    // The starting z, kept as the distance the callers orbit or chase at.
    public float distance;

    public Camera3D(float fov, float aspect, float near, float far, int viewportX, int viewportY,
                    int viewportWidth, int viewportHeight, float x, float y, float z) {
        this.fov = fov;
        this.aspect = aspect;
        this.near = near;
        this.far = far;
        this.viewportX = viewportX;
        this.viewportY = viewportY;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.position.set(x, y, z);
        // Only the starting z is copied; later moves of position do not change distance.
        this.distance = z;
    }

    public Vec3 position() {
        return position;
    }

    public Vec3 target() {
        return target;
    }

    public Vec3 up() {
        return up;
    }

    public void apply(GL10 gl) {
        gl.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // Reset first so gluPerspective replaces the last projection rather than multiplying onto
        // it.
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, fov, aspect, near, far);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // Same reset for the view, so each apply() starts from identity and does not stack on the
        // previous frame's look-at.
        gl.glLoadIdentity();
        GLU.gluLookAt(gl, position.x, position.y, position.z, target.x, target.y, target.z, up.x, up.y, up.z);
    }
}
