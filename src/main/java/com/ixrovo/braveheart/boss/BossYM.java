/*
 * Defines a boss enemy that ignores fear, sheep and dizzy effects and runs three timed skills from
 * enemyStep. It summons three enemies on one interval and sends three shadows across the screen on
 * another. On a third interval it plays a skill animation and then fireJiaoSha, which sends a
 * strangle bullet at a random living actor. The bullet hit comes back to SkillBulletCallBack,
 * which plays an effect at the target, calls jiaoshaDamage twice and finishes in jiaoshaOver,
 * returning the boss to its usual actions. While shadowActive is set, enemyStep extends the
 * shadows' motion streaks and damages every actor they overlap each step.
 */
package com.ixrovo.braveheart.boss;

import com.ixrovo.braveheart.actor.BaseActor;
import com.ixrovo.braveheart.actor.Rogue;
import com.ixrovo.braveheart.actor.SpriteTarget;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.bullet.BulletHitCallback;
import com.ixrovo.braveheart.combat.SkillInfo;
import com.ixrovo.braveheart.enemy.EnemyNormal;
import com.ixrovo.braveheart.layer.WarLayer;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.actions.MoveBy;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.MotionStreak;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.types.WYColor4B;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.TargetSelector;
import com.wiyun.engine.utils.Utilities;

public class BossYM extends EnemyNormal implements BulletHitCallback {

	/**
	 * One delay per skill frame, so bossYMSkillFrames must have at most three entries.
	 */
	private final float[] frameDelays = { 0.15f, 0.15f, 0.15f };
    private final int skillRange = 1000;
    private final int skillId = 2;
    
    //用来判断何时释放技能
    private int frameCounter = 1;
    
    /**
     * Created by skillShadow and read by enemyStep and skillShadowOver only while shadowActive is
     * true.
     */
    private SpriteEx shadowA, shadowB, shadowC;
    private MotionStreak headStreak, midStreak, tailStreak;
    
	private boolean shadowActive;
	/**
	 * Read once at construction and used to place the shadows relative to the window.
	 */
	private WYSize screenSize = Director.getInstance().getWindowSize();
	
	/**
	 * Set on each strangle hit and read by jiaoshaDamage. Only the latest hit is kept, so every
	 * damage pass measures from the most recently struck target.
	 */
	private WYPoint hitPoint;

	public BossYM(WarLayer warLayer, int enemyId) {
		super(warLayer, enemyId);
		shadowActive = false;
	}

