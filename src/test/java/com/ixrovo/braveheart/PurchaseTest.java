/*
 * Drives BraveHeart's purchase paths through getGold, onConsumeComplete, showDialog and
 * showOfferWall. Results are read from Robolectric's dialog shadows, from DianJinPlatform's static
 * fields and from the calls that ShadowGameLibrary records. DianJinPlatform as given answers every
 * consume with NOT_ENOUGH_BALANCE on a balance of 0, so a plain purchase ends in the failure
 * dialog; a paid reply is played by calling onConsumeComplete directly. Gold is expected only for
 * scenes 0 to 3, each with its own counter.
 */
package com.ixrovo.braveheart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.ixrovo.purchase.GamePurchaseManager;
import com.nd.dianjin.DianJinPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.nativegame.ShadowGameLibrary;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private ActivityController<BraveHeart> controller;
	private BraveHeart activity;

	@Before
	public void start() {
		ShadowGameLibrary.reset();
		// Clears appId, appKey, the listener and the offer-wall orientation left by an earlier
		// test, so the tests that expect null values start from null.
		DianJinPlatform.destroy();
		controller = Robolectric.buildActivity(BraveHeart.class).setup();
		activity = controller.get();
	}

	@Test
	public void unpaidPurchaseShowsTheFailureDialogWhoseGetGemsOpensTheOfferWall() {
		BraveHeart.getGold(1);
		// Idling runs every queued task, including the unpaid consume reply, so by now the spinner
		// is closed and the failure alert is showing.
		ShadowLooper.idleMainLooper();

		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(text(R.string.purchase_waiting), shadowOf(spinner).getMessage());
		assertFalse(spinner.isShowing());
		AlertDialog failure = assertLatestAlert(R.string.purchase_failed, R.string.purchase_no_gem);
		assertEquals(text(R.string.purchase_get_gem), failure.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(text(R.string.purchase_cancel), failure.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// new int[4] is all zeros, so the unpaid reply must not have added gold to any scene.
		assertArrayEquals(new int[4], ShadowGameLibrary.addedMoney);

		// The positive "get gem" button is expected to open the offer wall in landscape.
		failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(DianJinPlatform.Oriention.LANDSCAPE, DianJinPlatform.offerWallOrientation);
	}

	@Test
	public void paidReplyAddsGoldOnlyToTheSceneThatAsked() {
		buyPaid(2);
		assertLatestAlert(R.string.purchase_property, R.string.purchase_success);
		assertEquals(text(R.string.purchase_confirm),
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// Scene 2 is the SKILL index, so getGold(2) followed by a paid reply adds 5000 to that
		// counter only, giving {0, 0, 5000, 0}.
		assertArrayEquals(new int[] { 0, 0, 5000, 0 }, ShadowGameLibrary.addedMoney);
	}

	@Test
	public void paidReplyForASceneOutsideTheShopsAddsNoGold() {
		// Scene 7 lies outside MERCHANT through TAVERN (0 to 3), so a paid reply changes no
		// counter.
		buyPaid(7);
		assertArrayEquals(new int[4], ShadowGameLibrary.addedMoney);
	}

	@Test
	public void engineMessageBoxIsTheFailureDialogAndCancelOnlyClosesIt() {
		// BraveHeart replaces the engine's message box with the purchase failure dialog, so it
		// shows the given title and message and has the same cancel button.
		activity.showDialog("Title", "Message");
		ShadowLooper.idleMainLooper();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertEquals("Message", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		// The orientation stays null because setup cleared it and cancel does not open the offer
		// wall.
		assertNull(DianJinPlatform.offerWallOrientation);
	}

	@Test
	public void pauseReachesTheNativeGameAndDestroyReleasesTheSdk() {
		activity.showOfferWall();
		ShadowLooper.idleMainLooper();
		assertEquals(DianJinPlatform.Oriention.LANDSCAPE, DianJinPlatform.offerWallOrientation);

		// Pausing must reach the native side exactly once; after stop and destroy the orientation
		// must be null again, which DianJinPlatform.destroy does.
		controller.pause();
		assertEquals(1, ShadowGameLibrary.pauses);
		controller.stop().destroy();
		assertNull(DianJinPlatform.offerWallOrientation);
	}

	@Test
	public void appIdMustBeANumberBeforeTheSdkIsInitialized() throws Exception {
		// BraveHeart's placeholder id: onCreate swallowed the error and the SDK stayed uninitialized.
		assertNull(DianJinPlatform.appId);

		GamePurchaseManager manager = new GamePurchaseManager();
		try {
			// A non-numeric id must throw NumberFormatException before DianJinPlatform.initialize
			// runs, so appId stays null.
			manager.initial(activity, activity, "not-a-number", "key");
			fail("a non-numeric app id was taken");
		} catch (NumberFormatException expected) {
		}
		assertNull(DianJinPlatform.appId);

		// The numeric string "1234" is parsed and handed to initialize as the int 1234, together
		// with the key.
		manager.initial(activity, activity, "1234", "key");
		assertEquals(Integer.valueOf(1234), DianJinPlatform.appId);
		assertEquals("key", DianJinPlatform.appKey);
	}

	/**
	 * getGold, the spinner shown and the consume sent, then a paid reply played as the SDK's; the
	 * stand-in's own unpaid reply stays queued and is not run.
	 */
	private void buyPaid(int scene) {
		BraveHeart.getGold(scene);
		// Runs only the first queued task; idleMainLooper here would also run the unpaid consume
		// reply and show the failure dialog before the paid reply could be played.
		shadowOf(Looper.getMainLooper()).runOneTask();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());

		// Response code 0 is the paid answer: it must close the spinner and lead to the success
		// alert and the gold.
		activity.onConsumeComplete(0, 0);
		assertFalse(spinner.isShowing());
	}

	private AlertDialog assertLatestAlert(int title, int message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The alert must be showing, and its title and message must match the given string
		// resources.
		assertTrue(alert.isShowing());
		assertEquals(text(title), shadowOf(alert).getTitle());
		assertEquals(text(message), shadowOf(alert).getMessage());
		return alert;
	}

	private String text(int id) {
		return activity.getString(id);
	}
}
