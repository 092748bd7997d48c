/*
 * Callbacks through which a purchase manager reports asynchronous results as a status code plus a
 * value.
 */
package com.ixrovo.purchase;

public interface PurchaseListener {
	void onDownloadComplete(int statusCode, Float t);
    void onGetBalanceComplete(int statusCode, Float t);
    void onConsumeComplete(int statusCode, Integer t);
}
