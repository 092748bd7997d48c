/*
 * Drives a ranged actor of type 4 through its attack, skill and passive-bonus logic. Each step, a
 * standing actor picks the nearest live enemy within 280 and starts attacking; a tap on a live
 * enemy stores it in pendingTarget, and runAttackAnimation later makes it the target. The attack
 * loop runs runAttackAnimation, then callBackAttackOver to fire a bullet, then
 * runWaitActionAfterAttack, which waits and calls runAttackAnimation again. The loop drops back to
 * standing once the target is gone or dead. Active skills either play skillAnimation at once or
 * wait in currentSkill for the next attack start, and skill bullet hits come back through
 * SkillBulletCallBack.
 */
package com.ixrovo.braveheart.actor;

import com.ixrovo.braveheart.BraveHeart;
import com.ixrovo.braveheart.logic.SkillLoader;
import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.data.AngleUtil;
import com.ixrovo.braveheart.bullet.BulletHitCallback;
import com.ixrovo.braveheart.combat.SkillInfo;
import com.ixrovo.braveheart.enemy.BaseEnemy;
import com.ixrovo.braveheart.enemy.LongRangeEnemy;
import com.ixrovo.braveheart.layer.WarLayer;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.DelayTime;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.actions.Speed;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.nodes.SpriteFrame;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;

import java.util.ArrayList;

public class Amazon extends BaseActor implements BulletHitCallback{

	/** 攻击间隔、移动间隔 */
	private float attackInterval = 0.1F;
	/**
	 * Time per walk frame; unlike attackInterval above, init does not scale it by attack speed.
	 */
	private float walkInterval = 0.15F;

	/** 下次攻击前要切换到的目标 */
	private SpriteTarget pendingTarget = null; 

	/**
	 * Range handed to every addSkillBullet call in the skillRelease methods.
	 */
	private final int maxRange = 1000;

	/** 被动技能标志*/
	private boolean damageBoost = false;
	/**
	 * The boost flags start false and are only set to true, by dealBeiDongSkill.
	 */
	private boolean poisonBoost = false;
	private boolean longRangeBoost = false;
	private boolean criticalBoost = false;
	private boolean stunBoost = false;
	
	public Amazon(WarLayer layer) {
		super(layer);

		// Type 4 matches the ids passed to SkillLoader.loadStats and loadSkillFlags.
		setActorType(4);
	}

