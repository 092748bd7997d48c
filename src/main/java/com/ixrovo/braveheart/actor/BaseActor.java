/*
 * BaseActor is the abstract base for the player's units on the war layer. init loads stats, builds
 * the skill list and icon bar, and walks the actor in from off-screen to a start slot picked by
 * zIndex. Touch input runs in order onBegin, then onMoved, then onEnd. A tap inside the actor
 * selects it, and a drag draws an aiming line and on release either attacks or walks to the point.
 * beaten applies damage and handles death, runSkill plays the cast flash before the subclass's
 * skillRunning, and gameOverGoToPosition walks the actor to an end slot. castingSkill, isTouched
 * and isAiming carry state between these calls.
 */
package com.ixrovo.braveheart.actor;

import com.ixrovo.braveheart.BraveHeart;
import com.ixrovo.braveheart.logic.UnitStats;
import com.ixrovo.braveheart.logic.SkillLoader;
import com.ixrovo.braveheart.combat.SkillInfo;
import com.ixrovo.braveheart.combat.SkillTable;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.data.AngleUtil;
import com.ixrovo.braveheart.enemy.BaseEnemy;
import com.ixrovo.braveheart.layer.WarLayer;
import com.ixrovo.component.ExpressBar;
import com.ixrovo.component.LifeBar;
import com.ixrovo.component.SkillIcon;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.DelayTime;
import com.wiyun.engine.actions.MoveTo;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.nodes.SpriteFrame;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.TargetSelector;

public abstract class BaseActor extends SpriteTarget {

	/**
	 * Only the first entry is read, as the per-frame delay of both common-skill flash animations.
	 */
	private static final float[]	FRAME_DELAYS	= new float[] { 0.1f, 0.1f,
			0.1f 																};
	public static int  				MAX_SKILL_ICONS = 8;
	/**
	 * These codes go to setStatus and are compared against this actor's status and against other
	 * units' getStatus(), so the same numbers are read as one shared scale.
	 */
	private static int 				STATUS_IDLE     = 0;
	private static int 				STATUS_WALK     = 1; 
	private static int 				STATUS_ATTACK   = 2; 
	private static int 				STATUS_SKILL    = 3; 
	private static int 				STATUS_DEAD     = 4; 
	private static int 				STATUS_HURT	    = 5;
	private static int 				STATUS_SPECIAL  = 6;
	
	/**主角类型*/
	private int 					actorType;
	/**是否点选中当前角色*/
	private boolean 				focusStatus;
	/**
	 * Actor position captured on each drag move and used as the start of the aiming line.
	 */
	private WYPoint 				lastPosition;
	/**攻击线*/
	private SpriteEx 				attackLine;
	/**攻击线点*/
	private SpriteEx 				attackLineEnd;
	/**技能图标*/
	private SkillIcon 				skillIcons[];
	/**脚下指针*/
	public  SpriteEx 				selectionRing; 
	/**初始未运动精灵*/
	protected SpriteFrame 			standFrame;
	/**属性加载表*/
	UnitStats 						stats;
	/**技能列表*/
	public SkillInfo[] 				skills;
	boolean[] 						skillFlags;
	/**单位触摸宽*/
	private float 					touchWidth = 75;
	/**单位触摸高*/
	private float 					touchHeight = 75;
	public boolean 					selectable = false;
	private float 					idleScale   = 1.2f; 
	private float 					attackRate  = 0.1f; 
	/**普攻编号*/
	private int 					commonSkillTag = 29001;
	/**普攻编号2*/
	private int 					commonSkillTag2 = 29002;
	/**视野*/
	private float 					sightRange  = 100;
	/**追击范围*/
	private float 					chaseRange  = 280;

	public  SkillInfo 				currentSkill      = null;
	/**攻击X*/
	private float 					targetX           = 0;
	/**攻击Y*/
	private float 					targetY           = 0;
	/**
	 * Turns on when a drag first leaves the actor's own rect and stays on until onEnd. It makes
	 * the release count as an attack or move rather than a tap-select.
	 */
	private boolean 				isAiming          = false;
	/**是否触摸*/
	private boolean 				isTouched         = false;
	/**是否正在施放技能*/
	public  boolean 				castingSkill      = false; 
	
	/**是否成功到达目的地*/
	private boolean 				arrived           = false;
	/**
	 * Stays null until callBackSuccess creates it after the end-of-game walk.
	 */
	public  ExpressBar            	expressBar = null;

