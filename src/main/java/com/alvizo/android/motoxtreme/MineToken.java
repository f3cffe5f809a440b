package com.alvizo.android.motoxtreme;

public class MineToken extends Token {
	final Physics physics;

	public MineToken(int[] resourceId, Physics physics, SoundManager sm) {
		super(resourceId, false, sm);
		this.physics=physics;
	}

	/**
	 * Only on a hit does this play sound 3, set visable and set physics to FAIL.
	 */
	public boolean CheckCollision(double obj_x, double obj_y, double obj_r) {
		boolean r  = super.CheckCollision(obj_x, obj_y, obj_r);
		if(r)
		{
			soundmanager.playSound(3);
			visable=true;
			physics.setState(Physics.FAIL);
		}
		return r;
	}
}
