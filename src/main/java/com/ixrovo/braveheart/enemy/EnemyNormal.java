/*
 * Melee enemy that spawns just outside the left or right screen edge, walks toward the living
 * actor with the highest hatred mark, and plays a two-part attack animation. Hatred is kept in
 * targetMarks, indexed by each actor's zIndex. beaten adds hatred scaled by damage, and beChaofeng
 * lifts a taunter above the current target. Both then call checkEnemyTarget to choose the target
 * again. An attack runs as one sequence: a callback in the middle spawns the hit effect before the
 * last frame, and callBackAttackOver runs at the end.
 */
package com.ixrovo.braveheart.enemy;

import com.ixrovo.braveheart.logic.SkillLoader;
import com.ixrovo.braveheart.actor.BaseActor;
import com.ixrovo.braveheart.actor.Knight;
import com.ixrovo.braveheart.actor.SpriteTarget;
import com.ixrovo.braveheart.bullet.AttackEffect;
import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.layer.WarLayer;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.actions.Speed;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.Utilities;

public class EnemyNormal extends BaseEnemy {

	/**
	 * Seconds per walk frame before the ice slowdown; when iced it becomes 0.17 × 1.7 = 0.289 s.
	 */
	private final float walkFrameDuration = 0.17f; // 跑步帧间隔

	public EnemyNormal(WarLayer wl, int type) {
		super(wl);
		typeIndex = type;
	}

	@Override
	public void actorRelive(int pointer) {
	}

	@Override
	public void beChaofeng(BaseActor baseActor) {
		if (baseActor == target) {
			targetMarks[baseActor.zIndex] += baseActor.getAttack() * 3;
		} else {
			// 嘲讽者的仇恨值超过当前目标
			targetMarks[baseActor.zIndex] = (int) (targetMarks[target.zIndex]
					+ (targetMarks[baseActor.zIndex] * 2
					+ baseActor.getAttack() * 10));
			// Unless the taunter is already the target, its mark becomes the target's mark plus
			// twice its own old mark plus ten times its attack. For example, target 50, taunter 5
			// and attack 20 give 50 + 10 + 200 = 260. A taunt from the current target only adds
			// three times its attack, so attack 20 adds 60.
			checkEnemyTarget();
		}
	}

	@Override
	public void beaten(SpriteTarget baseActor, final float tmp) {
		float hurt = SkillLoader.calculateDamage(tmp, this);
		if (status != statusDead) {
			// A killing blow sets the dead status and plays the death animation without lowering
			// life or adding hatred.
			if ((getLife() - hurt) <= 0) {
				setStatus(statusDead);
				runDeadAnimation();
			} else {
				// A Knight whose mark is still below 10 gets ten times the usual hatred. For
				// example, hatred percent 1 and hurt 4 add 40 instead of 4.
				if ((baseActor instanceof Knight)
						&& targetMarks[baseActor.zIndex] < 10) {
					targetMarks[baseActor.zIndex] += baseActor
							.getHatredPercent() * hurt * 10;
				} else {
					targetMarks[baseActor.zIndex] += baseActor
							.getHatredPercent() * hurt;
				}
				showHurtEffect();
				lifeBar.show();
				setLife(getLife() - hurt);
				updateLifeBar();
				checkEnemyTarget();
			}
		}

	}

	@Override
	public boolean isMovingWhenActorMoving() {
		return true;
	}

	@Override
	public WYRect getAttackRect() {
		// The rect starts one body width left of the sprite rect and spans three widths, at the
		// sprite's Y and body height. For example, minX 100 and width 40 cover x from 60 to 180.
		return WYRect.make(
				WYPoint.make(this.getRect().minX() - this.getWidth(),
						this.sprite.getPositionY()),
				WYSize.make(this.getWidth() * 3, this.getHeight()));
	}

	@Override
	public void clearPositonToAttack() {
	}

	/**
	 * 初始化
	 */
	@Override
	public void init() {
		// flag is 1 when rand(10) is even. Flag 0 spawns a quarter screen width past the right
		// edge, and flag 1 spawns a quarter width left of zero, so width 800 gives x 1000 or -200.
		final int flag = Utilities.rand(10) % 2 == 0 ? 1 : 0;
		final float y = Utilities.randMinusOneToOne()
				* (warLayer.winSize.height * 0.8f);
		final float x;
		if (flag == 0) {
			x = warLayer.winSize.width + (warLayer.winSize.width / 4);
		} else {
			x = -(warLayer.winSize.width / 4);
		}
		creatEnemySprite(x, y);
		super.init();
		checkEnemyTarget();
		runWalkingAnimation();
		runWalkToTargetByAngle();
		setStatus(statusWalk);
	}

