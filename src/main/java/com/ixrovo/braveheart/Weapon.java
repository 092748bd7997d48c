/*
 * Holds one weapon-table row as five read-only ints, filled by GameDBHelper.getWeapons in the
 * column order sort, suit, grade, level, pos.
 */
package com.ixrovo.braveheart;

/**
 * A saved weapon: its sort, suit, grade, level and position.
 */
public class Weapon {
	private int sort;
	private int suit;
	private int grade;
	private int level;
	private int pos;

	public Weapon(int sort, int suit, int grade, int level, int pos) {
		this.sort = sort;
		this.suit = suit;
		this.grade = grade;
		this.level = level;
		this.pos = pos;
	}

	public int getSort() {
		return sort;
	}

	public int getSuit() {
		return suit;
	}

	public int getGrade() {
		return grade;
	}

	public int getLevel() {
		return level;
	}

	public int getPos() {
		return pos;
	}
}
