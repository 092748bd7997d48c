/*
 * Checks that getLevelInfo copies saved progress from the BRAVEHEART_DB tables and the "train"
 * preferences to the native side that ShadowGameLibrary records. Before each test the recorder is
 * cleared and a fresh activity is set up. One test saves a level, two rows per table and a money
 * value, then expects each value exactly once and in insertion order, with the native database
 * closed afterwards. The other expects no money to be sent when none is stored.
 */
package com.ixrovo.braveheart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.nativegame.ShadowGameLibrary;

@RunWith(RobolectricTestRunner.class)
public class LevelInfoTest {

	private BraveHeart activity;

	@Before
	public void start() {
		// The recorder's static fields outlive a test, so without this reset values from earlier
		// tests would show up here.
		ShadowGameLibrary.reset();
		activity = Robolectric.buildActivity(BraveHeart.class).setup().get();
	}

	@Test
	public void savedProgressReachesTheNativeGameOnce() {
		// Writes through GameDBHelper with the same database name, so the tables have exactly the
		// columns getLevelInfo reads.
		SQLiteDatabase db = new GameDBHelper(activity, "BRAVEHEART_DB", null, 2).getWritableDatabase();
		insert(db, GameDBHelper.TABLE_LEVEL, "level", 7);
		insert(db, GameDBHelper.TABLE_PLAYER, "actorId", 1, "level", 5, "exp", 120, "position", 0);
		insert(db, GameDBHelper.TABLE_PLAYER, "actorId", 3, "level", 2, "exp", 40, "position", 1);
		insert(db, GameDBHelper.TABLE_SKILL, "actorId", 1, "skillPos", 2, "status", 1);
		insert(db, GameDBHelper.TABLE_SKILL, "actorId", 3, "skillPos", 0, "status", 0);
		insert(db, GameDBHelper.TABLE_WEAPON, "sort", 2, "suit", 1, "grade", 3, "level", 4, "pos", 0);
		insert(db, GameDBHelper.TABLE_WEAPON, "sort", 5, "suit", 0, "grade", 1, "level", 2, "pos", 1);
		db.close();
		activity.getSharedPreferences("train", Context.MODE_PRIVATE).edit().putFloat("money", 1234.5f).commit();

		BraveHeart.getLevelInfo();
		// The recorder empties its lists only on the delDB calls, so ending with one copy of each
		// row shows that every call clears the native data before sending it again.
		BraveHeart.getLevelInfo();

		assertEquals(Integer.valueOf(7), ShadowGameLibrary.level);
		assertRows(ShadowGameLibrary.players, new int[] { 1, 5, 120, 0 }, new int[] { 3, 2, 40, 1 });
		assertRows(ShadowGameLibrary.skills, new int[] { 1, 2, 1 }, new int[] { 3, 0, 0 });
		assertRows(ShadowGameLibrary.weapons, new int[] { 2, 1, 3, 4, 0 }, new int[] { 5, 0, 1, 2, 1 });
		assertEquals(Float.valueOf(1234.5f), ShadowGameLibrary.money);
		assertFalse(ShadowGameLibrary.dbOpen);
	}

	@Test
	public void missingMoneyIsNotSent() {
		BraveHeart.getLevelInfo();

		assertNull(ShadowGameLibrary.money);
	}

	private static void insert(SQLiteDatabase db, String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			// Arguments come in name and value pairs; an odd count throws
			// ArrayIndexOutOfBoundsException and a value that is not an Integer throws
			// ClassCastException.
			values.put((String) columnsAndValues[i], (Integer) columnsAndValues[i + 1]);
		}
		db.insertOrThrow(table, null, values);
	}

	private static void assertRows(List<int[]> actual, int[]... expected) {
		// Sizes are compared first, so an extra or missing row fails before any row is compared.
		assertEquals(expected.length, actual.size());
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals(expected[i], actual.get(i));
		}
	}
}
