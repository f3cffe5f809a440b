/*
 * A sprite with mass that moves itself each Step: it checks collisions against one shared static
 * CollisionModel and every Token, applies any hits, advances position with the current velocity,
 * updates velocity from clamped forces, then resets forces to gravity alone. setCollisionModel
 * must be called before any sprite with a positive collisionRadius steps with a positive delta. A
 * zero delta skips collisions and leaves position and velocity unchanged but still resets forces.
 */
package com.alvizo.android.motoxtreme;

public class PhysicsSprite extends GLSprite {
	private static final CollisionModel[] mCollisionModels = new CollisionModel[1];
	private static double maxForce = 10000; 
	public static void  setCollisionModel(CollisionModel cm)
	{
		mCollisionModels[0] = cm; 
	}
	
	public PhysicsSprite(int[] resourceId, double mass) {
		super(resourceId);
		this.mass = mass;
		invMass = 1/mass;
		collisionDetectionCount = 0;
		foundHit =false;
	}
	
	public void Reset()
	{
		super.Reset();
		this.foundHit = false;
		collisionDetectionCount = 0;
	}
	
	private int collisionDetectionCount;
	
	private final CollisionArray collisionArray = new CollisionArray(16);
	final private double mass;
	final private double invMass;
	public boolean foundHit;
	public void Step(double timeDeltaSeconds) 
	{  
		if (collisionRadius > 0 && timeDeltaSeconds > 0)
		{
			collisionArray.Clear();
			collisionDetectionCount++;
			// With CollisionDetectionMax at 1, detection runs on every second step; on the others
			// foundHit keeps its previous value.
			if (collisionDetectionCount > CollisionDetectionMax)
			{
				double cx,cy;
				if (collisionOffsetX == 0 && collisionOffsetY == 0)
				{
					cx = x;
					cy = y; 
				}
				else 
				{
					//we need to rotate the object to get the detecton location. 
					double angle = (rotation *  Math.PI / 180);
					// Rotates the offset by rotation degrees, e.g. offset (1, 0) at 90 degrees
					// gives cx = x, cy = y + 1.
					cx = x + (collisionOffsetX * Math.cos(angle)) - (collisionOffsetY * Math.sin(angle)); 
					cy = y + (collisionOffsetY * Math.cos(angle)) + (collisionOffsetX * Math.sin(angle));
				}
				collisionDetectionCount = 0;
				foundHit = false;
				for (CollisionModel cm : mCollisionModels)
				{
					foundHit = foundHit ||  
							cm.CheckCollision(cx, cy, collisionRadius, collisionArray);
				}
				
				for (Token t : Token.tokens)
				{
					t.CheckCollision(cx, cy, collisionRadius);
				}
			}
			if (foundHit) {
				ApplyCollisions(collisionArray);
			} 
		}
		x += velocityX * timeDeltaSeconds;
    	y += velocityY * timeDeltaSeconds;
    	z += velocityZ * timeDeltaSeconds;
    	rotation += rotationVelocityZ * timeDeltaSeconds; 
    	final double massTime = timeDeltaSeconds * invMass;
    	//Checks force to see there isn't any invaid values and if larger then the max value
	    if (Double.isNaN(forceX)) forceX = 0;
	    if (Double.isNaN(forceY)) forceY = 0;
	    if (Double.isNaN(forceZ)) forceZ = 0;
	    if (forceX > maxForce) forceX = maxForce;
	    else if (forceX < -maxForce) forceX = -maxForce;
	    if (forceY > maxForce) forceY = maxForce;
	    else if (forceY < -maxForce) forceY = -maxForce;
	    if (forceZ > maxForce) forceZ = maxForce;
	    else if (forceZ < -maxForce) forceZ = -maxForce;
		// Velocity changes after position moved, so this step's force affects position only from
		// the next step on.
		velocityX += forceX * massTime;
		velocityY += forceY * massTime;
		velocityZ += forceZ* massTime;
		rotationVelocityZ +=rotationForceZ* massTime; 
		ClearForcesGravity();
	}
	
	public final void ClearForcesGravity()
	{
		ClearForces();
		// Dividing by mass in Step turns this into a downward acceleration of 19.62 units per
		// second squared for any mass.
		forceY = -9.81 * mass * 2;
	}
	 private final int CollisionDetectionMax =1;
}
