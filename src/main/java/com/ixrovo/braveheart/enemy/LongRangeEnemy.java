/*
 * Ranged enemy that appears under a cloud animation at a random spot and attacks in a loop from
 * there. init clamps the spot and calls createCloud, which starts the cloud and, without waiting
 * for it, creates the sprite. creatEnemySprite then runs base init, marks the sprite as created
 * and starts the loop. In each round runAttackAnimation picks a random living actor; the animation
 * ends in callBackAttackOver, which fires a bullet of bulletType through the bullet manager.
 * runWaitActionAfterAttack then waits attackWaitTime before the next round. Damage adds no hatred,
 * taunts do nothing and fear is refused.
 */
package com.ixrovo.braveheart.enemy;

import com.ixrovo.braveheart.logic.SkillLoader;
import com.ixrovo.braveheart.actor.BaseActor;
import com.ixrovo.braveheart.actor.Rogue;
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
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.utils.Utilities;

public class LongRangeEnemy extends BaseEnemy {

	/**
	 * This is static, so every instance adds to one shared count each time its cloud is removed.
	 */
	private static int cloudsRemoved = 0;
	private float walkFrameDuration = 0.2f; // 跑步帧间隔
	/**
	 * Stays -1 until setBulletType is called; the value is passed unchanged to addBullet.
	 */
	private int bulletType = -1;
	private SpriteEx cloudSprite;
	/**
	 * enemyStep does nothing until creatEnemySprite sets this flag, so z-ordering and direction
	 * wait for the sprite.
	 */
	private boolean spriteCreated = false;

	public LongRangeEnemy(WarLayer wl, int type) {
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
		// If checkTargetStatus fails, a new round starts at once and chooses a fresh target, with
		// no bullet fired and no wait.
		if (!checkTargetStatus()) {
			runAttackAnimation();
		} else {
			warLayer.bulletManager.addBullet(bulletType, this, target, getAttack(),
					null);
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
	public void runStandAnimation() {
		if (status != statusDead) {
			this.sprite.setDisplayFrame(spriteFrame);
		}
	}

	@Override
	public void runAttackAnimation() {
		if (warLayer.checkGameOver()) {
			return;
		}
		if (status == 6 || status == statusDead) {
			return;
		}
		// Retries random indices until one holds a living actor that is not a Rogue in special
		// mode, while such an actor exists. The target is cleared first, so a stale one is never
		// kept.
		if (!warLayer.checkGameOver()) {
			setTarget(null);
			// 随机选取一个存活的角色作为目标
			while (hasTargetableActor()) {
				int targetIndex = Utilities.rand((warLayer.actors.length));
				BaseActor aTarget = warLayer.actors[targetIndex];
				if (aTarget != null
						&& !(aTarget.getStatus() == statusDead)
						&& !(aTarget instanceof Rogue && Rogue.isSpecialMode)) {
					setTarget(aTarget);
					break;
				}
			}

		}
		if (checkTargetStatus()) {
			final Animation attackAnimation = (Animation) new Animation()
					.autoRelease();
			// Only ice stretches the attack frames here, by 1.7; fastAttack is not applied to this
			// enemy.
			for (int i = 0; i < ActorTextures.attackFrames[typeIndex].length; i++) {
				float delayUnits = ActorConfig.attackFrameDurations[typeIndex][i];
				if (this.iced) {
					delayUnits = delayUnits * 1.7f;
				}
				attackAnimation.addFrame(delayUnits,
						ActorTextures.attackFrames[typeIndex][i]);
			}
			final Sequence a = (Sequence) Sequence.make(
					(Animate) Animate.make(attackAnimation).autoRelease(),
					(CallFunc) CallFunc.make(this, "callBackAttackOver")
							.autoRelease()).autoRelease();
			a.setTag(3);
			this.sprite.runAction(a);
			setStatus(statusAttack);
		} else {
			// With no actor to aim at, it tries again after the usual wait.
			runWaitActionAfterAttack();
		}
	}

	@Override
	public void runWaitActionAfterAttack() {
		if (status != statusDead) {
			// Tag 2 marks the delay. After attackWaitTime it calls runAttackAnimation again, which
			// closes the loop; a dead enemy schedules nothing.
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
	public void runWalkingAnimation() {
		if (status != statusDead) {
			runStandAnimation();
			final Animation walkAnimation = (Animation) new Animation()
					.autoRelease();
			for (int i = 0; i < ActorTextures.walkFrames[typeIndex].length; i++) {
				float frameDuration = walkFrameDuration;
				if (this.iced) {
					// Ice stretches each walk frame from 0.2s to 0.34s.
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
	public boolean isCouldFear() {
		return false;
	}

	@Override
	public WYRect getAttackRect() {
		return null;
	}

	@Override
	public void creatEnemySprite(float x, float y) {
		// Base init runs here, after the sprite exists, rather than in init, and the attack loop
		// starts right away while the cloud is still playing.
		super.creatEnemySprite(x, y);
		super.init();
		spriteCreated = true;
		runAttackAnimation();
	}

	public void createCloud(float x, float y) {
		this.cloudSprite = (SpriteEx) SpriteEx.make(ActorTextures.cloudFrames[0])
				.autoRelease();
		cloudSprite.setAnchor(0.5f, 0.1f);
		this.cloudSprite.setPosition(x, y);
		// Z 2004 draws the cloud above enemies. Their z is 2000 minus their Y, which is at most
		// 1980 at spawns from init.
		warLayer.addChild(cloudSprite, 2000 + 4);
		final Animation animation = new Animation();
		animation.autoRelease();
		// Each cloud frame lasts 0.1 s; after the last one, removeCloud takes the cloud off the
		// layer.
		for (int i = 0; i < ActorTextures.cloudFrames.length; i++) {
			animation.addFrame(0.1f, ActorTextures.cloudFrames[i]);
		}
		final Sequence gogo = (Sequence) Sequence.make(
				(Animate) Animate.make(animation).autoRelease(),
				(CallFunc) CallFunc.make(this, "removeCloud").autoRelease())
				.autoRelease();
		this.cloudSprite.runAction(gogo);
		creatEnemySprite(x, y);
	}

	public void removeCloud() {
		cloudsRemoved++;
		this.warLayer.removeChild(this.cloudSprite, true);
	}

	@Override
	public void dizzyOverToDoAction() {
		runAttackAnimation();
	}

	@Override
	public void init() {
		float y = Utilities.rand((int) warLayer.getMapLimitY());
		float x = Utilities.rand((int) warLayer.winSize.width);
		// Both coordinates are raised to at least 20, so a roll of 7 becomes 20.
		if (x < 20) {
			x = 20;
		}
		if (y < 20) {
			y = 20;
		}
		createCloud(x, y);
	}

	@Override
	public void enemyStep() {
		if (spriteCreated) {
			if (warLayer != null) {
				// Lower Y gives a higher z, so sprites lower on screen draw on top; for example, Y
				// 300 gives z 1700.
				warLayer.reorderChild(sprite, (int) (2000 - getPositionY()));
			}
			adjustDirection();
		}
	}

	public void setBulletType(int type) {
		bulletType = type;
	}
}
