/*
 * Builds a model from a binary stream: a 4-byte id, a 2-byte part count, then that many parts read
 * by MetaModelPart. Each model registers itself in a static table keyed by that id, so
 * LoadAllTextures and DrawAllTextures act on every registered model, and Get and Remove look one
 * up by id. Textures must be loaded on the GL thread before draw can bind them. Read errors are
 * printed and not rethrown.
 */
package com.alvizo.android.motoxtreme;

import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

public final class MetaModel {
	private static Hashtable<Integer, MetaModel> s_metaModels = new Hashtable<Integer, MetaModel>();
	/**
	 * Capacity of the parts array; the part count in the stream must not exceed it.
	 */
	private static final int MAX_MODEL_PARTS = 512;
	private MetaModelPart[] m_metaModelParts = new MetaModelPart[MAX_MODEL_PARTS];
	private int m_partCount = 0;
	private int m_hash;
	private final AssetManager assetManager;

	protected MetaModel(DataInputStream input, AssetManager assetManager) {
		this.assetManager=assetManager;
		try {
			m_hash = input.readInt();
			// Registration happens before the parts are read, and a second model with the same id
			// replaces the first in the table.
			s_metaModels.put(m_hash, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Load(input);
	}

	public static MetaModel Create(DataInputStream input,
			AssetManager assetManager) {
		return new MetaModel(input,assetManager);
	}

	// must be called on GLThread
	public void LoadTexture(GL10 gl) {
		for (int i = 0; i < m_partCount; i++)
			m_metaModelParts[i].LoadTexture(gl);
	}

	// must be called on GLThread
	public static void LoadAllTextures(GL10 gl) {
		for (MetaModel m : s_metaModels.values()) {
			m.LoadTexture(gl);
		}
	}

	public static void Remove(MetaModel m) {
		// hashCode returns the id read from the stream, so this removes by that id.
		Remove(m.hashCode());
	}

	public static void Remove(int hash) {
		s_metaModels.remove(hash);
	}

	public static MetaModel Get(int hash) {
		return s_metaModels.get(hash);
	}

	public int hashCode() {
		return m_hash;
	}

	private void Load(DataInputStream input) {
		try {
			m_partCount = input.readShort();

			for (int i = 0; i < m_partCount; i++) {
				m_metaModelParts[i] = new MetaModelPart(input,assetManager);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void draw(GL10 gl, float[] MainMatrix, float[] vertexClipArray) {

		for (int i = 0; i < m_partCount; i++) {
			m_metaModelParts[i].draw(gl, MainMatrix, vertexClipArray);
		}
	}

	public static void DrawAllTextures(GL10 gl, float[] MainMatrix,
			float[] vertexClipArray) {
		for (MetaModel m : s_metaModels.values()) {
			m.draw(gl, MainMatrix, vertexClipArray);
		}
	}
}