	 /**
     * Receive a callback from when one of the bullets hit the target
     */
	@Override
	public void SkillBulletCallBack(SpriteTarget dest,
			SkillInfo skillInfo) 
	{
        Animate am;
        Animation anim;
        SpriteEx eff;
        
        if (dest == null || dest.getStatus() == statusDead) 
        {
        	return;
        }
        else
        {
        	// The hit position is stored because jiaoshaDamage runs later as a callback with no
        	// arguments.
        	hitPoint = dest.getPositon();
            eff = (SpriteEx)SpriteEx.make(ActorTextures.jiaoshaFrames[1]).autoRelease();
            //Center texture on target position
            eff.setPosition(hitPoint.x, hitPoint.y + eff.getHeight() * 0.35f);
            // The effect sits 1000 z-levels above the target's sprite, so it draws over the
            // target.
            warLayer.addChild(eff, dest.sprite.getZOrder() + 1000);
            anim = new Animation();
            anim.autoRelease();
            anim.addFrame(0.1f,ActorTextures.jiaoshaFrames[1]);
            anim.addFrame(0.1f,ActorTextures.jiaoshaFrames[2]);
            anim.addFrame(0.1f,ActorTextures.jiaoshaFrames[3]);
            anim.addFrame(0.1f,ActorTextures.jiaoshaFrames[4]);
            anim.addFrame(0.1f,ActorTextures.jiaoshaFrames[5]);
            anim.addFrame(0.1f,ActorTextures.jiaoshaFrames[6]);
            anim.addFrame(0.1f,ActorTextures.jiaoshaFrames[7]);
            anim.addFrame(0.1f,ActorTextures.jiaoshaFrames[8]);
            // The first part of the strangle: frames 1 to 8 at 0.1 s each, 0.8 s in total, before
            // the first damage pass.
            am = (Animate)Animate.make(anim).autoRelease();
            
            CallFunc cf1 = (CallFunc) CallFunc.make(this,
					"jiaoshaDamage").autoRelease();
            anim = new Animation();
            anim.autoRelease();
            anim.addFrame(0.1f,ActorTextures.jiaoshaFrames[9]);
            anim.addFrame(0.1f,ActorTextures.jiaoshaFrames[10]);
            anim.addFrame(0.1f,ActorTextures.jiaoshaFrames[11]);
            anim.addFrame(0.1f,ActorTextures.jiaoshaFrames[12]);
            // The second part: frames 9 to 12, 0.4 s in total, before the second damage pass.
            Animate am2 = (Animate)Animate.make(anim).autoRelease();
            
            CallFunc cf2 = (CallFunc) CallFunc.make(this,
					 "jiaoshaDamage").autoRelease();
            
            // The effect's own pointer is passed so jiaoshaOver can find and remove this exact
            // sprite.
            CallFunc cf = (CallFunc) CallFunc.make(new TargetSelector(this,
					 "jiaoshaOver(int)", new Object[] { Integer.valueOf(eff.getPointer()) })).autoRelease();
            
            // The order is animation, damage, animation, damage, cleanup. An actor inside the area
            // for both passes takes 1.1 × attack twice, 2.2 × attack in total.
            Sequence se = Sequence.make(am,cf1,am2,cf2,cf);
            se.autoRelease();
            eff.runAction(se);
        }
        
	}
	
