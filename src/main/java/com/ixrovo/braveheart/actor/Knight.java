/*
 * Drives a melee player actor that walks to an enemy, strikes it, and uses skills that either show
 * effects on the actor or act on the enemy list. Targets come in two ways: tryAttackAt for an
 * enemy at a given point, and actorStep for a nearby enemy when idle. Either way the actor walks
 * to the target, and a finished attack animation calls callBackAttackOver, which applies the
 * damage. Skills play a shared body animation plus an overlay sprite whose finishing callback
 * removes it by tag. Passive flags set in dealBeiDongSkill change stats or switch on the behaviour
 * in beaten and callBackAttackOver.
 */
package com.ixrovo.braveheart.actor;

import com.ixrovo.braveheart.BraveHeart;
import com.ixrovo.braveheart.logic.SkillLoader;
import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.data.AngleUtil;
import com.ixrovo.braveheart.bullet.AttackEffect;
import com.ixrovo.braveheart.enemy.BaseEnemy;
import com.ixrovo.braveheart.layer.WarLayer;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.DelayTime;
import com.wiyun.engine.actions.Repeat;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.actions.Speed;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.nodes.SpriteFrame;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.TargetSelector;

import java.util.ArrayList;

public class Knight extends BaseActor {
	/**
	 * Both frame durations are divided by attack speed in init, so a faster attack or walk means
	 * shorter frames.
	 */
	private float attackFrameDuration = .2f;
	private float walkFrameDuration = .2f;
	private float skillFrameDurations[] = { .2f, .2f, .2f };
	private float armorFrameDurations[] = { .4f, .25f, .25f, .25f };
	/**
	 * Each overlay uses its own tag so knightAnimationOver and gedangOver can remove exactly that
	 * child from the actor sprite.
	 */
	private int armorAnimTag = 21001;
	private int whirlAnimTag = 21002;
	private int chaofengAnimTag = 21003;
	private int shiziAnimTag = 21004;
	private int shieldAnimTag = 21005;
	/**
	 * While true, beaten ignores all incoming damage; only gedangOver clears it.
	 */
	private boolean shielding = false;
	
	//被动技能影响
	private boolean reflectsDamage = false;
	private boolean causesDizzy = false;
	private boolean reducesLowLifeDamage = false;

	public Knight(WarLayer layer) {
		super(layer);
		setActorType(0);
	}

	private void runIncreaseAmorAnimation() {
		Sprite sp = Sprite.make(ActorTextures.armorFrames[0]);
		sp.autoRelease();
		sp.setPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
		sprite.addChild(sp);
		sp.setTag(armorAnimTag);

		Animation animation = new Animation();
		animation.autoRelease();
		animation.addFrame(armorFrameDurations[0], ActorTextures.armorFrames[0]);
		animation.addFrame(armorFrameDurations[1], ActorTextures.armorFrames[1]);
		animation.addFrame(armorFrameDurations[2], ActorTextures.armorFrames[2]);
		animation.addFrame(armorFrameDurations[3], ActorTextures.armorFrames[3]);

		Animate animate = (Animate) Animate.make(animation).autoRelease();
		CallFunc call = (CallFunc) CallFunc.make(new TargetSelector(this,
				"knightAnimationOver(int)", new Object[] { armorAnimTag }))
				.autoRelease();
		Sequence se = (Sequence) Sequence.make(animate, call).autoRelease();

		sp.runAction(se);
	}

	/**
	 * Public entry that plays the same armour overlay as dunQiang without changing any stats.
	 */
	public void AnimationOfIncreaseAmor() {
		runIncreaseAmorAnimation();
	}

