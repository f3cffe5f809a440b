/*
 * Extends a physics sprite with wheel contact handling. Each call to ApplyCollisions walks the
 * contact points and strips the velocity and force that head into each point. It then adds
 * tangential drive force or rolling friction, applies braking grip, and sets spin from speed. The
 * state field, set elsewhere, selects drive, brake or idle behaviour, and hard impacts play a
 * sound at most once per 100 ms.
 */
package com.alvizo.android.motoxtreme;

import android.os.SystemClock;

public final class Wheel extends PhysicsSprite
{
    final static double DampConst = 0.5;
    final double AccelerationConst;
    final static double FrictionConst = 0.9999;
    public boolean isDriveWheel = false;
    final double springScaleFactor = 1.1;
    
    final static int IDLE_STATE = 0;
    final static int BREAK_STATE = 1;
    final static int ACCELERATE_STATE = 2;
    
    /**
     * Holds one of IDLE_STATE, BREAK_STATE or ACCELERATE_STATE; only the last two change how
     * contacts are handled.
     */
    int state = IDLE_STATE;
    
    public Wheel( int[] resourceId, double rotateConstant, SoundManager sm )
    {
        super( resourceId, DampConst );
        AccelerationConst = rotateConstant;
        soundManager = sm;
    }
    
    public void Reset()
    {
        super.Reset();
        x = 0.7144709583000001;
        y = 3 / 8.0;
        // The drive wheel mirrors the start position to negative x.
        if ( isDriveWheel )
            x *= -1;
    } 
    
    public final void ApplyCollisions(CollisionArray ca)
    {    
        final double brakeFriction = 0.9;
        final int size = ca.GetSize();
        // Contact points are stored as consecutive x, y pairs, and size counts doubles, so the
        // loop steps by two.
        final double array[] =  ca.GetArray();
        
        double dist2;
        double xDiff;
        double yDiff;
        double projection;
        double wheelCollisionX;
        double wheelCollisionY;
        
        for( int index = 0; index < size; index += 2 )
        {
            //  Get point
            wheelCollisionX = array[ index + 0 ];
            wheelCollisionY = array[ index + 1 ];
            
            xDiff = wheelCollisionX - x;
            yDiff = wheelCollisionY - y;
            dist2 =  xDiff * xDiff + yDiff * yDiff;
            
            // dist2 now holds 1/|d|², so projection times (xDiff, yDiff) gives the vector
            // projection onto the contact direction.
            dist2 = 1.0 / dist2;
            
            if( state == ACCELERATE_STATE && isDriveWheel )
            {
                double invDist = Math.sqrt( dist2 );
                // Adds a force of magnitude AccelerationConst perpendicular to the contact
                // direction, once for each contact point.
                forceX = forceX - AccelerationConst * yDiff * invDist;
                forceY = forceY + AccelerationConst * xDiff * invDist;
            }
            else
            {
                velocityX *= FrictionConst;
                velocityY *= FrictionConst;
            }
            
            //  Remove the velocity component pointing into the contact point
            projection = (velocityX * xDiff + velocityY * yDiff) * dist2;
            
            // A positive value means the wheel is moving toward the contact; velocity away from
            // the surface is left alone.
            if( projection > 0 )
            {
                velocityX -= projection * xDiff;
                velocityY -= projection * yDiff;
            
                if ( projection > 6 )
                {
                    long time = SystemClock.uptimeMillis();
                    
                    if ( time - mLastSpringTime > 100 )
                    {
                        // Harder hits give a louder sound, capped at 1; for example, a projection
                        // of 40 gives 0.5.
                        float g = (float)projection / 80;
                        if ( g > 1 )
                            g = 1;
                        if ( g > 0 )
                        {
                            mLastSpringTime = time;
                            soundManager.playSound(5, 0, g, (int)g * 100 + 1);
                        }
                    }
                }
            }
            
            //  Spring part
            projection = (forceX * xDiff + forceY * yDiff) * dist2;
            
            if( projection > 0 )
            {
                forceX -= projection * xDiff;
                forceY -= projection * yDiff;
            }
            
            if( state == BREAK_STATE )
            {
                if( size > 0 )
                {
                    // With this halving and brakeFriction, each contact removes 45% of the
                    // tangential velocity and 50% of the tangential force.
                    dist2 *= 0.5;
                    
                    //  Tangential component of the velocity.
                    projection = (velocityX * yDiff - velocityY * xDiff ) * dist2;
                    
                    velocityX -= (projection * yDiff) * brakeFriction;
                    velocityY += (projection * xDiff) * brakeFriction;
                    
                    //  Apply to force.
                    projection = (forceX * yDiff - forceY * xDiff ) * dist2;
                    
                    forceX -= (projection * yDiff);
                    forceY += (projection * xDiff);
                    
                    velocityX *= 0.99;
                    
                    velocityY *= 0.99;
                }
            }
            
            final double vel = Math.sqrt(velocityX * velocityX + velocityY * velocityY);
            // Converts speed over radius to degrees; each contact overwrites this value, so the
            // last contact in the array decides the sign.
            rotationVelocityZ = 180 * vel / (Math.PI * collisionRadius);
            
            if( (velocityX * yDiff - velocityY * xDiff) < 0 )
            {
                rotationVelocityZ *= -1;
            }
        }
    }
    
    long mLastSpringTime;
    
    public final SoundManager soundManager;
}
