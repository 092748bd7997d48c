/*
 * Contract for a payment backend; in DianjinManager, initial must come first because it registers
 * the listener that later results are delivered to.
 */
package com.ixrovo.purchase;

import android.content.Context;

public interface PurchaseManager {
	void initial(Context context, PurchaseListener pListener, String gameId, String gameKey) throws Exception;
	void showOfferWall(Context context) throws Exception;
	void getBalance(Context context) throws Exception;
	void consume(Context context, float amount) throws Exception;
	void onDestroyed();
}