	/**
	 * 技能子弹命中回调，按技能类型造成伤害和附加效果
	 */
	@Override
	public void SkillBulletCallBack(SpriteTarget enemy, SkillInfo skill) {
		// Null or dead enemies get nothing. The branch is picked by skill id. With attack 100: id
		// 0 deals 250; id 1 poisons for 50, or 75 with poisonBoost; id 2 deals 200; id 3 deals
		// 400; id 4 deals 1000.
		if (enemy != null && enemy.getStatus() != statusDead) {
			warLayer.showSlowEffect();
			warLayer.backgroundSkillEffect();
			switch (skill.getId()) {
			case 0:
				enemy.beaten(this, getAttack() * 2.5F);
				break;

			case 1: {
				//毒伤，被动技能可提高50%
				float poison = getAttack() * 0.5F;
				// The skill value is cut to an int and passed as the poison's second argument.
				enemy.makePoison(this, poisonBoost ? poison * 1.5F : poison, (int) skill.getValue());
				break;
			}

			case 2:
				enemy.beaten(this, getAttack() * 2.0F);
				// beaten may have killed the enemy, so stun is only applied if it is still alive.
				if (enemy != null && enemy.getStatus() != statusDead) {
					enemy.setDizzy(skill.getValue());
				}
				break;

			case 3:
				// With stunBoost, stun lands before the damage, so even a killing hit stuns first.
				if (stunBoost) {
					enemy.setDizzy(skill.getValue());
				}
				enemy.beaten(this, getAttack() * 4.0F);
				break;

			case 4:
				enemy.setIceEffect(skill.getValue());
				enemy.beaten(this, getAttack() * 10.0F);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 点击位置有活着的敌人时，将其设为待攻击目标
	 * <BR>当前没有目标时立即开始攻击
	 *
	 * @param pos 点击位置
	 * @return 是否找到活着的敌人
	 */
	@Override
	protected final boolean tryAttackAt(WYPoint pos) {

		//获取该位置的敌人
		SpriteTarget target = warLayer.getEndEnemyByPos(pos);

		// Stays true unless no live enemy is at the tapped point.
		boolean hasTarget = true;

		if (target != null && target.getStatus() != statusDead) {

			// Tapping the current target again changes nothing.
			if (this.target != target) {

				//挂起的目标
				pendingTarget = target;

				//当前没有目标时立即开始攻击
				if (this.target == null) {
					// With no current target the swing starts now; otherwise pendingTarget is
					// picked up at the next runAttackAnimation, after the current cycle.
					stopAllAction();
					runStandAnimation();
					runAttackAnimation();
				}
			}
		} else {
			hasTarget = false;
		}
		return hasTarget;
	}

	/**
	 * 更新位置，更新目标
	 *
	 * 正常状态下自动搜寻附近的敌人进行攻击
	 */
	@Override
	public void actorStep() {
		// The z order is 2000 minus y, so lower actors draw on top: y=300 gives 1700 and y=500
		// gives 1500.
		if(warLayer != null && status != statusDead){
			//重新整理图层
			warLayer.reorderChild(sprite,(int)(2000 - this.getPositionY()));
			//调整方向
			adjustDirection();
		}

		//正常状态的时候
		if(status == statusStand){
			//搜寻周围的敌人进行攻击 280
			SpriteTarget target = warLayer.getNearEnemyByPos(getPositon(), 280.0F);
			//目标不为空，目标活着，当前无目标
			if(target != null && target.getStatus() != statusDead&&
					this.target == null){
				//延迟目标，攻击目标为自己找的目标
				pendingTarget = target;
				stopAllAction();
				runStandAnimation();
				//使用普通攻击模式
				runAttackAnimation();

			}
		}

		//检查是否满足技能使用
		makeSureSkillRight();
	}

	/**
	 * 获取某位置附近的敌人
	 */
	@Override
	protected final SpriteTarget findTargetAt(WYPoint pos ) {
		//敌人探测范围是75
		return warLayer.getNearEnemyByPos(pos, 75.0F);
	}
	
    /**
     * 发动缓存的技能
     */
	@Override
	public void bufferSkillRunning() {
		// Only reached from runAttackAnimation when currentSkill is set; clearing it makes the
		// buffered skill fire once.
		if (status != statusDead) {
			skillAnimation(this.currentSkill.getId());
			currentSkill = null;
		}
	}

	/**
	 * Callback
	 */
	@Override
	public void bulletHitCallBack(SpriteTarget enemy, float targetLife) {
		
	}

	/**
	 * 攻击结束回调
	 */
	@Override
	public void callBackAttackOver() {
		/**
		 * 目标还活着时，造成伤害并继续攻击
		 */
		if (target != null && target.getStatus() != statusDead) {
			/**攻击力计算：根据暴击情况不同*/
			float attack = getAttack();
			// A critical hit replaces attack with the special attack value. With criticalBoost a
			// roll at 10 plus the rate comes first, and if it fails a second roll at the plain
			// rate follows. With rate 5 that means rolls at 15 and then 5.
			if ((criticalBoost && AngleUtil.chance(10 + getSpecialDuckProRate()))
					|| AngleUtil.chance(getSpecialDuckProRate())) {
				attack = stats.getSpecialAttack();
			}

			if (nunBuffed) {
				attack *= criticalMultiplier;
			}

			/**嗜血状态：按伤害回复生命，并提高20%攻击*/
			if (selectable) {
				// During the shixue window the heal is a rate times the attack before the 1.2
				// bonus: attack 100 at rate 0.1 heals 10, then the attack becomes 120.
				if (SpriteTarget.showDebugRect) {
					setLife(getLife() + slowRate * attack);
				} else {
					setLife(getLife() + weakRate * attack);
				}

				/*回血后刷新血条*/
				updateLifeBar();

				// The bar is refreshed and shown so the heal is visible.
				lifeBar.show();

				attack *= 1.2F;
			}

			/**被动技能增加的攻击力比例 */
			if (damageBoost) {
				// Bonuses multiply: 100 × 1.2 (shixue) × 1.2 × 1.5 (long-range target) = 216.
				attack *= 1.2F; 
			}

			/**对远程敌人伤害提高50% */
			if (longRangeBoost && target instanceof LongRangeEnemy) {
				attack *= 1.5F;
			}

			/**发射普通攻击 */
			warLayer.bulletManager.addBullet(0, this, target, attack,
					this);

			/**等待后继续攻击*/
			runWaitActionAfterAttack();

			//播放效果
			BraveHeart.soundPlayer.playSound(4);
		}
		/**
		 * 目标不存在或已死亡时回到站立状态
		 */
		else {
			// Clearing both targets keeps runAttackAnimation from promoting a stale pending target
			// later.
			stopAllAction();
			runStandAnimation();
			setStatus(statusStand);
			target = null;
			pendingTarget = null;
		}
	}

	/**
	 * 设置被动技能
	 */
	@Override
	public void dealBeiDongSkill() {

		/** 普通攻击伤害提高 */
		if (skillFlags[1]) {
			// Passive flags are read at indices 1, 3, 5, 7, 8 and 10, while getZhuDongSkillNumber
			// counts 0, 2, 4, 6 and 9 as active. skillFlags is filled in getZhuDongSkillNumber.
			damageBoost = true;
		}

		/** 毒伤提高 */
		if (skillFlags[3]) {
			poisonBoost = true;
		}

		/** 缩短技能冷却时间 */
		if (skillFlags[5]) {
			reduceSkillCDTime(2, 5);
		}

		/** 对远程敌人伤害提高 */
		if (skillFlags[7]) {
			longRangeBoost = true;
		}

		/** 提高暴击几率 */
		if (skillFlags[8]) {
			criticalBoost = true;
		}

		/** 技能附带眩晕 */
		if (skillFlags[10]) {
			stunBoost = true;
		}

	}

	@Override
	public float getHatredPercent() {
		// Fixed value for this actor.
		return 1.1F;
	}

	@Override
	public float getHeight() {
		// Height leaves out the top and bottom margin fractions: a height of 200 with margins 0.1
		// and 0.2 gives 140.
		return sprite.getHeight()
				* (1 - ActorConfig.amazonMargins[2] - ActorConfig.amazonMargins[3]);
	}

	@Override
	public WYRect getRect() {
		// The origin is moved inward by the left and bottom margins, and the size comes from
		// getWidth and getHeight.
		return WYRect.make(sprite.getOriginX() + ActorConfig.amazonMargins[0]
				* sprite.getWidth(), sprite.getOriginY()
				+ ActorConfig.amazonMargins[3] * sprite.getHeight(),
				getWidth(), getHeight());
	}

	/**
	 * 技能图标
	 */
	@Override
	public Texture2D[] getSkillIcons() {
		return ActorTextures.skillIcons;
	}

	/**
	 * Touch Rect
	 */
	@Override
	public WYRect getTouchRect() {

		float selfScale = 0.1f;

		// 1.2 is used instead of 1 and the origin moves back by 0.1, so 0.1 of the sprite size is
		// added on each side. Width 100 with side margins 0.1 gives a hit width of 80 from x=10,
		// but a touch width of 100 from x=0.
		return WYRect.make(sprite.getOriginX() + (ActorConfig.amazonMargins[0] - selfScale)
				* sprite.getWidth(), sprite.getOriginY()
				+ (ActorConfig.amazonMargins[3] - selfScale)
				* sprite.getHeight(),
				sprite.getWidth()
				* (1.2F - ActorConfig.amazonMargins[0] - ActorConfig.amazonMargins[1]),
				sprite.getHeight()*(1.2F - ActorConfig.amazonMargins[2] - ActorConfig.amazonMargins[3]) );
	}

	@Override
	public float getWidth() {
		return sprite.getWidth()
				* (1 - ActorConfig.amazonMargins[0] - ActorConfig.amazonMargins[1]);
	}

	/**
	 * 主动技能数量
	 */
	@Override
	public int getZhuDongSkillNumber() {
		int cnt = 0;

		// Reloads skillFlags as a side effect; dealBeiDongSkill reads the same array.
		skillFlags = SkillLoader.loadSkillFlags(4);

		if (skillFlags[0]) {
			cnt++;
		}

		if (skillFlags[2]) {
			cnt++;
		}

		if (skillFlags[4]) {
			cnt++;
		}

		if (skillFlags[6]) {
			cnt++;
		}

		if (skillFlags[9]) {
			cnt++;
		}

		return cnt;
	}

	@Override
	public void init() {
		//更新属性
		stats = SkillLoader.loadStats(4);

		//设置初始站立帧
		sprite = (SpriteEx) SpriteEx.make(ActorTextures.walkFrames[0]).autoRelease();
		//设置初始脚底
		sprite.setAnchorY(1 - ActorConfig.amazonAnchor[1]);

		standFrame = SpriteFrame.make(0.1F, ActorTextures.walkFrames[0]);

		super.init();

		// Attack speed is treated as a percent: 100 keeps 0.1, and 200 halves it to 0.05. The wait
		// time below is scaled the same way.
		attackInterval /= getAttackSpeed() / 100f;

		attackWaitTime /= getAttackSpeed() / 100f;
	}

	/**
	 *  启动攻击动画
	 */
	@Override
	public void runAttackAnimation() {
		//切换到挂起的目标
		if (pendingTarget != null) {
			target = pendingTarget;
			pendingTarget = null;
		}

		// Only the wait state drops to standing here. In other states an invalid target still gets
		// one swing, and callBackAttackOver then resets.
		if (!checkTargetStatus() && getStatus() == statusWaitAttack ) {
			stopAllAction();
			runStandAnimation();
			setStatus(statusStand);
			target = null;
			pendingTarget = null;
		} else {
			// A buffered skill takes priority over the normal swing.
			if (currentSkill == null) {
				Animation animation = new Animation();
				for (int i = 0; i < ActorTextures.attackFrames.length; i++) {
					float realInterval = attackInterval;
					//冰冻
					if (iced) {
						// Ice stretches each frame by 1.7, so 0.1 becomes 0.17.
						realInterval *= 1.7f;
					}
					animation.addFrame(realInterval, ActorTextures.attackFrames[i]);
				}

				animation.autoRelease();

				//普通攻击
				Animate animate = (Animate) Animate.make(animation)
						.autoRelease();
				//攻击结束回调
				CallFunc callBack = (CallFunc) CallFunc.make(this,
						"callBackAttackOver").autoRelease();
				Sequence seq = (Sequence) Sequence.make(animate, callBack)
						.autoRelease();
				//定速
				Speed speedAction = (Speed) Speed.make(seq,
						WarLayer.slowMotion ? 0.25f : 1).autoRelease();
				// Tags: 0 walk, 2 wait, 3 attack, 4 skill.
				speedAction.setTag(3);

				sprite.runAction(speedAction);
				setStatus(statusAttack);
			} else {
				bufferSkillRunning();
			}
		}
	}

    /**
     * 播放死亡
     */
	@Override
	public void runDeadAnimation() {
		Animation animation = (Animation) new Animation().autoRelease();
		animation.addFrame(0.15F, ActorTextures.deadFrames[0]);
		animation.addFrame(0.15F, ActorTextures.deadFrames[1]);
		animation.addFrame(0.15F, ActorTextures.deadFrames[2]);
		animation.addFrame(0.15F, ActorTextures.deadFrames[3]);

		Animate animate = (Animate) Animate.make(animation, true).autoRelease();
		sprite.runAction(animate);
	}

	/**
	 * 攻击等待结束后，循环攻击
	 */
	@Override
	public void runWaitActionAfterAttack() {
		if (target != null && target.getStatus() != statusDead) {
			// After attackWaitTime the action calls runAttackAnimation by name, which closes the
			// attack loop.
			Sequence wait = (Sequence) Sequence.make(
					(DelayTime) DelayTime.make(attackWaitTime).autoRelease(),
					(CallFunc) CallFunc.make(this, "runAttackAnimation")
					.autoRelease()).autoRelease();
			wait.setTag(2);
			sprite.runAction(wait);
			setStatus(statusWaitAttack);
		} else {
			stopAllAction();
			runStandAnimation();
			setStatus(statusStand);
			target = null;
			pendingTarget = null;

		}
	}

	/**
	 * 行走动画
	 */
	@Override
	public void runWalkingAnimation() {
		//只需要一幅循环图就可以了
		Animation animation = (Animation) new Animation().autoRelease();
		for (int i = 0; i < ActorTextures.walkFrames.length; i++) {
			float realWalk = walkInterval;
			//冰冻
			if (iced) {
				realWalk *= 1.7f;
			}
			animation.addFrame(realWalk, ActorTextures.walkFrames[i]);
		}

		// Loops until stopped; slow motion plays it at a quarter speed.
		RepeatForever repeatF = (RepeatForever) RepeatForever.make(
				( Animate)
						Animate.make(animation).autoRelease()).autoRelease();

		//设置定速
		Speed speedAction = (Speed) Speed.make((Action) repeatF,
				WarLayer.slowMotion ? 0.25f : 1).autoRelease();
		speedAction.setTag(0);

		sprite.runAction(speedAction);
	}

	@Override
	public void setLifeBarPosition() {
		// The life bar sits 0.1 of the height above the top margin line.
		lifeBar.setPositon(sprite.getWidth()/2, (1 - ActorConfig.amazonMargins[2] + 0.1f)*sprite.getHeight());
		selectionRing.setPosition(sprite.getAnchorX()*sprite.getWidth(), sprite.getAnchorY()*sprite.getHeight());
	}

	/**
	 * 嗜血：放大并持续10秒
	 */
	@Override
	public void shixue() {
		selectable = true;

		// Calls shixueOver by name after the scale and a 10 second hold; shixueOver swaps the
		// scale values back.
		Sequence seq = (Sequence) Sequence.make(
				(ScaleTo)ScaleTo.make(0.25f,1,1.5f).autoRelease(),
				(DelayTime) DelayTime.make(10f).autoRelease(),
				(CallFunc) CallFunc.make(this, "shixueOver").autoRelease() )
				.autoRelease();

		sprite.runAction(seq);
	}

	/**
	 * 嗜血结束后回调
	 */
	@Override
	public void shixueOver() {
		selectable = false;

        ScaleTo scale = (ScaleTo) ScaleTo.make(0.25f,1.5f,1).autoRelease();
        sprite.runAction(scale);
	}
	
	/**
	 * 技能特效
	 */
	public void skillAnimation(int caller) {
		if (status != statusDead) {
			Animation animation = new Animation();
			// Frames of 0.15 s and a 0.3 s pause come before skillRelease plus caller is called by
			// name, so caller must be 0 to 4.
			for (int i = 0; i < ActorTextures.skillFrames.length; i++) {
				animation.addFrame(0.15f, ActorTextures.skillFrames[i]);
			}

			animation.autoRelease();
			Sequence seq = (Sequence) Sequence.make(
					(Animate) Animate.make(animation).autoRelease(),
					(DelayTime) DelayTime.make(0.3f).autoRelease(),
					(CallFunc) CallFunc.make(this,
							"skillRelease" + caller).autoRelease())
					.autoRelease();

			seq.setTag(4);
			// Stops the attack or walk actions so the skill sequence plays alone.
			stopAllAction();
			
			sprite.runAction(seq);
			
		}
	}

	/**
	 * 技能发放完毕
	 */
	@Override
	public void skillOver() {
		//设置状态
		castingSkill = false;
		// Casting state is cleared before deciding whether to resume attacking or to stand.
		skillCastFrames = 0;

		if (status != statusDead) {
			//自动执行下次攻击
			if (target != null
					&& target.getStatus() != statusDead) {
				stopAllAction();
				runAttackAnimation();
			} else {
				setTarget(null);
				pendingTarget = null;
				stopAllAction();
				runStandAnimation();
				setStatus(statusStand);
			}
		}
	}


	/**
	 * 技能0：对当前目标发射
	 */
	public void skillRelease0() {

		// Hits come back to SkillBulletCallBack because this actor is passed as the callback.
		warLayer.bulletManager.addSkillBullet(3, getWatchPoint(), this,
				target,skills[0],maxRange,this,true);
		skillOver();
	}

	/**
	 * 技能1：对当前目标发射
	 */
	public void skillRelease1() {

		warLayer.bulletManager.addSkillBullet(4, getWatchPoint(), this,
				target,skills[1],maxRange,this,true);
		skillOver();
	}

	/**
	 * 技能2：对当前目标发射
	 */
	public void skillRelease2() {

		warLayer.bulletManager.addSkillBullet(5, getWatchPoint(), this,
				target, skills[2],maxRange,this,true);
		skillOver();
	}
	
	
	/**
	 * 技能3：对场上所有活着的敌人发射
	 */
	public void skillRelease3() {

		//for循环遍历整个表	
		ArrayList<BaseEnemy> enemyList = warLayer.enemyManager.enemies;

		// Fires one bullet per live enemy. An empty or null list fires none, and skillOver still
		// runs.
		if(enemyList != null && enemyList.size() != 0){
			for(int i = 0;i < enemyList.size();i++){
				BaseEnemy enemy = enemyList.get(i);
				if (enemy != null && enemy.getStatus() != statusDead) {
					warLayer.bulletManager.addSkillBullet(5,
							getWatchPoint(), this, enemy, skills[3],maxRange,this,true);
				}
			}
		}
		skillOver();
	}


	/**
	 * 技能4：对当前目标发射
	 */
	public void skillRelease4() {
		warLayer.bulletManager.addSkillBullet(6, getWatchPoint(), this,
				target,skills[4],maxRange,this,true);

		skillOver();
	}

	@Override
	public void skillRunning(int caller) {
		// caller indexes skills, but the id is what picks the skillRelease method. Skills 0, 1, 2
		// and 4 need a valid target and are otherwise buffered in currentSkill; skill 3 always
		// casts.
		switch (caller) {
		case 0:
			SkillInfo precisionShot = skills[caller];
			if (checkTargetStatus()) {
				skillAnimation(precisionShot.getId());
			} else {
				currentSkill = precisionShot;
			}
			break;

		case 1:
			SkillInfo penetrationShot = skills[caller];

			if (checkTargetStatus()) {
				skillAnimation(penetrationShot.getId());
			} else {
				currentSkill = penetrationShot;
			}

			break;

		case 2:
			SkillInfo arrowsRain = skills[caller];

			if (checkTargetStatus()) {
				skillAnimation(arrowsRain.getId());
			} else {
				currentSkill = arrowsRain;
			}

			break;

		case 3:
			SkillInfo bowControl = skills[caller];
			//不需要目标，直接发动
			skillAnimation(bowControl.getId());

			break;

		case 4:
			SkillInfo arrowsFire = skills[caller];

			if (checkTargetStatus()) {
				skillAnimation(arrowsFire.getId());
			} else {
				currentSkill = arrowsFire;
			}

			break;
		}
	}
}
