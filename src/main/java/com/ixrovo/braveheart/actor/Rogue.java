/*
 * Runs a rogue actor in the war layer. It picks and walks to targets, plays its attack, walk,
 * stand and death animations, and applies hit damage with talent modifiers. Active skills arrive
 * in skillRunning by index. A melee skill plays only when the target is alive and in reach;
 * otherwise it is stored in currentSkill and replayed by bufferSkillRunning when the next attack
 * animation starts. Each melee skill's action sequence ends with a by-name call to a damage
 * method, which applies the effect and then calls skillOver. The static isSpecialMode flag swaps
 * in the stealth frames and blocks the base attack and wait callbacks.
 */
package com.ixrovo.braveheart.actor;

import com.ixrovo.braveheart.BraveHeart;
import com.ixrovo.braveheart.logic.SkillLoader;
import com.ixrovo.braveheart.combat.SkillInfo;
import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.data.AngleUtil;
import com.ixrovo.braveheart.bullet.AttackEffect;
import com.ixrovo.braveheart.enemy.BaseEnemy;
import com.ixrovo.braveheart.layer.WarLayer;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.DelayTime;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.actions.Spawn;
import com.wiyun.engine.actions.Speed;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.nodes.SpriteFrame;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.utils.TargetSelector;

/**
 * 盗贼
 *
 */
public class Rogue extends BaseActor {

	/**
	 * One duration per skill frame, read by index alongside ActorTextures.skillFrames in
	 * skillAnimation, so that array must hold at most three frames.
	 */
	private float[] skillFrameDurations = new float[]{ 0.2f, 0.2f, 0.2f };
	/**
	 * Seconds per basic-attack frame until init divides it by getAttackSpeed()/100; for example, a
	 * speed of 140 gives 0.14 / 1.4 = 0.1 s.
	 */
	private float attackFrameDuration = 0.14f;
	/**
	 * Indexed in step with ActorTextures.deadFrames in runDeadAnimation, so at most four death
	 * frames can be played.
	 */
	private float[] deadFrameDurations = new float[]{ 0.15f, 0.15f, 0.15f, 0.15f };
	/**
	 * Per-frame walk time, multiplied by 1.7 while iced, for both the normal and the stealth walk
	 * frames.
	 */
	private float walkFrameDuration = 0.12f;
	
	/**
	 * Shown instead of standFrame whenever isSpecialMode is on.
	 */
	private SpriteFrame specialStandFrame;
	
	/**
	 * Armed when an attack starts in stealth. The next landed hit consumes it, but only if
	 * hasDizzyTalent is set.
	 */
	private boolean dizzyReady = false;
	
	/**
	 * These talent flags are only ever switched on, in dealBeiDongSkill, from skillFlags indices
	 * 1, 3, 5, 6, 8 and 10.
	 */
	private boolean hasDizzyTalent = false;
	private boolean hasPoisonTalent = false;
	private boolean hasCritTalent = false;
	private boolean hasDamageBoostTalent = false;
	private boolean hasLifeStealTalent = false;
	private boolean hasExecuteTalent = false;
	
	public Rogue(WarLayer layer){
		super(layer);
		// The same 3 is passed to SkillLoader for stats and skill flags.
		setActorType(3);
	}
	
	/**
	 * Plays the xiee skill and deals its damage afterwards
	 */
	private void performXieeSkill() {
		stopAttackAnimation();
		runStandAnimation();

		final Animation attack1 = new Animation();
		attack1.addFrame(0.3f, ActorTextures.attackFrames[0]);
		attack1.addFrame(0.3f, ActorTextures.attackFrames[1]);
		Animate attackStart = (Animate)(Animate.make(attack1).autoRelease());

		final Animation attack2 = new Animation();
		attack2.addFrame(0.45f, ActorTextures.attackFrames[2]);
		Animate attackEnd = (Animate)(Animate.make(attack2).autoRelease());

		CallFunc effectCall = (CallFunc)(CallFunc.make(new TargetSelector(this, "specialSkillAttackSlow(int)", new Object[]{ 4 })).autoRelease());
		// Two 0.3 s wind-up frames, then the 0.45 s final frame runs together with the shine-4
		// effect call; xieeDamage fires only after both finish, about 1.05 s in.
		Sequence seq = (Sequence)(Sequence.make(attackStart, Spawn.make(attackEnd, effectCall), (CallFunc) CallFunc.make(this, "xieeDamage").autoRelease()).autoRelease());

		stopAllAction();
		sprite.runAction(seq);
	}

