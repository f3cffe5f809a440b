/*
 * Reads a collision tree from a stream at construction and forwards circle queries to it,
 * collecting hit points in the given array.
 */
package com.alvizo.android.motoxtreme;

import java.io.DataInputStream;

public class CollisionModel {
	final CollisionTree collisionTree;
	
	public CollisionModel(DataInputStream dis) {
		collisionTree=new CollisionTree(dis);
	}

	public boolean CheckCollision(double xo, double yo, double radius, CollisionArray ca) {
		return collisionTree.CheckCollision(xo, yo, radius, ca);
	}
}