	/**
	 * Stops skillIconScaleShow from replaying the scale-in on repeated selection. Each hide and
	 * plain show resets it.
	 */
	private boolean                 skillIconsScaled  = false;
	/**记录播技能动画停留时间*/
	public  int                   	skillCastFrames = 0;

	public BaseActor() {
		super();
	}

	/**
	 * Binds the war layer that almost every method here reads for enemies, actors and node
	 * parenting. The no-argument constructor leaves it unset.
	 */
	public BaseActor(WarLayer w) {
		warLayer = w;
	}

	/**播放 复活动画*/
	@Override
	public void actorRelive(int pointer) {
		// Offsets the revived sprite by a quarter of its width, toward the facing side. Example:
		// width 100 at x 300 gives 275 when facingLeft and 325 otherwise.
		float ox = facingLeft ? this.getPositionX() - sprite.getWidth() * 0.25f : this.getPositionX() + sprite.getWidth() * 0.25f;

		callAnimationOver(pointer);
		sprite.setPosition(ox, this.getPositionY());
		runStandAnimation();

		// The life bar and selection ring are rebuilt because the death branch of beaten removed
		// all of the sprite's children.
		lifeBar = new LifeBar(1);
		sprite.addChild(lifeBar.getNode());
		lifeBar.hide(false);

		selectionRing = (SpriteEx) ((SpriteEx.make(ActorTextures.selectionRingTexture)).autoRelease());
		sprite.addChild(selectionRing, -1);
		selectionRing.setVisible(false);
		
		this.setLifeBarPosition();
		this.setLife(getMaxLife());
		this.updateLifeBar();
		this.setStatus(STATUS_IDLE);
		
		return;
	}
	
	public abstract void actorStep();

	protected abstract boolean tryAttackAt(WYPoint targetPos);
	
	
	protected abstract SpriteTarget findTargetAt(WYPoint targetPos);
	
	/**
	 * The incoming rate becomes real damage through SkillLoader.calculateDamage with this actor
	 * passed in. The attacker argument is not read here.
	 */
	@Override
	public void beaten(SpriteTarget attacker, float damageRate) {
		float damage = damageRate;

		damage = SkillLoader.calculateDamage(damage, this);

		// Uses <=, so damage equal to the remaining life kills. Example: life 50 and damage 50
		// takes the death branch, where life itself is left unchanged.
		if (this.getLife() - damage <= 0) {
			this.setStatus(STATUS_DEAD);

			lifeBar.hide(false);
			this.skillIconHide();
			this.selectionRing.setVisible(false);

			this.focusStatus = false;
			this.clearLine();

			// 检测敌方状态
			for (int i = 0; i < warLayer.enemyManager.enemies.size(); i++) {
				BaseEnemy e = (BaseEnemy) warLayer.enemyManager.enemies.get(i);
				if (e != null && e.getStatus() != STATUS_DEAD) {
					e.checkEnemyTarget();
				}
			}

			// Tint, actions and all children are cleared before the death animation. This drops
			// the life bar, ring and any skill flash, which actorRelive later recreates.
			noTint();
			sprite.stopAllActions(false);
			sprite.removeAllChildren(true);
			this.runDeadAnimation();
			return;
		}
		this.showHurtEffect();
		lifeBar.show();
		// 掉血逻辑
		this.setLife(getLife() - damage);
		this.updateLifeBar();
	}

	public abstract void bufferSkillRunning();

	/**
	 * Ends a walk in the idle pose, but only when checkIfRunAction reports a run action.
	 */
	@Override
	public void callBackRunMoveTo() {
		if (checkIfRunAction()) {

			stopWalkingAnimation();
			runStandAnimation();
			setStatus(STATUS_IDLE);
		}
	}

	/**
	 * Runs as the end callback of runGameEndPosition. It builds the hidden expression bar at the
	 * sprite's horizontal centre and 10% of its height, then lets the layer check whether every
	 * unit has arrived.
	 */
	public void callBackSuccess() {
		arrived = true;
		stopWalkingAnimation();
		runStandAnimation();

		expressBar = new ExpressBar(warLayer);

		sprite.addChild(expressBar.getNode());
		expressBar.autoreleased();
		expressBar.setPositon(
				sprite.getWidth() / 2f, 0.1f * this.getHeight());
		expressBar.hide();

		warLayer.checkFactoryMovedOver();
	}

