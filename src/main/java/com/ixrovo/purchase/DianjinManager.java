/*
 * Implements PurchaseManager on top of the DianJinPlatform library. initial stores the listener
 * and starts the platform; each asynchronous platform response is then forwarded to the matching
 * listener callback: activation to onDownloadComplete, balance to onGetBalanceComplete, consume to
 * onConsumeComplete. initial must run before getBalance or consume, because their callbacks use
 * the stored listener.
 */
package com.ixrovo.purchase;

import android.content.Context;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.webservice.WebServiceListener;

public class DianjinManager implements PurchaseManager {
	
	private PurchaseListener purchaseListener;
	
	@Override
	public void initial(Context context, PurchaseListener pListener,
			String gameId, String gameKey) throws Exception {
	
		purchaseListener = pListener;
		// gameId is parsed as an int; a non-numeric id throws NumberFormatException before the
		// platform is initialised.
		DianJinPlatform.initialize(context, Integer.parseInt(gameId),
				gameKey);
		// Activation responses are reported through onDownloadComplete with the amount as its
		// Float.
		DianJinPlatform.setAppActivatedListener(new AppActivatedListener() {
			@Override
			public void onAppActivatedResponse(int responseCode, Float money) {
				purchaseListener.onDownloadComplete(responseCode, money);
			}
		});		
	}

	@Override
	public void showOfferWall(Context context) throws Exception {
		DianJinPlatform.showOfferWall(context, DianJinPlatform.Oriention.LANDSCAPE);
	}

	@Override
	public void getBalance(Context context) throws Exception {
		DianJinPlatform.getBalance(context, new WebServiceListener<Float>(){      
            @Override      
            public void onResponse(int responseCode, Float t) { 
            	purchaseListener.onGetBalanceComplete(responseCode, t);
            }
        });
	}

	@Override
	public void consume(Context context, float amount) throws Exception {
		// The platform's response code and Integer result are passed unchanged to
		// onConsumeComplete.
		DianJinPlatform.consume(context, amount, new WebServiceListener<Integer>(){      
			@Override      
			public void onResponse(int responseCode, Integer t) { 
				purchaseListener.onConsumeComplete(responseCode, t);
            }
        });
	}

	@Override
	public void onDestroyed() {
		DianJinPlatform.destroy();
	}

}
