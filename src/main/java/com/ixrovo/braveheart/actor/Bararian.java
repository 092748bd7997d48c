/*
 * Defines a melee player unit that extends BaseActor with its own animations, hit geometry, damage
 * rules and five active skills. SkillLoader supplies stats and a boolean skill array; even-style
 * slots unlock active skills and the others switch on passive flags that later change damage, stun
 * and heal behaviour. The auraState field, toggled by skill 0, is shared by the outgoing damage in
 * checkIfMakeTargetBeaten and the incoming damage in beaten. Most effects are engine action
 * sequences whose CallFunc steps call back into this class by method name, so those public method
 * names and signatures must stay in step with the strings passed to CallFunc and TargetSelector.
 */
package com.ixrovo.braveheart.actor;

import com.ixrovo.braveheart.BraveHeart;
import com.ixrovo.braveheart.logic.SkillLoader;
import com.ixrovo.braveheart.bullet.AttackEffect;
import com.ixrovo.braveheart.combat.SkillInfo;
import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.data.AngleUtil;
import com.ixrovo.braveheart.enemy.BaseEnemy;
import com.ixrovo.braveheart.layer.WarLayer;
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
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.nodes.SpriteFrame;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.TargetSelector;

import java.util.ArrayList;

public class Bararian extends BaseActor{

	/**
	 * Child-node tags for the effect sprites; they are distinct so removeChild and getChild by tag
	 * touch only the one effect that finished.
	 */
	private int chaofengTag = 0xFF00;
	private int jifengzhanTag = 0xFF01;
	private int auraTag = 0xFF02;
	private int altAuraTag = 0xFF03;
	private int healTag = 0xFF04;
	

	/**
	 * Indexed by skill frame number in skillAnimation, so it needs at least as many entries as
	 * ActorTextures.skillFrames has.
	 */
	private float[] skillFrameDurations = {0.2f,0.2f,0.2f};
	/**
	 * Base seconds per attack frame; init divides it by attack speed, so it holds the scaled value
	 * after init.
	 */
	private float attackFrameTime = 0.14f;
	/**
	 * Read by runDeadAnimation with the same index as ActorTextures.deadFrames, so it must be at
	 * least as long as that array.
	 */
	private float[] deadFrameDurations = {0.15f,0.15f,0.15f,0.15f};		
	private float walkFrameTime = 0.12f;
	
	
	/**
	 * Holds modeNormal or modeAlt; skill 0 flips it and actorRelive puts it back to modeNormal.
	 */
	private int auraState = 0;
	private final int modeNormal = 0, modeAlt = 1;
	private final float baseAttackMultiplier = 1.3f, boostedAttackMultiplier = 1.5f;
	/**
	 * Passive flags below start false and are only set to true by dealBeiDongSkill; healing is the
	 * exception, raised by skill 4 and lowered when the heal chain ends.
	 */
	private boolean enhanced = false;
	private boolean stunOnHit = false;
	private boolean bonusChance = false;
	private boolean dizzyOnSlash = false;
	private boolean executeBoost = false;
	private boolean tripleHit = false;
	private boolean healing = false;
	
	public Bararian(WarLayer wl) {
		super(wl);
		this.setActorType(1);
	}

