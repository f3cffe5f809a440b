/*
 * Each frame, the renderer runs the runnable that was set, advances the camera by the elapsed
 * seconds, and loads textures for sprites that were newly set. It then draws the game sprites
 * under the camera's scale and offset, and draws the UI sprites with no camera transform.
 * setSprites can be called from a thread other than the GL thread, so it and the frame code both
 * lock this. Textures are only made inside onDrawFrame, where the GL context is current. Texture
 * names are cached by resource id, the cache is dropped when a new surface is created, and every
 * frame's time goes to ProfileRecorder.
 */
package com.alvizo.android.motoxtreme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a screen's sprites: the game sprites under the camera, then the UI sprites over them. The
 * view is 6 units high and 6 x width / height wide, centred on 0.
 */
public class SimpleGLRenderer implements GLSurfaceView.Renderer {
	public Camera mCamera;
	private final Context mContext;
	private Runnable mRunnable;
	/**
	 * Empty arrays make a frame drawn before setSprites draw nothing instead of failing.
	 */
	private GLSprite[] mSprites = new GLSprite[0];
	private GLSprite[] mUiSprites = new GLSprite[0];
	/**
	 * Cleared whenever the sprites or the surface change, so the next frame loads the textures.
	 */
	private boolean mTexturesLoaded;
	/** Texture names by drawable id, for the current surface. */
	private final HashMap<Integer, Integer> mTextures = new HashMap<Integer, Integer>();
	private long mLastTime;

	public SimpleGLRenderer(Context context, double cameraScale) {
		mContext = context;
		mCamera = new Camera(cameraScale);
	}

	/**
	 * The runnable runs at the start of every frame.
	 */
	public void SetRunnable(Runnable runnable) {
		mRunnable = runnable;
	}

	/**
	 * The sprites get their textures at the next frame.
	 */
	public synchronized void setSprites(GLSprite[] sprites, GLSprite[] uiSprites) {
		mSprites = sprites;
		mUiSprites = uiSprites;
		mTexturesLoaded = false;
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new surface holds none of the old textures.
		mTextures.clear();
		mTexturesLoaded = false;
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		// Example: for 800 x 480 the half width is 5, so x runs from -5 to 5 and y from -3 to 3.
		// One unit is height / 6 pixels whatever the width.
		float halfWidth = 3f * width / height;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(-halfWidth, halfWidth, -3f, 3f, -1f, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		// The first frame reports 0 ms, so the camera does not jump by the whole uptime.
		long frameTime = (mLastTime == 0) ? 0 : now - mLastTime;
		mLastTime = now;

		if (mRunnable != null) {
			mRunnable.run();
		}
		// Camera.update takes seconds.
		mCamera.update(frameTime / 1000.0);

		GLSprite[] sprites;
		GLSprite[] uiSprites;
		// The arrays are copied under the lock so that a setSprites call during the frame cannot
		// mix two screens. Textures are loaded for exactly the copied arrays, so the flag matches
		// them.
		synchronized (this) {
			sprites = mSprites;
			uiSprites = mUiSprites;
			if (!mTexturesLoaded) {
				loadTextures(gl, sprites);
				loadTextures(gl, uiSprites);
				mTexturesLoaded = true;
			}
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glLoadIdentity();
		// The push and pop keep the camera transform to the game sprites. UI sprites are then
		// drawn in plain view units.
		gl.glPushMatrix();
		gl.glScalef((float) mCamera.scaleX, (float) mCamera.scaleY, 1f);
		// GL applies the last transform to vertices first. A point is shifted by minus the camera
		// position and then scaled, so the camera's (x, y) lands at the view centre.
		gl.glTranslatef((float) -mCamera.x, (float) -mCamera.y, 0f);
		draw(gl, sprites);
		gl.glPopMatrix();
		draw(gl, uiSprites);

		ProfileRecorder.sSingleton.addFrame(frameTime);
	}

	private static void draw(GL10 gl, GLSprite[] sprites) {
		for (GLSprite sprite : sprites) {
			if (sprite != null) {
				sprite.draw(gl);
			}
		}
	}

	private void loadTextures(GL10 gl, GLSprite[] sprites) {
		for (GLSprite sprite : sprites) {
			if (sprite != null) {
				int[] ids = sprite.getResourceId();
				for (int i = 0; i < ids.length; i++) {
					// textureLookup must have a slot for every resource id. The first id becomes
					// the texture that is drawn.
					sprite.textureLookup[i] = loadTexture(gl, ids[i]);
				}
				sprite.setTextureName(sprite.textureLookup[0]);
			}
		}
	}

	private int loadTexture(GL10 gl, int resourceId) {
		// Sprites that share a drawable share one GL texture, and each bitmap is decoded once per
		// surface.
		Integer name = mTextures.get(resourceId);
		if (name == null) {
			int[] names = new int[1];
			gl.glGenTextures(1, names, 0);
			name = names[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Turning off inScaled keeps the image at its pixel size instead of scaling it for
			// screen density.
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId, options);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			// texImage2D has copied the pixels into GL, so the bitmap can be freed at once.
			bitmap.recycle();
			mTextures.put(resourceId, name);
		}
		return name;
	}
}
