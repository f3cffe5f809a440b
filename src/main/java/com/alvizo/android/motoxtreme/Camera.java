/*
 * Holds the view centre and zoom. With a target set, update either snaps to it (SET_POS) or eases
 * toward it and back to the default zoom (BLEND_POS). With no target, touches pan the view and
 * scaleStep changes zoom over time within 0.1..2.0. TouchEvent hands position changes to the
 * GLSurfaceView's thread through queueEvent. Position and zoom can be saved to and restored from a
 * Bundle under a prefix the caller supplies.
 */
package com.alvizo.android.motoxtreme;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

public class Camera {
	public static final int SET_POS=0;
	public static final int BLEND_POS=1;
	private int state=SET_POS;
	
	private Renderable target;
	public double x;
	public double y;
	
	public final double defaultScaleX;
	public final double defaultScaleY;
	public double scaleX;
	public double scaleY;
	public double scaleStep=1.0;
	public final double springConst=3.0;
	public final double scaleSpringConst=2.0;
	
	private double startDragW;
	private double startDragH;
	public boolean touchActive=false;

	public Camera(double startDefaultScale) {
		defaultScaleX=startDefaultScale;
		defaultScaleY=startDefaultScale;
		
		scaleX=defaultScaleX;
		scaleY=defaultScaleY;
	}

	public void setState(int v) {
		state=v;
		touchActive=false;
	}
	
	public void init() {
		if(target!=null) {
			x=target.x;
			y=target.y;
		}
		
		scaleX=defaultScaleX;
		scaleY=defaultScaleY;
		
		touchActive=false;
	}

	public void update(double ds) {
		if(target!=null) {
			switch(state) {
			case SET_POS:
				x=target.x;
				y=target.y;
				
				scaleX=defaultScaleX;
				scaleY=defaultScaleY;
				touchActive=false;
				break;
			case BLEND_POS:
				// This is the fraction of the gap closed this step; ds=0.1 gives 0.3. The cap at 1
				// makes a long frame land on the target.
				double c=ds*springConst;
				if(c>1.0) {
					c=1.0;
				}
				x+=(target.x-x)*c;
				y+=(target.y-y)*c;
				
				double s=ds*scaleSpringConst;
				if(s>1.0) {
					s=1.0;
				}
				if(scaleX!=defaultScaleX) {
					// Snaps once within 0.0001 so the power steps end.
					if(Math.abs(scaleX-defaultScaleX)>0.0001) {
						// Multiplying by (default/scale)^s moves zoom geometrically: with s=0.2,
						// scale 2 heading to 1 becomes 2*0.5^0.2≈1.74.
						scaleX*=Math.pow(defaultScaleX/scaleX, s);
					} else {
						scaleX=defaultScaleX;
					}
				}
				if(scaleY!=defaultScaleY) {
					if(Math.abs(scaleY-defaultScaleY)>0.0001) {
						scaleY*=Math.pow(defaultScaleY/scaleY, s);
					} else {
						scaleY=defaultScaleY;
					}
				}
				break;
			}
		} else {
			// Without a target the state becomes BLEND_POS, so a later setRenderable eases to the
			// new target instead of jumping.
			state=BLEND_POS;
			// scaleStep^ds ties zoom speed to elapsed time; scaleStep 1.0 leaves zoom unchanged.
			double scale= Math.pow(scaleStep, ds);
			scaleX*=scale;
			scaleY*=scale;
			if(scaleX<0.1) {
				scaleX=0.1;
			} else if(scaleX>2.0) {
				scaleX=2.0;
			}
			if(scaleY<0.1) {
				scaleY=0.1;
			} else if(scaleY>2.0) {
				scaleY=2.0;
			}
		}
	}

	public void TouchEvent(GLSurfaceView sv, MotionEvent event, int w, int h) {
		if(target==null) {
			double vx=0.0;
			double vy=0.0;
			
			if(event.getAction()==MotionEvent.ACTION_DOWN) {
				touchActive=true;
			}
			
			switch(event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Drag delta is a fraction of the view size, divided by zoom and multiplied by 6;
				// x is negated, y is not.
				vx=-(event.getX()/w- startDragW)/scaleX*6.0;
				vy=((event.getY()/h)- startDragH)/scaleY*6.0;
			// MOVE falls through to record the new start point, so each move adds only the change
			// since the previous event.
			case MotionEvent.ACTION_DOWN:
				startDragW=event.getX()/w;
				startDragH=(event.getY()/h);
				break;
				
			case MotionEvent.ACTION_UP:
				
			case MotionEvent.ACTION_OUTSIDE:
				touchActive=false;
				break;
			}

			if(touchActive) {
				final double capturedX=vx;
				final double capturedY=vy;
				// The offset is captured in finals and applied on the GLSurfaceView's render
				// thread.
				sv.queueEvent(new Runnable() {
					public void run() {
						x+=capturedX;
						y+=capturedY;
					}
				});
			}
		} else {
			touchActive=false;
		}
	}
	
	public void setRenderable(Renderable t) {
		// Before the switch the camera is placed on the old target at default zoom, so a blend to
		// the new target starts from there.
		if(target!=null) {
			x=target.x;
			y=target.y;
			
			scaleX=defaultScaleX;
			scaleY=defaultScaleY;
		}
		
		target=t;
		
		touchActive=false;
	}
	
	public void RestoreInstanceState(Bundle savedInstanceState, String prefix) {
		if(savedInstanceState!=null) {
			// An empty bundle leaves the current values.
			if(!savedInstanceState.isEmpty()) {
				x=savedInstanceState.getDouble(prefix+"x");
				y=savedInstanceState.getDouble(prefix+"y");
				// Zoom is stored under the keys sy and sz, so save and restore must keep these
				// same keys.
				scaleX=savedInstanceState.getDouble(prefix+"sy");
				scaleY=savedInstanceState.getDouble(prefix+"sz");
			}
		}
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState, String prefix) {
		savedInstanceState.putDouble(prefix+"x", x);
		savedInstanceState.putDouble(prefix+"y", y);
		savedInstanceState.putDouble(prefix+"sy", scaleX);
		savedInstanceState.putDouble(prefix+"sz", scaleY);
	}
}
