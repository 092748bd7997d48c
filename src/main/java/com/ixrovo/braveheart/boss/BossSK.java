/*
 * A boss enemy built on EnemyNormal with timed reinforcements and a rage skill. enemyStep counts
 * calls: every 1500th call spawns two enemies of id 103, and otherwise, whenever the count after
 * increment is a multiple of 1000 and no skill is running, the boss holds still while it tints red
 * for 2 s and a ground effect plays. After the tint, baolieStart turns the skill on for 300
 * enemyStep calls. While it is on, landed hits deal triple damage and each attack fires an extra
 * effect partway through. The hurt effect is suppressed while the tint is up, and the boss cannot
 * be dizzied, feared or turned into a sheep.
 */
package com.ixrovo.braveheart.boss;

import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.bullet.AttackEffect;
import com.ixrovo.braveheart.enemy.EnemyNormal;
import com.ixrovo.braveheart.layer.WarLayer;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.Repeat;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.actions.Spawn;
import com.wiyun.engine.actions.Speed;
import com.wiyun.engine.actions.TintTo;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.types.WYColor3B;

public class BossSK extends EnemyNormal {
	private final int hitLimit = 2;
	private int stepCounter = 1;
	private boolean skillActive = false;
	/**
	 * Counts enemyStep calls while the skill is active; at 300 the skill ends and the tint is
	 * reverted.
	 */
	private int skillTimer = 0;
	/**
	 * Set from the start of the wind-up until the skill ends; showHurtEffect checks it.
	 */
	private boolean tinted = false;
	/**
	 * Fixed tag that lets skOver find and remove the skill effect child.
	 */
	private int skSpriteTag = 268304385;

	public BossSK(WarLayer aLayer, int boss_id) {
		super(aLayer, boss_id);
	}

	public void baolie() {
		// The extra effect (id 9) fires only while the skill is active.
		if (this.skillActive) {
			new AttackEffect(this.warLayer, this, 9);
		}
	}

	public void baolieStart() {
		this.skillActive = true;
		this.tinted = true;
		// Resumes the actions that were paused when the wind-up began.
		this.sprite.resumeAllActions(false);
	}

	@Override
	public void checkIfMakeTargetBeaten() {
		if (this.target != null && this.target.getStatus() != statusDead && getAttackRect().isIntersect(this.target.getBetenRect())) {
			float damage = getAttack();
			if (this.skillActive) {
				// Triples the hit during the skill, e.g. attack 30 deals 90.
				damage *= 3f;
			}
			this.target.beaten(this, damage);
		}
	}

	@Override
	public void enemyStep() {
		super.spriteStep();
		if (this.skillActive) {
			this.skillTimer += 1;
			if (this.skillTimer >= 300) {
				this.skillActive = false;
				this.tinted = false;
				this.skillTimer = 0;
				tintOver();
			}
		}
		// The post-increment tests the old count here and the new count below, so the spawn and
		// skill checks look at adjacent values.
		if (this.stepCounter++ % 1500 == 0) {
			this.warLayer.enemyFactory.createEnemyById(103);
			this.warLayer.enemyFactory.createEnemyById(103);
		} else if ((this.stepCounter % 1000 != 0) || (this.skillActive)) {
		} else {
			this.tinted = true;

			this.sprite.pauseAllActions(false);

			Animation animation = new Animation();
			animation.autoRelease();
			// A single 1 s frame holds the standing pose while the 2 s tint runs beside it in the
			// Spawn.
			animation.addFrame(1f, ActorTextures.enemyTextures[this.typeIndex][0]);
			Animate animate = (Animate) Animate.make(animation).autoRelease();
			TintTo tintTo = (TintTo) TintTo.make(2f, WYColor3B.make(255, 255, 255), WYColor3B.make(255, 80, 80)).autoRelease();
			CallFunc callFunc = (CallFunc) CallFunc.make(this, "baolieStart").autoRelease();
			Sequence sequence = (Sequence) Sequence.make(tintTo, callFunc).autoRelease();
			Spawn spawn = (Spawn) Spawn.make(animate, sequence).autoRelease();
			this.sprite.runAction(spawn);

			Sprite spritex = Sprite.make(ActorTextures.bossSkSkillEffect[0]);
			spritex.autoRelease();
			spritex.setAnchorY(0.1f);
			spritex.setPosition(this.sprite.getWidth() / 2.0f, this.sprite.getHeight() * 0.1f);
			this.sprite.addChild(spritex);
			spritex.setTag(this.skSpriteTag);

			Animation animation2 = new Animation();
			animation2.autoRelease();
			for (int i = 0; i < ActorTextures.bossSkSkillEffect.length; i++) {
				animation2.addFrame(0.1f, ActorTextures.bossSkSkillEffect[i]);
			}
			// The ground effect loops 4 times at 0.1 s per frame, then skOver removes it by tag.
			Repeat repeat = (Repeat) Repeat.make((Animate) Animate.make(animation2).autoRelease(), 4).autoRelease();
			CallFunc callFunc2 = (CallFunc) CallFunc.make(this, "skOver").autoRelease();
			Sequence sequence2 = (Sequence) Sequence.make(repeat, callFunc2).autoRelease();
			spritex.runAction(sequence2);
		}
	}

	@Override
	public boolean isCouldDizzy() {
		return false;
	}

	@Override
	public boolean isCouldFear() {
		return false;
	}

	@Override
	public boolean isCouldSheep() {
		return false;
	}

	@Override
	public void runAttackAnimation() {
		float attackPlayTime;
		if (this.iced) {
			// Ice slows each frame by a factor of 1.7 (0.25 s to 0.425 s).
			attackPlayTime = 0.425f;
		} else {
			attackPlayTime = 0.25f;
		}
		Animation animation = new Animation();
		animation.autoRelease();
		animation.addFrame(attackPlayTime, ActorTextures.attackFrames[this.typeIndex][0]);
		animation.addFrame(attackPlayTime, ActorTextures.attackFrames[this.typeIndex][1]);
		Animate animate = (Animate) Animate.make(animation).autoRelease();
		CallFunc callFunc = (CallFunc) CallFunc.make(this, "baolie").autoRelease();

		Animation animation2 = new Animation();
		animation2.autoRelease();
		animation2.addFrame(attackPlayTime, ActorTextures.attackFrames[this.typeIndex][2]);
		Animate animate2 = (Animate) Animate.make(animation2).autoRelease();

		CallFunc callFunc2 = (CallFunc) CallFunc.make(this, "callBackAttackOver").autoRelease();
		// baolie fires between the second and third frames; a normal attack lasts 0.75 s.
		Sequence sequence = (Sequence) Sequence.make(animate, callFunc, animate2, callFunc2).autoRelease();

		// The rate is read once when the attack starts; in slow motion the same attack takes 3 s.
		Speed speed = (Speed) Speed.make(sequence, WarLayer.slowMotion ? 0.25f : 1.0f).autoRelease();
		speed.setTag(3);
		this.sprite.runAction(speed);
	}

	@Override
	public void showEffect() {
	}

	@Override
	public void showHurtEffect() {
		if (this.skillActive || this.tinted) {
			return;
		}
		super.showHurtEffect();
	}

	public void skOver() {
		this.sprite.removeChild(this.skSpriteTag, true);
	}

	public void tintOver() {
		// A zero-length tint snaps the color back to white at once.
		TintTo tintTo = (TintTo) TintTo.make(0f, WYColor3B.make(255, 80, 80), WYColor3B.make(255, 255, 255)).autoRelease();
		this.sprite.runAction(tintTo);
	}
}
