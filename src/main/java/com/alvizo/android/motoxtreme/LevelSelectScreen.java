package com.alvizo.android.motoxtreme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Level picker showing a title and three "Level n" lines over a background, chosen by touch
 * height.
 */
public class LevelSelectScreen extends Screen {
	private final  MotoXtreme motoXtreme;
	// Sprites
	private static final float SPRITE_WIDTH = 1.f;
	private static final float SPRITE_HEIGHT = 1.f;

	public LevelSelectScreen(MotoXtreme motoXtreme, Resources resources,
			GLSurfaceView mGLSurfaceView, SimpleGLRenderer spriteRenderer) {
		super(mGLSurfaceView, spriteRenderer);
		this.motoXtreme=motoXtreme;
		uiSpriteArray = new GLSprite[4];
		spriteArray = new GLSprite[1];

		// Create 2D sprites for the main display
		// Each sprite is set with a width/height (in pixels) to display the
		// image
		// at. The drawable is then scaled so that the sprites larger dimension
		// is
		// scaled to 1 unit. Note that we invert that Y scale since the image
		// was pixel data.

		GLSprite background = new GLSprite(new int[] { R.drawable.background });
		Bitmap backgoundBitmap = ((BitmapDrawable) resources
				.getDrawable(R.drawable.background)).getBitmap();
		background.width = backgoundBitmap.getWidth();
		background.height = backgoundBitmap.getHeight();
		if (useVerts) {
			// Create the object's model. For each vertex set the X,Y,Z,W
			// coordinates,
			// with Z being the depth, and W a homogeneous coordinate.
			// Also specify the U,V tex coordinates.
			// (note that you can create different objects here with different
			// grid
			// sizes)
			float factor = 10;
			// Vertices span plus or minus factor while texture coordinates run from 0 to factor. V
			// is 0 at the top edge and factor at the bottom.
			float border_x = SPRITE_WIDTH * factor;
			float border_y = SPRITE_HEIGHT * factor;

			Grid backgroundGrid = new Grid(2, 2, false);
			backgroundGrid.set(0, 0, -border_x, -border_y, 0.0f, 0.0f, factor,
					null);
			backgroundGrid.set(1, 0, border_x, -border_y, 0.0f, factor, factor,
					null);
			backgroundGrid.set(0, 1, -border_x, border_y, 0.0f, 0.0f, 0.0f,
					null);
			backgroundGrid.set(1, 1, border_x, border_y, 0.0f, factor, 0.0f,
					null);

			background.setGrid(backgroundGrid);
		}
		spriteArray[0] = background;

		Grid timerGrid = null;
		if (useVerts) {
			timerGrid = new Grid(24, 2, false);
		}

		Text text = new Text(new int[] { R.drawable.font });
		text.setGrid(timerGrid);
		text.width = 2.0 / 7.0;
		text.height = 0.5;
		text.SetText("Select level".getBytes());
		uiSpriteArray[0] = text;
		// Centres the title: "Select level" is 12 characters of width 2/7, so x = -12/7.
		text.x = -text.width * 12.0 / 2.0;
		text.y = 2.3;
		for (int i = 1; i <= 3; i++) {
			timerGrid = null;
			if (useVerts) {
				timerGrid = new Grid(14, 2, false);
			}

			text = new Text(new int[] { R.drawable.font });
			text.setGrid(timerGrid);
			text.width = 2.0 / 7.0;
			text.height = 0.5;
			text.SetText(("Level " + i).getBytes());
			uiSpriteArray[i] = text;
			// Same centring for the 7-character "Level n". The rows sit at y 0.9, 0.2 and -0.5.
			text.x = -text.width * 7.0 / 2.0;
			text.y = 1.6 - i * 0.7;

		}

	}

	public void ApplySensorEvents(SensorEvent event, int deviceOrientation) {

	}

	public void TouchEvent(MotionEvent event, int w, int h) {
		double dy = (double) event.getY() / h;
		// Each band is 7/60 of the screen height: 0.233 to 0.35 loads level 1, up to 0.467 level
		// 2, up to 0.583 level 3. Touches anywhere else do nothing.
		if (dy > 0.2333333333333333) {
			if (dy < 0.3499999999999999) {
				motoXtreme.LoadLevel(1);
			} else if (dy < 0.4666666666666666) {
				motoXtreme.LoadLevel(2);
			} else if (dy < 0.5833333333333333) {
				motoXtreme.LoadLevel(3);
			}
		}

	}

	public void ButtonPressed(int id) {

	}

	public void ButtonReleased() {

	}

	public void RestoreInstanceState(Bundle bundle) {

	}

	public void onPause() {

	}

	public void onSaveInstanceState(Bundle outState) {

	}

	public void setActive() {
		super.setActive();
		// Nothing animates here, so the surface redraws only when asked.
		mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

	}
}