	/**
	 * The looping aura is added at z -1 so it draws behind the body, placed at the horizontal
	 * centre and at the bottom margin height of the sprite.
	 */
	private void createAura()
	{
		SpriteEx aura = (SpriteEx) SpriteEx.make(ActorTextures.auraFrames[0]).autoRelease();
		aura.setPosition(sprite.getWidth()/2, ActorConfig.margins[3]*sprite.getHeight()); 
		sprite.addChild(aura, -1);
		aura.setTag(auraTag);
		
		Animation ani = new Animation();
		ani.autoRelease();
		
		for(int i=0;i<ActorTextures.auraFrames.length;i++)
		{
			ani.addFrame(0.1f, ActorTextures.auraFrames[i]);
		}
		
		RepeatForever rf = (RepeatForever) RepeatForever.make(
				(Animate)Animate.make(ani).autoRelease()
				).autoRelease();
		aura.runAction(rf);
	}
	
	
	/**
	 * Plays two attack frames over 0.6 s, then the third frame while specialSkillAttackSlow runs
	 * at the same time, and only then zhanshaDamage, so the damage check happens about 0.9 s after
	 * the start against wherever the target is by then.
	 */
	private void playZhanshaAnimation()
	{
		stopAttackAnimation();
		runStandAnimation();
		
		Animation ani1 = new Animation();
		ani1.addFrame(0.3f, ActorTextures.attackFrames[0]);
		ani1.addFrame(0.3f, ActorTextures.attackFrames[1]);
		
		Animation ani2 = new Animation();
		ani2.addFrame(0.3f, ActorTextures.attackFrames[2]);
		
		
		Animate ani_part1 = (Animate)Animate.make(ani1).autoRelease();

		Animate ani_part2 = (Animate)Animate.make(ani2).autoRelease();
		CallFunc cf1 = (CallFunc) CallFunc.make(this, "specialSkillAttackSlow").autoRelease();
				
		Spawn spawn1 = Spawn.make(ani_part2, cf1);
		
		CallFunc cf = (CallFunc) CallFunc.make(this, "zhanshaDamage").autoRelease();
		
		Sequence seq = (Sequence) Sequence.make(ani_part1, spawn1, cf).autoRelease();
		
		// Clears running actions before the sequence starts so a walk or normal attack cannot
		// replace the frames mid-skill.
		this.stopAllAction();
		
		sprite.runAction(seq);
		
	}
	///////////////////////////////////////////////////////////////
	
	@Override
	protected final boolean tryAttackAt(WYPoint pos)
	{
		// Returns true for any live enemy at pos, but only resets animations and starts walking
		// when that enemy differs from the current target, so repeated taps on the same enemy do
		// not restart the walk.
		SpriteTarget enemy = warLayer.getEndEnemyByPos(pos);
		
		if(enemy != null && enemy.getStatus() != statusDead) {
			if(target!=enemy)
			{
				setTarget(enemy);
				this.stopAllAction();
				this.runStandAnimation();
				this.runWalkingAnimation();
				this.runWalkToTargetByAngle();		
				this.setStatus(statusWalk);
			}
			return true;
		}
		
		return false;
	}	
	
	@Override
	public void actorRelive(int pointer) {
		super.actorRelive(pointer);
		
			createAura();	
			auraState = 0;
		
	}
	///////////////////////////////////////////////////////////////
	@Override
	public void actorStep() {
		// While standing with no target, the unit picks up any live enemy within 100 units of
		// itself and walks to it; a unit that already has a target is left alone.
		super.spriteStep();
		if(this.status == statusStand)
		{
				SpriteTarget enemy = warLayer.getNearEnemyByPos(this.getPositon(), 100);
				if(enemy != null && enemy.getStatus() != statusDead  && this.target == null){
					setTarget(enemy);
					this.stopAllAction();
					this.runStandAnimation();
					this.runWalkingAnimation();
					this.runWalkToTargetByAngle();		
					this.setStatus(statusWalk);
				}
	
		}
		makeSureSkillRight();		

	}	
	///////////////////////////////////////////////////////////////
	@Override
	protected final SpriteTarget findTargetAt(WYPoint pos) {
		// Touch-targeting uses a smaller radius of 75 than the 100 used for automatic pickup in
		// actorStep.
		return warLayer.getNearEnemyByPos(pos, 75);
	}
	////////////////////////////////////////////////////////////////
	public void barbarianAnimationOver(int index)
	{
		sprite.removeChild(index,true);
		skillOver();
	}	
	////////////////////////////////////////////////////////////////
	@Override
	public void beaten(SpriteTarget t, float damage)
	{
		// In alt mode incoming damage is cut before the base class applies it, for example 100
		// becomes 70, or 50 when the enhanced passive is on; normal mode takes full damage.
		if(auraState == modeAlt)
		{
			if(enhanced)
				damage *= 0.5f;
			else
				damage *= 0.7f;
		}
		
		super.beaten(t, damage);
	}
	///////////////////////////////////////////////////////////////
	@Override
	public void bufferSkillRunning()
	{		
		if(status != statusDead) {	
			 warLayer.showSlowEffect();
			 warLayer.backgroundSkillEffect();
				playZhanshaAnimation();
				currentSkill = null;					
		}
	}	
	//////////////////////////////////////////////////////////////
	public void chaofeng()
	{
		// The animation starts before the enemy check, so it plays even when no enemies exist.
		chaofengAnimation();
		
		ArrayList<BaseEnemy> enemies = warLayer.enemyManager.enemies;				
		if( enemies == null || enemies.size() ==0 ) return;					
		
		for(int i=0;i<enemies.size();i++)
		{
			BaseEnemy enemySprite = (BaseEnemy)enemies.get(i);
			if(enemySprite != null && enemySprite.getStatus() != statusDead) {				
				// Each live enemy is handed this unit through beChaofeng; dead or null entries are
				// skipped.
				enemySprite.beChaofeng(this);
			}
		}		
	}
	
