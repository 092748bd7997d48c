/*
 * Crazy is a melee actor of type 2 that builds its walk, attack, death and skill animations from
 * ActorTextures frames, and triggers combat effects through CallFunc callbacks placed inside wiyun
 * action sequences. Passive flags loaded by SkillLoader become boolean bonuses in
 * dealBeiDongSkill, and the damage and timing methods read those bonuses. Active skills enter
 * through skillRunning by index. Skills 2 and 3 either play now or are parked in currentSkill, so
 * that the next runAttackAnimation runs bufferSkillRunning instead. Callbacks are looked up by
 * method name strings, so renaming a callback means changing its string too.
 */
package com.ixrovo.braveheart.actor;

import com.ixrovo.braveheart.BraveHeart;
import com.ixrovo.braveheart.logic.SkillLoader;
import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.data.AngleUtil;
import com.ixrovo.braveheart.bullet.AttackEffect;
import com.ixrovo.braveheart.combat.SkillInfo;
import com.ixrovo.braveheart.layer.WarLayer;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.DelayTime;
import com.wiyun.engine.actions.Repeat;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.actions.Spawn;
import com.wiyun.engine.actions.Speed;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.nodes.SpriteFrame;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.utils.TargetSelector;

/**
 * 狂战士
 * 
 */
public class Crazy extends BaseActor {
	/**
	 * Indexed in parallel with crazySkillFrames in skillAnimation, so it needs at least as many
	 * entries as there are frames.
	 */
	private float[] skillFrameDurations = { 0.2f, 0.2f, 0.2f };// 主动技能
	/**
	 * Base seconds per attack frame; init divides it by attack speed / 100, so a speed of 125
	 * gives 0.2 / 1.25 = 0.16.
	 */
	private float attackFrameDuration = 0.2f;
	/**
	 * Read in parallel with crazyDeadFrames in runDeadAnimation and must be at least as long.
	 */
	private float[] deadFrameDurations = { 0.15f, 0.15f, 0.15f, 0.15f };
	private float walkFrameDuration = 0.12f;
	/**
	 * Passive bonuses below are only ever set to true, by dealBeiDongSkill from skillFlags entries
	 * 1, 3, 5, 6, 8 and 10 respectively.
	 */
	private boolean hasAttackBoost = false;
	private boolean hasExtraCrit = false;
	private boolean hasShaluEnhanced = false;// 杀戮
	private boolean hasFastAttack = false;
	private boolean hasLowLifeBonus = false;
	private boolean hasFenliEnhanced = false;
	public Crazy(WarLayer warLayer) {
		super(warLayer);
		this.setActorType(2);
	}

	/**
	 * Sequence: frames 0 and 1 at 0.3s each, then frame 2 spawned with specialSkillAttackSlow(8)
	 * so the effect starts with it, then shaluDamage, which deals damage and ends the skill.
	 */
	private void runShaluSkillAnimation() {
		this.stopAttackAnimation();
		this.runStandAnimation();
		Animation animation = new Animation();
		animation.autoRelease();
		animation.addFrame(0.3f, ActorTextures.crazyAttackFrames[0]);
		animation.addFrame(0.3f, ActorTextures.crazyAttackFrames[1]);
		Animate a = (Animate) Animate.make(animation).autoRelease();

		Animation slowAnimation = new Animation();
		slowAnimation.autoRelease();
		slowAnimation.addFrame(0.3f, ActorTextures.crazyAttackFrames[2]);
		// Zero-length frame snaps the sprite back to the first attack frame when the strike ends.
		slowAnimation.addFrame(0.0f, ActorTextures.crazyAttackFrames[0]);
		Action slowAction = (Action) Spawn.make(
				(Animate) Animate.make(slowAnimation).autoRelease(),
				(CallFunc) CallFunc.make(
						new TargetSelector(this,
								"specialSkillAttackSlow(int)",
								new Object[] { 8 })).autoRelease()).autoRelease();
		
		Sequence seq = (Sequence) Sequence.make(a,(Action)slowAction,
				(CallFunc) CallFunc.make(this, "shaluDamage").autoRelease())
				.autoRelease();
		// Clears running walk and attack actions so they cannot swap frames over the skill
		// sequence.
		this.stopAllAction();
		this.sprite.runAction(seq);// 实际是动画序列
	}
	
