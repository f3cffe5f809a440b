// Stand-in for the offer SDK, an ad service that is not rebuilt.
package com.belmetix.mobile.sdk;

public interface IAdManager {
	void startMultiOfferActivity();
}
