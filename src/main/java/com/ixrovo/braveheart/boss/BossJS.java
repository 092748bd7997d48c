/*
 * A boss enemy built on EnemyNormal that adds timed spawns, a two-strike area skill, and a
 * teleport attack that doubles its next hit. enemyStep counts calls: every 1000th call spawns two
 * enemies of id 100, and other calls whose incremented count is a multiple of 220 run the skill
 * sequence. In that sequence xfzAttackEffect fires twice, placing an effect on each side and
 * damaging every living actor in a box. runAttackAnimation picks either the normal attack or
 * runTPAttack, which sets doubleDamageNext for checkIfMakeTargetBeaten to use. The boss cannot be
 * dizzied, feared or turned into a sheep.
 */
package com.ixrovo.braveheart.boss;

import com.ixrovo.braveheart.actor.BaseActor;
import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.bullet.AttackEffect;
import com.ixrovo.braveheart.enemy.EnemyNormal;
import com.ixrovo.braveheart.layer.WarLayer;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.actions.Speed;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.nodes.SpriteFrame;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.TargetSelector;
import com.wiyun.engine.utils.Utilities;

public class BossJS extends EnemyNormal {
	private final int hitCount = 2;
	/**
	 * Six frame durations: the first three for the wind-up and the last three for the second
	 * strike, 0.4 s each group.
	 */
	private final float[] skillFrameTimes = new float[]{0.15f, 0.1f, 0.15f, 0.15f, 0.1f, 0.15f};
	/**
	 * runTPAttack reads one entry per frame except the last, so bossJsTpAttack may hold at most
	 * five frames.
	 */
	private final float[] tpFrameTimes = new float[]{0.15f, 0.15f, 0.15f, 0.15f};
	/**
	 * Set when a teleport attack starts and cleared only when a hit lands, so a missed teleport
	 * leaves it set for a later hit.
	 */
	private boolean doubleDamageNext = false;
	private int stepCounter = 1;

	public BossJS(WarLayer aLayer, int boss_id) {
		super(aLayer, boss_id);
	}

	@Override
	public void checkIfMakeTargetBeaten() {
		if (this.target != null && this.target.getStatus() != statusDead && getAttackRect().isIntersect(this.target.getBetenRect())) {
			float damage = getAttack();
			if (this.doubleDamageNext) {
				// Doubles the landed hit; e.g. attack 40 deals 80.
				this.target.beaten(this, damage * 2f);
				this.doubleDamageNext = false;
			} else {
				this.target.beaten(this, damage);
			}
		}
	}

	@Override
	public void creatEnemySprite(float x, float y) {
		this.sprite = SpriteEx.make(ActorTextures.enemyTextures[this.typeIndex][0]);
		this.sprite.autoRelease();
		// Unlike the horizontal anchor, the vertical anchor is fixed at 0.1 rather than read from
		// the config.
		this.sprite.setAnchor(ActorConfig.anchors[this.typeIndex][0], 0.1f);
		this.sprite.setPosition(x, y);
		this.warLayer.addChild(this.sprite, 4);

		this.spriteFrame = SpriteFrame.make(0, ActorTextures.attackFrames[this.typeIndex][0]);
	}

	public void effectOver(int tag) {
		// The effect sprite arrives as a native pointer; a null lookup is ignored.
		SpriteEx s = SpriteEx.from(tag);
		if (null == s) {
			return;
		}
		this.sprite.removeChild(s, true);
	}

