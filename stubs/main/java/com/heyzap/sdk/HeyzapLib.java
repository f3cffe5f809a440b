// Stand-in for the check-in SDK, a sign-in service that is not rebuilt: a check-in only says that
// it was asked for.
package com.heyzap.sdk;

import android.content.Context;
import android.widget.Toast;

public class HeyzapLib {
	public static void load(Context context, boolean showNotification) {
		// The stand-in has nothing to load.
	}

	public static void checkin(Context context) {
		Toast.makeText(context, "Check-in asked for", Toast.LENGTH_SHORT).show();
	}
}