	/**
	 * Same timing as the Shalu strike, but with effect id 7 and ending in fenliDamage.
	 */
	private void runFenliSkillAnimation() {
		this.stopAttackAnimation();
		this.runStandAnimation();
		Animation animation = new Animation();
		animation.autoRelease();
		animation.addFrame(0.3f, ActorTextures.crazyAttackFrames[0]);
		animation.addFrame(0.3f, ActorTextures.crazyAttackFrames[1]);
		Animate a = (Animate) Animate.make(animation).autoRelease();

		Animation slowAnimation = new Animation();
		slowAnimation.autoRelease();
		slowAnimation.addFrame(0.3f, ActorTextures.crazyAttackFrames[2]);
		slowAnimation.addFrame(0.0f, ActorTextures.crazyAttackFrames[0]);
		Action slowAction = (Action) Spawn.make(
				(Animate) Animate.make(slowAnimation).autoRelease(),
				(CallFunc) CallFunc.make(
						new TargetSelector(this,
								"specialSkillAttackSlow(int)",
								new Object[] { 7 })).autoRelease()).autoRelease();
		
		Sequence seq = (Sequence) Sequence.make(a,(Action)slowAction,
				(CallFunc) CallFunc.make(this, "fenliDamage").autoRelease())
				.autoRelease();
		this.stopAllAction();
		this.sprite.runAction(seq);// 实际是动画序列
	}

	/**
	 * Returns false only when no live enemy is at pos; re-tapping the current target returns true
	 * and leaves the running actions alone.
	 */
	@Override
	protected final boolean tryAttackAt(WYPoint pos) {
		boolean returnValue = true;
		SpriteTarget temp = this.warLayer.getEndEnemyByPos(pos);
		if (temp == null || temp.getStatus() == statusDead) {
			returnValue = false;
		} else {
			if (this.target == temp) {

			} else {
				this.setTarget(temp);
				// Stop, reset to the stand frame, then start the walk loop and movement, so no
				// earlier attack or wait action keeps running alongside.
				this.stopAllAction();
				this.runStandAnimation();
				this.runWalkingAnimation();
				this.runWalkToTargetByAngle();
				this.setStatus(statusWalk);
			}
		}
		return returnValue;

	}

	/**
	 * While standing with no target, picks the nearest live enemy within 100 units and walks
	 * toward it; an existing target is never replaced here.
	 */
	@Override
	public void actorStep() {
		super.spriteStep();
		if (this.status == statusStand) {
			SpriteTarget temp = this.warLayer.getNearEnemyByPos(
					this.getPositon(), 100.0f);
			if (temp != null && temp.getStatus() != statusDead) {
				if (target == null) {
					this.setTarget(temp);
					this.stopAllAction();
					this.runStandAnimation();
					this.runWalkingAnimation();
					this.runWalkToTargetByAngle();
					this.setStatus(statusWalk);
				}

			}
		}
		// Runs on every step, whatever the status.
		this.makeSureSkillRight();
	}

	@Override
	protected final SpriteTarget findTargetAt(WYPoint pos) {
		// Radius of 75, smaller than the 100 used for automatic acquisition in actorStep.
		return this.warLayer.getNearEnemyByPos(pos, 75.0f);
	}

	/**
	 * Runs a skill that skillRunning parked because the target was out of reach; id 2 plays the
	 * Shalu strike and id 3 plays the Fenli strike. Other ids still show the slow and background
	 * effects.
	 */
	@Override
	public void bufferSkillRunning() {
		if (this.status == statusDead)
			return;
		if (this.currentSkill == null)
			return;
		this.warLayer.showSlowEffect();
		this.warLayer.backgroundSkillEffect();
		switch (this.currentSkill.getId()) {
		case 2:
			this.runShaluSkillAnimation();
			break;
		case 3:
			this.runFenliSkillAnimation();
			break;
		default:
		}
		// Cleared so the following attack goes back to the normal combo.
		this.currentSkill = null;
	}

