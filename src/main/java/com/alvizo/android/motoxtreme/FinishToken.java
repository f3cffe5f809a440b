package com.alvizo.android.motoxtreme;

public class FinishToken extends Token {
	final Physics physics;
	
	public FinishToken(int[] resourceId, Physics p, SoundManager sm) {
		super(resourceId, false, sm);
		physics=p;
	}
	
	/**
	 * The finish only counts once no tokens are left; it then plays sound 1 and moves physics to
	 * COMPLETE.
	 */
	@Override
	public boolean CheckCollision(double xp, double yp, double xr) {
		if(tokensLeft<=0) {
			boolean hit=super.CheckCollision(xp, yp, xr);
			if(hit) {
				soundmanager.playSound(1);
	            visable=true;
				physics.setState(Physics.COMPLETE);
				return hit;
			}
		}
		
		return false;
	}
}
