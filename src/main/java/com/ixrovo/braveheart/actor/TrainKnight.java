/*
 * The knight the player controls in the training scene. The constructor builds its sprite and
 * walks it in from offscreen to a stand point with hp at 40%, and the arrival callback enables
 * touch and shows the walking prompts. A drag goes through onBegin, onMoved and onEnd. onBegin
 * claims the touch, onMoved redraws a path line, and onEnd either chases the enemy in repeated
 * angle steps into an attack and wait loop, or walks to the released point. heal raises hp, and
 * reaching maxHp stops the per-tick logic and ends the training.
 */
package com.ixrovo.braveheart.actor;

import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.data.AngleUtil;
import com.ixrovo.braveheart.layer.TrainLayer;
import com.ixrovo.component.LifeBar;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.DelayTime;
import com.wiyun.engine.actions.JumpTo;
import com.wiyun.engine.actions.MoveByAngle;
import com.wiyun.engine.actions.MoveTo;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Scheduler;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.nodes.Timer;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.TargetSelector;

public class TrainKnight {
		
	private SpriteEx fingerSprite;
	private SpriteEx effectSprite;
	private SpriteEx focusSprite;
	private boolean focusStatus;
	private WYPoint startPosition;
	private SpriteEx lineSprite;
	private SpriteEx lineEndSprite;
	
	private int lastIndex=-1;
	/**
	 * True whenever the sprite is flipped. Movement code sets it when the destination lies to the
	 * right (larger x) and clears it when the destination lies to the left.
	 */
	private boolean facingLeft=false;
	
	/**
	 * Captured once and used for the offscreen point, the stand point and the vertical map limit.
	 */
	private WYSize windowSize=Director.getInstance().getWindowSize();
	
	/**
	 * Stays false until the entry walk finishes, so onBegin, onMoved and onEnd ignore input during
	 * it.
	 */
	public boolean ready=false;
	
	/**
	 * The enemy being chased or attacked. It is null while walking to a plain point, and
	 * adjustDirection does nothing then.
	 */
	private TrainEnemy target=null;
	
	/**
	 * Walking-training stages run in order. Stage 1 is pending first; callBackMoveTo clears it and
	 * arms stage 2, then later clears stage 2.
	 */
	private boolean walkingToTarget1=true;
	private boolean walkingToTarget2=false;
	
	public boolean dragging=false;
	
	/**
	 * A value of -1 in both coordinates means no path line is drawn. Otherwise onEnd snaps the
	 * release point to this stored end.
	 */
	private float lineEndX=-1;
	private float lineEndY=-1;
	
	private boolean attacking=false;		
	
	private TrainLayer layer;
	
	public SpriteEx sprite;
	
	public float maxHp;
	public float hp;
	private float attackDamage;
	private float defense;
	
	private int moveSpeed;
	
	private WYPoint offscreenPoint;
	private WYPoint standPoint;
	
	public LifeBar lifeBar;

	private SpriteEx selectionSprite;
	private boolean focusShown;
	
	private Timer logicTimer;
	
