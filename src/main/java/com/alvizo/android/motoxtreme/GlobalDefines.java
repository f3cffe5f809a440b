package com.alvizo.android.motoxtreme;

public final class GlobalDefines {
	/** The levels that OnlineTimes asks the score server for. */
	public static final int nopublicAmount = 35;
	/** The times that OnlineTimes asks for per level. */
	public static final int nopublicReturned = 10;
}
