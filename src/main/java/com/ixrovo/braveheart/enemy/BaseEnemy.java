/*
 * Common base for enemies. It builds the sprite from the texture and anchor tables for typeIndex
 * and derives hit and touch rectangles from per-type hitBox fractions. init must run after
 * creatEnemySprite, because it attaches the life bar to the sprite; it also marks a random actor
 * slot as the target. On death, runDeadAnimation hides the sprite and plays and blinks a separate
 * dead sprite. newDeadLogic then removes that sprite, and callBackDead drops the enemy from the
 * manager so waves can advance.
 */
package com.ixrovo.braveheart.enemy;

import com.ixrovo.braveheart.actor.BaseActor;
import com.ixrovo.braveheart.actor.Rogue;
import com.ixrovo.braveheart.actor.SpriteTarget;
import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.layer.WarLayer;
import com.ixrovo.component.LifeBar;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.Blink;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.nodes.SpriteFrame;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.utils.TargetSelector;
import com.wiyun.engine.utils.Utilities;

public abstract class BaseEnemy extends SpriteTarget {
	 
	/**
	 * Holds one entry per actor slot. init sets one random slot to 1, or to -1 when that slot
	 * holds a Rogue in special mode.
	 */
	public int[] targetMarks; //设定敌人的目标
	
	
	
	private int stateIdle = 0;
	private int stateWalk = 1;
	private int stateAttack = 2;
	private int stateHurt = 3;
	private int stateDead = 4;
	private int stateStun = 5;
	private int stateSkill = 6;
	private int stateCharge = 7;
	private int stateFlee = 8;
	
	protected int typeIndex;
	
	public BaseEnemy(WarLayer warLayer) {
		this.warLayer = warLayer;
	}

	@Override
	protected final void updateLifeBar(){
		// Gives the percent of life left, for example 300 of 1200 gives 25, which becomes the life
		// bar's clip percent.
		float percent = getLife() / getMaxLife() * 100;
		lifeBar.setClipPercent(percent);
	}
	
	public abstract void beChaofeng(BaseActor actor);
	
	/**
	 * 敌人死亡后，进行移除等操作
	 */
	public void callBackDead(){
		// The enemy must be removed first, because afterEnemyDeadLogic treats an empty enemy list
		// as the end of the wave's spawned enemies.
		warLayer.enemyManager.enemies.remove(this);
		warLayer.enemyManager.afterEnemyDeadLogic();
	}
	
	public void checkEnemyTarget() {
		
	}
	/**
	 * 遍历所有角色的target , 有则 ->null, 无则无视
	 */
	public void clearActorTarget(){
		BaseActor actor;
		for (int i = 0; i < warLayer.actors.length; i++) {
			actor = warLayer.actors[i];
			if (actor != null) {
				if (actor.getTarget() == this){
					actor.setTarget(null);
				}
			}
		}
	}
	public void creatEnemySprite(float x , float y ){
		sprite = SpriteEx.make(ActorTextures.enemyTextures[typeIndex][0]);
		sprite.autoRelease();
		// The vertical anchor is flipped as 1 minus the table value; the dead sprite uses the same
		// rule so both line up.
		sprite.setAnchor(ActorConfig.anchors[typeIndex][0],1-ActorConfig.anchors[typeIndex][1]);
		sprite.setPosition(x, y);
		warLayer.addChild(sprite, 4);
		this.spriteFrame = SpriteFrame.make(0, ActorTextures.enemyTextures[typeIndex][0]);
	}
	
	
	public abstract void enemyStep();
	
	
	@Override
	public float getHatredPercent() {
		// 仇恨值百分比 ， 用于仇恨判定
		return 0;
	}

	
	@Override
	public float getHeight() {
		// hitBox row entries 0 to 3 are the fractions cut from left, right, top and bottom. For
		// example, sprite height 100 with top 0.2 and bottom 0.1 gives a height of 70.
		return sprite.getHeight() * ((1 - ActorConfig.hitBox[typeIndex][2] - ActorConfig.hitBox[typeIndex][3]));
	}

	
	@Override
	public WYRect getRect() {
		// The box starts at the sprite origin, moved in by the left and bottom margins, and takes
		// its size from getWidth and getHeight.
		return WYRect.make(sprite.getOriginX() + (ActorConfig.hitBox[typeIndex][0] ) * (sprite.getWidth()),
				sprite.getOriginY() + (ActorConfig.hitBox[typeIndex][3] ) * (sprite.getHeight()),
				getWidth(), 
				getHeight());
	}
	
