package com.ixrovo.braveheart;

/**
 * A saved player: which actor, its level, its experience and its place in the team.
 */
public class ExData {
	private int actorId;
	private int level;
	private int exp;
	private int position;

	public ExData(int actorId, int level, int exp, int position) {
		this.actorId = actorId;
		this.level = level;
		this.exp = exp;
		this.position = position;
	}

	public int getActorId() {
		return actorId;
	}

	public int getLevel() {
		return level;
	}

	public int getExp() {
		return exp;
	}

	public int getPosition() {
		return position;
	}
}