	/**
	 * Needs initSkillIcon to have run first, since skillIcons is null until then.
	 */
	public void clearAllCD() {
		for (int i = 0; i < skillIcons.length; i++) {
			skillIcons[i].clearCD();
		}
	}

	/**清除对方角色被点选性*/
	public void clearAvailableTargetFocus() {
		// Scans all enemies and then all actors, skipping null entries, and calls loseFocusLiKe on
		// each focused one. The touch handlers use this variant.
		for (int i = 0; i < warLayer.enemyManager.enemies.size(); i++) {
			BaseEnemy e = (BaseEnemy) warLayer.enemyManager.enemies.get(i);
			if (e != null && e.focused) {
				e.loseFocusLiKe();
			}
		}
		for (int i = 0; i < warLayer.actors.length; i++) {
			BaseActor a = warLayer.actors[i];
			if (a != null && a.focused) {
				a.loseFocusLiKe();
			}
		}
		return;
	}

	/**
	 * Same scan as clearAvailableTargetFocus, but it calls loseFocus on each focused unit.
	 */
	public void clearAvailableTargetFocusLiKe() {
		for (int i = 0; i < warLayer.enemyManager.enemies.size(); i++) {
			BaseEnemy e = (BaseEnemy) warLayer.enemyManager.enemies.get(i);
			if (e != null && e.focused) {
				e.loseFocus();
			}
		}
		for (int i = 0; i < warLayer.actors.length; i++) {
			BaseActor a = warLayer.actors[i];
			if (a != null && a.focused) {
				a.loseFocus();
			}
		}
		return;
	}

	public void clearLine() {
		// The line and its end marker are created and removed as a pair, so checking attackLine
		// covers both.
		if (attackLine != null) {
			warLayer.removeChild(attackLine, true);
			attackLine = null;
			warLayer.removeChild(attackLineEnd, true);
			attackLineEnd = null;
		}
		return;
	}

	@Override
	public void clearPositonToAttack() {
		attackPosition = null;
		attackDestination = null;
		return;
	}

	/**创建普通攻击动画*/
	public void commonSkillAnimation() {
		// First stage of the cast flash. It is centred on the sprite and tagged so
		// removeCommonSkill can find it. Its CallFunc names commonSkillAnimation2 as a string, so
		// renaming that method breaks the chain.
		Sprite s = Sprite.make(ActorTextures.commonSkillFrames[0]);
		((Sprite) (s.autoRelease()))
				.setPosition(sprite.getWidth() / 2f, sprite.getHeight() / 2f);
		sprite.addChild(s);
		s.setTag(commonSkillTag);

		Animation anim = new Animation();
		anim.autoRelease();
		for (int i = 0; i < ActorTextures.commonSkillFrames.length; i++) {
			anim.addFrame(FRAME_DELAYS[0], ActorTextures.commonSkillFrames[i]);
		}

		Sequence actions = (Sequence) Sequence
				.make(
						(Animate) (Animate.make(anim).autoRelease()),
						(CallFunc) (CallFunc.make(this,
								"commonSkillAnimation2").autoRelease()))
				.autoRelease();
		s.runAction(actions);
		return;
	}

	/**
	 * Second stage, which first removes the first-stage node. With anchorY 0 at y = -height/2, the
	 * flash's bottom edge sits half a sprite height below the sprite's origin. It removes itself
	 * through removeCommonSkill2, which is also named by string.
	 */
	public void commonSkillAnimation2() {
		this.removeCommonSkill();
		Sprite s = Sprite.make(ActorTextures.commonSkillFrames2[0]);
		((Sprite)(s.autoRelease())).setAnchorY(0f);
		s.setPosition(sprite.getWidth() / 2f, -sprite.getHeight() / 2f);
		sprite.addChild(s);
		s.setTag(commonSkillTag2);

		Animation anim = new Animation();
		anim.autoRelease();
		for (int i = 0; i < ActorTextures.commonSkillFrames2.length; i++) {
			anim.addFrame(FRAME_DELAYS[0], ActorTextures.commonSkillFrames2[i]);
		}
		Sequence actions = (Sequence) Sequence
				.make(
						(Animate) (Animate.make(anim).autoRelease()),
						(CallFunc) (CallFunc.make(this, "removeCommonSkill2")
								.autoRelease())).autoRelease();
		s.runAction(actions);
		return;
	}

	public abstract void dealBeiDongSkill();

	/**
	 * Leaves a dead actor as it is, and returns any other actor to idle once the stun ends.
	 */
	@Override
	public void dizzyOverToDoAction() {
		if (status != STATUS_DEAD) {
			runStandAnimation();
			setStatus(STATUS_IDLE);
		}
	}
	