	//////////////////////////////////////////////////////////////////////////
	public void chaofengAnimation()
	{		
		Sprite chaofeng = Sprite.make(ActorTextures.chaofengFrames[0]);
		chaofeng.autoRelease();
		chaofeng.setPosition(sprite.getWidth()/2, sprite.getHeight()/2);
		sprite.addChild(chaofeng);
		chaofeng.setTag(chaofengTag);
		
		float chaofengFrameTime = 0.2f;
		Animation ani = new Animation();
		ani.autoRelease();		
		ani.addFrame(chaofengFrameTime, ActorTextures.chaofengFrames[0]);
		ani.addFrame(chaofengFrameTime, ActorTextures.chaofengFrames[1]);
		ani.addFrame(chaofengFrameTime, ActorTextures.chaofengFrames[2]);
		ani.addFrame(chaofengFrameTime, ActorTextures.chaofengFrames[3]);
		ani.addFrame(chaofengFrameTime, ActorTextures.chaofengFrames[4]);
		
		Animate ani1 = (Animate)Animate.make(ani).autoRelease();

		// The tag is bound as the argument so barbarianAnimationOver removes exactly this sprite
		// when the five 0.2 s frames finish, about 1 s later.
		CallFunc cf = (CallFunc) CallFunc.make(new TargetSelector(this,"barbarianAnimationOver(int)",new Object[]{chaofengTag})).autoRelease();
		chaofeng.runAction((Sequence) Sequence.make(ani1,cf).autoRelease());
	}
	
	//////////////////////////////////////////////////////////////////////////////
	@Override
	public void checkIfMakeTargetBeaten() {
		// Damage only lands when the target is alive and the attack rectangle overlaps its hit
		// rectangle at the moment this callback fires mid-swing.
		if(target != null && target.getStatus() != statusDead && this.getAttackRect().isIntersect(target.getBetenRect()))
		{
			float damage = getAttack();

		    // With bonusChance the first roll uses the special rate plus 10, for example 15
		    // becomes 25; if it fails, a second roll at the plain rate still happens, and a win on
		    // either swaps in the special attack value.
		    if((bonusChance && AngleUtil.chance(getSpecialDuckProRate() + 10))
		    		|| AngleUtil.chance(getSpecialDuckProRate()))
				damage = stats.getSpecialAttack();	    					    

			// Normal mode scales damage, for example an attack of 100 becomes 130, or 150 with the
			// enhanced passive; alt mode sets damage back to plain getAttack, so the special roll
			// above only counts in normal mode.
			if(auraState == modeNormal)
			{
				if(enhanced)
					damage =  damage * boostedAttackMultiplier;
				else
					damage =  damage * baseAttackMultiplier;
			}
			else 
				damage = getAttack();
				
			
			// With the stun passive, each landed hit has a 10 percent chance to stun the target
			// for 3 s.
			if(stunOnHit && AngleUtil.chance(10))
				target.setDizzy(3.0f);
			
			
			if(nunBuffed)
				damage *= criticalMultiplier;
			
			// While selectable is true, between shixue and shixueOver, a hit gives back life in
			// proportion to damage and then grows the damage by 20 percent.
			if(selectable)
				{
				if(SpriteTarget.showDebugRect)
					setLife(getLife() + slowRate * damage);
				else 
					setLife(getLife() + weakRate * damage);
				updateLifeBar();
				lifeBar.show();
				damage = damage * 1.2f;
				}
			
			// Triple damage only applies while the heal chain from skill 4 is still running, since
			// healing drops back to false when it ends.
			if(tripleHit && healing)
				damage *= 3;
			
			target.beaten(this, damage);
		}
		
	}
	