	@Override
	public WYRect getTouchRect() {
		// The touch box is larger. It starts 0.1 of the sprite size further left and down and
		// spans 0.25 more. For example, width 100 with margins 0.2 and 0.1 gives offset 10 and
		// width 95, against a hit box of offset 20 and width 70.
		return WYRect.make(sprite.getOriginX() + (ActorConfig.hitBox[typeIndex][0] -.1f) * (sprite.getWidth()),
				sprite.getOriginY() + (ActorConfig.hitBox[typeIndex][3] -.1f) * (sprite.getHeight()),
				(1.25f - ActorConfig.hitBox[typeIndex][0] - ActorConfig.hitBox[typeIndex][1]) * (sprite.getWidth()),
				(1.25f - ActorConfig.hitBox[typeIndex][2] - ActorConfig.hitBox[typeIndex][3]) * (sprite.getHeight()));
	}
	@Override
	public float getWidth() {
		return sprite.getWidth() * ((1 - ActorConfig.hitBox[typeIndex][0] - ActorConfig.hitBox[typeIndex][1]));
	}
	
	@Override
	public void init(){
		targetMarks = new int[warLayer.actors.length];
		int rand = Utilities.rand(targetMarks.length);
		targetMarks[rand] = 1;
		if (warLayer.actors[rand] instanceof Rogue) {
			if (Rogue.isSpecialMode){
				targetMarks[rand] = -1;
			}
		}
		lifeBar = new LifeBar(2);
		sprite.addChild(lifeBar.getNode());
		// The bar is centred horizontally, 0.1 of the sprite height above the top edge of the hit
		// box.
		lifeBar.setPositon(sprite.getWidth() / 2, sprite.getHeight() * (1- ActorConfig.hitBox[typeIndex][2] + .1f));
		lifeBar.hide(false);
	}
	
	/**
	 * Whether some actor is alive and not a Rogue in special mode, so that a random pick of a
	 * target can end.
	 */
	protected boolean hasTargetableActor() {
		for (BaseActor actor : warLayer.actors) {
			if (actor != null && actor.getStatus() != statusDead
					&& !(actor instanceof Rogue && Rogue.isSpecialMode)) {
				return true;
			}
		}
		return false;
	}

	public abstract boolean isMovingWhenActorMoving();
	
	/**
	 * 敌人死亡逻辑的新方法
	 */
	public void newDeadLogic(int deadSPOfPointer){
		// The dead sprite is found again from the pointer passed through the TargetSelector. It is
		// removed only if it is still running, but callBackDead runs in either case.
		SpriteEx dead = SpriteEx.from(deadSPOfPointer);
		if (dead != null) {
			if (dead.isRunning())
				warLayer.removeChild(dead, true);
		}
		callBackDead();
	}
	
	@Override
	public void runDeadAnimation(){
		//1. 做 死亡动画
		//2. 死亡动画结束后， 删除此sprite
		sprite.setVisible(false);
		SpriteEx dead = SpriteEx.make(ActorTextures.deadTextures[typeIndex][0]);
		dead.autoRelease();
		dead.setAnchor(ActorConfig.anchors[typeIndex][0], 1-ActorConfig.anchors[typeIndex][1]);
		dead.setPosition(getPositionX(), getPositionY());
		// The dead sprite reuses the hidden sprite's z-order, and copies its flip so it faces the
		// same way.
		warLayer.addChild(dead , sprite.getZOrder());
		if (sprite.isFlipX()) {
			dead.setFlipX(true);
		}
		
		// Each frame takes its own time from deadFrameTimes, so that row must be at least as long
		// as the matching deadTextures row.
		Animation animation = (Animation) new Animation().autoRelease();
		for (int i = 0; i < ActorTextures.deadTextures[typeIndex].length; i++) {
			animation.addFrame(ActorConfig.deadFrameTimes[typeIndex][i], ActorTextures.deadTextures[typeIndex][i]);
		}
		// After the frames play, the dead sprite blinks 3 times over 0.5 s. Then newDeadLogic(int)
		// is called by name with the dead sprite's pointer.
		dead.runAction((Sequence)Sequence.make((Animate)Animate.make(animation).autoRelease() ,
				(Blink)Blink.make(.5f, 3).autoRelease(),
				(CallFunc)CallFunc.make(new TargetSelector(this , "newDeadLogic(int)" , new Object[]{dead.getPointer()})).autoRelease())
				.autoRelease());
		
	}

}
