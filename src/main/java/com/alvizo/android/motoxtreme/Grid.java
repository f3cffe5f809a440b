/*
 * Builds an OpenGL ES 1.0 mesh in direct, native-order buffers: a position, a texture coordinate
 * and an optional colour for each vertex, and a fixed list of indices that makes two triangles per
 * cell. The size constructor fills the indices once. Vertices are then written through set, either
 * by callers or by the stream constructor, and draw binds the arrays it is asked for. Vertex (i,
 * j) is number j * across + i, so rows lie one after another.
 */
package com.alvizo.android.motoxtreme;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A mesh of across x down vertices, drawn as two triangles between each four neighbouring
 * vertices.
 */
public class Grid {
	/**
	 * The row length, kept so that set and the stream constructor can turn (i, j) into a vertex
	 * number.
	 */
	private final int across;
	private final FloatBuffer vertexBuffer;
	private final FloatBuffer texCoordBuffer;
	private final FloatBuffer colourBuffer;
	private final ShortBuffer indexBuffer;
	private final int indexCount;

	/**
	 * Only a grid made with useColours keeps the colours that set is given.
	 */
	public Grid(int across, int down, boolean useColours) {
		this.across = across;
		int vertexCount = across * down;
		vertexBuffer = floatBuffer(vertexCount * 3);
		texCoordBuffer = floatBuffer(vertexCount * 2);
		colourBuffer = useColours ? floatBuffer(vertexCount * 4) : null;

		// Each cell between four neighbours gives six indices. Example: a 3 x 2 grid has 2 cells,
		// so 12 indices and 24 bytes.
		indexCount = (across - 1) * (down - 1) * 6;
		indexBuffer = ByteBuffer.allocateDirect(indexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int j = 0; j < down - 1; j++) {
			for (int i = 0; i < across - 1; i++) {
				// Vertex numbers are stored in 16 bits and drawn as unsigned shorts, so a grid can
				// hold at most 65536 vertices.
				short a = (short) (j * across + i);
				short b = (short) (a + 1);
				short c = (short) (a + across);
				short d = (short) (c + 1);
				// For across 3, the cell at (0, 0) has a = 0, b = 1, c = 3 and d = 4. It gives the
				// triangles 0, 1, 3 and 1, 4, 3.
				indexBuffer.put(a).put(b).put(c).put(b).put(d).put(c);
			}
		}
		// The puts moved the position to the end, and glDrawElements reads from the current
		// position, so the buffer must be rewound.
		indexBuffer.position(0);
	}

	/**
	 * Reads an int across and an int down, then x, y, z, u, v for each vertex, row by row.
	 */
	public Grid(DataInputStream input) throws IOException {
		// Java evaluates arguments from left to right, so the first int is across and the second
		// is down. A grid read from a stream keeps no colours.
		this(input.readInt(), input.readInt(), false);
		// Each vertex has three position floats, so the capacity gives back the vertex count.
		int vertexCount = vertexBuffer.capacity() / 3;
		for (int k = 0; k < vertexCount; k++) {
			set(k % across, k / across, input.readFloat(), input.readFloat(), input.readFloat(),
					input.readFloat(), input.readFloat(), null);
		}
	}

	private static FloatBuffer floatBuffer(int floats) {
		// GL10 pointer calls need direct buffers in native byte order. A float takes 4 bytes.
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public int getAcross() {
		return across;
	}

	public void set(int i, int j, float x, float y, float z, float u, float v, float[] colour) {
		int index = j * across + i;
		// Absolute puts leave every buffer's position at 0, which draw relies on.
		vertexBuffer.put(index * 3, x).put(index * 3 + 1, y).put(index * 3 + 2, z);
		texCoordBuffer.put(index * 2, u).put(index * 2 + 1, v);
		// A colour is four floats. It is ignored when the grid has no colour buffer or when colour
		// is null.
		if (colourBuffer != null && colour != null) {
			for (int k = 0; k < 4; k++) {
				colourBuffer.put(index * 4 + k, colour[k]);
			}
		}
	}

	public void draw(GL10 gl, boolean useTexture, boolean useColour) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

		// Client array state is global GL state, so an array that is not used is disabled.
		// Otherwise a setting left by an earlier draw would still apply.
		if (useTexture) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		} else {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}

		if (useColour && colourBuffer != null) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, colourBuffer);
		} else {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}

		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}
}