	@Override
	public void checkIfMakeTargetBeaten() {
		if (target != null && target.getStatus() != statusDead) {

			if (this.getAttackRect().isIntersect(this.target.getBetenRect())) {
				float attack = this.getAttack();
				if (this.hasExtraCrit
						&& AngleUtil.chance(10f + this.getSpecialDuckProRate())) {
					attack = this.stats.getSpecialAttack();
				} else if (AngleUtil.chance(this.getSpecialDuckProRate())) {
					attack = this.stats.getSpecialAttack();
				}
				if (this.selectable) {
					attack *= 1.2f;
					// The heal uses attack after only this branch's 1.2, before the other
					// multipliers. With attack 100 the heal is slowRate × 120, and the hit becomes
					// 144 if hasAttackBoost also applies.
					this.setLife(this.getLife() + this.slowRate * attack);
					this.updateLifeBar();
					this.lifeBar.show();
				}
				if (this.hasAttackBoost) {
					attack *= 1.2f;
				}
				if (this.nunBuffed) {
					attack *= this.criticalMultiplier;
				}
				if (this.hasLowLifeBonus) {
					// Uses life after any heal above, so the heal can lift the actor out of the
					// triple-damage band.
					if (this.getLife() / this.getMaxLife() < 0.2F) {
						attack *= 3.0F;
					}
				}
				this.target.beaten(this, attack);
			}

		}
	}

	@Override
	public void dealBeiDongSkill() {
		if (this.skillFlags[1]) {
			this.hasAttackBoost = true;
		}
		if (this.skillFlags[3]) {
			this.hasExtraCrit = true;
		}
		if (this.skillFlags[5]) {
			this.hasShaluEnhanced = true;
		}
		if (this.skillFlags[6]) {
			this.hasFastAttack = true;
		}
		if (this.skillFlags[8]) {
			this.hasLowLifeBonus = true;
		}
		if (this.skillFlags[10]) {
			this.hasFenliEnhanced = true;
		}
	}

	/**
	 * Ticked once per second by the Repeat from skill 4. Each tick removes 5% of max life, clamped
	 * at zero: with max 400 each tick costs 20, and a life of 15 becomes 0.
	 */
	public void fengkuangLoseLife() {
		float fkub = this.getMaxLife() * 0.05f;
		if (this.getLife() - fkub > 0.0f) {
			this.setLife(this.getLife() - fkub);
		} else {
			this.setLife(0.0f);
		}
		this.updateLifeBar();
	}
	
	public void fenliDamage() {
		// Damage is 8 × attack, or 20 × on a 50 roll with hasFenliEnhanced. skillOver runs even on
		// a miss, so the skill always ends.
		if (this.checkTargetStatus()
				&& this.getAttackRect().isIntersect(this.target.getBetenRect())) {
			float damage = 0.0f;
			if (hasFenliEnhanced && AngleUtil.chance(50f)) {// 50%概率造成20倍伤害
				damage = this.getAttack() * 20;
			} else {
				damage = this.getAttack() * 8;
			}
			this.target.beaten(this, damage);
		}
		this.skillOver();
	}

	@Override
	public float getHatredPercent() {
		return 1.0f;
	}

	@Override
	public float getHeight() {
		return this.sprite.getHeight() * (1f - ActorConfig.crazyMargins[2] - ActorConfig.crazyMargins[3]);
	}

	@Override
	public WYRect getRect() {
		return WYRect.make(this.sprite.getOriginX() + ActorConfig.crazyMargins[0]
				* this.sprite.getWidth(), this.sprite.getOriginY()
				+ ActorConfig.crazyMargins[3] * this.sprite.getHeight(), this.getWidth(),
				this.getHeight());
	}

