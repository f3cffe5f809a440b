package com.alvizo.android.motoxtreme;

/**
 * A line of text drawn from a font image that holds 16 x 16 character cells in character code
 * order. Character k is a quad width x height on grid columns 2k and 2k + 1.
 */
public class Text extends GLSprite {
	private static final int CELLS = 16;
	private static final float CELL = 1f / CELLS;

	public Text(int[] fontResource) {
		super(fontResource);
	}

	/**
	 * Runs every frame, so it allocates nothing. Characters past the grid's columns are left out.
	 */
	public void SetText(byte[] text) {
		if (mGrid == null) {
			return;
		}
		int count = Math.min(text.length, mGrid.getAcross() / 2);
		for (int k = 0; k < count; k++) {
			int c = text[k] & 0xff;
			float u = (c % CELLS) * CELL;
			float v = (c / CELLS) * CELL;
			float left = (float) (k * width);
			float right = (float) ((k + 1) * width);
			float top = (float) height;
			mGrid.set(2 * k, 0, left, 0f, 0f, u, v + CELL, null);
			mGrid.set(2 * k + 1, 0, right, 0f, 0f, u + CELL, v + CELL, null);
			mGrid.set(2 * k, 1, left, top, 0f, u, v, null);
			mGrid.set(2 * k + 1, 1, right, top, 0f, u + CELL, v, null);
		}
	}
}