	@Override
	protected final boolean tryAttackAt(WYPoint position) {
		boolean result = true;
		SpriteTarget enemy = warLayer.getEndEnemyByPos(position);
		if (enemy != null && enemy.getStatus() != statusDead) {
			if (target != enemy) {
				setTarget(enemy);
				stopAllAction();
				runStandAnimation();
				runWalkingAnimation();
				runWalkToTargetByAngle();
				setStatus(statusWalk);
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void actorStep() {
		super.spriteStep();
		
		if (status == statusStand) {
			SpriteTarget enemy = warLayer.getNearEnemyByPos(getPositon(), 100);
			if (enemy != null && enemy.getStatus() != statusDead && target == null) {
				setTarget(enemy);
				stopAllAction();
				runStandAnimation();
				runWalkingAnimation();
				runWalkToTargetByAngle();
				setStatus(statusWalk);
			}
		}
		makeSureSkillRight();
	}

	@Override
	protected final SpriteTarget findTargetAt(WYPoint position) {
		return warLayer.getNearEnemyByPos(position, 75);
	}

	@Override
	public void beaten(SpriteTarget whoAttacked, float m) {
		if(!shielding){
			if(reducesLowLifeDamage && getMaxLife() * 0.15 > getLife()){
				m *= .3f;
				super.beaten(whoAttacked, m);
			}else{
				super.beaten(whoAttacked, m);
			}
			
			// Reflection is skipped for a null or dead attacker, which also stops two reflectors
			// from bouncing damage off a corpse.
			if (reflectsDamage && whoAttacked != null && whoAttacked.getStatus() != statusDead) {
				whoAttacked.beaten(this, m * .3f);
			}
		}
	}

	@Override
	public void bufferSkillRunning() {
	}

	@Override
	public void callBackAttackOver() {
		stopAllAction();
		runStandAnimation();
		if (checkIfRunAction() && checkTargetStatus()) {
			
			// A 10% chance to daze the target for 3, applied before damage and only if the passive
			// is on.
			if(causesDizzy && AngleUtil.chance(10f)){
				target.setDizzy(3f);
			}
			
			float tempAttack = getAttack();
			// A successful roll replaces normal attack with the stats special attack; nunBuffed
			// then multiplies whichever value was chosen.
			if (AngleUtil.chance(getSpecialDuckProRate())) {
				tempAttack = stats.getSpecialAttack();
			}
			if (nunBuffed) {
				tempAttack *= criticalMultiplier;
			}

			// selectable is set by shixue, and while it is on each hit heals by a rate times the
			// attack and then raises the damage by 20%. With attack 50 and rate 0.2, life rises by
			// 10 and the target takes 60.
			if (selectable) {
				if (SpriteTarget.showDebugRect) {
					setLife(getLife() + slowRate * tempAttack);
				} else {
					setLife(getLife() + weakRate * tempAttack);
				}
				updateLifeBar();
				lifeBar.show();
				tempAttack *= 1.2f;
			}

			target.beaten(this, tempAttack);
			runWaitActionAfterAttack();
		}
	}

	/**
	 * Plays the overlay first, so it shows even when there are no enemies to taunt.
	 */
	public void chaofeng() {
		chaofengAnimation();

		ArrayList<BaseEnemy> enemies = warLayer.enemyManager.enemies;
		if (enemies == null || enemies.size() == 0) {
			return;
		}

		for (int i = 0; i < enemies.size(); i++) {
			BaseEnemy enemy = enemies.get(i);
			if (enemy == null || enemy.getStatus() == statusDead) {
				continue;
			}
			// Every living enemy in the list is taunted onto this actor, whatever its distance.
			enemy.beChaofeng(this);
		}
	}

	/**
	 * Five frames at 0.15 s each give a 0.75 s overlay. Its end callback removes it by tag and
	 * calls skillOver.
	 */
	public void chaofengAnimation() {
		Sprite sp = Sprite.make(ActorTextures.chaofengFrames[0]);
		sp.autoRelease();
		sp.setPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
		sprite.addChild(sp);
		sp.setTag(chaofengAnimTag);

		Animation animation = new Animation();
		animation.autoRelease();

		animation.addFrame(.15f, ActorTextures.chaofengFrames[0]);
		animation.addFrame(.15f, ActorTextures.chaofengFrames[1]);
		animation.addFrame(.15f, ActorTextures.chaofengFrames[2]);
		animation.addFrame(.15f, ActorTextures.chaofengFrames[3]);
		animation.addFrame(.15f, ActorTextures.chaofengFrames[4]);

		Animate animate = (Animate) Animate.make(animation).autoRelease();
		CallFunc call = (CallFunc) CallFunc.make(new TargetSelector(this, "knightAnimationOver(int)", new Object[] {chaofengAnimTag})).autoRelease();
		Sequence se = (Sequence) Sequence.make(animate, call).autoRelease();

		sp.runAction(se);
	}

	@Override
	public void dealBeiDongSkill() {
		if (skillFlags[1]) {
			setDefense(getDefense() * 1.1f);
		}
		if (skillFlags[3]) {
			setAttack(getAttack() * 1.2f);
		}
		if (skillFlags[4]) {
			reduceSkillCDTime(1, 5);
		}
		if (skillFlags[6]) {
			causesDizzy = true;
		}
		if (skillFlags[8]) {
			reflectsDamage = true;
		}
		if (skillFlags[10]) {
			reducesLowLifeDamage = true;
		}
	}

	public void dunQiang(int index) {
		// Passes 75% of current defense and the skill entry's value to setAmorIncrease, then shows
		// the armour overlay.
		setAmorIncrease(getDefense() * .75f, skills[index].getValue());
		runIncreaseAmorAnimation();
	}

	/**
	 * Called by the shield Sequence when its repeats end; removing by tag also cleans up the
	 * shield sprite.
	 */
	public void gedangOver() {
		shielding = false;
		sprite.removeChild(shieldAnimTag, true);
	}

	@Override
	public float getHatredPercent() {
		return 1.2f;
	}

	@Override
	public float getHeight() {
		// Trims the top (index 2) and bottom (index 3) margin fractions from the sprite height,
		// matching the hit box in getRect.
		return sprite.getHeight() * (1 - ActorConfig.knightMargins[2] - ActorConfig.knightMargins[3]);
	}

	@Override
	public WYRect getRect() {

		// Shifts the origin by the left margin (index 0) and bottom margin (index 3) so the box
		// covers only the trimmed body.
		return WYRect.make(sprite.getOriginX() + ActorConfig.knightMargins[0]
				* sprite.getWidth(), sprite.getOriginY() + ActorConfig.knightMargins[3]
				* sprite.getHeight(), getWidth(), getHeight());
	}

	@Override
	public Texture2D[] getSkillIcons() {
		return ActorTextures.skillIcons;
	}

	@Override
	public WYRect getTouchRect() {
		// Like getRect but 0.1 of the sprite size larger on each side: the origin moves back 0.1
		// and the size gains 0.2. A 100-wide sprite with margins 0.2 and 0.2 has a 60-wide hit box
		// and an 80-wide touch box.
		return WYRect
				.make(sprite.getOriginX() + (ActorConfig.knightMargins[0] - 0.1f) * sprite.getWidth(),
						sprite.getOriginY() + (ActorConfig.knightMargins[3] - 0.1f) * sprite.getHeight(), sprite.getWidth()
								* (1.2f - ActorConfig.knightMargins[0] - ActorConfig.knightMargins[1]),
						sprite.getHeight()
								* (1.2f - ActorConfig.knightMargins[2] - ActorConfig.knightMargins[3]));

	}

	@Override
	public float getWidth() {
		return sprite.getWidth() * (1 - ActorConfig.knightMargins[0] - ActorConfig.knightMargins[1]);
	}

	@Override
	public int getZhuDongSkillNumber() {
		int zhudong = 0;
		skillFlags = SkillLoader.loadSkillFlags(0);
		if (skillFlags[0]) {
			zhudong += 1;
		}
		if (skillFlags[2]) {
			zhudong += 1;
		}
		if (skillFlags[5]) {
			zhudong += 1;
		}
		if (skillFlags[7]) {
			zhudong += 1;
		}
		if (skillFlags[9]) {
			zhudong += 1;
		}
		return zhudong;
	}

	@Override
	public void init() {
		// Stats and the sprite must exist before super.init, which the base class uses to finish
		// setup.
		stats = SkillLoader.loadStats(0);

		sprite = (SpriteEx) SpriteEx.make(ActorTextures.walkFrames[0]).autoRelease();
		// The vertical anchor is flipped with 1 minus the configured value, so the config counts
		// from the opposite edge to the engine's anchor.
		sprite.setAnchor(ActorConfig.knightAnchor[0], 1 - ActorConfig.knightAnchor[1]);
		standFrame = SpriteFrame.make(0.0f, ActorTextures.attackFrames[0]);

		super.init();

		// The division runs after super.init so it uses the attack speed in place then. At speed
		// 125, a 0.2 s frame becomes 0.16 s.
		attackFrameDuration /= getAttackSpeed() / 100f;
		attackWaitTime /= getAttackSpeed() / 100f;
	}

	/**
	 * Shared end callback for the armour, taunt, roar and whirl overlays: it removes the child
	 * with the given tag and ends the skill.
	 */
	public void knightAnimationOver(int num) {
		sprite.removeChild(num, true);
		skillOver();
	}

	@Override
	public void runAttackAnimation() {
		// Clears any previous attack action and resets to the stand frame so the new swing starts
		// from the first frame.
		stopAttackAnimation();
		runStandAnimation();
		float time = attackFrameDuration;
		// While iced, each frame lasts 1.7 times as long, so 0.2 s becomes 0.34 s.
		if (iced) {
			time *= 1.7f;
		}
		Animation animation = new Animation();
		Animation animationNeedStop = new Animation();

		animation.autoRelease();
		animation.addFrame(time, ActorTextures.attackFrames[0]);
		animation.addFrame(time, ActorTextures.attackFrames[1]);
		animationNeedStop.autoRelease();
		animationNeedStop.addFrame(time, ActorTextures.attackFrames[2]);

		Animate animate = (Animate) Animate.make(animation).autoRelease();
		CallFunc callFunc = (CallFunc) CallFunc.make(this, "showEffect").autoRelease();
		Animate animate2 = (Animate) Animate.make(animationNeedStop).autoRelease();
		CallFunc callFuncOver = (CallFunc) CallFunc.make(this, "callBackAttackOver").autoRelease();
		// Frames 0 and 1 play, then showEffect fires mid-swing, then frame 2, then damage via
		// callBackAttackOver.
		Sequence se = (Sequence) Sequence.make(animate, callFunc, animate2, callFuncOver).autoRelease();

		// Slow mode plays the whole sequence at quarter speed. Tag 3 lets stopAttackAnimation find
		// this action.
		Speed sp = (Speed) Speed.make(se, WarLayer.slowMode ? .25f : 1f).autoRelease();
		sp.setTag(3);
		sprite.runAction(sp);
	}

	@Override
	public void runDeadAnimation() {
		Animation animation = (Animation) new Animation().autoRelease();
		animation.addFrame(0.15f, ActorTextures.deadFrames[0]);
		animation.addFrame(0.15f, ActorTextures.deadFrames[1]);
		animation.addFrame(0.15f, ActorTextures.deadFrames[2]);
		animation.addFrame(0.15f, ActorTextures.deadFrames[3]);
		Animate animate = (Animate) Animate.make(animation, true).autoRelease();
		sprite.runAction(animate);
	}

	@Override
	public void runWalkingAnimation() {
		Animation animation = new Animation();
		animation.autoRelease();
		// The iced slowdown is read once per call, so a running walk keeps its speed until the
		// walk animation is restarted.
		for (int i = 0; i < ActorTextures.walkFrames.length; i++) {
			float time = walkFrameDuration;
			if (iced) {
				time *= 1.7f;
			}
			animation.addFrame(time, ActorTextures.walkFrames[i]);
		}

		Animate animate = (Animate) Animate.make(animation).autoRelease();
		RepeatForever re = (RepeatForever) RepeatForever.make(animate).autoRelease();
		Speed sp = (Speed) Speed.make(re, WarLayer.slowMode ? .25f : 1f).autoRelease();
		
		// Tag 0 marks the walk loop; RepeatForever means it runs until some other call stops it.
		sp.setTag(0);
		sprite.runAction(sp);
	}

	@Override
	public void setLifeBarPosition() {
		// Puts the life bar 0.1 of the sprite height above the trimmed top, and centres the
		// selection ring on the anchor point.
		lifeBar.setPositon(sprite.getWidth() / 2, (1 - ActorConfig.knightMargins[2] + 0.1f) * sprite.getHeight());
		selectionRing.setPosition(sprite.getAnchorX() * sprite.getWidth(),
				sprite.getAnchorY() * sprite.getHeight());
	}
	
	public void shiZiHou(int index){
		// The skill value is passed to every living enemy as the daze amount; enemies added later
		// are not affected.
		float time = skills[index].getValue();

		SpriteEx sp = (SpriteEx) SpriteEx.make(ActorTextures.shiziFrames[0]).autoRelease();
		sp.setPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
		sprite.addChild(sp);
		sp.setTag(shiziAnimTag);

		Animation animation = new Animation();
		animation.autoRelease();

		for (int i = 0; i < ActorTextures.shiziFrames.length; i++) {
			animation.addFrame(.12f, ActorTextures.shiziFrames[i]);
		}

		Animate animate = (Animate) Animate.make(animation).autoRelease();
		CallFunc call = (CallFunc) CallFunc.make(new TargetSelector(this, "knightAnimationOver(int)", new Object[] {shiziAnimTag})).autoRelease();
		Sequence se = (Sequence) Sequence.make(animate, call).autoRelease();

		sp.runAction(se);
		
		ArrayList<BaseEnemy> enemies = warLayer.enemyManager.enemies;
		if (enemies == null || enemies.size() == 0) {
			return;
		}

		for (int i = 0; i < enemies.size(); i++) {
			BaseEnemy enemy = enemies.get(i);
			if (enemy == null || enemy.getStatus() == statusDead) {
				continue;
			}
			enemy.setDizzy(time);
		}
	}

	@Override
	public void shixue() {
		// Scales from 1 to 1.5 over 0.25 s, holds 10 s, then shixueOver reverses it. The
		// heal-and-boost branch in callBackAttackOver is active for that whole window.
		selectable = true;
		ScaleTo scaleTo = (ScaleTo) ScaleTo.make(0.25f, 1f, 1.5f).autoRelease();
		DelayTime delay = (DelayTime) DelayTime.make(10).autoRelease();
		CallFunc call = (CallFunc) CallFunc.make(this, "shixueOver").autoRelease();
		Action s = (Action) Sequence.make(scaleTo, delay, call).autoRelease();
		sprite.runAction(s);
	}

	@Override
	public void shixueOver() {
		selectable = false;
		ScaleTo scaleTo = (ScaleTo) ScaleTo.make(0.25f, 1.5f, 1f).autoRelease();
		sprite.runAction(scaleTo);
	}

	public void showEffect() {
		// Plays sound 0 and spawns the hit effect at the moment of the swing, before the damage is
		// applied.
		BraveHeart.soundPlayer.playSound(0);
		new AttackEffect(warLayer, this, 0);
	}

	public void skillAnimation() {
		Animation animationNeedStop = new Animation();
		animationNeedStop.autoRelease();
		animationNeedStop.addFrame(skillFrameDurations[0], ActorTextures.skillFrames[0]);
		animationNeedStop.addFrame(skillFrameDurations[1], ActorTextures.skillFrames[1]);
		animationNeedStop.addFrame(skillFrameDurations[2], ActorTextures.skillFrames[2]);
		Animate animate = (Animate) Animate.make(animationNeedStop).autoRelease();
		CallFunc call = (CallFunc) CallFunc.make(this, "skillOver").autoRelease();

		Sequence se = (Sequence) Sequence.make(animate, call).autoRelease();
		// Tag 4 marks the skill body animation. stopAllAction runs first, so any walk or attack in
		// progress is cancelled.
		se.setTag(4);

		stopAllAction();
		sprite.runAction(se);
	}

	@Override
	public void skillRunning(int index) {
		// The body animation starts before the switch so every index shows it. Indices with no
		// case still animate but do nothing else.
		skillAnimation();

		switch (index) {
		case 0:
			dunQiang(index);
			break;
		case 1:
			chaofeng();
			break;
		case 2:
			// Whirl deals 3 times attack to each living enemy whose rect meets a box 4 sprite
			// widths by 2 sprite heights around the hit box centre. A 100 by 80 sprite gives a 400
			// by 160 box.
			float damage = getAttack() * 3;
			WYRect rect = WYRect.make(WYPoint.make(getRect().midX() - 2 * sprite.getWidth(), getRect().midY() - sprite.getHeight()), 
					WYSize.make(4 * sprite.getWidth(), 2 * sprite.getHeight()));
			
			ArrayList<BaseEnemy> enemies = warLayer.enemyManager.enemies;
			if (enemies != null && enemies.size() != 0) {
				for (int i = 0; i < enemies.size(); i++) {
					BaseEnemy enemy = enemies.get(i);
					if (enemy == null || enemy.getStatus() == statusDead) {
						continue;
					}
					if(rect.isIntersect(enemy.getRect())){
						enemy.beaten(this, damage);
					}
				}
			}
			
			Sprite sp = Sprite.make(ActorTextures.whirlFrames[0]);
			sp.autoRelease();
			sp.setPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
			// Added at z -1 so the whirl draws behind the actor.
			sprite.addChild(sp, -1);
			sp.setTag(whirlAnimTag);

			Animation animation = new Animation();
			animation.autoRelease();

			for (int i = 0; i < ActorTextures.whirlFrames.length; i++) {
				animation.addFrame(.15f, ActorTextures.whirlFrames[i]);
			}

			Animate animate = (Animate) Animate.make(animation).autoRelease();
			CallFunc call = (CallFunc) CallFunc.make(new TargetSelector(this, "knightAnimationOver(int)", new Object[] {whirlAnimTag})).autoRelease();
			Sequence se = (Sequence) Sequence.make(animate, call).autoRelease();

			sp.runAction(se);
			break;
		case 4:
			shiZiHou(index);
			break;
		case 3:
			float time = skills[index].getValue();

			SpriteEx effect = (SpriteEx) SpriteEx.make(ActorTextures.shieldFrames[0]).autoRelease();
			effect.setPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
			sprite.addChild(effect);
			effect.setTag(shieldAnimTag);

			Animation effectAnimation = new Animation();
			effectAnimation.autoRelease();

			for (int i = 0; i < ActorTextures.shieldFrames.length; i++) {
				effectAnimation.addFrame(0.1f, ActorTextures.shieldFrames[i]);
			}

			Animate effectAnimate = (Animate) Animate.make(effectAnimation).autoRelease();
			// The repeat count is the skill duration over one cycle, plus 1, and the Sequence also
			// plays one cycle before the repeats. With 6 frames (0.6 s) and a value of 3, that is
			// 1 + 6 cycles, or 4.2 s of shielding.
			Repeat repeat = (Repeat) Repeat.make(effectAnimate, (int) (time / (ActorTextures.shieldFrames.length * .1f))+1).autoRelease();
			CallFunc callOver = (CallFunc) CallFunc.make(this, "gedangOver").autoRelease();
			Sequence sequence = (Sequence) Sequence.make(effectAnimate, repeat, callOver).autoRelease();
			effect.runAction(sequence);
			// Set after the Sequence starts; gedangOver clears it when the last cycle ends.
			shielding = true;
			break;
		}
	}

}