	/**
	 * The sprite goes on the layer at z 4, above path lines (2) and line ends (3). The anchor Y is
	 * flipped with 1 minus the configured value.
	 */
	public TrainKnight(TrainLayer layer){
		this.layer=layer;
		
		sprite=(SpriteEx) SpriteEx.make(ActorTextures.knightWalkFrames[0]).autoRelease();
		sprite.setAnchor(ActorConfig.knightAnchor[0], 1-ActorConfig.knightAnchor[1]);
		layer.addChild(sprite, 4);
		
		this.maxHp=100;
		this.hp=100;
		this.attackDamage=10;
		this.defense=5;
		this.moveSpeed=150;
		
		// An x of minus the sprite width puts the knight fully left of the screen, at the same 35%
		// height as the stand point. For an 800-wide window the stand point x is 340.
		offscreenPoint=WYPoint.make(-sprite.getWidth(), windowSize.height*.35f);
		standPoint=WYPoint.make(windowSize.width*.425f, windowSize.height*.35f);
		
		this.lifeBar=new LifeBar(1);
		sprite.addChild(lifeBar.getNode());
		lifeBar.hide(false);
		
		selectionSprite=(SpriteEx) SpriteEx.make(ActorTextures.focusCircle).autoRelease();
		sprite.addChild(selectionSprite, -1);
		selectionSprite.setVisible(false);
		
		// Places the life bar just above the body's top margin, centred horizontally on the
		// sprite.
		lifeBar.setPositon(sprite.getWidth()/2, (1-ActorConfig.knightMargins[2]+0.1f)*sprite.getHeight());
		selectionSprite.setPosition(sprite.getAnchorX()*sprite.getWidth(), sprite.getAnchorY()*sprite.getHeight());
		
		// Starts at 40% of max (100 × 0.4 = 40), so the bar shows 40 and healing has room to fill
		// it.
		this.hp=this.hp*.4f;
		updateLifeBar();
		sprite.setPosition(offscreenPoint);
		// When the entry walk arrives, callBackTrainStartMoveTo enables touch and the first
		// training prompt.
		runMoveToAction(standPoint, "callBackTrainStartMoveTo");
		
		//Scheduling
		TargetSelector logicFunc = new TargetSelector(this, "logic(float)", new Object[] {0});
		// Runs logic() every tick until heal() ends the training, so the knight keeps turning
		// toward its target while moving or attacking.
		logicTimer=new Timer(logicFunc);
		Scheduler.getInstance().schedule(logicTimer);
	}
	
	/**
	 * Clips the bar to the hp share. For example, hp 40 of maxHp 100 gives 40.
	 */
	private void updateLifeBar(){
		float percent=hp/maxHp * 100;
		lifeBar.setClipPercent(percent);
	}
	
	/**
	 * Each frame lasts 0.2 s, and the loop runs until the sprite's actions are stopped.
	 */
	private void runWalkAnimation() {	
		Animation animation = new Animation();
		animation.autoRelease();
		for(int i=0;i<ActorTextures.knightWalkFrames.length;i++){
			animation.addFrame(0.2f, ActorTextures.knightWalkFrames[i]);
		}

		Action action =(Action) RepeatForever.make((Animate) (Animate.make(animation).autoRelease())).autoRelease();
		sprite.runAction(action);
		
	}
	
	/**
	 * Flips only on a change of side. The >= test means an equal x counts as "not left of target"
	 * and unflips the sprite.
	 */
	public void adjustDirection(){
		if(target!=null&&sprite!=null){
			if(sprite.getPositionX()<target.getPositon().x&&!facingLeft){
				sprite.setFlipX(true);
				facingLeft=true;
			}
			
			if(sprite.getPositionX()>=target.getPositon().x&&facingLeft){
				sprite.setFlipX(false);
				facingLeft=false;
			}
		}
	}
	
	/**
	 * The CallFunc passes the sprite as a native pointer, which is turned back into a node here
	 * and detached from the knight.
	 */
	public void callAnimationOver(int index){
		SpriteEx node = SpriteEx.from(index);

		if (null != node) {
			sprite.removeChild(node, true);
		}
	}
	
	/**
	 * Damage lands at the end of the swing. The wait then calls runAttackAnimation again, so
	 * attacks repeat until the target is dead.
	 */
	public void callBackAttackOver(){
		checkIfMakeTargetBeaten();
		runWaitActionAfterAttack();
	}
	
	/**
	 * Stage 2 is tested before stage 1. This way a single arrival that completes stage 1 is not
	 * also counted for stage 2 at the same position.
	 */
	public void callBackMoveTo(){
		
		sprite.stopAllActions(false);
		runStandAnimation();
		
		if(walkingToTarget2&&layer.checkWalkingTrainingEndTarget2(getPositon())){
			walkingToTarget2=false;
		}
		
		if(walkingToTarget1&&layer.checkWalkingTrainingEndTarget1(getPositon())){
			walkingToTarget1=false;
			walkingToTarget2=true;
		}
	}
	
	/**
	 * Runs once, at the end of the entry walk started by the constructor.
	 */
	public void callBackTrainStartMoveTo(){
		sprite.stopAllActions(false);
		runStandAnimation();
		layer.touchEnabled=true;
		ready=true;
		
		layer.showWalkingTraining();
		layer.showWalkingTarget1();
		layer.showSlipFinger(layer.slipFingerPoint);
	}	
	