	@Override
	public Texture2D[] getSkillIcons() {
		return ActorTextures.crazySkillIcons;
	}

	@Override
	public WYRect getTouchRect() {
		return WYRect.make(this.sprite.getOriginX() + (ActorConfig.crazyMargins[0] - 0.1f)
				* this.sprite.getWidth(), this.sprite.getOriginY()
				+ (ActorConfig.crazyMargins[3] - 0.1f) * this.sprite.getHeight(), this.sprite
				.getWidth()
				* (1.2f - ActorConfig.crazyMargins[0] - ActorConfig.crazyMargins[1]), this.sprite.getHeight()
				* (1.2f - ActorConfig.crazyMargins[2] - ActorConfig.crazyMargins[3]));
	}

	@Override
	public float getWidth() {
		return this.sprite.getWidth() * (1f - ActorConfig.crazyMargins[0] - ActorConfig.crazyMargins[1]);
	}

	@Override
	public int getZhuDongSkillNumber() {
		int number = 0;
		this.skillFlags = SkillLoader.loadSkillFlags(2);
		if (this.skillFlags[0]) {
			number = 1;
		}
		if (this.skillFlags[2]) {
			number += 1;
		}
		if (this.skillFlags[4]) {
			number += 1;
		}
		if (this.skillFlags[7]) {
			number += 1;
		}
		if (this.skillFlags[9]) {
			number += 1;
		}
		return number;
	}

	@Override
	public void init() {
		// Stats, sprite and standFrame are set before super.init; the durations are scaled after
		// it. A second call would divide them by the speed again.
		this.stats = SkillLoader.loadStats(2);
		this.sprite = (SpriteEx) SpriteEx.make(ActorTextures.crazyWalkFrames[0])
				.autoRelease();
		sprite.setAnchor(ActorConfig.crazyAnchor[0], 1f - ActorConfig.crazyAnchor[1]);
		this.standFrame = SpriteFrame.make(0f, ActorTextures.crazyWalkFrames[0]);
		super.init();
		this.attackFrameDuration = attackFrameDuration
				/ (this.getAttackSpeed() / 100f);
		this.attackWaitTime = attackWaitTime / (this.getAttackSpeed() / 100f);
	}

	@Override
	public void runAttackAnimation() {
		this.stopAttackAnimation();
		this.runStandAnimation();
		if (this.currentSkill != null) {
			this.bufferSkillRunning();
		} else {
			float tempFrameDuration = this.attackFrameDuration;
			if (hasFastAttack) {
				// Per-frame time 0.2 becomes 0.16 with fast attack and 0.272 when also iced.
				tempFrameDuration *= 0.8f;
			}
			if (iced) {
				tempFrameDuration = tempFrameDuration * 1.7f;
			}
			Animation animation1 = new Animation();
			Animation animation2 = new Animation();
			Animation animation3 = new Animation();
			animation1.addFrame(tempFrameDuration, ActorTextures.crazyAttackFrames[0]);
			animation1.addFrame(tempFrameDuration, ActorTextures.crazyAttackFrames[1]);
			Action a = (Animate) Animate.make(animation1).autoRelease();
			animation1.autoRelease();

			animation2.addFrame(tempFrameDuration, ActorTextures.crazyAttackFrames[2]);
			animation2.addFrame(tempFrameDuration, ActorTextures.crazyAttackFrames[3]);
			animation2.addFrame(tempFrameDuration, ActorTextures.crazyAttackFrames[4]);
			Action b = (Animate) Animate.make(animation2).autoRelease();
			animation2.autoRelease();
			
			animation3.addFrame(tempFrameDuration, ActorTextures.crazyAttackFrames[5]);
			Action c = (Animate) Animate.make(animation3).autoRelease();
			animation3.autoRelease();
			Action final_ = (Sequence) Sequence.make(
					a,
					(Action) CallFunc.make(
							new TargetSelector(this, "showEffect(int)",
									new Object[] { 0 })).autoRelease(),
					(Action) CallFunc.make(this, "checkIfMakeTargetBeaten").autoRelease(),b,
					(Action) CallFunc.make(
							new TargetSelector(this, "showEffect(int)",
									new Object[] { 2 })).autoRelease(),c,
					(CallFunc) CallFunc.make(this, "callBackAttackOver")
							.autoRelease()).autoRelease();
			// Slow motion plays the whole combo at a quarter speed.
			Speed speed = (Speed) Speed.make(final_,
					 WarLayer.slowMotion ? 0.25f : 1f)
					.autoRelease();
			// Tags in this class: 0 for walk, 2 for the post-attack wait, 3 for the attack combo,
			// 4 for the skill animation.
			speed.setTag(3);
			this.sprite.runAction(speed);
		}
	}