	/**
	 * 按照技能范围进行爆炸
	 */
	public void jiaoshaDamage()
	{
		WYSize s;
        WYPoint p;
        WYRect effectRect;
        BaseActor actor;
        
        //Adjusting size of bounding box
        s = WYSize.make(ActorTextures.jiaoshaFrames[12].getWidth(), ActorTextures.jiaoshaFrames[12].getHeight() / 2);
        p = WYPoint.make(hitPoint.x - s.width / 2, hitPoint.y);
        
        effectRect = WYRect.make(p, s);
        
        for (int i = 0; i < warLayer.actors.length; i++) {
			actor = warLayer.actors[i];
			if(actor == null)
            {
				continue;
            }
			
			if(actor.getStatus() == statusDead)
            {
				continue;
            }

			// Every living actor whose rectangle overlaps the area is hit, not only the original
			// target.
			if(actor.getRect().isIntersect(effectRect))
            {
				actor.beaten(this, getAttack() * 1.1f);
            }
		}
	}
	public void jiaoshaOver(int pointer)
	{
		SpriteEx s;

		s = SpriteEx.from(pointer);
		if(s != null) {
			// The effect's actions are stopped before it is removed from the layer.
			s.stopAllActions();
			warLayer.removeChild(s, true);
		}
		 // The boss resumes its usual actions once the strangle effect is gone.
		 dizzyOverToDoAction();
	}
	/**
	 * 向随机目标释放绞杀
	 */
	public void fireJiaoSha()
	{
		boolean valid;
        BaseActor actor;
        SkillInfo skillInfo;

        skillInfo = new SkillInfo();

        // Level 0 is the only skill data set before the bullet is fired.
        skillInfo.setLevel(0);

        //Find a random target
        if (!warLayer.checkGameOver()) {
            valid = false;
            // The old target is cleared, so target is non-null below only if the search found one.
            // When the game is over, no search runs and the boss goes straight back to its usual
            // actions.
            setTarget(null);
            // Retries random slots until one is non-null, not status 4 and not a Rogue in special
            // mode, while such an actor exists.
            do {
                actor = warLayer.actors[Utilities.rand(warLayer.actors.length)];
                if (actor == null 
                        || actor.getStatus() == statusDead 
                        || (actor instanceof Rogue 
                                && Rogue.isSpecialMode))
                    continue;
                setTarget(actor);
                valid = true;
            } while (!valid && hasTargetableActor());
        }
        // With nobody to strangle, the boss goes back to its usual actions as after a strangle.
        if (target == null) {
            dizzyOverToDoAction();
            return;
        }
        // The boss is passed as the shooter and as the BulletHitCallback, so the hit comes back to
        // SkillBulletCallBack. The bullet has a range of 1000.
        warLayer.bulletManager.addSkillBullet(7, 
                getWatchPoint(), 
                this, target, 
                skillInfo, 
                skillRange, this, true);
	}
	@Override
	public void showEffect() {

	}
	/***
	 * 三道影子横扫战场
	 */
	public void skillShadow()
    {
        Sequence sTmp;
        IntervalAction cTmp;

        shadowActive = true;

        // All three shadows use the same texture.
        shadowA = (SpriteEx)SpriteEx.make (2130837925).autoRelease();
        shadowB = (SpriteEx)SpriteEx.make (2130837925).autoRelease();
        shadowC = (SpriteEx)SpriteEx.make (2130837925).autoRelease();

        // Each shadow moves 1000 units left over 2 seconds. With an 800-wide window, a shadow
        // starting at x = 640 ends at x = -360.
        sTmp = Sequence.make((MoveBy)MoveBy.make(2, -1000, 0).autoRelease(),
            (CallFunc)CallFunc.make(this, "skillShadowOver").autoRelease());

        // Each shadow runs its own copy of the move-then-callback sequence.
        cTmp = sTmp.copy();
        IntervalAction cTmp2 = sTmp.copy();

        // All three moves finish together and each calls skillShadowOver; the first call clears
        // shadowActive and removes the shadows and streaks.
        shadowA.runAction(sTmp);
        shadowB.runAction(cTmp);
        shadowC.runAction(cTmp2);

        // Each shadow has its own streak, with a 0.5 s fade and the same texture and color.
        // enemyStep adds points to the streaks while shadowActive is true.
        headStreak = (MotionStreak)MotionStreak.make(0.5f,
            ActorTextures.effectFrames[13][0], new WYColor4B(0, 255, 255, 255), 1).autoRelease();
        midStreak = (MotionStreak)MotionStreak.make(0.5f,
            ActorTextures.effectFrames[13][0], new WYColor4B(0, 255, 255, 255), 1).autoRelease();
        tailStreak = (MotionStreak)MotionStreak.make(0.5f,
            ActorTextures.effectFrames[13][0], new WYColor4B(0, 255, 255, 255), 1).autoRelease();
       
        // The shadows start at 80% of the window width in three lanes, at 75%, 50% and 25% of the
        // height.
        shadowA.setPosition(screenSize.width * 0.8f, screenSize.height * 0.75f);
        shadowB.setPosition(screenSize.width * 0.8f, screenSize.height * 0.5f);
        shadowC.setPosition(screenSize.width * 0.8f, screenSize.height * 0.25f);
        
        // Each streak starts at its shadow's position, so the trail begins where the shadow
        // appears.
        headStreak.addPoint(shadowA.getPositionX(), shadowA.getPositionY());
        midStreak.addPoint(shadowB.getPositionX(), shadowB.getPositionY());
        tailStreak.addPoint(shadowC.getPositionX(), shadowC.getPositionY());
        // Shadows use z 10004, one above their streaks at 10003, so each shadow draws over its own
        // trail.
        warLayer.addChild(shadowA, 10004);
        warLayer.addChild(headStreak, 10003);

        warLayer.addChild(shadowB, 10004);
        warLayer.addChild(midStreak, 10003);

        warLayer.addChild(shadowC, 10004);
        warLayer.addChild(tailStreak, 10003);
    }

