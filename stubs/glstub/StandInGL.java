// Stands in for a device's OpenGL ES 1.1 context (GL10/GL11) on hosts without GL, such as Robolectric.
package glstub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A GL10 that also implements GL11 and draws nothing. glGetString answers like an ES 1.1 context
 * with VBOs, glGenTextures and glGenBuffers hand out increasing names, and every other call
 * returns 0, false or null.
 */
public final class StandInGL {
    private StandInGL() {
    }

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
                new Class<?>[] {GL10.class, GL11.class}, new Handler());
    }

    static final class Handler implements InvocationHandler {
        int nextName = 1;

        @Override
        public synchronized Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "glGetString":
                    return string((Integer) args[0]);
                case "glGenTextures":
                case "glGenBuffers":
                    generate(args);
                    return null;
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "StandInGL";
                // Queries with output arguments, such as glGetIntegerv, leave the caller's array
                // untouched, while a real context fills it in.
                default:
                    return zero(method.getReturnType());
            }
        }

        static String string(int name) {
            switch (name) {
                case GL10.GL_VERSION:
                    return "OpenGL ES-CM 1.1";
                case GL10.GL_RENDERER:
                    return "stand-in";
                case GL10.GL_EXTENSIONS:
                    return "GL_OES_vertex_buffer_object";
                case GL10.GL_VENDOR:
                    return "stand-in";
                default:
                    return null;
            }
        }

        // (int n, int[] names, int offset) or (int n, IntBuffer names)
        void generate(Object[] args) {
            // Textures and buffers draw from one counter that never reuses a name, while a real
            // context keeps them apart and may reuse deleted names.
            int n = (Integer) args[0];
            if (args[1] instanceof int[]) {
                int[] names = (int[]) args[1];
                int offset = (Integer) args[2];
                for (int i = 0; i < n; i++) {
                    names[offset + i] = nextName++;
                }
            } else {
                IntBuffer names = (IntBuffer) args[1];
                for (int i = 0; i < n; i++) {
                    names.put(names.position() + i, nextName++);
                }
            }
        }

        static Object zero(Class<?> type) {
            if (type == boolean.class) {
                return false;
            } else if (type == int.class) {
                return 0;
            } else if (type == float.class) {
                return 0f;
            } else if (type == long.class) {
                return 0L;
            } else if (type == short.class) {
                return (short) 0;
            } else if (type == byte.class) {
                return (byte) 0;
            } else if (type == double.class) {
                return 0d;
            } else if (type == char.class) {
                return '\0';
            }
            return null;
        }
    }
}