	/**
	 * Clears the target before walking, so the move goes to a bare point and not toward a unit.
	 */
	public void endPosNoTarget(WYPoint endPos) {
		setTarget(null);
		runWalkingAnimation();
		runMoveToAction(endPos);
		setStatus(STATUS_WALK);
	}
	
	/** 游戏结束，角色跑自己点 */
	public void gameOverGoToPosition() {
		// The actor is given a status outside the STATUS_ constants for the final walk.
		setStatus(100 + 1);
		// Both action sets and the aiming line are cleared first, so no leftover move or attack
		// competes with the walk to the end slot.
		this.stopAllAction();
		sprite.stopAllActions(false);
		this.clearLine();
		this.runGameEndPosition(this.getGameFactoryPosition());
		this.runWalkingAnimation();
		return;
	}

	public int getActorType() {
		return actorType;
	}

	/**
	 * Spans three actor widths, starting one width left of the rect, which covers the actor plus
	 * one width on each side. Example: minX 200 and width 50 gives x 150 to 300. The bottom edge
	 * is the sprite's y, not the rect's.
	 */
	@Override
	public WYRect getAttackRect() {
		float w = getWidth() * 3;

		WYPoint o = WYPoint
				.make(getRect().minX() - getWidth(), sprite.getPositionY());
		return WYRect.make(o, WYSize.make(w, getHeight()));
	}

	public boolean getFocusStatus() {
		return focusStatus;
	}
	
	/**
	 * End slots for zIndex 0 to 3 sit at 25%, 42%, 59% and 75% of the layer width, all at 20% of
	 * its height. Any other zIndex returns null.
	 */
	public WYPoint getGameFactoryPosition() {
		float t = warLayer.getHeight() * 0.2f;
		WYPoint position = null;
		switch (zIndex) {
		case 0:
			position = WYPoint.make(warLayer.getWidth() * 0.25f, t);
			break;
		case 1:
			position = WYPoint.make(warLayer.getWidth() * 0.42f, t);
			break;
		case 2:
			position = WYPoint.make(warLayer.getWidth() * 0.59f, t);
			break;
		case 3:
			position = WYPoint.make(warLayer.getWidth() * 0.75f, t);
			break;
		}
		return position;
	}
	
	/** 点选角色 */
	public void getSelectedFocus() {
		// Guarded by the ring being hidden, so selecting an already selected actor does nothing.
		if (selectionRing != null && !selectionRing.isVisible()) {
			selectionRing.setVisible(true);
			lifeBar.showAllTime();
			skillIconScaleShow();
			focusStatus = true;
		}
		return;
	}
	
	public abstract Texture2D[] getSkillIcons();
	
	/**
	 * Off-screen entry points by zIndex, with x set one, one and a half, or two sprite widths left
	 * of zero. Any other zIndex returns null, which init would dereference.
	 */
	public WYPoint getStartStandPosition() {
		WYPoint startStand = null;
		switch (zIndex) {
		case 0:
			startStand = WYPoint.make(-(sprite.getWidth()),
					warLayer.getHeight() * 0.35f);
			break;
		case 1:
			startStand = WYPoint.make(-(sprite.getWidth()) * 1.5f,
					warLayer.getHeight() * 0.25f);
			break;
		case 2:
			startStand = WYPoint.make(-(sprite.getWidth()) * 1.5f,
					warLayer.getHeight() * 0.45f);
			break;
		case 3:
			startStand = WYPoint.make(-(sprite.getWidth()) * 2f,
					warLayer.getHeight() * 0.35f);
			break;
		}
		return startStand;
	}

	/**
	 * Entrance destinations by zIndex, at 20% to 42.5% of the layer width and 15% to 45% of its
	 * height. Null for any other zIndex.
	 */
	public WYPoint getStartTargetPosition() {
		WYPoint startTarget = null;
		switch (zIndex) {
		case 0:
			startTarget = WYPoint.make(warLayer.getWidth() * 0.425f,
					warLayer.getHeight() * 0.35f);
			break;
		case 1:
			startTarget = WYPoint.make(warLayer.getWidth() * 0.3f,
					warLayer.getHeight() * 0.15f);
			break;
		case 2:
			startTarget = WYPoint.make(warLayer.getWidth() * 0.3f,
					warLayer.getHeight() * 0.45f);
			break;
		case 3:
			startTarget = WYPoint.make(warLayer.getWidth() * 0.2f,
					warLayer.getHeight() * 0.35f);
			break;
		}
		return startTarget;
	}

