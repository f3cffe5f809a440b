/*
 * A Renderable drawn as a textured quad through OpenGL ES 1.x. draw binds the texture set by
 * setTextureName. With no Grid set, it draws straight to the screen through the draw-texture
 * extension. Otherwise it translates, rotates and scales, then draws the Grid. Subclasses choose
 * among ten texture ids kept in textureLookup.
 */
package com.alvizo.android.motoxtreme;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

public class GLSprite extends Renderable {
	protected int[] textureLookup={0,0,0,0,0,0,0,0,0,0};
	private int mTextureName;
	private int[] mResourceId;
	protected Grid mGrid;

	public GLSprite(int[] resourceId) {
		mResourceId=resourceId;
	}
	
	protected void setTextureName(int name) {
		mTextureName = name;
	}
	
	public int getTextureName() {
		return mTextureName;
	}

	protected void setResourceId(int[] id) {
		mResourceId=id;
	}
	public int[] getResourceId() {
		return mResourceId;
	}

	protected void setGrid(Grid grid) {
		mGrid = grid;
	}

	public Grid getGrid() {
		return mGrid;
	}


	public final void draw(GL10 gl) {
		// Invisible sprites skip every GL call, including the texture bind.
		if(visable) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureName);

			if (mGrid == null) {
				// Draw using the GL_OES_draw_texture extension.
                gl.glPushMatrix();
                // In this path x, y, z, width and height are passed as screen values to
                // glDrawTexfOES, and the context must implement GL11Ext for the cast.
                gl.glRotatef((float)rotation, (float)rotationAxisX, (float)rotationAxisY, (float)rotationAxisZ);
				((GL11Ext) gl).glDrawTexfOES((float)x, (float)y, (float)z, (float)width, (float)height);
                gl.glPopMatrix();
			} else {
				// Draw using the grid
                gl.glPushMatrix();
                gl.glTranslatef((float)x, (float)y, (float)z);
                gl.glRotatef((float)rotation, (float)rotationAxisX, (float)rotationAxisY, (float)rotationAxisZ);
				// Z scale is 0, which flattens the grid onto the sprite's plane.
				gl.glScalef((float)scaleX, (float)scaleY, 0.0f);
				mGrid.draw(gl, true, false);
                gl.glPopMatrix();
			}
		}
	}
}
