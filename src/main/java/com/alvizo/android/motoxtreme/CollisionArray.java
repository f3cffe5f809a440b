/*
 * A fixed-size buffer of 2D collision points stored as flat x,y pairs; count is the number of
 * doubles used, not the number of points.
 */
package com.alvizo.android.motoxtreme;

class CollisionArray {
	public final static int NumberDimensions=2;
	public double array[];
	public int count;
	
	public CollisionArray(int size) {
		array=new double[size*NumberDimensions];
	}
	
	public boolean add(double a, double b) {
		boolean hasRoom=false;
		
		// When the buffer is full the point is dropped and false is returned.
		if(count<array.length) {
			array[count+0]=a;
			array[count+1]=b;
			count+=NumberDimensions;
			// Reports whether another point still fits: size 2 gives length 4, and the second add
			// returns false.
			hasRoom=(count<array.length);
		}
		
		return hasRoom;
	}
	
	public boolean add(double[] p) {
		boolean hasRoom=false;
		
		if(count<array.length) {
			for(int i=0;i<NumberDimensions;i++) {
				array[count]=p[i];
				count++;
			}
			hasRoom=(count<array.length);
		}
		
		return hasRoom;
	}

	public void Clear() {
		count=0;
	}
	
	public int GetSize() {
		return count;
	}
	
	public double[] GetArray() {
		return array;
	}
}