	/**
	 * Plays the xixue skill and deals its damage afterwards
	 */
	private void performXixueSkill() {
		stopAttackAnimation();
		runStandAnimation();

		Animation attack1 = new Animation();
		attack1.addFrame(0.3f, ActorTextures.attackFrames[0]);
		attack1.addFrame(0.3f, ActorTextures.attackFrames[1]);
		Animate attackStart = (Animate)(Animate.make(attack1).autoRelease());

		Animation attack2 = new Animation();
		attack2.addFrame(0.45f, ActorTextures.attackFrames[2]);
		Animate attackEnd = (Animate)(Animate.make(attack2).autoRelease());

		CallFunc effectCall = (CallFunc)(CallFunc.make(new TargetSelector(this, "specialSkillAttackSlow(int)", new Object[]{ 5 })).autoRelease());
		// Same timing as xiee, but with shine 5, and xixueDamage is called at the end.
		Sequence seq = (Sequence)(Sequence.make(attackStart, Spawn.make(attackEnd, effectCall), (CallFunc) CallFunc.make(this, "xixueDamage").autoRelease()).autoRelease());

		stopAllAction();
		sprite.runAction(seq);
	}

	/**
	 * Plays the mengun skill and deals its damage afterwards
	 */
	private void performMengunSkill() {
		stopAttackAnimation();
		runStandAnimation();

		Animation attack1 = new Animation();
		attack1.addFrame(0.3f, ActorTextures.attackFrames[0]);
		attack1.addFrame(0.3f, ActorTextures.attackFrames[1]);
		Animate attackStart = (Animate)(Animate.make(attack1).autoRelease());

		Animation attack2 = new Animation();
        // The final frame here lasts 0.3 s, so mengunDamage lands about 0.9 s after the start.
        attack2.addFrame(0.3f, ActorTextures.attackFrames[2]);
		Animate attackEnd = (Animate)(Animate.make(attack2).autoRelease());

        CallFunc effectCall = (CallFunc)(CallFunc.make(new TargetSelector(this, "specialSkillAttackSlow(int)", new Object[]{ 6 })).autoRelease());
        Sequence seq = (Sequence)(Sequence.make(attackStart, Spawn.make(attackEnd, effectCall), (CallFunc) CallFunc.make(this, "mengunDamage").autoRelease()).autoRelease());

        stopAllAction();
        sprite.runAction(seq);
	}
	