	public abstract int getZhuDongSkillNumber();

	/**角色属性初始化函数*/
	@Override
	public void init() {
		// Needs stats, actorType, sprite and warLayer set beforehand. Speed is truncated to int,
		// so 2.9 becomes 2.
		setMaxLife(stats.getMaxLife());
		setLife(stats.getMaxLife());
		setAttack(stats.getAttack());
		setDefense(stats.getDefense());
		setSpeed((int) stats.getSpeed());
		setAttackSpeed(stats.getAttackSpeed());
		setSpecialDuckProRate(stats.getSpecialDuckProRate());
		healBonusPercent = stats.getHealBonusPercent();

		status = -1;

		lifeBar = new LifeBar(1);
		sprite.addChild(lifeBar.getNode());
		lifeBar.hide(false);

		selectionRing = (SpriteEx) ((SpriteEx.make(ActorTextures.selectionRingTexture)).autoRelease());
		sprite.addChild(selectionRing, -1);
		selectionRing.setVisible(false);

		sprite.setPosition(this.getStartStandPosition().x,
				this.getStartStandPosition().y);
		warLayer.addChild(sprite, 4);
		runMoveToAction(this.getStartTargetPosition());
		runWalkingAnimation();
		// Set only after the entrance move and walk animation have started.
		setStatus(100);
		setLifeBarPosition();
		initSkillIcon();
		// Must follow initSkillIcon, because it indexes the skillIcons array that initSkillIcon
		// builds.
		reduceSkillCD();
		return;
	}
	
	/**
	 * Reads five rows from SkillTable.values[actorType], with columns 0, 1 and 2 parsed as id,
	 * value and cooldown. Non-numeric text throws NumberFormatException. Icons are made only for
	 * the first getZhuDongSkillNumber skills, so that count must not exceed five or the texture
	 * count.
	 */
	public void initSkillIcon() {
		// All Skills
		skills = new SkillInfo[5];
		for (int j = 0; j < skills.length; j++) {
			skills[j] = new SkillInfo();
			skills[j].setId(Integer
					.parseInt(SkillTable.values[actorType][j][0]));
			skills[j]
					.setValue(Integer.parseInt(SkillTable.values[actorType][j][1]));
			skills[j
					].setCdTime((float) Integer.parseInt(SkillTable.values[actorType][j][2]));
		}

		// Skill Icons
		Texture2D[] skillIconsTextures = getSkillIcons();
		int skillNumber = getZhuDongSkillNumber();
		skillIcons = new SkillIcon[skillNumber];

		for (int i = 0; i < skillNumber; i++) {
			skillIcons[i] = new SkillIcon(skillIconsTextures[i], this,
					skills[i], i);
			skillIcons[i].hide();
			warLayer.addChild(skillIcons[i].getNode(), 3000);

			// The gap is one third of the icon width, and icon i is centred at (i+1)*gap + w/2 +
			// i*w. Example: w 90 gives gap 30, with centres at 75 and 195, 120 apart. The top edge
			// sits one gap below the window top.
			float y = skillIconsTextures[i].getWidth() / 3f;
			skillIcons[i].setPositon((i + 1) * y
					+ skillIconsTextures[i].getWidth() / 2f
					+ i * skillIconsTextures[i].getWidth(), windowSize.height
					- y - skillIconsTextures[i].getHeight() / 2f);
			skillIcons[i].autoreleased();
		}

		// Runs after the skills array is filled, so the subclass can read it.
		dealBeiDongSkill();
		return;
	}

	
	
	/** 释放角色 */
	public void loseSelectedFocus() {
		// Mirrors getSelectedFocus and only acts while the ring is visible.
		if (selectionRing != null && selectionRing.isVisible()) {
			selectionRing.setVisible(false);
			lifeBar.setShowAllTimeFalse();
			skillIconScaleHide();
			focusStatus = false;
		}
		return;
	}

	/** 能否运行技能标志 */
	public void makeSureSkillRight() {
		// Counts calls while a cast is in progress and clears castingSkill on the 30th, whether or
		// not skillOver ran.
		if (castingSkill) {
			skillCastFrames++;
			if (skillCastFrames == 30) {
				castingSkill = false;
				skillCastFrames = 0;
			}
		}
		return;
	}

	
	/**
	 * Claims the touch only inside the touch rect, and never while dead or casting. isTouched then
	 * gates onMoved and onEnd.
	 */
	public Boolean onBegin(WYPoint b) {
		if (status == STATUS_DEAD || castingSkill) {
			return false;
		}
		if (this.getTouchRect().containsPoint(b)) {
			isTouched = true;
			return true;
		}
		return false;
	}

