/*
 * Stand-in for the DianJin SDK's listener of offer-wall app activations (the SDK is not in this
 * repository). Only the member DianjinManager implements.
 */
package com.nd.dianjin.listener;

public interface AppActivatedListener {
	void onAppActivatedResponse(int responseCode, Float money);
}
