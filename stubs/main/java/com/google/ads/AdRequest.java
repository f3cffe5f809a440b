// Stand-in for the ad SDK, which no registry serves: a request for an ad, near a location.
package com.google.ads;

import android.location.Location;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}

	private Location location;

	public void setLocation(Location location) {
		this.location = location;
	}
}