	/** 拖动结束，攻击、停留、移动、点选 */
	public void onEnd(WYPoint e) {
		// A release without an earlier onBegin hit is ignored.
		if (status == STATUS_DEAD || !isTouched || castingSkill) {
			return;
		}

		// 未进行长按拖动
		if (!isAiming) {
			// A tap inside an actor that is not already selected clears other selections first, so
			// one actor holds focus at a time.
			if (this.getTouchRect().containsPoint(e) && !this.getFocusStatus()) {
				warLayer.clearSelectedStatus();
				this.getSelectedFocus();
			}
			isTouched = false;
			return;
		}

		// 可能进行过拖动，自动攻击
		clearLine();
		isTouched = false;
		isAiming = false;
		// 如果是护士&术士检测友方角色是否点中
		WYPoint targetPos = null;
		// Nun and Priest aim at allies, and all others aim at enemies. The release point is used
		// only when a unit lies under it. Otherwise the last aim point from onMoved is used.
		if (this instanceof Nun || this instanceof Priest) {

			BaseActor checkTarget = warLayer.getEndActorByPos(e);
			if (checkTarget != null) {
				targetPos = e;
			}
		} else {
			BaseEnemy checkTarget = warLayer.getEndEnemyByPos(e);
			if (checkTarget != null) {
				targetPos = e;
			}
		}

		if (targetPos == null) {
			targetPos = WYPoint.make(targetX, targetY);
		}

		this.clearAvailableTargetFocus();

		// A true result means the subclass handled the release as an attack. Otherwise the actor
		// walks to the point.
		if (this.tryAttackAt(targetPos)) {
			return;
		}

		// 没有选中目标
		this.stopAllAction();
		this.runStandAnimation();
		this.endPosNoTarget(targetPos);

		// The marker pulses up to 1.2x and back over 0.15 s each way. touchReleased then receives
		// the marker's native pointer and removes it.
		SpriteEx runNode = (SpriteEx) ((SpriteEx.make(ActorTextures.targetMarkTexture)).autoRelease());
		runNode.setPosition(targetPos.x, targetPos.y);

		ScaleTo scale = (ScaleTo) (((ScaleTo.make(0.15f, 1f, 1.2f))
				.autoRelease()));
		Sequence actions = (Sequence) Sequence
				.make(
						scale,
						scale.reverse(),
						(CallFunc) (CallFunc
								.make(new com.wiyun.engine.utils.TargetSelector(
										this, "touchReleased(int)",
										new Object[] { Integer
												.valueOf(runNode.getPointer()) })))).autoRelease();
		runNode.runAction(actions);
		warLayer.addChild(runNode, 3);

		// Drops any stored attack position, so a later attack does not reuse a stale destination.
		this.clearPositonToAttack();
	}

	/** 拖动 */
	public void onMoved(WYPoint b) {
		// Drag moves count only while a touch started on this actor is live.
		if (status == STATUS_DEAD || castingSkill || !isTouched)
			return;
		this.onSelecedScreenTouch(b);
	}

