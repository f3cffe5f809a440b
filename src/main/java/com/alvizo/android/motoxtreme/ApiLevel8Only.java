/*
 * Returns the display's current rotation by calling Display.getRotation.
 */
package com.alvizo.android.motoxtreme;

import android.view.Display;

class ApiLevel8Only {
	public static int getDisplayRotation(Display display) {
		return display.getRotation();
	}
}