	@Override
	public void runDeadAnimation() {
		Animation deadAnimation = (Animation) new Animation().autoRelease();
		for (int i = 0; i < ActorTextures.crazyDeadFrames.length; i++) {
			// Pairs each death frame with its own duration from deadFrameDurations.
			deadAnimation.addFrame(deadFrameDurations[i], ActorTextures.crazyDeadFrames[i]);
		}
		Animate a = (Animate) Animate.make(deadAnimation, true).autoRelease();
		this.sprite.runAction(a);
	}

	@Override
	public void runWaitActionAfterAttack() {
		if(this.checkIfRunAction()){
			Sequence a = (Sequence) Sequence.make(
					(DelayTime) DelayTime.make(hasFastAttack ? attackWaitTime * 0.8f
							: attackWaitTime).autoRelease(),
					(CallFunc) CallFunc.make(this, "callBackWaitActionOver").autoRelease()).autoRelease();
			a.setTag(2);
			this.sprite.runAction(a);
			this.setStatus(statusWaitAttack);
		}
	}

	@Override
	public void runWalkingAnimation() {
		Animation walkingAnimation = new Animation();
		for (int i = 0; i < ActorTextures.crazyWalkFrames.length; i++) {
			float tempDuration = this.walkFrameDuration;
			if (iced) {
				tempDuration = tempDuration * 1.7f;
			}
			walkingAnimation.addFrame(tempDuration, ActorTextures.crazyWalkFrames[i]);
		}
		walkingAnimation.autoRelease();
		Speed speed = (Speed) Speed.make(
				(Action) RepeatForever.make(
						(Animate) Animate.make(walkingAnimation)
								.autoRelease()).autoRelease(),
				 WarLayer.slowMotion ? 0.25f : 1f).autoRelease();
		speed.setTag(0);
		this.sprite.runAction(speed);
	}

	@Override
	public void setLifeBarPosition() {
		this.lifeBar.setPositon(this.sprite.getWidth() / 2f, (1f - ActorConfig.crazyMargins[2]
				+ 0.1f)
				* this.sprite.getHeight());
		this.selectionRing.setPosition(this.sprite.getAnchorX()
				* this.sprite.getWidth(), this.sprite.getAnchorY()
				* this.sprite.getHeight());
	}

	public void shaluDamage() {
		// The cost is 20% of current life, and the damage is 10 times that, or 15 with
		// hasShaluEnhanced. With life 200: life drops to 160 and the damage is 400 or 600.
		if (this.checkTargetStatus()
				&& this.getAttackRect().isIntersect(this.target.getBetenRect())) {
			float sub = this.getLife() * 0.2f;
			// The cost is only taken while life is positive, but damage is dealt either way.
			if (this.getLife() - sub > 0) {
				this.setLife(this.getLife() - sub);
				this.updateLifeBar();
			}
			if (this.hasShaluEnhanced) {
				this.target.beaten(this, sub * 15f);
			} else {
				this.target.beaten(this, sub * 10f);
			}
		}
		this.skillOver();
	}

