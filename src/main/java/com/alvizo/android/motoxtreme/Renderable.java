/*
 * Holds the position, velocity, force, rotation about z, scale, visibility and collision data of
 * an object as public fields. Step and ApplyCollisions do nothing here and are meant to be
 * overridden. ClearForces zeroes the forces and also folds a large rotation back by whole turns.
 * State is saved to and restored from a Bundle under keys that start with a caller-given prefix,
 * so several objects can share one Bundle.
 */
package com.alvizo.android.motoxtreme;

import android.os.Bundle;

public abstract class Renderable {
	public double x;
	public double y;
	public double z;
	public double velocityX;
	public double velocityY;
	public double velocityZ;
	public double forceX;
	public double forceY;
	public double forceZ;		
	public double rotation;
	public double rotationVelocityZ;
	public double rotationForceZ;
	public double rotationAxisX = 0.0;
	public double rotationAxisY = 0.0;
	public double rotationAxisZ = 1.0;
	public double width, height;
	public CollisionModel collisionModel;

	public double scaleX=1.0;
	public double scaleY=1.0;
	public boolean visable=true;
		
	public double collisionOffsetX;
	public double collisionOffsetY;
	public double collisionRadius;
    	
	/**
	 * Zeroes motion and rotation state and restores unit scale and visibility; axis, size and
	 * collision fields keep their values.
	 */
	public void Reset(){
    	x=0.0;
    	y=0.0;
    	z=0.0;	
    	velocityX=0.0;
    	velocityY=0.0;
    	velocityZ=0.0;
    	forceX=0.0;
    	forceY=0.0;
    	forceZ=0.0;  
		rotation=0.0;
		rotationVelocityZ=0.0;
		rotationForceZ=0.0;		
		scaleX = 1.0;
		scaleY = 1.0;	
		visable=true;		
	}
	
	public final void ClearForces() {
		forceX = 0.0;
		forceY = 0.0;		
		forceZ = 0.0;
		rotationForceZ = 0.0;

		// Remove whole turns once the rotation has drifted far from zero
		if (rotation > 900) {
			// Removes the nearest whole number of turns: 1000 removes (1180 / 360) * 360 = 1080,
			// leaving -80.
			rotation -= (int) (rotation+180) / 360 * 360;
		} 

		if (rotation < -900) {
			// Mirror case: -1000 gains 1080, leaving 80.
			rotation += (int) (-rotation+180) / 360 * 360;
		}
	}

	public void Step(double time) {
	}
	
	public void ApplyCollisions(CollisionArray array) {
	}	
	public void RestoreInstanceState(Bundle inState, String prefix) {		
		// A null or empty Bundle leaves every field unchanged.
		if (inState == null || inState.isEmpty()) return;

		x = inState.getDouble(prefix+"x");
		y = inState.getDouble(prefix+"y");
		z = inState.getDouble(prefix+"z");
		velocityX = inState.getDouble(prefix+"vx");
		velocityY = inState.getDouble(prefix+"vy");
		velocityZ = inState.getDouble(prefix+"vz");
		// Only fx and fy fall back to the current value; other missing keys read as 0 or false.
		forceX = inState.getDouble(prefix+"fx",forceX);
		forceY = inState.getDouble(prefix+"fy",forceY);
		forceZ = inState.getDouble(prefix+"fz");
		// Keys sy and sz hold scaleX and scaleY, and must stay paired with the names used when
		// saving.
		scaleX = inState.getDouble(prefix+"sy");
		scaleY = inState.getDouble(prefix+"sz");
		rotation = inState.getDouble(prefix+"r");
		rotationVelocityZ = inState.getDouble(prefix+"rvz");
		rotationForceZ = inState.getDouble(prefix+"rfz");
		visable = inState.getBoolean(prefix+"v");
	}
	
	/**
	 * Writes the keys RestoreInstanceState reads; rotation axis, size, collision model and
	 * collision offsets are not saved.
	 */
	public void onSaveInstanceState(Bundle outState,String prefix) {
		outState.putDouble(prefix+"x",x);
		outState.putDouble(prefix+"y",y);
		outState.putDouble(prefix+"z",z);
		outState.putDouble(prefix+"vx",velocityX);
		outState.putDouble(prefix+"vy",velocityY);
		outState.putDouble(prefix+"vz",velocityZ);
		outState.putDouble(prefix+"fx",forceX);
		outState.putDouble(prefix+"fy",forceY);
		outState.putDouble(prefix+"fz",forceZ);
		outState.putDouble(prefix+"sy",scaleX);
		outState.putDouble(prefix+"sz",scaleY);
		outState.putDouble(prefix+"r",rotation);
		outState.putDouble(prefix+"rvz",rotationVelocityZ);
		outState.putDouble(prefix+"rfz",rotationForceZ);
		outState.putBoolean(prefix+"v",visable);

	}
}
