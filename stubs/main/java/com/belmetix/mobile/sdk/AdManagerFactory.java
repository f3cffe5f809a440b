// Stand-in for the offer SDK, an ad service that is not rebuilt: its offer screen is the app's own
// BelmetixSDKActivity.
package com.belmetix.mobile.sdk;

import android.app.Application;
import android.content.Intent;

import com.belmetix.mobile.sdk.activities.BelmetixSDKActivity;

public class AdManagerFactory {
	public static IAdManager createInstance(final Application application) {
		return new IAdManager() {
			@Override
			public void startMultiOfferActivity() {
				Intent intent = new Intent(application, BelmetixSDKActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				application.startActivity(intent);
			}
		};
	}
}
