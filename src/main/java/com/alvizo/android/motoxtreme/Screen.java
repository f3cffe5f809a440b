package com.alvizo.android.motoxtreme;

import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Base of the GL screens: holds the sprites that the renderer draws and receives the input of the
 * activity that shows it.
 */
public abstract class Screen {
	protected final GLSurfaceView mGLSurfaceView;
	protected final SimpleGLRenderer spriteRenderer;
	protected GLSprite[] spriteArray;
	protected GLSprite[] uiSpriteArray;
	protected Renderable cameraRenderable;
	/**
	 * Every sprite draws through its Grid.
	 */
	protected final boolean useVerts = true;

	public Screen(GLSurfaceView mGLSurfaceView, SimpleGLRenderer spriteRenderer) {
		this.mGLSurfaceView = mGLSurfaceView;
		this.spriteRenderer = spriteRenderer;
	}

	/**
	 * Hands this screen's sprites to the renderer, which draws them from the next frame on.
	 */
	public void setActive() {
		spriteRenderer.setSprites(spriteArray, uiSpriteArray);
	}

	public abstract void TouchEvent(MotionEvent event, int width, int height);

	public abstract void ApplySensorEvents(SensorEvent event, int displayRotation);

	public abstract void onPause();

	public abstract void RestoreInstanceState(Bundle savedInstanceState);

	public abstract void onSaveInstanceState(Bundle savedInstanceState);

	public abstract void ButtonPressed(int button);

	public abstract void ButtonReleased();
}
