package com.alvizo.android.motoxtreme;

/**
 * The suspension between the bike's body and one wheel. The wheel rests length from the body's
 * centre at angle degrees from straight down, turned with the body's rotation.
 */
public class Spring extends GLSprite {
	private static final double STIFFNESS = 3000.0;
	private static final double DAMPING = 100.0;
	/**
	 * Turns a torque about the body's centre into the body's rotation force, which is in degrees.
	 */
	private static final double TURN = 600.0;

	private final Renderable body;
	private final Renderable wheel;
	private final boolean reactsOnBody;
	private final double length;
	private final double angle;

	/**
	 * With reactsOnBody the spring pushes the body the opposite way to the wheel and turns it by
	 * the torque of that push; without it only the wheel is pulled.
	 */
	public Spring(int[] resourceId, Renderable body, Renderable wheel, boolean reactsOnBody,
			double length, double angle) {
		super(resourceId);
		this.body = body;
		this.wheel = wheel;
		this.reactsOnBody = reactsOnBody;
		this.length = length;
		this.angle = Math.toRadians(angle);
	}

	@Override
	public void Step(double ds) {
		if (ds > 0) {
			double turn = Math.toRadians(body.rotation) + angle;
			double restX = length * Math.sin(turn);
			double restY = -length * Math.cos(turn);

			// The rest place moves with the body and turns with it; the wheel's motion against it
			// is damped.
			double spin = Math.toRadians(body.rotationVelocityZ);
			double fx = STIFFNESS * (body.x + restX - wheel.x)
					- DAMPING * (wheel.velocityX - (body.velocityX - spin * restY));
			double fy = STIFFNESS * (body.y + restY - wheel.y)
					- DAMPING * (wheel.velocityY - (body.velocityY + spin * restX));
			wheel.forceX += fx;
			wheel.forceY += fy;

			if (reactsOnBody) {
				body.forceX -= fx;
				body.forceY -= fy;
				body.rotationForceZ += TURN * (restY * fx - restX * fy);
			}
		}
		// The sprite stands between the two, upright along the line from the wheel to the body.
		x = (body.x + wheel.x) / 2;
		y = (body.y + wheel.y) / 2;
		rotation = Math.toDegrees(Math.atan2(wheel.x - body.x, body.y - wheel.y));
	}
}