	///////////////////////////////////////////////////////////////////////////////
	@Override
	public void dealBeiDongSkill() {
		
				
		// Passive slots are indices 1, 3, 4, 6, 8 and 10 of skillFlags, which
		// getZhuDongSkillNumber fills from SkillLoader, so that call has to come first in this
		// class.
		if(skillFlags[1])
			//attack multiplier + enhanced
			enhanced = true;
		
		if(skillFlags[3])
			//extra crit chance
			bonusChance = true;
			
		
		if(skillFlags[4])
			//stun
			stunOnHit = true;
		
		
		if(skillFlags[6])
			//stun on splash
			dizzyOnSlash = true;
			
		
		if(skillFlags[8])
			//more dmg on zhansha
			executeBoost = true;			
		
		if(skillFlags[10])
			//triple damage while healing
			tripleHit = true;
		
		
	}	
	////////////////////////////////////////////////////////////////////
		
	@Override
	public float getHatredPercent() {
		
		return 1.0f;
	}
	///////////////////////////////////////////////////////////////	
	@Override
	public float getHeight()
	{
		// Margin index 2 is cut from the top and index 3 from the bottom, as fractions of sprite
		// height.
		return sprite.getHeight() * (1 - ActorConfig.margins[2] - ActorConfig.margins[3]);
	}
	///////////////////////////////////////////////////////////////	
	@Override
	public WYRect getRect()
	{	
		// With a 100 by 100 sprite and margins of 0.2, 0.2, 0.1, 0.1 this gives an origin offset
		// of 20 and 10 and a size of 60 by 80.
		WYRect rect = WYRect.make(sprite.getOriginX() + ActorConfig.margins[0]*sprite.getWidth(),
				sprite.getOriginY() + ActorConfig.margins[3]*sprite.getHeight(),
				getWidth() ,
				getHeight());		
		return rect;
	}
	///////////////////////////////////////////////////////////////	
	@Override
	public Texture2D[] getSkillIcons() {
		return ActorTextures.skillIcons;
	}
	///////////////////////////////////////////////////////////////
	@Override
	public WYRect getTouchRect()
	{	
		// The touch area grows the body box by a tenth of the sprite size on each side; for the
		// same 100 by 100 example it starts 10 further left and down and measures 80 by 100.
		WYRect rect = WYRect.make(sprite.getOriginX()+(ActorConfig.margins[0]-0.1f)*sprite.getWidth(),
				sprite.getOriginY()+(ActorConfig.margins[3]-0.1f)*sprite.getHeight(),
				sprite.getWidth()*(1.2f-ActorConfig.margins[0] - ActorConfig.margins[1]),
				sprite.getHeight()*(1.2f-ActorConfig.margins[2]-ActorConfig.margins[3]));		
		return rect;
	}	
	///////////////////////////////////////////////////////////////
	@Override
	public float getWidth()
	{
		return sprite.getWidth() * (1.0f - ActorConfig.margins[0] - ActorConfig.margins[1]);
	}
	
