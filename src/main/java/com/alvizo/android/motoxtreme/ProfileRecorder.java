package com.alvizo.android.motoxtreme;

/**
 * Counts the frames that the renderer draws and the time they take.
 */
public class ProfileRecorder {
	public static final ProfileRecorder sSingleton = new ProfileRecorder();

	int frameCount;
	long frameTime;

	public synchronized void addFrame(long milliseconds) {
		frameCount++;
		frameTime += milliseconds;
	}

	public synchronized void resetAll() {
		frameCount = 0;
		frameTime = 0;
	}
}
