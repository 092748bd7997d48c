/*
 * Stand-in for the DianJin billing and offer-wall SDK, which is not in this repository. It holds
 * only the members DianjinManager calls and answers as an account with no gems: the balance is
 * always 0 and no consume ever succeeds. It keeps what it is given so that a run can show it;
 * destroy forgets it all.
 */
package com.nd.dianjin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.webservice.WebServiceListener;

public class DianJinPlatform {

	public enum Oriention { LANDSCAPE }

	/** The answer to a consume: the balance, always 0 here, is short of the amount. */
	public static final int NOT_ENOUGH_BALANCE = 6001;

	public static Integer appId;
	public static String appKey;
	public static AppActivatedListener appActivatedListener;
	public static Oriention offerWallOrientation;

	public static void initialize(Context context, int id, String key) {
		System.out.println("DianJin: initialize " + id);
		appId = id;
		appKey = key;
	}

	public static void setAppActivatedListener(AppActivatedListener listener) {
		appActivatedListener = listener;
	}

	public static void showOfferWall(Context context, Oriention orientation) {
		System.out.println("DianJin: offer wall shown, " + orientation);
		offerWallOrientation = orientation;
	}

	public static void getBalance(Context context, final WebServiceListener<Float> listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(0, 0f);
			}
		});
	}

	public static void consume(Context context, float amount, final WebServiceListener<Integer> listener) {
		System.out.println("DianJin: consume " + amount + " gems, balance 0");
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(NOT_ENOUGH_BALANCE, 0);
			}
		});
	}

	public static void destroy() {
		System.out.println("DianJin: destroy");
		appId = null;
		appKey = null;
		appActivatedListener = null;
		offerWallOrientation = null;
	}

	/** Replies come later on the main thread, as from a web service. */
	private static void answer(Runnable reply) {
		new Handler(Looper.getMainLooper()).post(reply);
	}
}
