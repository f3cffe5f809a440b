/*
 * A textured on-screen control with a set of textures chosen by index and a pixel rectangle
 * xMin..xMax, yMin..yMax. TouchEvent tests the touch point against that rectangle and runs
 * actionPressed or actionReleased.
 */
package com.alvizo.android.motoxtreme;

import android.view.MotionEvent;

public class Button extends GLSprite {
	
	private final double scale;
	private final double altscale;
	
	public Button(int[] resourceIdOn, double onscale, double offscale) {
		super(resourceIdOn);
		
		scale=onscale;
		altscale=offscale;
		
		Off();
	}
	
	public void Off() {
		setTextureName(textureLookup[2]);
		scaleX=scale;
		scaleY=scale;
	}
	
	public void On() {
		setTextureName(textureLookup[3]);
	}
	
	public void AltOff() {
		setTextureName(textureLookup[0]);
		scaleX=altscale;
		scaleY=altscale;
	}
	
	public void AltOn() {
		setTextureName(textureLookup[1]);
		scaleX=2.0; scaleY=2.0;
	}
	
	public static final int HoldButton=0;
	public static final int PressButton=1;
	public int buttonType;
	public Runnable actionPressed;
	public Runnable actionReleased;

	public void TouchEvent(MotionEvent event, int w, int h) {
		
		Runnable action=null;
		
		// w and h are the touch point's coordinates, compared against the pixel bounds.
		boolean in=w<=xMax && w>=xMin && h<=yMax && h>=yMin;
		
		switch(event.getAction()) {
		// DOWN falls through to MOVE, so a hold button fires on both press and drag, while a press
		// button fires only on DOWN.
		case MotionEvent.ACTION_DOWN:
			if(in && buttonType==PressButton) {
				action=actionPressed;
			}
		case MotionEvent.ACTION_MOVE:
			if(in && buttonType==HoldButton) {
				action=actionPressed;
			}
			break;
			
		case MotionEvent.ACTION_UP:
			
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_3_UP:
			// Release fires on any up or outside event, whether or not the touch lies inside the
			// button.
			action=actionReleased;
			break;
		}
		
		if(action!=null) {
			action.run();
		}
	}


	public int xMin;
	public int xMax;
	public int yMin;
	public int yMax;
	
}
