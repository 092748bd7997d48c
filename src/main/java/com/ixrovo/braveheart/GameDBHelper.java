/*
 * Opens a SQLite database with four tables (players, skills, weapons and the saved level) and
 * reads them back, either as lists of ExData, SkillData and Weapon or as a single level number.
 * Each list getter uses the private query helper, walks the cursor in rowid order and builds one
 * object per row, reading the columns by index in the order it asked for them. Every read opens
 * the readable database itself, so the getters can be called in any order.
 */
package com.ixrovo.braveheart;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The saved progress: the players, their skills, the weapons and the current level. getLevelInfo
 * hands it to the native game.
 */
public class GameDBHelper extends SQLiteOpenHelper {

	/**
	 * The table names are public so that tests insert rows into exactly the tables these getters
	 * read.
	 */
	public static final String TABLE_PLAYER = "player";
	public static final String TABLE_SKILL = "skill";
	public static final String TABLE_WEAPON = "weapon";
	public static final String TABLE_LEVEL = "level";
	/**
	 * Returned by getCurrentLevel when the level table has no row.
	 */
	public static final int FIRST_LEVEL = 1;

	public GameDBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PLAYER
				+ " (actorId INTEGER, level INTEGER, exp INTEGER, position INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SKILL
				+ " (actorId INTEGER, skillPos INTEGER, status INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WEAPON
				+ " (sort INTEGER, suit INTEGER, grade INTEGER, level INTEGER, pos INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LEVEL + " (level INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The tables are created with IF NOT EXISTS, so an upgrade only adds tables that are
		// missing; tables that already exist keep their columns and rows.
		onCreate(db);
	}

	/** The saved level, or FIRST_LEVEL when none is saved. */
	public int getCurrentLevel() {
		// Ordering by rowid DESC with limit "1" picks the row inserted last; with levels 3 and
		// then 7 saved, the result is 7.
		Cursor c = getReadableDatabase().query(TABLE_LEVEL, new String[] { "level" },
				null, null, null, null, "rowid DESC", "1");
		try {
			// On an empty table moveToFirst is false, so FIRST_LEVEL is returned; the finally
			// block closes the cursor even if getInt throws.
			return c.moveToFirst() ? c.getInt(0) : FIRST_LEVEL;
		} finally {
			c.close();
		}
	}

	public ArrayList<ExData> getPlayers() {
		ArrayList<ExData> players = new ArrayList<ExData>();
		// The column order here fixes the getInt indices 0 to 3, which must match ExData's
		// constructor order: actorId, level, exp, position.
		Cursor c = query(TABLE_PLAYER, "actorId", "level", "exp", "position");
		while (c.moveToNext()) {
			players.add(new ExData(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3)));
		}
		c.close();
		return players;
	}

	public ArrayList<SkillData> getSkills() {
		ArrayList<SkillData> skills = new ArrayList<SkillData>();
		Cursor c = query(TABLE_SKILL, "actorId", "skillPos", "status");
		while (c.moveToNext()) {
			skills.add(new SkillData(c.getInt(0), c.getInt(1), c.getInt(2)));
		}
		c.close();
		return skills;
	}

	public ArrayList<Weapon> getWeapons() {
		ArrayList<Weapon> weapons = new ArrayList<Weapon>();
		Cursor c = query(TABLE_WEAPON, "sort", "suit", "grade", "level", "pos");
		while (c.moveToNext()) {
			weapons.add(new Weapon(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4)));
		}
		c.close();
		return weapons;
	}

	/** All rows of a table, in the order they were saved. */
	private Cursor query(String table, String... columns) {
		// The null selection returns every row, and ordering by rowid ascending gives insertion
		// order, which the native side receives unchanged.
		return getReadableDatabase().query(table, columns, null, null, null, null, "rowid");
	}
}