	////////////////////////////////////////////////////////////////////
	@Override
	public int getZhuDongSkillNumber() {
		// Reloads the skill flags each call and counts the active slots 0, 2, 5, 7 and 9, giving a
		// result from 0 to 5.
		int output = 0;
		skillFlags = SkillLoader.loadSkillFlags(1);
		
		if(skillFlags[0])
			output++;
		
		if(skillFlags[2])
			output++;
		
		if(skillFlags[5])
			output++;
		
		if(skillFlags[7])
			output++;
		
		if(skillFlags[9])
			output++;
		
		return output;
	}
	
	
	@Override
	public void huichunFlash(float heal, int times)
	{
		// Counts down before healing, so a start value of n heals n minus 1 times: n of 3 heals
		// now, again after 1 s, and then ends the chain one second later.
		times--;
		if(times > 0 )
		{
			huichunHeal(heal);
			CallFunc cf = (CallFunc) CallFunc.make(new TargetSelector(this,"huichunFlash(float, int)",new Object[]{heal, times})).autoRelease();
			DelayTime dt = (DelayTime)DelayTime.make(1).autoRelease();
			Sequence seq = (Sequence)Sequence.make(dt,cf).autoRelease();
			sprite.runAction(seq);
		}
		else {
			// Ending the chain is the only place that clears healing, which turns off the
			// tripleHit bonus.
			healing = false;
		}
	}
	@Override
	public void huichunHeal(float heal)
	{
		float curHp = this.getLife();
		// Healing is capped at max life, so overflow is dropped rather than stored.
		if((curHp+heal) > this.getMaxLife())
			this.setLife(this.getMaxLife());
		else
			this.setLife(curHp + heal);
		this.updateLifeBar();
		if(lifeBar != null)
			lifeBar.show();
	}
	/////////////////////////////////////////////////////////////
	public void huifu(SkillInfo skillInfo)
	{
		// The skill value sets both the number of animation loops and the heal count given to
		// huichunFlash; a value of 1 or less plays no loop heals and clears healing right away.
		float skillPro = skillInfo.getValue();
		
		Sprite death = Sprite.make(ActorTextures.healFrames[0]);
		death.autoRelease();
		death.setPosition(sprite.getWidth()/2, sprite.getHeight()/2);
		sprite.addChild(death);
		death.setTag(healTag);
		
		Animation ani = new Animation();
		ani.autoRelease();	
		
		for(int i=0;i<ActorTextures.healFrames.length;i++)
			{
			ani.addFrame(0.12f, ActorTextures.healFrames[i]);
			}
		
		Animate ani1 = (Animate)Animate.make(ani).autoRelease();
		Repeat animationAction = (Repeat) Repeat.make(ani1,(int)skillPro).autoRelease();						
		CallFunc cf = (CallFunc) CallFunc.make(new TargetSelector(this,"barbarianAnimationOver(int)",new Object[]{healTag})).autoRelease();
		death.runAction((Sequence) Sequence.make(animationAction,cf).autoRelease());
		
		// Each tick restores 20 percent of max life, for example 40 on a unit with 200 max life.
		float heal = this.getMaxLife()*0.2f;
		huichunFlash(heal,(int)skillInfo.getValue());
		
	}
	
