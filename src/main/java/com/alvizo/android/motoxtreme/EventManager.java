/*
 * Keeps up to three Runnables per event id and posts them to the Handler of the thread that built
 * the manager when that event is triggered. Every access to the table is synchronized on the
 * manager.
 */
package com.alvizo.android.motoxtreme;

import android.os.Handler;

public class EventManager {
	public static final int START=0;
	public static final int COUNTDOWN=1;
	public static final int PAUSE=2;
	public static final int FAIL=3;
	public static final int COMPLETE=4;
	public static final int CLOSE=5;
	
	private final static int COUNT=13;
	private final static int RUNNABLE_COUNT=3;
	
	final private Handler handler;
	private Runnable[][] runnables;
	
	public EventManager() {
		handler=new Handler();
		// There are 13 event ids with three handler slots each; ids outside 0..12 throw.
		runnables=new Runnable[COUNT][RUNNABLE_COUNT];
	}
	
	public void addEventHandler(int which, Runnable r) {
		synchronized(this) { 
			Runnable[] array=runnables[which];
			
			for(int i=0;i<array.length;i++) {
				// Fills the first empty slot; when all three are taken, the handler is not added.
				if(array[i]==null) {
					array[i]=r;
					break;
				}
			}
		}
	}
	
	public void removeEventHandler(int which, Runnable r) {
		synchronized(this) { 
			Runnable[] array=runnables[which];
			
			for(int i=0;i<array.length;i++) {
				// Clears every slot holding r, so duplicates are all removed.
				if(array[i]==r) {
					array[i]=null;
				}
			}
		}
	}
	
	public void triggerEvent(int which) {
		synchronized(this) {
			Runnable[] array=runnables[which];
			
			for(Runnable e: array) {
				if(e!=null) {
					handler.post(e);
				}
			}
		}
	}
	
	public void triggerEvent(int which, double v) {
		synchronized(this) {
			Runnable[] array=runnables[which];
			
			for(Runnable e: array) {
				// Handlers that take a value get v set before they are posted; the rest are posted
				// unchanged.
				if(e instanceof RunnableWithValue) {
					RunnableWithValue rv=(RunnableWithValue)e;
					rv.setValue(v);
				}
				if(e!=null) {
					handler.post(e);
				}
			}
		}
	}
}