	@Override
	public void shixue() {
		this.selectable = true;
		Sequence seq = (Sequence) Sequence.make(
				(ScaleTo) ScaleTo.make(0.25f, 1f, 1.5f)
						.autoRelease(),
				(DelayTime) DelayTime.make(10.0f)
						.autoRelease(),
				(CallFunc) CallFunc.make(this, "shixueOver").autoRelease())
				.autoRelease();
		this.sprite.runAction(seq);
	}

	@Override
	public void shixueOver() {
		this.selectable = false;
		ScaleTo scale = (ScaleTo) ScaleTo.make(0.25f, 1.5f,
				1f).autoRelease();
		this.sprite.runAction(scale);
	}

	public void showEffect(int ts) {
		// Only effect ids 0 and 2 play a sound; the skill ids 7 and 8 are silent. An AttackEffect
		// is created for every id.
		if(ts==0){
			BraveHeart.soundPlayer.playSound(0);
		}else if(ts==2){
			BraveHeart.soundPlayer.playSound(1);
		}
		new AttackEffect(this.warLayer, this,ts);
	}

	public void skillAnimation() {
		// Plays the skill frames under tag 4 and then calls skillOver; stopAllAction cancels any
		// walk or attack first.
		Animation a = new Animation();
		a.autoRelease();
		for (int i = 0; i < ActorTextures.crazySkillFrames.length; i++) {
			a.addFrame(this.skillFrameDurations[i], ActorTextures.crazySkillFrames[i]);
		}

		Animate animate = (Animate) Animate.make(a).autoRelease();
		Sequence seq = (Sequence) Sequence.make(animate,
				(CallFunc) CallFunc.make(this, "skillOver").autoRelease())
				.autoRelease();
		seq.setTag(4);
		this.stopAllAction();
		this.sprite.runAction(seq);// 实际是动画序列
	}

	@Override
	public void skillRunning(int index) {
		switch (index) {
		case 0:
			this.skillAnimation();
			this.setAttackIncrease(this.getAttack() * 0.4f,
					skills[index].getValue());
			break;
		case 1:// 嗜血
			this.skillAnimation();
			this.shixue();
			break;
		case 2:// 杀戮
			SkillInfo skillTwo = skills[index];
			if (this.checkTargetStatus()
					&& this.getAttackRect().isIntersect(
							this.target.getBetenRect())) {
				this.runShaluSkillAnimation();
			} else {
				this.currentSkill = skillTwo;
				this.skillOver();
			}
			break;
		case 3:
			SkillInfo skillThree = skills[index];
			if (this.checkTargetStatus()
					&& this.getAttackRect().isIntersect(
							this.target.getBetenRect())) {
				this.runFenliSkillAnimation();
			} else {
				this.currentSkill = skillThree;
				this.skillOver();
			}
			break;
		case 4:
			SkillInfo skillFour = skills[index];
			// Raises attack by 4 × the current value and drains life once per second for
			// getValue() ticks. skillOver is called immediately while the Repeat keeps running.
			this.setAttackIncrease(this.getAttack() * 4, skillFour.getValue());
			Sequence sequence = (Sequence) Sequence.make(
					(CallFunc) CallFunc.make(this, "fengkuangLoseLife")
							.autoRelease(),
					(DelayTime) DelayTime.make(1).autoRelease()).autoRelease();

			// The int cast truncates, so a value of 5.9 gives 5 ticks, which is 25% of max life in
			// total.
			Repeat repeat = (Repeat) Repeat.make(sequence, (int) skillFour.getValue()).autoRelease();
			this.sprite.runAction(repeat);
			this.skillOver();
			break;
		default:
		}
	}

	/**
	 * Called from the two skill strikes with ids 8 and 7; it adds the layer's slow and background
	 * effects on top of the usual effect.
	 */
	public void specialSkillAttackSlow(int ts) {
		this.showEffect(ts);
		this.warLayer.showSlowEffect();
		this.warLayer.backgroundSkillEffect();
	}
	
	

}
