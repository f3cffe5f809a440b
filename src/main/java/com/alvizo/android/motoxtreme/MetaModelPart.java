/*
 * Holds one drawable piece of a model. load reads, in this order, a bounding sphere, an optional
 * transform matrix, index, vertex and texture-coordinate buffers, a colour and an optional texture
 * bitmap. Each array or buffer is prefixed by a signed 16-bit length, and a length of zero or less
 * leaves it null. LoadTexture uploads the bitmap to GL and keeps the texture name. draw then sets
 * the colour, binds the texture when both a name and coordinates exist, and draws indexed
 * triangles or, without indices, a triangle strip.
 */
package com.alvizo.android.motoxtreme;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MetaModelPart {

	private float red = 1f;
	private float green = 1f;
	private float blue = 1f;
	private float alpha = 1f;
	/**
	 * Stays -1 until LoadTexture runs; draw textures the part only when this is above 0.
	 */
	private int m_texture = -1;
	private String m_texFilename;
	private FloatBuffer m_vertexBuffer;
	private ShortBuffer m_indexBuffer;
	private FloatBuffer m_normalBuffer;
	private FloatBuffer m_TextureBuffer;
	private float m_boundingShpere[];
	private float m_matrix[];
	private Bitmap m_bitmap;
	float[] m_relativeBoundingShpere = new float[4];
	float[] transform = new float[16];
	private final AssetManager assetManager;
	public MetaModelPart(DataInputStream input,AssetManager assetManager) {
		this.assetManager=assetManager;
		load(input);
	}

	protected static float[] readFloatArray(DataInputStream input) {
		float[] fa = null;
		try {
			// Read as a signed short, so at most 32767 elements; zero or negative returns null.
			short length = input.readShort();
			if (length > 0) {
				fa = new float[length];
				for (int i = 0; i < length; i++) {
					fa[i] = input.readFloat();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fa;
	}

	protected static FloatBuffer readFloatBuffer(DataInputStream input) {
		FloatBuffer fb=null;
		try {
			short length = input.readShort();
			if (length > 0) {
				// Direct buffer in native byte order, as GL pointer calls need; 4 bytes per float,
				// so 300 floats take 1200 bytes.
				ByteBuffer bb = ByteBuffer.allocateDirect(length * 4);
				bb.order(ByteOrder.nativeOrder());

				fb = bb.asFloatBuffer();

				for (int i = 0; i < length; i++) {
					fb.put(input.readFloat());
				}
				// Rewinds so GL reads from the first element.
				fb.position(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fb;
	}

	protected static ShortBuffer readShortBuffer(DataInputStream input) {
		ShortBuffer sb = null;
		try {
			short length = input.readShort();
			if (length > 0) {
				// 2 bytes per short, in the same direct native-order layout as the float buffers.
				ByteBuffer bb = ByteBuffer.allocateDirect(length * 2);
				bb.order(ByteOrder.nativeOrder());

				sb = bb.asShortBuffer();

				for (int i = 0; i < length; i++) {
					sb.put(input.readShort());
				}
				sb.position(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}

	/**
	 * Wraps an existing array in the same direct native-order layout as readFloatBuffer.
	 */
	protected static FloatBuffer makeFloatBuffer(float[] arr) {
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		fb.position(0);
		return fb;
	}

	private void load(DataInputStream input) {
		// The order of these reads must match the stream layout exactly, since nothing in the
		// stream marks where one field ends.
		m_boundingShpere = readFloatArray(input);
		// When present it goes to glMultMatrixf in draw, which reads 16 floats from it.
		m_matrix = readFloatArray(input);
		m_indexBuffer= readShortBuffer(input);
		m_vertexBuffer= readFloatBuffer(input);
		m_TextureBuffer= readFloatBuffer(input);

		try {

			// otherwise the color stays white
			if (input.readShort() == 4) { // color length == 4
				red = input.readFloat();
				green = input.readFloat();
				blue = input.readFloat();
				alpha = input.readFloat();
			}
			// Length in chars; readChar takes two bytes per char.
			int strLen = input.readShort();
			if (strLen > 0) {
				char charArray[] = new char[strLen];
				for (int i = 0; i < strLen; i++)
					charArray[i] = input.readChar();

				m_texFilename = new String(charArray);
				// The name is an asset path, and the decoded bitmap is kept for LoadTexture to
				// upload later.
				InputStream is = assetManager.open(m_texFilename);
				m_bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run on the GL thread. It creates the part's texture name, which draw binds from then
	 * on. A part with no bitmap gets none and stays untextured.
	 */
	public void LoadTexture(GL10 gl) {
		if (m_bitmap == null)
			return;
		try {

			// Generate the texture pointer
			int[] textures = new int[1];
			gl.glGenTextures(1, textures, 0);
			m_texture = textures[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texture);

			// filtering
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_REPEAT);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_REPEAT);
			// GL11 contexts get automatic mipmap generation and a mipmap minification filter;
			// plain GL10 falls back to linear filtering without mipmaps.
			if (gl instanceof GL11) {
				gl.glTexParameterx(GL10.GL_TEXTURE_2D,
						GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_MIN_FILTER,
						GL10.GL_LINEAR_MIPMAP_NEAREST);
			} else {
				gl.glTexParameterx(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			}

			// bind
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, m_bitmap, 0);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public void draw(GL10 gl, float[] MainMatrix, float[] vertexClipArray) {
		// Pushing first confines the part's matrix to this part, and the pop at the end undoes it.
		if (m_matrix != null) {
			gl.glPushMatrix();
			gl.glMultMatrixf(m_matrix, 0);
		}
		// Opaque white unless the stream supplied a 4-float colour.
		gl.glColor4f(red, green, blue, alpha);
		// tells open gl to use this texture when rendering
		if (m_texture > 0 && m_TextureBuffer != null) {
			// Texturing is turned on only for this part and off again after drawing, so the next
			// part starts untextured.
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texture);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_TextureBuffer);
		}
		// Three floats per vertex.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, m_vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		if (m_normalBuffer != null) {
			gl.glNormalPointer(GL10.GL_FLOAT, 0, m_normalBuffer);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

		} else {
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		}

		// Indices are drawn as a triangle list, three per triangle; without them the vertices form
		// one strip of capacity/3 vertices, so 12 floats give 4 vertices.
		if (m_indexBuffer != null)
			gl.glDrawElements(GL10.GL_TRIANGLES, m_indexBuffer.capacity(),
					GL10.GL_UNSIGNED_SHORT, m_indexBuffer);
		else
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, m_vertexBuffer.capacity() / 3);

		// Disable the client state before leaving
		if (m_texture > 0 && m_TextureBuffer != null){
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}

		if (m_matrix != null)
			gl.glPopMatrix();
	}
}
