package com.alvizo.android.motoxtreme;

/**
 * An event handler that EventManager hands a value before it runs.
 */
public interface RunnableWithValue extends Runnable {
	void setValue(double value);
}