	/**
	 * Damage applies only if the attack box overlaps the target's hit box at the moment the swing
	 * ends.
	 */
	public void checkIfMakeTargetBeaten(){
		if(target!=null&&getAttackRect().isIntersect(target.getBetenRect())){
			target.beaten(attackDamage);
		}
	}
	
	public void clearEffect(){
		layer.removeChild(effectSprite, true);
	}
	
	/**
	 * Resetting the end to -1 tells onEnd that no line end should override the touch point.
	 */
	public void clearLine(){
		if(lineSprite!=null){
			layer.removeChild(lineSprite, true);
			lineSprite=null;
			
			layer.removeChild(lineEndSprite, true);
			lineEndSprite=null;
			
			lineEndX=-1;
			lineEndY=-1;
		}
	}
	
	/**
	 * Starts one body width left of the body box and spans three widths, so it reaches one width
	 * past each side. For example, minX 100 and width 40 give x 60 to 180.
	 */
	public WYRect getAttackRect(){
		WYRect rect=WYRect.make(WYPoint.make(getRect().minX()-getWidth(), sprite.getPositionY()),
		WYSize.make(getWidth()*3, getHeight()));
		return rect;
	}
	
	/**
	 * removeFocus first drops any focus sprite still playing its loseFocus shrink, since
	 * focusShown is already false then.
	 */
	public void getFocus(){
		if(!focusShown){
			removeFocus();
			focusSprite=(SpriteEx) SpriteEx.make(ActorTextures.focusCircle).autoRelease();
			focusSprite.setPosition(sprite.getAnchorX()*sprite.getWidth(), sprite.getAnchorY()*sprite.getHeight());
			sprite.addChild(focusSprite, -1);
			focusShown=true;
		}
	}
	
	public boolean getFocusStatus(){
		return this.focusStatus;
	}
	
	/**
	 * The sprite height minus the fractions knightMargins[2] and [3], matching the body box used
	 * by getRect.
	 */
	public float getHeight(){
		return sprite.getHeight()*(1-ActorConfig.knightMargins[2]-ActorConfig.knightMargins[3]);
	}
	
	/**
	 * Touch points higher than 65% of the window are clamped to this line before walking or
	 * drawing.
	 */
	public float getMapLimitY(){
		return windowSize.height*0.65f;
	}
	
	/**
	 * Counts as near if the touch is inside the enemy's box or within 75 of its position. A
	 * missing or dead enemy never counts.
	 */
	public boolean getNearEnemy(WYPoint touchPoint){
		if(layer.enemy==null||layer.enemy.isDead) return false;
		else{
			return layer.enemy.getRect().containsPoint(touchPoint)||WYPoint.
					near(touchPoint, layer.enemy.getPositon(), 75);
		}
		
	}
	
	public WYPoint getPositon(){
		return WYPoint.make(sprite.getPositionX(), sprite.getPositionY());
	}
	public WYRect getRect(){
		WYRect rect=WYRect.make(sprite.getOriginX()+ActorConfig.knightMargins[0]*sprite.getWidth(), sprite.getOriginY()+ActorConfig.knightMargins[3]*sprite.getHeight(),
		getWidth(), getHeight());
		return rect;
	}
	
	public void getSelectedFocus(){
		if(selectionSprite!=null&&!selectionSprite.isVisible()){
			selectionSprite.setVisible(true);
			focusStatus=true;
		}
	}
	
	/**
	 * Grows the body box by 0.1 of the sprite size on every side. With width 100 and margins 0.2
	 * and 0.2, the body is 60 wide and the touch box is 80 wide, starting 10 further left.
	 */
	public WYRect getTouchRect(){
		WYRect rect=WYRect.make(sprite.getOriginX()+(ActorConfig.knightMargins[0]-.1f)*sprite.getWidth(), 
				sprite.getOriginY()+(ActorConfig.knightMargins[3]-.1f)*sprite.getHeight(),
				sprite.getWidth()*(1.2f-ActorConfig.knightMargins[0]-ActorConfig.knightMargins[1]),
				sprite.getHeight()*(1.2f-ActorConfig.knightMargins[2]-ActorConfig.knightMargins[3]));
		
		return rect;
	}
	