	//////////////////////////////////////////////////////////////
	@Override
	public void init() {
		stats = SkillLoader.loadStats(1);
		
		sprite = (SpriteEx) SpriteEx.make(ActorTextures.walkFrames[0]).autoRelease();
		// The vertical anchor is flipped from the config value, which ActorConfig stores as
		// measured from the other edge.
		sprite.setAnchor(ActorConfig.anchor[0], 1.0f - ActorConfig.anchor[1]);

		
		standFrame = SpriteFrame.make(0f, ActorTextures.walkFrames[0]);
		
		// Runs after the sprite and standFrame are set and before the aura, which is attached to
		// that sprite.
		super.init();
		
		createAura();	
		
		// Both timings shrink as attack speed grows: 125 turns 0.14 s frames into 0.112 s; a speed
		// of 0 would make them infinite, since this is float division.
		attackFrameTime /= getAttackSpeed()/100.0f;
		this.attackWaitTime /= getAttackSpeed()/100.0f;
	}	
	//////////////////////////////////////////////////////////////////////////////////
	
	
	public void jifengzhan()
	{
		
		// The hit box is four sprite widths by two sprite heights, centred on the body box centre.
		WYRect rectSkill = WYRect.make(WYPoint.make(getRect().midX() - sprite.getWidth()*2,getRect().midY() - sprite.getHeight()), 
				WYSize.make(sprite.getWidth()*4,sprite.getHeight()*2));
				
		ArrayList<BaseEnemy> enemies = warLayer.enemyManager.enemies;		
		
		if(enemies == null || enemies.size() == 0) {
		}
		else
		{
			for(int i=0;i<enemies.size();i++)
			{
				BaseEnemy enemySprite = enemies.get(i);
				if(enemySprite !=null) {
					if(enemySprite.getStatus() != statusDead && rectSkill.isIntersect(enemySprite.getRect()))
					{		
						if(dizzyOnSlash)
							enemySprite.setDizzy(5.0f);
						
						// Damage is 70 percent of each enemy's own max life, not based on this
						// unit's attack, and the stun from the passive is applied first.
						enemySprite.beaten(this,enemySprite.getMaxLife()*0.7f);
					}
				}
			}
		}
		
		Sprite slash = Sprite.make(ActorTextures.jifengzhanFrames[0]);
		slash.autoRelease();
		slash.setPosition(sprite.getWidth()/2, sprite.getHeight()/2);
		sprite.addChild(slash);
		slash.setTag(this.jifengzhanTag);
		
		float jifengzhanFrameTime = 0.15f;
		Animation ani = new Animation();
		ani.autoRelease();
		for(int i=0;i<ActorTextures.jifengzhanFrames.length;i++)
		{
			ani.addFrame(jifengzhanFrameTime, ActorTextures.jifengzhanFrames[i]);
		}
		
		Animate ani1 = (Animate)Animate.make(ani).autoRelease();
		CallFunc cf = (CallFunc) CallFunc.make(new TargetSelector(this,"barbarianAnimationOver(int)",new Object[]{jifengzhanTag})).autoRelease();
		Sequence seq = (Sequence) Sequence.make(ani1,cf).autoRelease();
		slash.runAction(seq);
	
	}
	/////////////////////////////////////////////////////////////
	@Override
	public void runAttackAnimation() {
		// A stored currentSkill takes the place of the normal swing, so the buffered skill fires
		// at the first attack after it was queued.
		stopAttackAnimation();
		this.runStandAnimation();
		
		if(this.currentSkill != null)
			bufferSkillRunning();
		else {	
					
			
			float frameTime = attackFrameTime;
			// Being iced slows each frame by 1.7 times, for example 0.14 s becomes 0.238 s.
			if(iced)
				frameTime *= 1.7f;		
			
			Animation ani1 = new Animation();			
			Animation ani2 = new Animation();			
			Animation ani3 = new Animation();			
	
			ani1.addFrame(frameTime, ActorTextures.attackFrames[0]);
			ani1.addFrame(frameTime, ActorTextures.attackFrames[1]);
			ani1.autoRelease();
			
			ani2.addFrame(frameTime, ActorTextures.attackFrames[2]);
			ani2.addFrame(frameTime, ActorTextures.attackFrames[3]);
			ani2.addFrame(frameTime, ActorTextures.attackFrames[4]);
			ani2.autoRelease();
			
			ani3.addFrame(frameTime, ActorTextures.attackFrames[5]);			
			ani3.autoRelease();

			
			
			Animate an1 = (Animate)Animate.make(ani1).autoRelease();
			CallFunc effectAction1 = (CallFunc) CallFunc.make(new TargetSelector(this,"showEffect(int)",new Object[]{0})).autoRelease();
			CallFunc effectAction2 = (CallFunc) CallFunc.make(new TargetSelector(this,"showEffect(int)",new Object[]{2})).autoRelease();


			Animate an2 = (Animate)Animate.make(ani2).autoRelease();	
			Animate an3 = (Animate)Animate.make(ani3).autoRelease();	
		
			CallFunc cf = (CallFunc) CallFunc.make(this, "checkIfMakeTargetBeaten").autoRelease();
			CallFunc cf2 = (CallFunc) CallFunc.make(this, "callBackAttackOver").autoRelease();
		

			// Order sets the timing: frames 0 and 1, first effect and sound, the damage check,
			// frames 2 to 4, second effect, the last frame, then callBackAttackOver ends the
			// swing.
			Sequence seq = (Sequence) Sequence.make(an1,effectAction1,cf,an2,effectAction2,an3,cf2).autoRelease();
			
			// Slow motion runs the whole swing at a quarter of its speed; tag 3 marks this action
			// apart from the walk tag 0 and the skill tag 4.
			Speed sp = (Speed) Speed.make(seq, WarLayer.slowMotion ? 0.25f : 1.0f).autoRelease();
			sp.setTag(3);
			sprite.runAction(sp);
		}			
	
	}
	