	public void skillShadowOver()
    {
        // The first of the three calls takes the shadows and their streaks off the layer.
        if (shadowActive) {
            warLayer.removeChild(shadowA, true);
            warLayer.removeChild(shadowB, true);
            warLayer.removeChild(shadowC, true);
            warLayer.removeChild(headStreak, true);
            warLayer.removeChild(midStreak, true);
            warLayer.removeChild(tailStreak, true);
        }
        // Later calls in the same sweep find the flag already cleared and remove nothing.
        shadowActive = false;
    }
	/**
	 * 定时召唤小怪并释放影子和绞杀技能
	 */
	@Override
	public void enemyStep() {
		int i;
        BaseActor actor;

        // Unlike the other bosses here, this boss runs the base step and its skill timers without
        // a status check.
        super.spriteStep();
        //召唤小怪
        if (frameCounter++ % 1400 == 0) {
            warLayer.enemyManager.createEnemyById(115);
            warLayer.enemyManager.createEnemyById(114);
            warLayer.enemyManager.createEnemyById(306);
        } 
        else if (frameCounter % 600 == 0) {
            skillShadow();
        } 
        else if (frameCounter % 850 == 0)
        {
            //Stop all animations because we need to change to attack animation
            sprite.stopAllActions(false);
            runStandAnimation();

            //Start attack animation
            Animation am = new Animation();
            am.autoRelease();
            for (i = 0; i < ActorTextures.bossYMSkillFrames.length; i++) {
                am.addFrame(frameDelays[i], ActorTextures.bossYMSkillFrames[i]);
            }
             
            Animate amtmp = (Animate)Animate.make(am).autoRelease();
            // fireJiaoSha runs only after the skill animation has finished.
            Sequence s = (Sequence)Sequence.make(amtmp,
                    (CallFunc)CallFunc.make(this, "fireJiaoSha").autoRelease()).autoRelease();
            
           sprite.runAction(s);
        }

        if (shadowActive) 
        {
            // One point is added per step at each shadow's current position, which draws the trail
            // as the shadow moves.
            headStreak.addPoint(shadowA.getPositionX(), shadowA.getPositionY());
            midStreak.addPoint(shadowB.getPositionX(), shadowB.getPositionY());
            tailStreak.addPoint(shadowC.getPositionX(), shadowC.getPositionY());

            //Check if an actor is hit by one of the shadows
            for (i = 0; i < warLayer.actors.length; i++) {
                actor = warLayer.actors[i];

                if (actor == null)
                    continue;

                if (actor.getStatus() == statusDead)
                    continue;

                // Each shadow box is passed as left, top, right, bottom, built from its origin and
                // size. One overlap with any shadow counts as one hit.
                if (    actor.getRect().isIntersect(shadowA.getOriginX(),
                            shadowA.getOriginY() + shadowA.getHeight(),
                            shadowA.getOriginX() + shadowA.getWidth(),
                            shadowA.getOriginY())
                    || actor.getRect().isIntersect(shadowB.getOriginX(),
                            shadowB.getOriginY() + shadowB.getHeight(),
                            shadowB.getOriginX() + shadowB.getWidth(),
                            shadowB.getOriginY())
                    || actor.getRect().isIntersect(shadowC.getOriginX(),
                            shadowC.getOriginY() + shadowC.getHeight(),
                            shadowC.getOriginX() + shadowC.getWidth(),
                            shadowC.getOriginY())) 
                {
                    // The damage repeats on every step of overlap. An actor covered for 10 steps
                    // takes 10 × 0.18 = 1.8 × attack.
                    actor.beaten(this, getAttack() * 0.18f);
                }
            }
        }
		
	}
	/**
	 * 免疫所有状态
	 */
	@Override
	public boolean isCouldFear() {
		return false;
	}
	/*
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
	@Override
	public void bulletHitCallBack(SpriteTarget dest, float factor) {
		
	}

}