	public float getWidth(){
		return sprite.getWidth()*(1-ActorConfig.knightMargins[0]-ActorConfig.knightMargins[1]);
	}
	
	public void heal(float healNum){
		this.hp+=healNum;
		// Clamping assigns exactly maxHp, which keeps the equality test at the end of this method
		// reliable.
		if(hp>=maxHp){
			hp=maxHp;
		}
		updateLifeBar();
		
		//HEAL
		SpriteEx healSprite=SpriteEx.make(ActorTextures.healFrames[0]);
		healSprite.autoRelease();
		healSprite.setPosition(sprite.getWidth()/2, sprite.getHeight()/2);
		sprite.addChild(healSprite);
		
		// Five frames of 0.12 s each (0.6 s), after which callAnimationOver removes the heal
		// sprite through its pointer.
		Animation deathAnimation=new Animation();
		deathAnimation.autoRelease();
		deathAnimation.addFrame(.12f, ActorTextures.healFrames[0]);
		deathAnimation.addFrame(.12f, ActorTextures.healFrames[1]);
		deathAnimation.addFrame(.12f, ActorTextures.healFrames[2]);
		deathAnimation.addFrame(.12f, ActorTextures.healFrames[3]);
		deathAnimation.addFrame(.12f, ActorTextures.healFrames[4]);
		
		Sequence deathSequence=(Sequence) Sequence.make((Animate) Animate.make(deathAnimation)
				.autoRelease(), (CallFunc) (CallFunc
						.make(new TargetSelector(this, "callAnimationOver(int)", 
								new Object[] { healSprite.getPointer() })).autoRelease())).autoRelease();
		healSprite.runAction(deathSequence);
		
		if(lifeBar!=null){
			lifeBar.show();
		}
		
		// Reaching full health ends the training. The healer and this knight's per-tick logic are
		// stopped and the finish panel is shown.
		if(hp==maxHp){
			Scheduler.getInstance().unschedule(logicTimer);
			layer.healer.healing=false;
			ready=true;
			layer.healer.sprite.stopAllActions();		
			layer.show(layer.trainOverPanel);
			
			layer.trainOver();
		}
	}
	
	public void logic(float dt){
		adjustDirection();
	}
	
	/**
	 * focusShown is cleared at once so getFocus can replace the sprite while it plays its short
	 * scale before removeFocus runs.
	 */
	public void loseFocus(){
		if(focusShown&&focusSprite!=null){
			Sequence sequence=(Sequence) Sequence.make((ScaleTo) ScaleTo.make(.1f, 1.2f, 1.0f)
					.autoRelease(), (CallFunc) (CallFunc
							.make(this, "removeFocus").autoRelease())).autoRelease();
		
			focusSprite.runAction(sequence);
			focusShown=false;			
		}
	}
	
	public void loseSelectedFocus(){
		if(selectionSprite!=null&&selectionSprite.isVisible()){
			selectionSprite.setVisible(false);
			focusStatus=false;
		}
	}
	
	/**
	 * Claims the touch only when it starts inside the enlarged touch box. Returning true lets the
	 * drag proceed.
	 */
	public Boolean onBegin(WYPoint touchPoint){
		Boolean result=false;
		if(layer.touchEnabled&&ready){
			if(getTouchRect().containsPoint(touchPoint)){
				dragging=true;
				result=true;
			}
		}
		
		return result;
	}
	
