/*
 * Support enemy that heals enemies instead of hitting actors. init spawns it a quarter screen
 * width beyond the left or right edge and sends it to a random point given as fractions of the
 * screen size. callBackRunMoveTo then stops the walk and starts the heal cycle. In each cycle
 * runAttackAnimation targets the living enemy with the lowest life fraction. The animation ends in
 * callBackAttackOver, which heals that target by 30% of this enemy's attack, and
 * runWaitActionAfterAttack waits attackWaitTime before the next cycle. Damage adds no hatred and
 * taunts are ignored.
 */
package com.ixrovo.braveheart.enemy;

import com.ixrovo.braveheart.logic.SkillLoader;
import com.ixrovo.braveheart.actor.BaseActor;
import com.ixrovo.braveheart.actor.SpriteTarget;
import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.layer.WarLayer;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.DelayTime;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.utils.Utilities;

public class SelektonWizard extends BaseEnemy {

	private float walkFrameDuration = 0.15f; // 跑步帧间隔

	public SelektonWizard(WarLayer wl, int type) {
		super(wl);
		typeIndex = type;
	}

	@Override
	public void actorRelive(int pointer) {
	}

	@Override
	public void beChaofeng(BaseActor baseActor) {
	}

	@Override
	public void beaten(SpriteTarget baseActor, final float tmp) {
		float hurt = SkillLoader.calculateDamage(tmp, this);
		if (status != statusDead) {
			if ((getLife() - hurt) <= 0) {
				setStatus(statusDead);
				runDeadAnimation();
			} else {
				showHurtEffect();
				lifeBar.show();
				setLife(getLife() - hurt);
				updateLifeBar();
			}
		}
	}

	@Override
	public void callBackAttackOver() {
		runStandAnimation();
		if (!checkTargetStatus()) {
			runWaitActionAfterAttack();
		} else {
			// The heal is 30% of attack, so attack 50 heals 15. The wait follows whether or not a
			// heal happened.
			float heal = getAttack() * 0.3f;
			target.enemyHeal(heal);
			runWaitActionAfterAttack();
		}
	}

	@Override
	public void clearPositonToAttack() {
	}

	@Override
	public boolean isMovingWhenActorMoving() {
		return false;
	}

	@Override
	public void dizzyOverToDoAction() {
		runAttackAnimation();
	}

	@Override
	public WYRect getAttackRect() {
		return null;
	}

	@Override
	public void init() {
		final int flag = Utilities.rand(10) % 2 == 0 ? 1 : 0;

		float y = Utilities.randMinusOneToOne() * (warLayer.winSize.height * 0.8f);
		float x;
		if (flag == 0) {
			x = warLayer.winSize.width + (warLayer.winSize.width / 4);
		} else {
			x = -(warLayer.winSize.width / 4);
		}
		creatEnemySprite(x, y);

		super.init();
		runWalkingAnimation();
		// Each coordinate is (rand(6) + 2) / 10 of the screen size, so a roll of 3 puts x at half
		// the width.
		runMoveToAction(WYPoint.make(((Utilities.rand(6) + 2) / 10f)
				* warLayer.winSize.width, ((Utilities.rand(6) + 2) / 10f)
				* warLayer.winSize.height));
		setStatus(statusWalk);
	}

	@Override
	public void enemyStep() {
		if (warLayer != null) {
			// Z is 2000 minus Y on every step, so sprites lower on screen draw in front.
			warLayer.reorderChild(sprite, (int) (2000 - getPositionY()));
		}
		adjustDirection();
	}

	@Override
	public void runWalkingAnimation() {
		if (status != statusDead) {
			runStandAnimation();
			final Animation walkAnimation = (Animation) new Animation()
					.autoRelease();
			for (int i = 0; i < ActorTextures.walkFrames[typeIndex].length; i++) {
				float frameDuration = walkFrameDuration;
				if (this.iced) {
					// When iced, each walk frame takes 0.15 × 1.7 = 0.255 s.
					frameDuration = frameDuration * 1.7f;
				}
				walkAnimation.addFrame(frameDuration,
						ActorTextures.walkFrames[typeIndex][i]);
			}
			final RepeatForever r = (RepeatForever) RepeatForever.make(
					(Animate) Animate.make(walkAnimation).autoRelease())
					.autoRelease();
			r.setTag(0);
			this.sprite.runAction(r);
		}
	}

	@Override
	public void runStandAnimation() {
		if (status != statusDead) {
			this.sprite.setDisplayFrame(spriteFrame);
		}
	}

	@Override
	public void runAttackAnimation() {
		// The dizzy status also blocks a cycle here; dizzyOverToDoAction starts it again.
		if (status == 6 || status == statusDead
				|| status == statusDizzy) {
			return;
		}

		setTarget(null);
		// 选择生命比例最低的存活敌人作为治疗目标
		float enemyIndex = Float.MAX_VALUE;
		int enemyIndexInt = -1;
		final int size = warLayer.enemyManager.enemies.size();
		for (int i = 0; i < size; i++) {
			BaseEnemy p = (BaseEnemy) warLayer.enemyManager.enemies.get(i);
			if (p != null && p.getStatus() != statusDead) {
				final float tmp = p.getLife() / p.getMaxLife();
				if (tmp < enemyIndex) {
					enemyIndex = tmp;
					enemyIndexInt = i;
				}
			}
		}
		if (enemyIndexInt != -1) {
			setTarget((SpriteTarget) warLayer.enemyManager.enemies.get(enemyIndexInt));
		} else {
			// If no living enemy is found, every action on the sprite is stopped and the target
			// stays null.
			this.sprite.stopAllActions(false);
		}

		if (!checkTargetStatus()) {
			runAttackAnimation();
		} else {
			final Animation attackAnimation = (Animation) new Animation()
					.autoRelease();
			for (int i = 0; i < ActorTextures.attackFrames[typeIndex].length; i++) {
				float delayUnits = ActorConfig.attackFrameDurations[typeIndex][i];
				if (this.iced) {
					delayUnits = delayUnits * 1.7f;
				}
				attackAnimation.addFrame(delayUnits,
						ActorTextures.attackFrames[typeIndex][i]);
			}
			final Sequence action = (Sequence) Sequence.make(
					(Animate) Animate.make(attackAnimation).autoRelease(),
					(CallFunc) CallFunc.make(this, "callBackAttackOver")
							.autoRelease()).autoRelease();
			action.setTag(3);
			this.sprite.runAction(action);
			setStatus(statusAttack);
		}
	}

	@Override
	public void runWaitActionAfterAttack() {
		if (status != statusDead) {
			// Tag 2 marks this delay, which calls runAttackAnimation to start the next cycle;
			// nothing is scheduled once the enemy is dead.
			final Sequence delayAction = (Sequence) Sequence.make(
					(DelayTime) DelayTime.make(this.attackWaitTime)
							.autoRelease(),
					(CallFunc) CallFunc.make(this, "runAttackAnimation")
							.autoRelease()).autoRelease();
			delayAction.setTag(2);
			this.sprite.runAction(delayAction);
			setStatus(statusWaitAttack);
		}
	}

	@Override
	public void callBackRunMoveTo() {
		// Ends the walk, shows the idle frame and sets the stand status before the first heal
		// cycle begins.
		stopWalkingAnimation();
		runStandAnimation();
		setStatus(statusStand);
		runAttackAnimation();
	}

}
