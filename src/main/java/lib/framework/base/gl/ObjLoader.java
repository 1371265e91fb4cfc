/*
 * Parses an OBJ asset in one pass into lists of positions, uvs and normals, plus a list of
 * resolved index triples, one per triangle corner. It then flattens the corners into one
 * interleaved float array in Mesh's layout and builds the Mesh. Indices are resolved as each face
 * line is read, so a face can only refer to vertices that appear earlier in the file. A read
 * failure becomes a RuntimeException that names the file.
 */
package lib.framework.base.gl;

import com.ansangha.framework.impl.GLGame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads a Wavefront .obj from assets/: v, vt, vn and f lines (polygons split into a fan of
 * triangles; corners written a, a/b, a//c or a/b/c, negative indices counting back). Texture v is
 * flipped, because textures are uploaded top row first. Normals are kept only when every corner
 * has one.
 */
public class ObjLoader {
    public static Mesh load(GLGame game, String fileName) {
        ArrayList<float[]> positions = new ArrayList<>();
        ArrayList<float[]> uvs = new ArrayList<>();
        ArrayList<float[]> normals = new ArrayList<>();
        ArrayList<int[]> corners = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(game.getAssets().open(fileName)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimmed first so indented lines still start with their keyword; blank and
                // comment lines fall to the default branch.
                String[] tokens = line.trim().split("\\s+");
                switch (tokens[0]) {
                    case "v":
                        positions.add(floats(tokens, 3));
                        break;
                    case "vt":
                        float[] uv = floats(tokens, 2);
                        // A v of 0.25 in the file is stored as 0.75.
                        uv[1] = 1 - uv[1];
                        uvs.add(uv);
                        break;
                    case "vn":
                        normals.add(floats(tokens, 3));
                        break;
                    case "f":
                        // A fan around the first corner: the quad 1 2 3 4 gives triangles (1, 2,
                        // 3) and (1, 3, 4), and a face with fewer than three corners adds nothing.
                        for (int i = 2; i + 1 < tokens.length; i++) {
                            // The counts so far are passed in, so a negative index counts back
                            // from the vertices read before this face.
                            corners.add(corner(tokens[1], positions.size(), uvs.size(), normals.size()));
                            corners.add(corner(tokens[i], positions.size(), uvs.size(), normals.size()));
                            corners.add(corner(tokens[i + 1], positions.size(), uvs.size(), normals.size()));
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load mesh '" + fileName + "'", e);
        }

        // With no faces at all, hasNormals is false and the mesh is empty.
        boolean hasNormals = !corners.isEmpty();
        for (int[] c : corners) {
            // A single corner without a normal drops normals for the whole mesh.
            hasNormals &= c[2] >= 0;
        }
        int size = hasNormals ? 8 : 5;
        float[] data = new float[corners.size() * size];
        int k = 0;
        for (int[] c : corners) {
            float[] p = positions.get(c[0]);
            // A corner without a uv gets (0, 0).
            float[] uv = c[1] >= 0 ? uvs.get(c[1]) : new float[2];
            data[k++] = p[0];
            data[k++] = p[1];
            data[k++] = p[2];
            data[k++] = uv[0];
            data[k++] = uv[1];
            if (hasNormals) {
                float[] n = normals.get(c[2]);
                data[k++] = n[0];
                data[k++] = n[1];
                data[k++] = n[2];
            }
        }
        // corners.size() is the vertex count: three per triangle, each written once, with no
        // sharing.
        return new Mesh(game.getGLGraphics(), data, corners.size(), hasNormals);
    }

    static float[] floats(String[] tokens, int count) {
        float[] values = new float[count];
        // Values the line leaves out stay 0: "v 1 2" gives (1, 2, 0), and extra values are
        // ignored.
        for (int i = 0; i < count && i + 1 < tokens.length; i++) {
            values[i] = Float.parseFloat(tokens[i + 1]);
        }
        return values;
    }

    // Zero-based {position, uv, normal}; -1 where the corner names none.
    static int[] corner(String token, int numPositions, int numUVs, int numNormals) {
        String[] parts = token.split("/");
        return new int[] {
                index(parts, 0, numPositions),
                index(parts, 1, numUVs),
                index(parts, 2, numNormals)};
    }

    static int index(String[] parts, int i, int count) {
        if (i >= parts.length || parts[i].isEmpty()) {
            return -1;
        }
        int n = Integer.parseInt(parts[i]);
        // The file counts from 1, so 3 becomes 2; -1 with 10 read becomes 9, the last one.
        return n < 0 ? count + n : n - 1;
    }
}
