/*
 * Defines a boss enemy that ignores fear, sheep and dizzy effects and has its own revive and death
 * handling. reLive plays an overlay animation on the boss sprite, then actorRelive removes it,
 * moves the boss, restores full life and a new life bar, and sets it walking toward a target.
 * runDeadAnimation ends by calling callBackDead, which hands control to the enemy manager's
 * BossSRDeadLogic. While alive, enemyStep runs only the base sprite step, so this boss uses no
 * timed skills.
 */
package com.ixrovo.braveheart.boss;

import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.enemy.EnemyNormal;
import com.ixrovo.braveheart.layer.WarLayer;
import com.ixrovo.component.LifeBar;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.utils.TargetSelector;

public class BossSR extends EnemyNormal {
	private int effectColor = 65280;
	private int effectCount = 1;
	private int state = 0;
	public BossSR(final WarLayer warLayer,int enemyId)
	{
		super(warLayer,enemyId);
	}

	/**
	 * 不受任何控制
	 */
	@Override
	public boolean isCouldFear()
	{
		return false;
	}

	/**
	 * 不受任何控制
	 */
	@Override
	public boolean isCouldSheep()
	{
		return false;
	}

	/**
	 * 不受任何控制
	 */
	@Override
	public boolean isCouldDizzy()
	{
		return false;
	}

	/**
	 * 复活
	 */
	@Override
	public void reLive()
	{
		// The overlay is a child of the boss sprite, so its position is local: a quarter of the
		// width in when facing left, three quarters otherwise, at half height.
		SpriteEx tmpBejingSprite = (SpriteEx)SpriteEx.make(ActorTextures.reliveFrames[0]).autoRelease();
		if (this.facingLeft)
			tmpBejingSprite.setPosition(sprite.getWidth() * 0.25f, sprite.getHeight() / 2);
		else
			tmpBejingSprite.setPosition(sprite.getWidth() * 0.75f, sprite.getHeight() / 2);
		
		sprite.addChild(tmpBejingSprite);
		// Each relive frame lasts 0.15 s. The closing CallFunc passes the overlay's pointer, so
		// actorRelive removes exactly this sprite.
		Animation am = new Animation();
		am.autoRelease();
		for (int i = 0; i < ActorTextures.reliveFrames.length; i++)
			am.addFrame(0.15f,ActorTextures.reliveFrames[i]);

		tmpBejingSprite.runAction((Sequence)Sequence.make(
				(Animate)Animate.make(am).autoRelease(),
				(CallFunc)CallFunc.make(new TargetSelector(this,
						"actorRelive(int)",
						new Object[] { Integer.valueOf(tmpBejingSprite.getPointer()) })).autoRelease()
				).autoRelease());
	}
	@Override
	public void runDeadAnimation()
    {
        Animation am;
        Animate amTmp;
        Sequence sTmp;

        iced = false;

        // Removing all children also drops the life bar and any relive overlay, which is why
        // actorRelive builds a new LifeBar.
        sprite.stopAllActions(true);
        sprite.removeAllChildren(true);
        noTint();

        am = (Animation)new Animation().autoRelease();
        // Frame times and textures share the same typeIndex row, so both rows must have the same
        // length.
        for (int i = 0; i < ActorTextures.deadTextures[typeIndex].length; i++)
            am.addFrame(ActorConfig.deadFrameTimes[typeIndex][i], ActorTextures.deadTextures[typeIndex][i]);

        amTmp = (Animate)Animate.make(am, true).autoRelease();

        sTmp = (Sequence)Sequence.make(amTmp, 
            (CallFunc)CallFunc.make(this, "callBackDead").autoRelease()).autoRelease();
        sprite.runAction(sTmp);
        warLayer.reorderChild(sprite, 4);
    }
	public void bossSRAnimationOver(int pointer)
	{
		sprite.removeChild(pointer, true);
	}
	/**
	 * 怪物复活
	 */
	@Override
	public void actorRelive(int pointer)
	{
		float nextX;
		float nextY;
		SpriteEx sTmp;
		
		// The boss moves a quarter of its sprite width toward the side it faces. X is then clamped
		// to [getWidth()/2, winWidth - getWidth()/2]; with a window width of 800 and getWidth() of
		// 100, that range is [50, 750]. Y is capped at getMapLimitY() times the window height.
		if (facingLeft)
			nextX = getPositionX() - sprite.getWidth() * 0.25f;
		else
			nextX = getPositionX() + sprite.getWidth() * 0.25f;
		
		nextY = getPositionY();

		if (nextX < (getWidth() / 2)) {
			nextX = getWidth() / 2;
		} else if (nextX > warLayer.winSize.width - (getWidth() / 2)) {
			nextX = warLayer.winSize.width - (getWidth() / 2);
		}

		if (nextY > warLayer.getMapLimitY() * warLayer.winSize.height) {
			nextY = warLayer.getMapLimitY() * warLayer.winSize.height;
		}
		//删除掉自生的效果
		sTmp = SpriteEx.from(pointer);
		// The overlay is removed only if it still exists and is running.
		if(sTmp != null && sTmp.isRunning()) {
			sprite.removeChild(sTmp, true);
		}
		
		sprite.setPosition(nextX, nextY);
		runStandAnimation();
		
		setLife(getMaxLife());
		status = statusWalk;
		
		lifeBar = new LifeBar(2);
        sprite.addChild(lifeBar.getNode());
        // The bar sits at 35% of the width, 0.1 sprite heights above the hit box top. With
        // hitBox[typeIndex][2] = 0.8 and a height of 200, y = (1 - 0.8 + 0.1) * 200 = 60.
        lifeBar.setPositon(sprite.getWidth()*0.35f, (1-ActorConfig.hitBox[typeIndex][2] + 0.1f)*sprite.getHeight());
        updateLifeBar();
		checkEnemyTarget();
		runWalkingAnimation();
		runWalkToTargetByAngle();
	}
	/**
	 * 活着的效果
	 */
	@Override
	public void showEffect()
	{
		
	}
	/**
	 * Boss死亡的时候调用此过程
	 */
	@Override
	public void callBackDead()
	{
		warLayer.enemyManager.BossSRDeadLogic();
	}
	/**
	 * 复写父过程
	 */
	@Override
	public void enemyStep()
	{
		// A dead boss skips even the base step.
		if (status != statusDead)
		{
			super.spriteStep();
		}
	}

	
	
	
}