	@Override
	public void runDeadAnimation() {
		Animation ani1 = (Animation)new Animation().autoRelease();
		
		for(int i=0;i<ActorTextures.deadFrames.length;i++)
		{
			ani1.addFrame(deadFrameDurations[i], ActorTextures.deadFrames[i]);
		}
		// The true argument is passed on to Animate.make for the death frames, which run once with
		// no repeat.
		Animate action = (Animate)Animate.make(ani1,true).autoRelease();			
		sprite.runAction(action);
		
	}

	@Override
	public void runWalkingAnimation() {
		Animation walkAni = new Animation();
		
		// The iced check runs inside the loop, but its result is the same for every frame of one
		// call.
		for(int i=0;i<ActorTextures.walkFrames.length;i++)
		{
			float frameTime = walkFrameTime;
			if(iced)
				frameTime *= 1.7f;
			
			walkAni.addFrame(frameTime, ActorTextures.walkFrames[i]);
		}
		
		walkAni.autoRelease();				
		Animate ani1 = (Animate)Animate.make(walkAni).autoRelease();
		RepeatForever rf = (RepeatForever) RepeatForever.make(ani1).autoRelease();		
		// The state of slowMotion is read only when the walk starts, so a later change does not
		// alter a walk already running.
		Speed sp = (Speed) Speed.make(rf,  WarLayer.slowMotion ? 0.25f : 1.0f).autoRelease();
		sp.setTag(0);
		sprite.runAction(sp);
	
	}
	/////////////////////////////////////////////////////////////
	@Override
	public void setLifeBarPosition()
	{	   
		// The life bar sits a tenth of the sprite height above the top margin line, and the ring
		// follows the anchor point.
		lifeBar.setPositon(sprite.getWidth()/2,(1-ActorConfig.margins[2]+0.1f)*sprite.getHeight());	
		selectionRing.setPosition(sprite.getAnchorX() * sprite.getWidth(), sprite.getAnchorY()*sprite.getHeight());
	}
	
	/////////////////////////////////////////////////////////////
	
	@Override
	public void shixue() {
		// Raising selectable turns on the life gain and 20 percent bonus in
		// checkIfMakeTargetBeaten for the 10 s hold, after the 0.25 s scale-up.
		selectable = true;
		ScaleTo st1 = (ScaleTo) ScaleTo.make(0.25f, 1.0f, 1.5f).autoRelease();
	
		DelayTime dt = (DelayTime) DelayTime.make(10.0f).autoRelease();
		
		CallFunc cf = (CallFunc) CallFunc.make(this, "shixueOver").autoRelease();
		
		Sequence seq = (Sequence) Sequence.make(st1, dt, cf).autoRelease();
		sprite.runAction(seq);
		
	}
	
	@Override
	public void shixueOver() {
		// Clears the flag first and then plays the 0.25 s scale back down.
		selectable = false;
		ScaleTo st2 = (ScaleTo) ScaleTo.make(0.25f, 1.5f, 1.0f).autoRelease();
		sprite.runAction(st2);
		
	}	
	////////////////////////////////////////////////////////////
	public void showEffect(int attackIndex)
	{
		// Index 0 plays sound 0 and index 2 plays sound 1; any other index, such as 3 from the
		// special skill, creates the effect with no sound.
		AttackEffect ae = new AttackEffect(warLayer,this,attackIndex);
		
		if(attackIndex == 0)
			BraveHeart.soundPlayer.playSound(0);
		else if(attackIndex == 2)
			BraveHeart.soundPlayer.playSound(1);
	}
	
	

