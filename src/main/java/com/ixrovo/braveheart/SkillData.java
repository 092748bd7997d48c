package com.ixrovo.braveheart;

/**
 * A saved skill: the actor that has it, its position and its status.
 */
public class SkillData {
	private int actorId;
	private int skillPos;
	private int status;

	public SkillData(int actorId, int skillPos, int status) {
		this.actorId = actorId;
		this.skillPos = skillPos;
		this.status = status;
	}

	public int getActorId() {
		return actorId;
	}

	public int getskillPos() {
		return skillPos;
	}

	public int getStatus() {
		return status;
	}
}
