/*
 * Reads a skipped short, a grid and a collision model in order, installing the model statically
 * for physics sprites; read errors are only printed.
 */
package com.alvizo.android.motoxtreme;

import java.io.DataInputStream;

public class World extends GLSprite
{	
	public World( int[] textures, DataInputStream diStream )
	{
		super( textures );
		
		try
		{
			diStream.readShort();
			
			Grid gridModel = new Grid( diStream );
			setGrid( gridModel );

			CollisionModel collisionModel = new CollisionModel( diStream );
			
			PhysicsSprite.setCollisionModel(collisionModel);

		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
