/*
 * Starts BraveHeart under Robolectric and checks its start-up contract. The activity must request
 * landscape. With nothing saved, getLevelInfo must create the BRAVEHEART_DB file and send
 * GameDBHelper.FIRST_LEVEL to the native side that ShadowGameLibrary records. note must return 0
 * and show its text as a toast.
 */
package com.ixrovo.braveheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.nativegame.ShadowGameLibrary;

@RunWith(RobolectricTestRunner.class)
public class BraveHeartTest {

	@Test
	public void startsInLandscapeWithItsDatabase() {
		BraveHeart activity = Robolectric.buildActivity(BraveHeart.class).setup().get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// The native game's first call: a new database, no level saved, so the first level.
		BraveHeart.getLevelInfo();
		assertTrue(activity.getDatabasePath("BRAVEHEART_DB").exists());
		assertEquals(Integer.valueOf(GameDBHelper.FIRST_LEVEL), ShadowGameLibrary.level);
	}

	@Test
	public void noteShowsAToast() {
		Robolectric.buildActivity(BraveHeart.class).setup();

		assertEquals(0, BraveHeart.note("Level cleared"));
		// Runs the main looper's queued tasks before the toast is read, so a toast that note posts
		// there has already been shown.
		ShadowLooper.idleMainLooper();

		assertEquals("Level cleared", ShadowToast.getTextOfLatestToast());
	}
}