	@Override
	public void enemyStep() {
		// A dead boss returns before the counter advances.
		if (this.status == statusDead) {
			return;
		}
		super.spriteStep();
		// The post-increment tests the old count here but the new count below; starting from 1,
		// the spawn fires on call 1000, and the skill fires whenever the count after increment is
		// 220, 440 and so on.
		if (this.stepCounter++ % 1000 == 0) {
			for (int i = 0; i < 2; ++i) {
				this.warLayer.enemyFactory.createEnemyById(100);
			}
		} else if (this.stepCounter % 220 == 0) { // boss skill time control
			// The current action is stopped and the stand animation started before the skill
			// sequence takes over.
			this.sprite.stopAllActions(false);
			runStandAnimation();
			Animation animation = new Animation();
			animation.autoRelease();
			animation.addFrame(this.skillFrameTimes[0], ActorTextures.bossJsSkill[0]);
			animation.addFrame(this.skillFrameTimes[1], ActorTextures.bossJsSkill[1]);
			animation.addFrame(this.skillFrameTimes[2], ActorTextures.bossJsSkill[2]);
			Animate animate = (Animate) Animate.make(animation).autoRelease();
			CallFunc callFunc = CallFunc.make(new TargetSelector(this, "xfzAttackEffect(boolean)", new Object[]{true}));

			Animation attackAnim = new Animation();
			attackAnim.autoRelease();
			attackAnim.addFrame(this.skillFrameTimes[3], ActorTextures.bossJsSkill[3]);
			attackAnim.addFrame(this.skillFrameTimes[4], ActorTextures.bossJsSkill[4]);
			attackAnim.addFrame(this.skillFrameTimes[5], ActorTextures.bossJsSkill[5]);
			Animate animate2 = (Animate) Animate.make(attackAnim).autoRelease();
			CallFunc callFunc2 = CallFunc.make(new TargetSelector(this, "xfzAttackEffect(boolean)", new Object[]{false}));
			CallFunc callFunc3 = (CallFunc) CallFunc.make(this, "skillAnimationOver").autoRelease();
			// Wind-up, first strike effect, second three frames, second strike effect, then
			// skillAnimationOver hands control back through dizzyOverToDoAction.
			Sequence sequence = (Sequence) Sequence.make(animate, callFunc, animate2, callFunc2, callFunc3).autoRelease();
			this.sprite.runAction(sequence);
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
		boolean flag = true;
		// The teleport attack is used when Utilities.rand(100) is a multiple of 3; otherwise the
		// normal attack runs.
		if (Utilities.rand(100) % 3 != 0) {
			flag = false;
		}

		if (!flag) {
			Animation animation = (Animation) new Animation().autoRelease();
			for (int i = 0; i < ActorTextures.attackFrames[this.typeIndex].length; i++) {
				float t = ActorConfig.attackFrameDurations[this.typeIndex][i];
				if (this.iced) {
					// Ice slows each frame by a factor of 1.7, e.g. 0.2 s becomes 0.34 s.
					t = t * 1.7F;
				}
				animation.addFrame(t, ActorTextures.attackFrames[this.typeIndex][i]);
			}
			Animate a = (Animate) Animate.make(animation).autoRelease();
			CallFunc callFunc = (CallFunc) CallFunc.make(this, "callBackAttackOver").autoRelease();

			Sequence sequence = Sequence.make(a, callFunc);
			Speed speed = (Speed) Speed.make(sequence, 1.0F).autoRelease();
			speed.setTag(3);
			this.sprite.runAction(speed);
		} else {
			runTPAttack();
		}
	}

	public void runTPAttack() {
		// The flag is set before the animation starts, so the doubled damage applies to the next
		// hit that lands.
		this.doubleDamageNext = true;
		Animation animation = (Animation) new Animation().autoRelease();
		for (int i = 0; i < ActorTextures.bossJsTpAttack.length - 1; i++) {
			float t = this.tpFrameTimes[i];
			if (this.iced) {
				t = t * 1.7F;
			}
			animation.addFrame(t, ActorTextures.bossJsTpAttack[i]);
		}
		Animate animate = (Animate) Animate.make(animation).autoRelease();
		// Effect id 10 is spawned between the teleport frames and the final frame.
		CallFunc callFunc = (CallFunc) CallFunc.make(new TargetSelector(this, "showEffect(int)", new Object[]{10})).autoRelease();

		Animation animation2 = (Animation) new Animation().autoRelease();
		// The last frame is held for 0.2 s before callBackAttackOver.
		animation2.addFrame(0.2F, ActorTextures.bossJsTpAttack[(ActorTextures.bossJsTpAttack.length - 1)]);
		Animate a2 = (Animate) Animate.make(animation2).autoRelease();
		CallFunc callFunc2 = (CallFunc) CallFunc.make(this, "callBackAttackOver").autoRelease();

		Sequence sequence = Sequence.make(animate, callFunc, a2, callFunc2);
		Speed speed = (Speed) Speed.make(sequence, 1f).autoRelease();
		speed.setTag(3);
		this.sprite.runAction(speed);
	}

	public void showEffect(int id) {
		new AttackEffect(this.warLayer, this, id);
	}

	public void skillAnimationOver() {
		dizzyOverToDoAction();
	}

	public void xfzAttackEffect(boolean firstStrike) {
		SpriteEx effectSprite = (SpriteEx) SpriteEx.make(ActorTextures.bossJsSkillEffect[0]).autoRelease();
		float offset = getWidth() * 1.2F;

		// With facingLeft false the first strike appears on the left and the second on the right;
		// with it true the sides swap.
		if (firstStrike) {
			if (!this.facingLeft) {
				// Coordinates are local to the boss sprite, so the effect moves with the boss; the
				// offset is 1.2 times getWidth from the sprite's center.
				effectSprite.setPosition(this.sprite.getWidth() / 2.0F - offset, getHeight() / 5.0F);
			} else {
				effectSprite.setPosition(this.sprite.getWidth() / 2.0F + offset, getHeight() / 5.0F);
			}
		} else {
			if (this.facingLeft) {
				effectSprite.setPosition(this.sprite.getWidth() / 2.0F - offset, getHeight() / 5.0F);
			} else {
				effectSprite.setPosition(this.sprite.getWidth() / 2.0F + offset, getHeight() / 5.0F);
			}
		}

		this.sprite.addChild(effectSprite);
		Animation animation = new Animation();
		animation.autoRelease();
		for (int i = 0; i < ActorTextures.bossJsSkillEffect.length; i++) {
			animation.addFrame(0.1F, ActorTextures.bossJsSkillEffect[i]);
		}
		Animate animate = (Animate) Animate.make(animation).autoRelease();

		CallFunc callFunc = (CallFunc) CallFunc.make(new TargetSelector(this, "effectOver(int)", new Object[]{effectSprite.getPointer()})).autoRelease();
		Sequence sequence = (Sequence) Sequence.make(animate, callFunc).autoRelease();
		effectSprite.runAction(sequence);

		WYRect hitRect;
		// The hit box follows the same side choice as the effect: a box 0.3 of the sprite wide and
		// 0.25 high, beside the position and 0.15 of the height above it.
		if (firstStrike) {
			if (!this.facingLeft) {
				hitRect = WYRect.make(WYPoint.make(this.sprite.getPositionX() - this.sprite.getWidth() * 0.3F, this.sprite.getPositionY() + this.sprite.getHeight() * 0.15F), WYSize.make(this.sprite.getWidth() * 0.3F, this.sprite.getHeight() * 0.25F));
			} else {
				hitRect = WYRect.make(WYPoint.make(this.sprite.getPositionX(), this.sprite.getPositionY() + this.sprite.getHeight() * 0.15F), WYSize.make(this.sprite.getWidth() * 0.3F, this.sprite.getHeight() * 0.25F));
			}
		} else {
			if (this.facingLeft) {
				hitRect = WYRect.make(WYPoint.make(this.sprite.getPositionX() - this.sprite.getWidth() * 0.3F, this.sprite.getPositionY() + this.sprite.getHeight() * 0.15F), WYSize.make(this.sprite.getWidth() * 0.3F, this.sprite.getHeight() * 0.25F));
			} else {
				hitRect = WYRect.make(WYPoint.make(this.sprite.getPositionX(), this.sprite.getPositionY() + this.sprite.getHeight() * 0.15F), WYSize.make(this.sprite.getWidth() * 0.3F, this.sprite.getHeight() * 0.25F));
			}
		}

		BaseActor[] actorArray = this.warLayer.actors;

		for (int i = 0; i < actorArray.length; i++) {
			BaseActor actor = actorArray[i];
			if ((actor != null) && (actor.getStatus() != statusDead) && (hitRect.isIntersect(actor.getBetenRect()))) {
				// Every living actor whose hit rectangle meets the box takes 1.5 times attack,
				// e.g. attack 40 deals 60.
				actor.beaten(this, getAttack() * 1.5F);
			}
		}
	}

	public void xfzDamage() {
		// Deals 2.5 times attack when checkTargetStatus passes and the attack rectangle meets the
		// target.
		if (checkTargetStatus() && getAttackRect().isIntersect(this.target.getBetenRect())) {
			float damage = getAttack() * 2.5F;
			this.target.beaten(this, damage);
		}
	}
}
