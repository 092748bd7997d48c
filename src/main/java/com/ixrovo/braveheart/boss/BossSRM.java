/*
 * Defines a boss enemy that ignores fear, sheep and dizzy effects and adds timed attacks in
 * enemyStep. Based on a frame counter, it either summons two enemies or pauses its actions to play
 * a skill animation. That animation fires an ice bullet through iceArrow and then resumes the
 * paused actions in skillAnimationOver. A bullet hit arrives at SkillBulletCallBack, which ices
 * the target and deals double attack. The powered flag, set by addPower and cleared by
 * addPowerOver, makes beaten ignore all damage.
 */
package com.ixrovo.braveheart.boss;

import com.ixrovo.braveheart.actor.SpriteTarget;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.bullet.BulletHitCallback;
import com.ixrovo.braveheart.combat.SkillInfo;
import com.ixrovo.braveheart.enemy.EnemyNormal;
import com.ixrovo.braveheart.layer.WarLayer;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.nodes.Animation;

public class BossSRM extends EnemyNormal implements BulletHitCallback{

	private final int skillId = 2;
	private final int skillRange = 600;
	private final float[] frameDelays = { 0.35f, 0.35f, 0.35f };
    private int frameCounter = 1;
    private boolean powered = false;
    
	public BossSRM(final WarLayer warLayer,int enemyId) {
		super(warLayer, enemyId);
	}

	/**
	 * 寒冰弹
	 */
	@Override
	public void SkillBulletCallBack(SpriteTarget dest,
			SkillInfo skillInfo) 
	{
		// A missing or dead target gets nothing, so no ice effect or damage is applied after
		// death.
		if (dest == null || dest.getStatus() == statusDead)
            return;
		//伤害
		 dest.setIceEffect(5);
		 dest.beaten(this, getAttack() * 2);
	}
	
	public void skillAnimationOver() {
		sprite.resumeAllActions(false);
	}
	/**
	 * The actions are resumed first so the boss leaves its skill pause. The attack is then raised,
	 * and powered stays true until addPowerOver is called.
	 */
	public void addPower()
    {
        skillAnimationOver();

        //Increase attack
        setAttackIncrease(getAttack(), 10);
        
        //Make sure to unset this in addPowerOver
        powered = true;
    }
	/**
	 * 自身属性
	 */
	public void addPowerOver()
    {
        powered = false;
    }
	/**
	 * 加力状态下不受伤害
	 */
	@Override
	public void beaten(SpriteTarget dest, float damage) {
		// While powered, all damage is dropped, including the base class's handling of it.
		if (!powered) {
			super.beaten(dest, damage);
		}
	}
	@Override
	public void showEffect() {
		
	}
	/**
	 * 免疫所有状态
	 */
	@Override
	public boolean isCouldFear() {
		return false;
	}
	/**
	 * 免疫所有状态
	 */
	@Override
	public boolean isCouldSheep() {
		return false;
	}
	/**
	 * 免疫所有状态
	 */
	@Override
	public boolean isCouldDizzy() {
		return false;
	}
	/**
	 * 召唤小怪
	 * 攻击方式为冰箭
	 */
	@Override
	public void enemyStep() {
		int i;
        Sequence sTmp;
        Animation am;
        Animate amTmp;

        if (status != statusDead) 
        {
            super.spriteStep();
            // The summon check uses the value before the increment, and the ice check uses the
            // value after it. With a start of 1, the step whose old value is 1000 summons two
            // enemies (counter becomes 1001). The step whose old value is 299 reaches 300 and
            // starts the ice arrow. Because of the else-if, one step never does both.
            if (frameCounter++ % 1000 == 0) {
                for (i = 0; i < 2; i++) {
                    warLayer.enemyManager.createEnemyById(205);
                }
            } 
            //冰箭
            else if (frameCounter % 300 == 0) {
                // The current actions are paused here and resumed by skillAnimationOver at the end
                // of the sequence.
                sprite.pauseAllActions(false);

                am = new Animation();
                am.autoRelease();
                // frameDelays is indexed per frame, so bossSRMSkillFrames must have at most three
                // entries.
                for (i = 0; i < ActorTextures.bossSRMSkillFrames.length; i++) {
                    am.addFrame(frameDelays[i], ActorTextures.bossSRMSkillFrames[i]);
                }

                amTmp = (Animate) Animate.make(am).autoRelease();
                sTmp = (Sequence) Sequence.make(
                        amTmp, 
                        (CallFunc)CallFunc.make(this, "iceArrow").autoRelease(),
                        (CallFunc)CallFunc.make(this,
                                "skillAnimationOver").autoRelease()
                ).autoRelease();
                sprite.runAction(sTmp);
            }
        } 
       
		
	}
	/**
	 * 来个冰箭射射
	 */
	public void iceArrow()
	{
		SkillInfo skillInfo;
		
		skillInfo = new SkillInfo();
        // The boss is passed as the shooter and again as the BulletHitCallback, so the hit comes
        // back to SkillBulletCallBack. The bullet is fired at the current target with a range of
        // 600.
        warLayer.bulletManager.addSkillBullet(
                6,
                getWatchPoint(), 
                this, target, skillInfo, 
                skillRange, this, true);//寒冰弹
	}
	@Override
	public void bulletHitCallBack(SpriteTarget dest, float factor) {
		
	}

}