	@Override
	public void enemyStep() {
		super.spriteStep();
	}

	@Override
	public void checkEnemyTarget() {
		if (warLayer.checkGameOver()) {
			return;
		}
		// 选择仇恨值最高且存活的角色
		int enemyIndex = -1;
		int maxHatred = -1;
		for (int i = 0; i < targetMarks.length; i++) {
			// maxHatred starts at -1, so a living actor with mark 0 still qualifies. Because of
			// >=, later indices win ties: marks 5, 5, 3 pick index 1. With no living actor the
			// target stays unchanged.
			if (targetMarks[i] >= maxHatred) {
				if (warLayer.actors[i] != null
						&& warLayer.actors[i].getStatus() != statusDead) {
					enemyIndex = i;
					maxHatred = targetMarks[i];
				}
			}
		}
		if (enemyIndex != -1) {
			if (target != warLayer.actors[enemyIndex]) {
				setTarget(warLayer.actors[enemyIndex]);
			}
		}
	}

	@Override
	public void runWalkingAnimation() {
		runStandAnimation();
		final Animation walkAnimation = (Animation) new Animation()
				.autoRelease();
		for (int i = 0; i < ActorTextures.walkFrames[typeIndex].length; i++) {
			float mWalkFrameDuration = walkFrameDuration;
			if (this.iced) {
				mWalkFrameDuration = walkFrameDuration * 1.7f;
			}
			walkAnimation.addFrame(mWalkFrameDuration,
					ActorTextures.walkFrames[typeIndex][i]);
		}
		final RepeatForever action = (RepeatForever) RepeatForever.make(
				(Animate) Animate.make(walkAnimation).autoRelease())
				.autoRelease();
		final Speed s = (Speed) Speed.make(action, 1).autoRelease();

		s.setTag(0);
		this.sprite.runAction(s);
	}

	@Override
	public void runAttackAnimation() {
		if (status == 6 || status == statusDead) {
			return;
		}
		final Animation attackAnimation = (Animation) new Animation()
				.autoRelease();
		final Animation attackAnimation1 = (Animation) new Animation()
				.autoRelease();
		for (int i = 0; i < ActorTextures.attackFrames[typeIndex].length; i++) {
			float delayUnits = ActorConfig.attackFrameDurations[typeIndex][i];
			if (this.iced) {
				delayUnits = delayUnits * 1.7f;
			}
			// Ice and fast attack stack: a 0.1 s frame becomes 0.17 s when iced, then 0.085 s with
			// fastAttack.
			if (fastAttack) {
				delayUnits = 0.5f * delayUnits;
			}
			// 最后一帧单独播放，在它之前显示攻击效果
			if (i == ActorTextures.attackFrames[typeIndex].length - 1) {
				attackAnimation1.addFrame(delayUnits,
						ActorTextures.attackFrames[typeIndex][i]);
			} else {
				attackAnimation.addFrame(delayUnits,
						ActorTextures.attackFrames[typeIndex][i]);
			}
		}
		final Animate action = (Animate) Animate.make(attackAnimation)
				.autoRelease();
		final Animate action1 = (Animate) Animate.make(attackAnimation1)
				.autoRelease();
		// The sequence runs the body frames, showEffect, the last frame, then callBackAttackOver.
		// With a single attack frame the first animation has no frames.
		final Speed actionR = (Speed) Speed.make(
				Sequence.make(action, (CallFunc) CallFunc.make(this,
						"showEffect").autoRelease(), action1, (CallFunc) CallFunc
						.make(this, "callBackAttackOver").autoRelease()), 1)
				.autoRelease();
		actionR.setTag(3);
		this.sprite.runAction(actionR);
	}

	public void showEffect() {
		// The sequence can reach this callback after the enemy has died, so a dead enemy spawns no
		// effect.
		if (status == statusDead) {
			return;
		}
		new AttackEffect(warLayer, this, 1);
	}

	@Override
	public void runStandAnimation() {
		if (status != statusDead) {
			this.sprite.setDisplayFrame(spriteFrame);
			Animation standAnimation = new Animation();
			standAnimation.addFrame(spriteFrame);
			standAnimation.autoRelease();
			Animate action = (Animate) Animate
					.make(standAnimation, true).autoRelease();
			action.setTag(5);
			this.sprite.runAction(action);
		}
	}

	@Override
	public void dizzyOverToDoAction() {
		if (status != statusDead) {
			runWalkingAnimation();
			runWalkToTargetByAngle();
			setStatus(statusWalk);
		}
	}
}
