/*
 * Models the bike as a physics sprite tied to two wheels, turning throttle state into torque and
 * engine sound. SetState sets both wheels' state, the torque and the target volume. Step adds
 * torque while the drive wheel touches ground, runs the base physics and damps spin. It then eases
 * engine rate and volume toward their targets and sends them to sound 4 at most once per 100 ms.
 * FlipBike mirrors the sprite and swaps which wheel drives.
 */
package com.alvizo.android.motoxtreme;

import android.os.SystemClock;

public class Bike extends PhysicsSprite {
	public final Wheel w1;
	public final Wheel w2;
	private final SoundManager soundManager;
	public double accRot=0;
	public double bikeRotationForce=0;
	public final Physics physics;
	
	public Bike(int[] resourceId, Wheel w1at, Wheel w2at, Physics p, SoundManager sm) {
		super(resourceId, 5.0);
		
		soundManager=sm;
		
		w1=w1at;
		w2=w2at;
		
		collisionRadius=0.2;
		collisionOffsetY=0.95;
		
		physics=p;
	}
	
	@Override 
	public void Reset() {
		super.Reset();
		y=0.75;
		x=0;
		w1.isDriveWheel=false;
		w2.isDriveWheel=true;
	}
	
	public float rate=0f;
	private float desiredRate=0f;
	public float volume=0f;
	private float desiredVolume=0f;
	long mLastRate;
	long mLastVol;
	
	public void FlipBike() {
		scaleX*=-1.0;
		w1.isDriveWheel=!w1.isDriveWheel;
		w2.isDriveWheel=!w2.isDriveWheel;
	}
	
	@Override
	public void ApplyCollisions(CollisionArray ca) {
		super.ApplyCollisions(ca);

        // Any body collision plays sound 2 and moves physics to FAIL.
        soundManager.playSound(2);
        physics.setState(Physics.FAIL);
	}

	public void ResetSounds() {
		rate=0; desiredRate=0;
		volume=0; desiredVolume=0;
	}

	/**
	 * Maps drive-wheel spin to a playback rate, with negative spin counted as zero; w2's spin is
	 * negated, so a w2 spin of -4000 gives 0.5+4000/8000=1.0.
	 */
	private float getSoundRate() {
		float rs;
		if(w1.isDriveWheel) {
			rs=(float)w1.rotationVelocityZ;
		} else {
			rs=(float)-w2.rotationVelocityZ;
		}
		if(rs<0f) {
			rs=0f;
		}
		return 0.5f+rs/8000f;
	}

	@Override
	public void Step(double ds) {
		if((w1.isDriveWheel && w1.foundHit) || (w2.isDriveWheel && w2.foundHit)) {
			// Throttle torque is added only while the drive wheel touches ground; in the air only
			// the target sound rate changes.
			rotationForceZ+=accRot;
			
			float rs=getSoundRate();
	
			if(rs>1.5f) {
				rs=1.5f;
			}
			desiredRate=rs;
		} else if(w1.state==Wheel.ACCELERATE_STATE) {
			desiredRate=1.0f;
		} else {
			desiredRate=0.5f;
		}
		
		super.Step(ds);
		
		// Damps spin by 2% per step, whatever ds is.
		rotationVelocityZ*=0.98;
		rotationForceZ+=bikeRotationForce;
		
		
		long now=SystemClock.uptimeMillis();
		// Volume closes ds*50 of the gap to its target each step, so ds=0.01 closes half of it.
		volume+=(desiredVolume-volume)*(float)ds*50f;
		if(now-mLastVol>100) {
			mLastVol=now;
			if(volume>1f) {
				volume=1f;
			}
			soundManager.setVolume(4, volume);
		}
		
		// Rate closes ds*10 of its gap per step and is clamped to 0.6..1.5 only on the steps when
		// it is sent.
		rate+=(desiredRate-rate)*(float)ds*10f;
		if(now-mLastRate>100) {
			mLastRate=now;
			if(rate<0.6f) {
				rate=0.6f;
			}
			if(rate>1.5f) {
				rate=1.5f;
			}
			soundManager.setRate(4, rate);
		}
	}

	public void SetState(int v) {
		w1.state=v;
		w2.state=v;
		
		if(v==Wheel.ACCELERATE_STATE) {
			// The torque's sign follows scaleX, so a flipped bike accelerates the other way.
			accRot=18000.0*0.9*scaleX;
			desiredVolume=1f;
		} else {
			accRot=0;
			desiredVolume=0.5f;
		}
	}
	
	public void SetRotation(double r) {
		bikeRotationForce=r;
	}
}