	@Override
	protected final boolean tryAttackAt(WYPoint pos) {
		// Returns false only when there is no living enemy at pos. Touching the current target
		// again leaves its running walk or attack untouched.
		boolean result = true;
		SpriteTarget enemy = warLayer.getEndEnemyByPos(pos);
		if (null != enemy && enemy.getStatus() != statusDead) {
			// A new target resets the animations and starts walking toward it.
			if (target != enemy) {
				setTarget(enemy);
				stopAllAction();
				runStandAnimation();
				runWalkingAnimation();
				runWalkToTargetByAngle();
				setStatus(statusWalk);
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void actorStep() {
		super.spriteStep();
		// Auto-aggro happens only while standing, not in stealth, and with no target; the search
		// radius is 100, wider than the 75 used by findTargetAt.
		if (status == statusStand && !isSpecialMode) {
			SpriteTarget enemy = warLayer.getNearEnemyByPos(getPositon(), 100f);
			if (null != enemy && enemy.getStatus() != statusDead) {
				if (null == target) {
					setTarget(enemy);
					stopAllAction();
					runStandAnimation();
					runWalkingAnimation();
					runWalkToTargetByAngle();
					setStatus(statusWalk);
				}
			}
		}
		
		// Runs every step, whatever the status.
		makeSureSkillRight();
	}

	public void addPower(SkillInfo bs) {
		// Raises attack by the skill's value; skill index 3 calls this right after starting its
		// animation.
		setAttackIncrease(getAttack(), bs.getValue());
	}
	
	@Override
	protected final SpriteTarget findTargetAt(WYPoint pos) {
		return warLayer.getNearEnemyByPos(pos, 75f);
	}

	@Override
	public void bufferSkillRunning() {
		// A stored skill is ignored once dead. Null here also means there is nothing to replay.
		if (status == statusDead || null == currentSkill) {
			return;
		}
		
		warLayer.showSlowEffect();
		warLayer.backgroundSkillEffect();
		
		// Only ids 0, 1 and 4 have a replay; any other id is discarded when currentSkill is
		// cleared below.
		switch (currentSkill.getId()) {
		case 0:
			performXieeSkill();
			break;
		
		case 1:
			performXixueSkill();
			break;
			
		case 4:
			performMengunSkill();
			break;
		
		default:
			break;
		}
		
		// Clearing it stops runAttackAnimation from replaying the same skill on every later
		// attack.
		this.currentSkill = null;
	}
	
	@Override
	public void callBackAttackOver() {
		// While in stealth, the base class's end-of-attack handling is skipped.
		if (isSpecialMode) {
			return;
		}
		
		super.callBackAttackOver();
	}
	
	@Override
	public void callBackWaitActionOver() {
		if (isSpecialMode) {
			return;
		}
		
		super.callBackWaitActionOver();
	}
	
	@Override
	public void checkIfMakeTargetBeaten() {
		// Damage lands only if the target is alive and the attack rect touches its beaten rect.
		if (null != target && target.getStatus() != statusDead) {
			if (getAttackRect().isIntersect(target.getBetenRect())) {
				if (dizzyReady && hasDizzyTalent) {
					target.setDizzy(8f);
					dizzyReady = false;
				}
				
				// Modifiers apply in this order: crit replacement, nunBuffed multiplier, damage
				// boost ×1.2, then selectable ×1.2. For example, a base of 100 with boost and
				// selectable becomes 100 × 1.2 × 1.2 = 144.
				float attack = getAttack();
				
				// the crit talent grants an extra roll with +10 chance
				if (hasCritTalent && AngleUtil.chance(10f + getSpecialDuckProRate()) || AngleUtil.chance(getSpecialDuckProRate())) {
					attack = stats.getSpecialAttack();
				}
				
				if (nunBuffed) {
					attack *= criticalMultiplier;
				}
				
				if (hasDamageBoostTalent) {
					attack *= 1.2f;
				}
				
				// While selectable is set by shixue, each hit also changes this actor's life by a
				// rate times the pre-bonus attack.
				if (selectable) {
					if (SpriteTarget.showDebugRect) {
						setLife(getLife() + slowRate * attack);
					} else {
						setLife(getLife() + weakRate * attack);
					}
					updateLifeBar();
					lifeBar.show();
					attack *= 1.2f;
				}
				
				if (hasLifeStealTalent) {
					// Life steal heals 20% of the final damage, capped at max life; for example, a
					// 144 hit heals 28.8.
					float hp = 0.2f * attack;
			        setLife((getLife() + hp) > getMaxLife() ? getMaxLife() : (getLife() + hp));

			        updateLifeBar();
					lifeBar.show();
				}
				
				if (hasExecuteTalent) {
					// Example: a target at 20/100 life has a ratio of 0.2, below 0.3, so a 144 hit
					// becomes 576. The return skips the normal hit so damage is not applied twice.
					if ((target.getLife() / target.getMaxLife()) < 0.3f) {
						target.beaten(this, attack * 4f); // quadruple damage on targets under 30% life
						return;
					}
				}
				
				target.beaten(this, attack);
			}
		}
	}
	
	@Override
	public void dealBeiDongSkill() {
		// Reads skillFlags as last loaded by getZhuDongSkillNumber; passive talents occupy indices
		// 1, 3, 5, 6, 8 and 10.
		if (skillFlags[1])
        {
			hasPoisonTalent = true;
        }

        if (skillFlags[3])
        {
        	hasCritTalent = true;
        }

        if (skillFlags[5])
        {
        	hasDizzyTalent = true;
        }

        if (skillFlags[6])
        {
        	hasDamageBoostTalent = true;
        }

        if (skillFlags[8])
        {
            hasLifeStealTalent = true;
        }

        if (skillFlags[10])
        {
            hasExecuteTalent = true;
        }
	}
	
	@Override
	public float getHatredPercent() {
		return 1f;
	}
	
	@Override
	public float getHeight() {
		// hitInsets are fractions of the sprite size: [0] left, [1] right, [2] top and [3] bottom,
		// judging by how getRect offsets the origin. For example, insets 0.2 and 0.1 on a height
		// of 100 give 70.
		return sprite.getHeight() * (1 - ActorConfig.hitInsets[2] - ActorConfig.hitInsets[3]);
	}

	@Override
	public WYRect getRect() {
		// The origin and, through getWidth and getHeight, the size all come from hitInsets.
		return WYRect.make(sprite.getOriginX() + sprite.getWidth() * ActorConfig.hitInsets[0], 
				sprite.getOriginY() + sprite.getHeight() * ActorConfig.hitInsets[3], getWidth(), getHeight());
	}
	
	@Override
	public Texture2D[] getSkillIcons() {
		return ActorTextures.skillIcons;
	}
	
	@Override
    public WYRect getTouchRect()
    {
        // The touch box is the hit box grown by 0.1 of the sprite size on each side. For width 100
        // with side insets 0.2 and 0.2, it starts at origin + 10 and is 80 wide, against the hit
        // box's origin + 20 and 60.
        float touchRectWScale = 1.2f - ActorConfig.hitInsets[0] - ActorConfig.hitInsets[1];
        float touchRectHScale = 1.2f - ActorConfig.hitInsets[2] - ActorConfig.hitInsets[3];
        return WYRect.make(sprite.getOriginX() + sprite.getWidth() * (ActorConfig.hitInsets[0] - 0.1f), 
        		sprite.getOriginY() + sprite.getHeight() * (ActorConfig.hitInsets[3] - 0.1f),
        		sprite.getWidth() * touchRectWScale, sprite.getHeight() * touchRectHScale);
    }
	
	@Override
	public float getWidth() {
		return sprite.getWidth() * (1 - ActorConfig.hitInsets[0] - ActorConfig.hitInsets[1]);
	}
	
	@Override
	public int getZhuDongSkillNumber() {
		// Reloads the flags on every call, which also refreshes the array that dealBeiDongSkill
		// reads.
		skillFlags = SkillLoader.loadSkillFlags(3);
		
		// Counts active skills at indices 0, 2, 4, 7 and 9, so the result ranges from 0 to 5.
		int result = 0;
		if(skillFlags[0]){
			result++;
		}
		
		if(skillFlags[2]){
			result++;
		}

		if(skillFlags[4]){
			result++;
		}
		
		if(skillFlags[7]){
			result++;
		}
		
		if(skillFlags[9]){
			result++;
		}
		
		return result;
	}
	
	@Override
	public void init() {
		// 创建角色精灵
		stats = SkillLoader.loadStats(3);

		sprite = (SpriteEx)(SpriteEx.make(ActorTextures.walkFrames[0]).autoRelease());
		// The vertical anchor is flipped from the configured value.
		sprite.setAnchor(ActorConfig.anchor[0], 1 - ActorConfig.anchor[1]);
		standFrame = SpriteFrame.make(0f, ActorTextures.walkFrames[0]);

		specialStandFrame = SpriteFrame.make(0f, ActorTextures.specialWalkFrames[0]);
		super.init();
		
		// Both the attack frame time and the wait time shrink as attack speed rises above 100. An
		// attack speed of zero would make them infinite.
		attackFrameDuration /= (getAttackSpeed() / 100f);
		attackWaitTime /= (getAttackSpeed() / 100f);

        // The flag is static, so initialising any rogue takes every rogue out of stealth.
        isSpecialMode = false;
	}

	public void mengunDamage() {
		// Stun of 40 plus double damage, applied only when in reach. skillOver runs either way, so
		// the skill always finishes.
		if (checkTargetStatus()){
            if (getAttackRect().isIntersect(target.getBetenRect())){
                target.setDizzy(40);
                target.beaten(this, 2 * getAttack());
            }
        }

        skillOver();
	}
	
	@Override
	public void runAttackAnimation() {
		stopAttackAnimation();
		runStandAnimation();
		// Attacking ends stealth and arms the stun; stand is restarted so it shows the normal
		// frame again.
		if (isSpecialMode) {
			dizzyReady = true; // leaving stealth readies a stun for the next hit
			isSpecialMode = false;
			sprite.stopAllActions(false);
			runStandAnimation();
		}
		
		// A stored skill replaces the basic attack for this swing.
		if (null != currentSkill) {
			bufferSkillRunning();
		} else {
			final Animation attack1 = new Animation();
			final Animation attack2 = new Animation();
			attack1.autoRelease();
			
			float duration = attackFrameDuration;
			// Freezing slows each frame by 1.7×; for example, 0.14 s becomes 0.238 s.
			if (iced) {
				duration *= 1.7f;
			}
			
			attack1.addFrame(duration, ActorTextures.attackFrames[0]);
			attack1.addFrame(duration, ActorTextures.attackFrames[1]);
			attack2.autoRelease();
			attack2.addFrame(duration, ActorTextures.attackFrames[2]);

			// The effect and sound fire between the wind-up and the final frame, and
			// callBackAttackOver runs only after the final frame.
			Sequence seq = (Sequence)(Sequence.make((Animate) Animate.make(attack1).autoRelease(),
						(CallFunc) CallFunc.make(this, "showEffect").autoRelease(), (Animate) Animate.make(attack2).autoRelease(),
						(CallFunc) CallFunc.make(this, "callBackAttackOver").autoRelease())
					.autoRelease());
			
			// Slow motion plays at quarter speed. The tag separates this action from the walk (0),
			// skill (4) and stand (5) actions on the same sprite.
			Speed action = (Speed)(Speed.make(seq, WarLayer.slowMotion ? (1.0f / 4) : 1).autoRelease());
			action.setTag(3);
			sprite.runAction(action);
		}
	}

	@Override
	public void runDeadAnimation() {
		Animation deadAn = (Animation)(new Animation().autoRelease());
		// Loops over deadFrames.length and reads deadFrameDurations by the same index.
		for (int i = 0; i < ActorTextures.deadFrames.length; i++) {
			deadAn.addFrame(deadFrameDurations[i], ActorTextures.deadFrames[i]);
		}
		Animate action = (Animate)(Animate.make(deadAn, true).autoRelease());
		sprite.runAction(action);
	}

	@Override
	public void runStandAnimation() {
		Animation stand = new Animation();
		
		// A one-frame animation pins the sprite to the normal or stealth stand pose.
		if (isSpecialMode) {
			sprite.setDisplayFrame(specialStandFrame);
			stand.addFrame(specialStandFrame);
		} else {
			sprite.setDisplayFrame(standFrame);
			stand.addFrame(standFrame);
		}

		stand.autoRelease();
		Animate action = (Animate)(Animate.make(stand).autoRelease());
		action.setTag(5);
		sprite.runAction(action);
	}

	@Override
	public void runWalkingAnimation() {
		Animation walkAn = new Animation();
		
		if (!isSpecialMode) {
			for (int i = 0; i < ActorTextures.walkFrames.length; i++) {
				float duration = walkFrameDuration;
				if (iced) {
					duration *= 1.7f;
				}
				walkAn.addFrame(duration, ActorTextures.walkFrames[i]);
			}
		} else {
			for (int i = 0; i < ActorTextures.specialWalkFrames.length; i++) {
				float duration = walkFrameDuration;
				if (iced) {
					duration *= 1.7f;
				}
				walkAn.addFrame(duration, ActorTextures.specialWalkFrames[i]);
			}
		}
		
		walkAn.autoRelease();
		// The walk cycle repeats until stopped and, like the attack, runs at quarter speed in slow
		// motion.
		Action repeatAction = (Action) (RepeatForever.make((Animate) Animate.make(walkAn).autoRelease()).autoRelease());
		Speed action = (Speed)(Speed.make(repeatAction, WarLayer.slowMotion ? (1.0f / 4) : 1).autoRelease());
		action.setTag(0);
		sprite.runAction(action);
	}

	@Override
	public void setLifeBarPosition() {
		// The life bar sits 0.1 of the sprite height above the top of the hit box.
		lifeBar.setPositon(sprite.getWidth() / 2f, (1 - ActorConfig.hitInsets[2] + 0.1f) * sprite.getHeight());
		selectionRing.setPosition(sprite.getAnchorX() * sprite.getWidth(), sprite.getAnchorY() * sprite.getHeight());
	}

	@Override
    public void shixue()
    {
        selectable = true;

        // grow for ten seconds; meanwhile hits heal and deal 1.2x damage
        CallFunc call = (CallFunc)(CallFunc.make(this, "shixueOver").autoRelease());
        // Scales from 1.0 to 1.5 over 0.25 s, holds for 10 s, then calls shixueOver.
        Sequence action = (Sequence)(Sequence.make((ScaleTo) (ScaleTo.make(0.25f, 1.0f, 1.5f).autoRelease()), (DelayTime) (DelayTime.make(10.0f).autoRelease()), call).autoRelease());
        sprite.runAction(action);
    }

	@Override
	public void shixueOver() {
		// Clears selectable first, so hits stop healing as the shrink back to 1.0 begins.
		selectable = false;

        // restore the size of the player
        ScaleTo action = (ScaleTo)(ScaleTo.make(0.25f, 1.5f, 1.0f).autoRelease());
        sprite.runAction(action);
	}
	
	public void showEffect() {
		// Reached mid-swing from the basic attack sequence.
		new AttackEffect(warLayer, this, 2);
		BraveHeart.soundPlayer.playSound(1);
	}

	public void skillAnimation() {
		final Animation an = new Animation();
		an.autoRelease();

		for (int i = 0; i < ActorTextures.skillFrames.length; i++) {
			an.addFrame(skillFrameDurations[i], ActorTextures.skillFrames[i]);
		}

		CallFunc call = (CallFunc)(CallFunc.make(this, "skillOver").autoRelease());
		Sequence seq = (Sequence)(Sequence.make((Animate) Animate.make(an).autoRelease(), call).autoRelease());
		// Tag 4 marks the skill action; skillOver is called once the frames end.
		seq.setTag(4);
		stopAllAction();
		sprite.runAction(seq);
	}
	
	@Override
	public void skillRunning(int index) {
		switch (index) {
		case 0: {
			SkillInfo bs = skills[index];
			// If the target is missing, dead or out of reach, the skill is stored and skillOver
			// runs, so the next attack animation replays it through bufferSkillRunning.
			if (checkTargetStatus()) {
				if (getAttackRect().isIntersect(target.getBetenRect())) {
					performXieeSkill();
				} else {
					currentSkill = bs;
					skillOver();
				}
			} else {
				currentSkill = bs;
				skillOver();
			}
			break;
		}

		case 1: {
			SkillInfo bs = skills[index];
			if (checkTargetStatus()) {
				if (getAttackRect().isIntersect(target.getBetenRect())) {
					performXixueSkill();
				} else {
					currentSkill = bs;
					skillOver();
				}
			} else {
				currentSkill = bs;
				skillOver();
			}
			break;
		}

		case 2: {
			// stealth: drop the target and make enemies chasing this actor look for another
			stopAllAction();
			// Stealth is entered before the stand animation so the stealth stand frame is used.
			isSpecialMode = true;
			runStandAnimation();

			setTarget(null);
			// Each living enemy chasing this actor clears its mark at this actor's zIndex, drops
			// the target, chooses another, and walks toward it.
			for (int i = 0; i < warLayer.enemyManager.enemies.size(); i++) {
				BaseEnemy enemy = (BaseEnemy) warLayer.enemyManager.enemies.get(i);
				if (null != enemy && enemy.getStatus() != statusDead) {
					if (null != enemy.target && enemy.target == this) {
						enemy.targetMarks[zIndex] = -1;
						enemy.stopAllAction();
						enemy.runStandAnimation();
						enemy.setTarget(null);
						enemy.checkEnemyTarget();
						enemy.runWalkingAnimation();
						enemy.runWalkToTargetByAngle();
						enemy.setStatus(statusWalk);
					}
				}
			}

			skillOver();
			break;
		}

		case 3: {
			// The animation starts before the attack gain is applied, and skillOver follows when
			// it ends.
			skillAnimation();
			addPower(skills[index]);
			break;
		}
		
		case 4: {
			final SkillInfo bs = skills[index];
			if (checkTargetStatus()) {
				if (getAttackRect().isIntersect(target.getBetenRect())) {
					performMengunSkill();
				} else {
					currentSkill = bs;
					skillOver();
				}
			} else {
				currentSkill = bs;
				skillOver();
			}
			break;
		}
		
		default:
			break;		
		}
	}
	
	public void specialSkillAttackSlow(int shine) {
		// The shine value comes from the calling skill: 4, 5 or 6.
		new AttackEffect(warLayer, this, shine);
		warLayer.showSlowEffect();
		warLayer.backgroundSkillEffect();
	}
	
	public void xieeDamage() {
		if (checkTargetStatus()) {
			if (getAttackRect().isIntersect(target.getBetenRect())) {
				// Poison is half the attack for 5 applied on top of a double-damage hit; skillOver
				// runs even on a miss.
				if (hasPoisonTalent) {
					target.makePoison(this, 0.5f * getAttack(), 5);
				}
				target.beaten(this, 2f * getAttack());
			}
		}
		skillOver();
	}
	
	public void xixueDamage() {
        if (checkTargetStatus()) {
            if (getAttackRect().isIntersect(target.getBetenRect()))
            {
                // Example: attack 50, life 280 and max 300 give 380, capped to 300; the target
                // then takes 200.
                float hp = getLife() + 2f * getAttack();
                setLife(hp > getMaxLife() ? getMaxLife() : hp);
                updateLifeBar();
                target.beaten(this, 4 * getAttack());
            }
        }
        skillOver();
	}
	
	// stealth mode, shared by all rogues
	public static boolean isSpecialMode = false;
}