	/**
	 * The line and the enemy focus are cleared even when touch is disabled or no drag was active.
	 */
	public void onEnd(WYPoint touchPoint){
		
		// clearLine resets the stored line end, so it is kept for the snap below.
		float endX=lineEndX, endY=lineEndY;
		clearLine();
		
        if(layer.enemy!=null){
        	layer.enemy.loseFocus();
        } 
		
		if(layer.touchEnabled&&ready){
			if(dragging){
				dragging=false;
				
				//Walk to target
				if(touchPoint.y>getMapLimitY()){
					touchPoint.y=getMapLimitY();
				}
				
				// Clamping runs first, but a stored line end then overrides the point. That end is
				// either an already-clamped touch or the enemy's position.
				if(endX!=-1&&endY!=-1){
					touchPoint.x=endX;
					touchPoint.y=endY;
				}
				
				if(layer.enemy!=null){
					layer.enemy.loseFocus();
				}
				// A chase replaces the path marker. runWalkToTargetByAngle keeps stepping until it
				// is close enough to attack.
				if(layer.enemy!=null&&!layer.enemy.isDead&&getNearEnemy(touchPoint)){
					target=layer.enemy;
					layer.removeSlipFinger();
					
					sprite.stopAllActions(false);
					runWalkAnimation();
					
					this.runWalkToTargetByAngle();
				}
				else{
					target=null;
				
					//Stop current action
					sprite.stopAllActions(false);
					
					//Move to the position
					
					runMoveToAction(touchPoint, "callBackMoveTo");
					
					//Add actionsprite
					int angle=AngleUtil.getAngle(getPositon().x, 
							getPositon().y, touchPoint.x, touchPoint.y);
					// The result is a scale factor in texture widths. For example, a distance of
					// 300 with a texture 50 wide gives 6, then 5.4 after the 0.9 factor.
					float dis=Math.abs(WYPoint.distance(
							WYPoint.make(touchPoint.x, touchPoint.y), getPositon()))/ActorTextures.pathLine.getWidth();
					dis=dis*0.9f;
					SpriteEx pre=(SpriteEx) SpriteEx.make(ActorTextures.pathLine).autoRelease();
					pre.setAnchorX(0);
					pre.setPosition(getPositon().x, getPositon().y);
					pre.setScaleX(dis);
					pre.setRotation(angle);
					layer.addChild(pre, 2);
					
					SpriteEx line=(SpriteEx) SpriteEx.make(ActorTextures.pathEnd).autoRelease();
					line.setPosition(touchPoint.x, touchPoint.y);
					
					ScaleTo scaleTo = (ScaleTo) ScaleTo.make(0.1f, 1.0f, 1.2f)
							.autoRelease();
			
					CallFunc cf = (CallFunc) CallFunc.make(new TargetSelector(this, "touchReleased(int, int)", new Object[] {line.getPointer(), pre.getPointer()})).autoRelease();
			
					// Scales up, back down, then removes both the end mark and the line through
					// their pointers.
					Sequence ac=(Sequence)Sequence.make(scaleTo, scaleTo.reverse(), cf).autoRelease();
					
					line.runAction(ac);
					layer.addChild(line, 3);
				}
			}
		}
	}

	public void onMoved(WYPoint touchPoint) {
		if(layer.touchEnabled&&ready){
			if(dragging){
				onSelecedScreenTouch(touchPoint);
			}
		}
	}
	
	/**
	 * Moves inside the knight's own body box leave the previous line as it is. Otherwise the line
	 * is rebuilt from scratch each call, snapping its end to the enemy when the touch is near it.
	 */
	public void onSelecedScreenTouch(WYPoint touchPoint){
		if(ready){
			if(touchPoint.y>getMapLimitY()){
				touchPoint.y=getMapLimitY();
			}
			
			startPosition=WYPoint.make(getPositon().x, getPositon().y);
			
			if(!getRect().containsPoint(touchPoint)){
				
				if(getNearEnemy(touchPoint)){
					layer.enemy.getFocus();
					lineEndX=layer.enemy.getPositon().x;
					lineEndY=layer.enemy.getPositon().y;
				}
				else{
					if(layer.enemy!=null){
						layer.enemy.loseFocus();
					}
					lineEndX=touchPoint.x;
					lineEndY=touchPoint.y;
				}

				int angle=AngleUtil.getAngle(startPosition.x, 
						startPosition.y, lineEndX, lineEndY);
				float dis=Math.
						abs(WYPoint.distance(WYPoint.make(lineEndX, lineEndY), 
								startPosition))/ActorTextures.pathLine.getWidth();
				
				if(lineSprite!=null){
					layer.removeChild(lineSprite, true);
					lineSprite=null;
					
					layer.removeChild(lineEndSprite, true);
					lineEndSprite=null;
				}
				lineSprite=SpriteEx.make(ActorTextures.pathLine);
				lineSprite.autoRelease();
				lineSprite.setAnchorX(0);
				lineSprite.setPosition(startPosition.x, startPosition.y);
				lineSprite.setScaleX(dis);
				lineSprite.setRotation(angle);
				layer.addChild(lineSprite, 2);
				
				lineEndSprite=(SpriteEx) SpriteEx.make(ActorTextures.pathEnd).autoRelease();
				lineEndSprite.setPosition(lineEndX, lineEndY);
				layer.addChild(lineEndSprite, 3);
			}
		}
	}
	