	//////////////////////////////////////////////////////////////		
	public void skillAnimation()
	{	
		Animation ani1 = new Animation();
		ani1.autoRelease();
		
		for(int i=0;i<ActorTextures.skillFrames.length;i++)
		{
			ani1.addFrame(skillFrameDurations[i], ActorTextures.skillFrames[i]);
		}
		
		Animate ani1Ani = (Animate)Animate.make(ani1).autoRelease();				
		CallFunc cf = (CallFunc) CallFunc.make(this, "skillOver").autoRelease();			
		Sequence seq = (Sequence) Sequence.make(ani1Ani,cf).autoRelease();				
		// Tag 4 marks the skill pose, and stopAllAction just before it keeps walk or attack frames
		// from mixing in.
		seq.setTag(4);
		stopAllAction();
		sprite.runAction(seq);		
	}
	
	
	
	@Override
	public void skillRunning(int skill) {

		Node existingAura;
		
		
		switch(skill)
		{
		// Toggles mode: each branch removes the other mode's aura by tag before adding its own, so
		// only one aura loops at a time.
		case 0:			
			this.skillAnimation();
			
			// Entering alt mode: incoming damage is cut in beaten, and outgoing damage loses the
			// normal-mode multiplier.
			if(auraState == modeNormal) {
				auraState = modeAlt;
				
				////
				existingAura = sprite.getChild(auraTag);
				if(existingAura != null)
				{
					existingAura.stopAllActions();
					sprite.removeChild(auraTag,true);
				}
				
				////
				SpriteEx aura = (SpriteEx) SpriteEx.make(ActorTextures.altAuraFrames[0]).autoRelease();
				aura.setPosition(sprite.getWidth()/2, ActorConfig.margins[3]*sprite.getHeight()); 
				sprite.addChild(aura, -1);
				aura.setTag(altAuraTag);
				
				Animation ani = new Animation();
				ani.autoRelease();
				
				for(int i=0;i<ActorTextures.altAuraFrames.length;i++)
				{
					ani.addFrame(0.1f, ActorTextures.altAuraFrames[i]);
				}
				
				RepeatForever rf = (RepeatForever) RepeatForever.make(
						(Animate)Animate.make(ani).autoRelease()
						).autoRelease();
				
				
				aura.runAction(rf);
				

			}
			else {
				auraState = modeNormal;
				
				existingAura = sprite.getChild(altAuraTag);
				if(existingAura != null)
				{
					existingAura.stopAllActions();
					sprite.removeChild(altAuraTag,true);
				}
				
				createAura();				
			}				

			break;

		case 1:			
			this.skillAnimation();
			
			chaofeng();		
			
			break;							
		case 2:			
			this.skillAnimation();
			
			jifengzhan();
			
			break;
		case 3:
		{
			// Only the target check and reach test decide between striking now and buffering.
			SkillInfo skillInfo = skills[skill];			
		
			// checkTargetStatus is evaluated first, so target is only dereferenced after that
			// check passes.
			if(checkTargetStatus() && this.getAttackRect().isIntersect(target.getBetenRect())) {			
				
				playZhanshaAnimation();
			}
			else {
				// target not in reach yet: keep the skill buffered for the next attack
				currentSkill = skillInfo;
				skillOver();
			}
			
			
		}
			break;
		// healing is raised before huifu so the first hit during the heal chain already gets the
		// tripleHit bonus.
		case 4:	
			healing = true;
			SkillInfo skillInfo = skills[skill];
			huifu(skillInfo);			
			// The skill state ends at once while the heal ticks and the animation keep running on
			// their own timers.
			skillOver();
			break;
		}
		
	}
	
	
	/**
	 * Runs at the same moment as the last special frame, through the Spawn in
	 * playZhanshaAnimation.
	 */
	public void specialSkillAttackSlow()
	{
		this.showEffect(3);
		warLayer.showSlowEffect();
		warLayer.backgroundSkillEffect();
	}
	
	public void zhanshaDamage()
	{

				
		// Reach is checked again here because the target may have moved or died during the 0.9 s
		// windup; damage is 5 times attack, or 8 times with executeBoost, so an attack of 100
		// deals 500 or 800.
		if(checkTargetStatus() && this.getAttackRect().isIntersect(target.getBetenRect()))
		{
			
			if(executeBoost)
				target.beaten(this, this.getAttack()*8);
			else
				target.beaten(this, this.getAttack()*5);
		}
		// skillOver runs whether or not the strike landed, so a miss still ends the skill.
		skillOver();
	}


	
	
	
}
