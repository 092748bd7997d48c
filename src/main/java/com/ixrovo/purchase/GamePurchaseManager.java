/*
 * Delegates every call to a DianjinManager created in the constructor, so callers depend only on
 * this class and the listener interface.
 */
package com.ixrovo.purchase;

import android.content.Context;

public class GamePurchaseManager {
	
	
	/**
	 * Fixed at construction and never replaced.
	 */
	private PurchaseManager pm;
	
	public GamePurchaseManager() {
		pm = new DianjinManager();
	}
	
	public void initial(Context context, PurchaseListener pListener,
			String gameId, String gameKey) throws Exception {
		pm.initial(context, pListener,
				gameId, gameKey);
	}
	
	public void showOfferWall(Context context) throws Exception {
		pm.showOfferWall(context);
	}

	public void getBalance(Context context) throws Exception {
		pm.getBalance(context);
	}

	/**
	 * Forwards to the manager's consume; the result arrives via onConsumeComplete.
	 */
	public void consume(Context context, float amount) throws Exception {
		pm.consume(context, amount);
	}

	public void onDestroyed() {
		pm.onDestroyed();
	}
}