	/**
	 * Undoes showFinger, stopping its bobbing loop before detaching it.
	 */
	public void removeFinger(){
		fingerSprite.stopAllActions();
		layer.removeChild(fingerSprite, true);
		fingerSprite=null;
	}		

	public void removeFocus(){
		if(focusSprite!=null){
			focusSprite.stopAllActions(false);
			sprite.removeChild(focusSprite, true);
			focusSprite=null;
		}
	}
	
	/**
	 * A dead target ends the loop here. Otherwise the knight plays a slash (two frames of 0.15 s),
	 * the effect, a stab (one frame), and then callBackAttackOver.
	 */
	public void runAttackAnimation(){
		//Stop moving
		
		sprite.stopAllActions(false);
		
		if(target.isDead){
			this.target=null;
			return;
		}
		
				Animation slashAnimation = new Animation();
				Animation stabAnimation=new Animation();
				slashAnimation.autoRelease();
				slashAnimation.addFrame(0.15f,
				ActorTextures.knightAttackFrames[0]);
				slashAnimation.addFrame(0.15f,
				ActorTextures.knightAttackFrames[1]);
				
				stabAnimation.autoRelease();
				stabAnimation.addFrame(0.15f,
						ActorTextures.knightAttackFrames[2]);
				Sequence ani=(Sequence) Sequence.make((Animate) Animate.make(slashAnimation)
						 						.autoRelease(), 
						 						(CallFunc) CallFunc.
						 						make(this, "showEffect").autoRelease()
						 						,(Animate) Animate.make(stabAnimation)
						 						.autoRelease(),
						 						(CallFunc) CallFunc.
						 						make(this, "callBackAttackOver").autoRelease()).autoRelease();
				sprite.runAction(ani);
		
	}
	
	/**
	 * The duration is distance / moveSpeed. For example, 300 px at speed 150 takes 2 s. Strict
	 * comparisons keep the current orientation when x is unchanged.
	 */
	public void runMoveToAction(WYPoint touchPoint, String targetFuncName){
		
		//Change orientation if needed
		
		if(touchPoint.x>sprite.getPositionX()&&!facingLeft){
			sprite.setFlipX(true);
			facingLeft=true;
		}
		else if(touchPoint.x<sprite.getPositionX()&&facingLeft){
			sprite.setFlipX(false);
			facingLeft=false;
		}
		
		//Walk to the specific position
		runWalkAnimation();
		// The named method runs on arrival, which is callBackMoveTo, callBackTrainStartMoveTo or
		// runAttackAnimation.
		Sequence move=(Sequence) Sequence.make(
				(MoveTo) MoveTo.
				make(Math.
				abs(
				WYPoint.
				distance
				(getPositon(),
				touchPoint))/this.moveSpeed,
				sprite.getPositionX(),sprite.getPositionY(),
				touchPoint.x,touchPoint.y)
				.autoRelease(), 
				(CallFunc) CallFunc.
				make(this, targetFuncName).autoRelease())
				.autoRelease();
		
		sprite.runAction(move);					
	}
	
	/**
	 * A single frame showing the first walk frame acts as the idle pose.
	 */
	public void runStandAnimation() {
		Animation animation = new Animation();		
		animation.addFrame(0.01f,
				ActorTextures.knightWalkFrames[0]);
		animation.autoRelease();
		Animate action = (Animate) Animate.make(animation,true).autoRelease();
		sprite.runAction(action);
	}
	
