/*
 * A binary tree of line segments, read depth-first from a binary stream and queried for circles
 * that overlap those segments. Each node has a split axis and value, its own segments as
 * x1,y1,x2,y2 floats, and optional children that follow it in the stream. CheckCollision visits
 * the children whose side of the split the circle reaches. It then tests each local segment and
 * appends the closest point of each hit to the collision array.
 */
package com.alvizo.android.motoxtreme;

import java.io.DataInputStream;

class CollisionTree  {
	private final int sortIndex;
	private final float divideValue;
	private final CollisionTree left;
	private final CollisionTree right;
	private final int numberLines;
	private final double lines[];
	
	public CollisionTree(DataInputStream input) {
		int sortIndexValue = 0;
		float divideValueIn = 0.0f;
		int numberLinesValue = 0;
		boolean hasLeft = false;
		boolean hasRight = false;
		
		try {
			// Node header: axis byte, split float, segment-count short, then left and right
			// presence flags; read errors are only printed and leave zero defaults.
			sortIndexValue=input.readByte();
			divideValueIn=input.readFloat();
			numberLinesValue=input.readShort();
			
			hasLeft=input.readBoolean();
			hasRight=input.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}

		sortIndex = sortIndexValue;
		divideValue = divideValueIn;
		numberLines = numberLinesValue;
		lines=new double[numberLines*4];
		
		try {
			for(int i=0;i<lines.length;i++) {
				lines[i]=input.readFloat();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Children come after this node's segments, with the whole left subtree before the right,
		// as in the stream.
		if(hasLeft) {
			left=new CollisionTree(input);
		} else {
			left=null;
		}
		
		if(hasRight) {
			right=new CollisionTree(input);
		} else {
			right=null;
		}
	}
	
	public boolean CheckCollision(double x, double y, double radius, CollisionArray ca) {
		boolean foundHit=false;
		boolean skip=false;
		
		double value;
		switch(sortIndex) {
		case 0:
			// sortIndex 0 sets skip, so both children are visited whatever x is; only sortIndex 1
			// prunes, by y.
			skip=true;
			value=x;
			break;
		case 1:
			value=y;
			break;
		default:
			skip=true;
			value=0.0;
			break;
		}

		// Left is searched when value-radius<divide, meaning the circle reaches below the split;
		// right is searched when it reaches above.
		if(left!=null && (skip || value<divideValue+radius)) {
			foundHit=left.CheckCollision(x, y, radius, ca);
		}
		
		if(right!=null && (skip || value>divideValue-radius)) {
			// If the left already hit, the right subtree is not searched, so its points are not
			// added.
			if(foundHit || right.CheckCollision(x, y, radius, ca)) {
				foundHit=true;
			} else {
				foundHit=false;
			}
		}
		
		double radiusSquared=radius*radius;
		
		for(int i=0;i<numberLines;i++) {
			int index=i*4;
			double x1=lines[index+0];
			double y1=lines[index+1];
			double x2=lines[index+2];
			double y2=lines[index+3];
			
			double xmin;
			double xmax;
			if(x1<x2) {
				xmin=x1;
				xmax=x2;
			} else {
				xmin=x2;
				xmax=x1;
			}
			
			double ymin;
			double ymax;
			if(y1<y2) {
				ymin=y1;
				ymax=y2;
			} else {
				ymin=y2;
				ymax=y1;
			}
			
			// A bounding-box test, with the box grown by the radius, rejects far segments before
			// the exact test.
			boolean collision = !(x+radius<xmin || x-radius>xmax);
			if(collision) {
				collision = !(y+radius<ymin || y-radius>ymax);
			}
			
			if(collision) {
				double xdiff=x2-x1;
				double ydiff=y2-y1;
				double circleOffsetX=x-x1;
				double circleOffsetY=y-y1;
				
				double area=xdiff*circleOffsetY-circleOffsetX*ydiff;
				// area is the cross product of segment and offset, so area²<=r²·len² means the
				// centre lies within radius of the infinite line; e.g. segment (0,0)-(2,0), centre
				// (1,0.5), r=1 gives 1<=4.
				if(area*area <= radiusSquared*(xdiff*xdiff+ydiff*ydiff)) {
					double projectionConst=xdiff*circleOffsetX+ydiff*circleOffsetY;
					double collisionX,collisionY;
					
					boolean checkDist;
					
					// Comparing with len² finds where the perpendicular foot falls: past the end,
					// before the start, or on the segment. Off the ends, the nearest endpoint
					// needs its own distance check.
					if(projectionConst>xdiff*xdiff+ydiff*ydiff) {
						collisionX=x2;
						collisionY=y2;
						checkDist=true;
					} else if(projectionConst<0.0) {
						collisionX=x1;
						collisionY=y1;
						checkDist=true;
					} else {
						// Dividing gives t in 0..1; the point at t is the closest on the segment
						// and is already within radius by the line test.
						projectionConst/=xdiff*xdiff+ydiff*ydiff;
						collisionX=projectionConst*xdiff+x1;
						collisionY=projectionConst*ydiff+y1;
						checkDist=false;
					}
					
					if(checkDist) {
						double xdist=collisionX-x;
						double ydist=collisionY-y;
						double distSquared=xdist*xdist+ydist*ydist;
						collision=(distSquared<=radiusSquared);
					}

					if(collision) {
						if(ca!=null) {
							// A full array drops the point, but foundHit is still set.
							ca.add(collisionX, collisionY);
						}
						foundHit=true;
					}
				}
			}
		}
		
		return foundHit;
	}
}
