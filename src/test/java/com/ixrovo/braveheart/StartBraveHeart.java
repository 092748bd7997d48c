package com.ixrovo.braveheart;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.nd.dianjin.DianJinPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.nativegame.ShadowGameLibrary;

/**
 * The start: BraveHeart comes up as Android starts it, then the native game's part (the stand-in
 * in stubs/ plays it): a note, the saved progress, a request for gold. It prints what the screen
 * shows and what the native side holds. Run it with the README's start command; the default test
 * run does not take it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartBraveHeart {

	@Test
	public void start() {
		BraveHeart activity = Robolectric.buildActivity(BraveHeart.class).setup().get();
		System.out.println("== BraveHeart is up, requested orientation " + activity.getRequestedOrientation()
				+ " (landscape is " + android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE + ")");

		System.out.println("== native game: note(\"Welcome, hero\")");
		BraveHeart.note("Welcome, hero");
		ShadowLooper.idleMainLooper();
		System.out.println("screen: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

		System.out.println("== native game: getLevelInfo()");
		BraveHeart.getLevelInfo();
		System.out.println("native side holds: " + ShadowGameLibrary.state());

		System.out.println("== native game: getGold(1) from the equip scene");
		BraveHeart.getGold(1);
		ShadowLooper.idleMainLooper();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				AlertDialog alert = (AlertDialog) dialog;
				System.out.println("screen: " + dialog.getClass().getSimpleName()
						+ (dialog.isShowing() ? " (showing)" : " (closed)")
						+ " title \"" + shadowOf(alert).getTitle() + "\" message \"" + shadowOf(alert).getMessage()
						+ "\" buttons " + buttons(alert));
			}
		}
		System.out.println("native side holds: " + ShadowGameLibrary.state());
		System.out.println("DianJin stand-in: app id " + DianJinPlatform.appId + ", offer wall "
				+ DianJinPlatform.offerWallOrientation);
	}

	private static String buttons(AlertDialog alert) {
		StringBuilder s = new StringBuilder();
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			Button button = alert.getButton(which);
			if (button != null && button.getText().length() > 0) {
				s.append("[").append(button.getText()).append("]");
			}
		}
		return s.toString();
	}
}
