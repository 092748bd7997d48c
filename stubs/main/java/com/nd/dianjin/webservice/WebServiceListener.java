/*
 * Stand-in for the DianJin SDK's reply listener (the SDK is not in this repository). Only the
 * member DianjinManager implements.
 */
package com.nd.dianjin.webservice;

public interface WebServiceListener<T> {
	void onResponse(int responseCode, T t);
}
