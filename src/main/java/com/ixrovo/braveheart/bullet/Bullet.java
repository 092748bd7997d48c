/*
 * Moves an animated projectile to a target and applies the hit when it arrives. Each constructor
 * stores its inputs and calls createSprite, which adds a looping frame animation. It then calls
 * runMoveAction, which wraps a MoveTo and a call to callBackMoveOver in a Speed action tagged 100.
 * slowAnimation and resumeAnimation find that action by the tag and change its rate. On arrival
 * the sprite is removed, and either the skill callback or the plain damage path runs.
 */
package com.ixrovo.braveheart.bullet;

import com.ixrovo.braveheart.actor.SpriteTarget;
import com.ixrovo.braveheart.combat.SkillInfo;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.data.AngleUtil;
import com.ixrovo.braveheart.layer.WarLayer;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.MoveTo;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.actions.Speed;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;

public class Bullet {
	
	private WarLayer 					layer;
	private SpriteTarget                attacker;
	private float                       damage;
	// 子弹效果种类表示
	private int                         effectType;
	private SpriteEx                    sprite;
	private SkillInfo					skill;
	private int							speed = 1000;
	
	private WYPoint 					startPoint;
	private WYPoint						endPoint;
	private SpriteTarget 				target;
	
	/**
	 * Plain attack. It flies from the attacker's watch point to the target's position at the
	 * default speed of 1000, is always rotated, and carries a fixed damage with no skill.
	 */
	Bullet(WarLayer layer, int effectType, SpriteTarget attacker, SpriteTarget target, float damage, BulletHitCallback callback){
		
		this.layer = layer;
		this.effectType = effectType;
		this.damage = damage;
		this.attacker = attacker;
		startPoint = WYPoint.make(attacker.getWatchPoint().x, attacker.getWatchPoint().y);
		endPoint = WYPoint.make(target.getPositionX(), target.getPositionY());
		this.target = target;
		
		createSprite();
		runMoveAction(startPoint , endPoint , true);
		
		this.hitCallback = callback;
	}
	
	/**
	 * Skill attack. It starts at a given point and aims at the target's watch point, using the
	 * passed speed and rotation choice. Damage stays 0 because the callback decides what the hit
	 * does.
	 */
	Bullet(WarLayer layer , int effectType, WYPoint startP, SpriteTarget attacker,  SpriteTarget target, 
			SkillInfo skill , int speed , BulletHitCallback callback , boolean needRotate){
		
		this.layer = layer;
		this.effectType = effectType;
		this.skill = skill;
		this.speed = speed;
		
		this.attacker = attacker;
		startPoint = startP;
		endPoint = WYPoint.make(target.getWatchPoint().x, target.getWatchPoint().y);
		this.target = target;
		
		createSprite();
		runMoveAction(startP , endPoint , needRotate);
		
		this.hitCallback = callback;
	}
	
	
	private BulletHitCallback hitCallback;
	      
	
	/**
	 * Runs by name when the move ends. If there is both a callback and a skill, the layer is first
	 * told the skill effect is over. The sprite is then stopped and removed. The hit is applied
	 * only if a target exists and its status is not 4. A skill bullet hands the target and skill
	 * to the callback; any other bullet shows effectType on the target and deals damage from the
	 * attacker.
	 */
	public void callBackMoveOver(){
		if (hitCallback != null && skill != null)
			layer.backgroundSkillEffectEnd();	
		
		sprite.stopAllActions(true);
		layer.removeChild(sprite , true);
		
		if (target != null && target.getStatus() != 4) {
			if (hitCallback != null && skill != null){
				hitCallback.SkillBulletCallBack(target, skill);
			}
			else {
				target.spriteEffect(effectType);
				target.beaten(attacker, damage);
			}
		}
	}
	/**
	 * 根据effectType上的索引绘制对应的子弹画面
	 */
	public void createSprite(){
		sprite = (SpriteEx) SpriteEx.make(ActorTextures.bulletTextures[effectType][0]).autoRelease();
		sprite.setPosition(startPoint.x, startPoint.y);
		layer.addChild(sprite ,2222);
		// 遍历添加帧
		Animation animation = new Animation();
		for (int i = 0 ; i< ActorTextures.bulletTextures[this.effectType].length ; i++){
			animation.addFrame(.15F, ActorTextures.bulletTextures[this.effectType][i]);
		}
		//循环播放
		RepeatForever re = (RepeatForever) RepeatForever
				.make((Animate) Animate.make(animation).autoRelease())
				.autoRelease();
		sprite.runAction(re);
	}
	
	public WYRect getRect(){
		return WYRect.make(WYPoint.make(sprite.getPositionX(), sprite.getPositionY()), 
				WYSize.make(sprite.getWidth(), sprite.getHeight()));
	}
	
	public void resumeAnimation(){
		// The null check covers the case where no action tagged 100 is found on the sprite.
		Speed speed = Speed.from(sprite.getActionPointer(100));
		if (speed != null) {
			speed.setSpeed(1f);
		}
	}
	
	public void runMoveAction(WYPoint start , WYPoint end , boolean needRotate){
		// The angle from start to end is computed even when rotation is off, and is used only if
		// needRotate is true.
		int angle = AngleUtil.getAngle(start.x, start.y, end.x, end.y);
		if (needRotate)sprite.setRotation(angle);
		// Move time is distance over speed. For example, 500 units at speed 1000 give 0.5.
		float duration = WYPoint.distance(start, end) / speed;
		Speed speed = (Speed) Speed.make((Sequence)Sequence.make(
				(MoveTo)MoveTo.make(duration , start.x, start.y ,end.x, end.y).autoRelease(),
				(CallFunc)CallFunc.make(this, "callBackMoveOver").autoRelease()).autoRelease(), 1f).autoRelease();
		// Tag 100 is what slowAnimation and resumeAnimation use to find this action.
		speed.setTag(100);
		sprite.runAction(speed);
	}

	public void slowAnimation(){
		Speed speed = Speed.from(sprite.getActionPointer(100));
		if (speed != null) {
			// At a quarter rate the rest of the flight takes four times as long, until
			// resumeAnimation sets the rate back to 1.
			speed.setSpeed(0.25f);
		}
	}
	
}