	/**
	 * A 0.5 s pause between swings, so each cycle is roughly 0.45 s of animation plus the wait.
	 */
	public void runWaitActionAfterAttack(){
		sprite.stopAllActions();
		
		runStandAnimation();
		
		Sequence wait=(Sequence) Sequence.make((DelayTime) DelayTime.make(0.5f)
				.autoRelease(),
				(CallFunc) CallFunc
				.make(this, "runAttackAnimation").autoRelease())
				.autoRelease();
		sprite.runAction(wait);
		
	}
	
	/**
	 * Re-aims at the target's current position every 0.2 s step. Within the sum of both widths
	 * (for example 40 + 40 = 80), it makes a final MoveTo to the target's attack spot, whose
	 * callback starts the attack.
	 */
	public void runWalkToTargetByAngle(){
		float distance=Math.abs(WYPoint.distance(getPositon(), target.getPositon()));
		
		if(distance<(target.getWidth()+getWidth())){
			sprite.stopAllActions();
			runMoveToAction(target.getBeAttackPositon(), "runAttackAnimation");
		}
		else{
			Sequence step=(Sequence) Sequence.make((MoveByAngle) MoveByAngle.make(0.2f, AngleUtil.getAngle(getPositon().x, 
					getPositon().y, target.getPositon().x, target.getPositon().y), moveSpeed)
					.autoRelease(), 
					(CallFunc) CallFunc
					.make(this, "runWalkToTargetByAngle").autoRelease()).autoRelease();
			sprite.runAction(step);
		}
	}
	
	/**
	 * Drawn two body widths in front and half a body height up, at a high z so it covers other
	 * nodes. Each frame lasts 0.1 s, then clearEffect removes it.
	 */
	public void showEffect(){
		
		effectSprite=(SpriteEx) SpriteEx.make(ActorTextures.slashEffectFrames[0][0]).autoRelease();
		if(facingLeft){
			effectSprite.setFlipX(false);
			effectSprite.setPosition(getPositon().x+getWidth()*2, getPositon().y+getHeight()/2);
		}
		else{
			effectSprite.setFlipX(true);
			effectSprite.setPosition(getPositon().x-getWidth()*2, getPositon().y+getHeight()/2);
		}
		layer.addChild(effectSprite, 2222);
		
		Animation animation=new Animation();
		animation.autoRelease();
		
		for(int i=0;i<ActorTextures.slashEffectFrames[0].length;i++){
			animation.addFrame(.1f, ActorTextures.slashEffectFrames[0][i]);
		}
		
		Sequence sequence=(Sequence) Sequence.make((Animate) Animate.make(animation)
				.autoRelease(), 
				(CallFunc) CallFunc
				.make(this, "clearEffect").autoRelease()).autoRelease();
		effectSprite.runAction(sequence);	
	}
	
	/**
	 * A hint above the knight's head. It repeatedly jumps down to three quarters of the sprite
	 * height and back.
	 */
	public void showFinger(){
		fingerSprite=(SpriteEx) SpriteEx.make(ActorTextures.finger).autoRelease();
		fingerSprite.setAnchorY(0);
		fingerSprite.setPosition(getPositon().x-(fingerSprite.getWidth()/5), getPositon().y+sprite.getHeight());
		layer.addChild(fingerSprite, 101);
		
		JumpTo jumpUp = (JumpTo) JumpTo.make(.5f, 
				fingerSprite.getPositionX(), fingerSprite.getPositionY(),
				fingerSprite.getPositionX(), getPositon().y+sprite.getHeight()*.75f, -sprite.getHeight()*.25f, 1).autoRelease();
		
		Sequence sequence=(Sequence) Sequence.make(jumpUp, jumpUp.reverse()).autoRelease();

		RepeatForever fingerLoop=(RepeatForever ) RepeatForever.
				make(sequence).autoRelease();
		
		fingerSprite.runAction(fingerLoop);
	}
	
	/**
	 * onEnd passes the end-mark pointer first and the path-line pointer second. Each is removed
	 * from the layer if it still resolves to a node.
	 */
	public void touchReleased(int endPointer, int linePointer){
		SpriteEx node = SpriteEx.from(endPointer);

		if (null != node) {
			layer.removeChild(node, true);
			
		}
		
		SpriteEx preNode = SpriteEx.from(linePointer);

		if (null != preNode) {
			layer.removeChild(preNode, true);
			
		}
	}
}