	/** 触摸分支 */
	public void onSelecedScreenTouch(WYPoint w) {
		// Clamps y to the map limit, which also changes the caller's point object.
		if (w.y > warLayer.getMapLimitY()) {
			w.y = warLayer.getMapLimitY();
		}
		lastPosition = WYPoint.make(this.getPositionX(), this.getPositionY());

		// A drag still inside the actor's own rect does not start aiming, and once aiming starts
		// it is not turned off here.
		boolean rect1 = this.getRect().containsPoint(w);
		// 两种情况，长按拖动，画出线；点在脚下无线，点击目标有线
		if (!isAiming && rect1) {
			return;
		} else if (!isAiming && !rect1) {
			isAiming = true;
		}

		if (isAiming) {
			/** 1. 获得攻击目标 */
			SpriteTarget singleSelectedTarget = this.findTargetAt(w);

			WYPoint targetPos = null;
			boolean hitEnemy = false; // false:hit my side, true: hit enemy side
			// Self and dead units are not valid targets. Focus is moved only when the target is
			// not already focused, which avoids clearing on every move.
			if (singleSelectedTarget != null
					&& singleSelectedTarget != this
					&& singleSelectedTarget.getStatus() != STATUS_DEAD) {
				if (!singleSelectedTarget.focused) {
					this.clearAvailableTargetFocus();
					singleSelectedTarget.getFocused();
				}
				// The attack-line texture is used only when a non-healer points at a unit. Empty
				// ground and healer targets get the move line.
				if (!(this instanceof Nun) && !(this instanceof Priest)) {
					hitEnemy = true;
				}

				// The aim point snaps to the target's position, so the line ends on the unit and
				// not on the finger.
				targetX = singleSelectedTarget.getPositionX();
				targetY = singleSelectedTarget.getPositionY();
			} else {
				this.clearAvailableTargetFocus();
				targetX = w.x;
				targetY = w.y;
			}

			targetPos = WYPoint.make(targetX, targetY);
			int rotation = AngleUtil
					.getAngle(lastPosition.x, lastPosition.y,
							targetX, targetY);
			float distance = Math.abs(WYPoint.distance(targetPos,
					lastPosition));
			// Stretches the line texture to the drag length. Example: distance 300 over a 60-wide
			// texture gives a scale of 5. With anchorX 0 it grows out from the actor.
			float xScale = distance / ActorTextures.moveLineTexture.getWidth();

			// The previous line is replaced on every move, so only one line shows.
			if (attackLine != null) {
				warLayer.removeChild(attackLine, true);
				attackLine = null;
				warLayer.removeChild(attackLineEnd, true);
				attackLineEnd = null;
			}
			if (hitEnemy) {
				attackLine = SpriteEx.make(ActorTextures.attackLineTexture);
			} else {
				attackLine = SpriteEx.make(ActorTextures.moveLineTexture);
			}

			((SpriteEx) attackLine.autoRelease()).setAnchorX(0);
			attackLine.setPosition(lastPosition.x, lastPosition.y);
			attackLine.setScaleX(xScale);
			attackLine.setRotation(rotation);
			warLayer.addChild(attackLine, 2);

			attackLineEnd = (SpriteEx) ((SpriteEx.make(ActorTextures.targetMarkTexture)).autoRelease());

			attackLineEnd.setPosition(targetX, targetY);
			warLayer.addChild(attackLineEnd, 3);
		}
	}

	/**所有技能冷却时间减少*/
	public void reduceSkillCD() {
		// Applies the stat's cooldown reduction, truncated to int, to every icon. A value of 2.7
		// applies 2.
		for (int i = 0; i < skillIcons.length; i++) {
			this.reduceSkillCDTime(i, (int) stats.getSkillCdReduction());
		}
	}

	/**减少技能CD*/
	public void reduceSkillCDTime(int no, int cdTime) {
		skillIcons[no].reduceCDTime(cdTime);
	}

	/**
	 * Removes the first-stage flash by its tag, and does nothing once it is gone.
	 */
	public void removeCommonSkill() {
		sprite.removeChild(commonSkillTag, true);

	}

	public void removeCommonSkill2() {
		sprite.removeChild(commonSkillTag2, true);
	}

	public void runGameEndPosition(WYPoint targetPos) {
		// Flip state changes only when the direction disagrees with facingLeft. Moving right sets
		// both flipX and facingLeft true, and moving left clears both.
		if (targetPos.x > sprite.getPositionX() && !facingLeft) {
			sprite.setFlipX(true);
			facingLeft = true;
		} else if (targetPos.x < sprite.getPositionX() && facingLeft) {
			sprite.setFlipX(false);
			facingLeft = false;
		}

		float distance = WYPoint.distance(this.getPositon(),
				targetPos);
		// Travel time is distance over speed. Example: 200 at speed 100 takes 2 s.
		float time = distance / getSpeed();
		Sequence sequence = (Sequence) ((Sequence.make(
				(MoveTo) ((MoveTo.make(time, sprite.getPositionX(), sprite
						.getPositionY(), targetPos.x, targetPos.y)).autoRelease()),
				(CallFunc) ((CallFunc.make(this, "callBackSuccess"))
						.autoRelease())).autoRelease()));

		sprite.runAction(sequence);

		return;
	}

