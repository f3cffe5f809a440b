// Stand-in for the device's GL, which is not rebuilt: a Robolectric shadow of GLSurfaceView that
// keeps the renderer and the queued events and draws a frame each time it is asked, on a GL that
// does nothing but hand out texture names.
package com.alvizo.android.motoxtreme;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class StandInGLSurfaceView extends ShadowGLSurfaceView {
	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private final List<Runnable> events = new ArrayList<Runnable>();
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private boolean renderRequested;
	private boolean surfaceReady;
	private int textureNames;
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, (proxy, method, args) -> {
				if (method.getName().equals("glGenTextures")) {
					int[] names = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++) {
						names[(Integer) args[2] + i] = ++textureNames;
					}
				}
				Class<?> type = method.getReturnType();
				return type == int.class ? 0 : type == boolean.class ? false : null;
			});

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void queueEvent(Runnable event) {
		events.add(event);
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

	@Implementation
	protected void requestRender() {
		renderRequested = true;
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceRedrawNeeded(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
		finishDrawing.run();
	}

	/**
	 * Each frame lets 16 ms pass on the main looper, then runs the queued events and, while the
	 * view renders continuously or a render was requested, the renderer's frame.
	 */
	public void drawFrames(int count) {
		for (int frame = 0; frame < count; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			List<Runnable> queued = new ArrayList<Runnable>(events);
			events.clear();
			for (Runnable event : queued) {
				event.run();
			}
			if (renderer == null) {
				continue;
			}
			if (!surfaceReady) {
				renderer.onSurfaceCreated(gl, null);
				renderer.onSurfaceChanged(gl, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
				surfaceReady = true;
				renderRequested = true;
			}
			if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || renderRequested) {
				renderRequested = false;
				renderer.onDrawFrame(gl);
			}
		}
	}
}