	/** 点击技能图标 不触发 移动 */
	public void runSkill(int skillNo) {
		// Sets castingSkill first so touch input is blocked during the cast. After 0.5 s,
		// skillRunning(skillNo) is called by its string signature.
		clearLine();
		castingSkill = true;
		this.runStandAnimation();
		this.stopAllAction();
		commonSkillAnimation();
		warLayer.showSlowEffect();
		warLayer.backgroundSkillEffect();

		Sequence sequence = (Sequence) Sequence
				.make(
						(DelayTime) (DelayTime.make(0.5f).autoRelease()),
						(CallFunc) (CallFunc
								.make(new TargetSelector(this,
										"skillRunning(int)",
										new Object[] { Integer.valueOf(skillNo) }))
								.autoRelease()))
				.autoRelease();

		sprite.runAction(sequence);
		BraveHeart.soundPlayer.playSound(5);
		return;
	}

	/**播放初始未移动状态动画*/
	@Override
	public void runStandAnimation() {
		// Loops a one-frame animation of standFrame, tagged so it can be found among the sprite's
		// actions.
		sprite.setDisplayFrame(standFrame);

		Animation anim = new Animation();
		anim.addFrame(standFrame);
		anim.autoRelease();

		Animate animate = (Animate) ((Animate.make(anim, true)).autoRelease());
		animate.setTag(5);

		sprite.runAction(animate);
	}

	public void setActorType(int actorType) {
		this.actorType = actorType;
	}

	public abstract void setLifeBarPosition();

	public abstract void shixue();

	public abstract void shixueOver();

	/**
	 * The first icon that accepts the point wins. Before the icons are built it returns false.
	 */
	public boolean skillClick(WYPoint b) {

		boolean selectedSkill = false;

		if (skillIcons == null) {
			return selectedSkill;
		}

		for (int i = 0; i < skillIcons.length; i++) {
			if (skillIcons[i] == null) {
				continue;
			}
			selectedSkill = skillIcons[i].iconClick(b);
			if (selectedSkill) {
				return selectedSkill;
			}
		}

		return selectedSkill;
	}

	/**技能条隐藏。*/
	public void skillIconHide() {
		// Hides the icons without the scale effect and resets skillIconsScaled.
		if (skillIcons != null) {
			for (int i = 0; i < skillIcons.length; i++) {
				if (skillIcons[i] != null) {
					skillIcons[i].hide();
				}
			}
		}
		skillIconsScaled = false;
	}

	/**
	 * Hides the icons with the scale effect and resets skillIconsScaled, so the next selection
	 * scales them back in.
	 */
	public void skillIconScaleHide() {
		if (skillIcons != null) {
			for (int i = 0; i < skillIcons.length; i++) {
				if (skillIcons[i] != null) {
					skillIcons[i].scaleHide();
				}
			}
		}
		skillIconsScaled = false;
	}

	/**
	 * Skips the call when the icons are already scaled in, and only marks them scaled when the
	 * icons exist.
	 */
	public void skillIconScaleShow() {
		if (skillIconsScaled) {
			return;
		}
		if (skillIcons != null) {
			skillIconsScaled = true;
			for (int i = 0; i < skillIcons.length; i++) {
				if (skillIcons[i] != null) {
					skillIcons[i].scaleShow();
				}
			}
		}
	}

	/**
	 * Shows the icons without the scale effect and resets skillIconsScaled.
	 */
	public void skillIconShow() {
		if (skillIcons != null) {
			for (int i = 0; i < skillIcons.length; i++) {
				if (skillIcons[i] != null) {
					skillIcons[i].show();
				}
			}
		}
		skillIconsScaled = false;
	}

	/** 技能执行完成后，回到目标攻击 */
	public void skillOver() {
		// The cast flags are cleared even for a dead actor. A living actor chases a target that is
		// still alive, or goes idle with its target dropped.
		castingSkill = false;
		skillCastFrames = 0;

		if (status == STATUS_DEAD) {
			return;
		}
		if (target != null
				&& target.getStatus() != STATUS_DEAD) {
			this.stopAllAction();
			this.runWalkingAnimation();
			this.runWalkToTargetByAngle();
			this.setStatus(STATUS_WALK);
		} else {
			this.setTarget(null);
			this.stopAllAction();
			this.runStandAnimation();
			this.setStatus(STATUS_IDLE);
		}
	}

	public abstract void skillRunning(int skillNo);

	/**清除点选标记*/
	public void touchReleased(int pointer) {
		// Resolves the marker from its native pointer, and skips the removal when no node is
		// returned.
		SpriteEx node = SpriteEx.from(pointer);
		if (node != null) {
			warLayer.removeChild(node, true);
		}
		return;
	}
}
