/*
 * A player-controlled healer for the training layer that starts off screen and walks in, then
 * follows drag gestures. onBegin starts a drag only inside the touch rectangle, onMoved redraws an
 * aim line toward the finger (or snaps it to the knight when the finger is near), and onEnd either
 * starts a healing loop on the knight or walks to the released point while briefly flashing a
 * line. The healing loop runs runAttackAnimation, then callBackAttackOver (heal), then
 * runWaitActionAfterAttack (0.5 s pause), and repeats until the knight's hp reaches its max. The
 * line sprites, the line target and the dragging flag are shared between the three touch handlers.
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
import com.wiyun.engine.actions.MoveTo;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.TargetSelector;

public class TrainPriest {
	private boolean focused;
	private TrainKnight target;
	private WYPoint startPoint;

	private SpriteEx lineSprite;
	private SpriteEx lineEndSprite;
	private int lastTag = -1;

	private boolean flipped = false;
	/**
	 * Read once at construction, so later window size changes are not reflected in the spawn
	 * points or the map limit.
	 */
	private WYSize windowSize = Director.getInstance().getWindowSize();
	public boolean touchEnabled = false;
	public boolean dragging = false;
	/**
	 * -1 in both coordinates means there is no aim line target; onEnd snaps to the target only
	 * when neither is -1.
	 */
	private float lineTargetX = -1;
	private float lineTargetY = -1;
	private TrainLayer layer;
	public SpriteEx sprite;

	private float currentHp;
	private float maxHp;
	private float healValue;
	private float bonusValue;
	/**
	 * Units per second: runMoveToAction divides distance by this, so a 280-unit walk at 140 takes
	 * 2 s.
	 */
	private int moveSpeed;

	private WYPoint offscreenPoint;
	private WYPoint enterPoint;

	private LifeBar lifeBar;

	private SpriteEx focusMarker;//被选中显示的标志

	public TrainPriest(TrainLayer layer) {
		this.layer = layer;
		this.sprite = (SpriteEx) SpriteEx.make(ActorTextures.priestWalk[0]).autoRelease();
		// The vertical anchor is applied as 1 minus the configured value, so the config holds it
		// inverted.
		this.sprite.setAnchor(ActorConfig.priestAnchor[0], 1 - ActorConfig.priestAnchor[1]);
		// Z-order 4 keeps the priest above the aim line (2) and the line-end marker (3).
		this.layer.addChild(this.sprite, 4);

		this.currentHp = 100;
		this.maxHp = 100;

		this.healValue = 10;
		this.bonusValue = 5;

		this.moveSpeed = 140;

		// start off screen on the left, then walk in
		this.offscreenPoint = WYPoint.make(-this.sprite.getWidth() * 2, this.windowSize.height * 0.35f);
		this.enterPoint = WYPoint.make(this.windowSize.width * 0.20f, this.windowSize.height * 0.35f);
		this.lifeBar = new LifeBar(1);
		this.sprite.addChild(this.lifeBar.getNode());
		this.lifeBar.hide(false);
		this.focusMarker = (SpriteEx) SpriteEx.make(ActorTextures.selectedMark).autoRelease();
		this.sprite.addChild(this.focusMarker, -1);
		this.focusMarker.setVisible(false);

		// Centered horizontally and placed 10% of the sprite height above the top edge of the hit
		// box (the top margin is priestMargins[2]).
		this.lifeBar.setPositon(this.sprite.getWidth() / 2, (1 - ActorConfig.priestMargins[2] + 0.1f) * this.sprite.getHeight());
		// The marker sits at the sprite's anchor point, in the sprite's local coordinates.
		this.focusMarker.setPosition(this.sprite.getAnchorX() * this.sprite.getWidth(), this.sprite.getAnchorY() * this.sprite.getHeight());

		this.sprite.setPosition(this.offscreenPoint);
		runMoveToAction(this.enterPoint);
	}

	/**
	 * Reached when the heal animation ends; stops it, heals the target by healValue, then
	 * schedules the next cycle.
	 */
	public void callBackAttackOver() {
		this.sprite.stopAllActions(false);
		this.target.heal(this.healValue);
		runWaitActionAfterAttack();
	}

	/**
	 * Arrival callback: stopping all actions also ends the RepeatForever walk cycle, which would
	 * otherwise keep animating in place.
	 */
	public void callBackRunMoveTo() {
		this.sprite.stopAllActions(false);
	}

	/**
	 * Only lineSprite is checked, because the aim line and its end marker are always created and
	 * removed as a pair.
	 */
	public void clearLine() {
		if (this.lineSprite != null) {
			this.layer.removeChild(this.lineSprite, true);
			this.lineSprite = null;
			this.layer.removeChild(this.lineEndSprite, true);
			this.lineEndSprite = null;
			this.lineTargetX = -1;
			this.lineTargetY = -1;
		}
	}

	public boolean getFocusStatus() {
		return this.focused;
	}

	public float getHeight() {
		// Sprite height minus the top and bottom margin fractions; e.g. height 100 with margins
		// 0.2 and 0.1 gives 70.
		return this.sprite.getHeight() * (1f - ActorConfig.priestMargins[2] - ActorConfig.priestMargins[3]);
	}

	public float getMapLimitY() {
		// Drag and release points above 65% of the window height are clamped down to this value.
		return this.windowSize.height * 0.65f;
	}

	public boolean getNearActor(WYPoint targetPoint) {
		// True when the point is inside the knight's rectangle or within 75 units of its position;
		// this method does not check that knight is non-null.
		if (this.layer.knight.getRect().containsPoint(targetPoint) || WYPoint.near(targetPoint, this.layer.knight.getPositon(), 75)) {
			return true;
		}
		return false;
	}

	public WYPoint getPositon() {
		return WYPoint.make(this.sprite.getPositionX(), this.sprite.getPositionY());
	}

	public WYRect getRect() {
		// The origin moves right by the left margin and up by the bottom margin, so the box covers
		// only the visible body.
		return WYRect.make(this.sprite.getOriginX() + ActorConfig.priestMargins[0] * this.sprite.getWidth(), this.sprite.getOriginY() + ActorConfig.priestMargins[3] * this.sprite.getHeight(), getWidth(), getHeight());
	}

	public void getSelectedFocus() {
		if (this.focusMarker != null) {
			// Acting only on a hidden marker keeps repeated calls from re-triggering showAllTime.
			if (this.focusMarker.isVisible() == false) {
				this.focusMarker.setVisible(true);
				this.lifeBar.showAllTime();
				this.focused = true;
			}
		}
	}

	// touch detection area: a little larger than rect
	public WYRect getTouchRect() {
		// Each side widens by 10% of the sprite size; with left and right margins of 0.2 the touch
		// width is 0.8 of the sprite against 0.6 for getRect.
		return WYRect.make(this.sprite.getOriginX() + (ActorConfig.priestMargins[0] - 0.10f) * this.sprite.getWidth(),
				this.sprite.getOriginY() + (ActorConfig.priestMargins[3] - 0.10f) * this.sprite.getHeight(),
				this.sprite.getWidth() * (1.2f - ActorConfig.priestMargins[0] - ActorConfig.priestMargins[1]),
				this.sprite.getHeight() * (1.2f - ActorConfig.priestMargins[2] - ActorConfig.priestMargins[3]));
	}

	public float getWidth() {
		return this.sprite.getWidth() * (1f - ActorConfig.priestMargins[0] - ActorConfig.priestMargins[1]);
	}

	public void loseSelectedFocus() {
		if (this.focusMarker != null) {
			if (this.focusMarker.isVisible() == true) {
				this.focusMarker.setVisible(false);
				this.lifeBar.setShowAllTimeFalse();
				this.focused = false;
			}
		}
	}

	public Boolean onBegin(WYPoint point) {
		// Both the layer and this actor must have touch enabled; touchEnabled here starts out
		// false.
		if (this.layer.touchEnabled && this.touchEnabled) {
			if (this.getTouchRect().containsPoint(point)) {
				this.dragging = true;
				return true;
			}
		}
		return false;
	}

	public void onEnd(WYPoint point) {
		// clearLine resets the line target, so it is kept for the snap below.
		float targetX = this.lineTargetX, targetY = this.lineTargetY;
		clearLine();
		// Clears whatever actor was highlighted during the drag.
		if (this.layer.focusedActor != null) {
			this.layer.focusedActor.loseFocus();
		}
		// Only a drag that began on this priest in onBegin produces a heal or a move.
		if (this.layer.touchEnabled && this.touchEnabled && this.dragging) {
			this.dragging = false;
			if (point.y > getMapLimitY()) {
				point.y = getMapLimitY();
			}

			// snap to the end of the drawn line
			if (targetX != -1 && targetY != -1) {
				point.x = targetX;
				point.y = targetY;
			}

			// The null check comes first because getNearActor reads layer.knight directly.
			if (this.layer.knight != null && getNearActor(point)) {
				this.target = this.layer.knight;
				// Stops any walk in progress before healing; if the knight is already at full hp,
				// runAttackAnimation returns and the priest simply stands still.
				this.sprite.stopAllActions(false);
				runAttackAnimation();
				this.layer.removeSlipFinger();
			} else {
				this.target = null;
				this.sprite.stopAllActions(false);

				// The flash line below reads getPositon right after this call, before any frame
				// has run, so it still starts at the priest's old position.
				runMoveToAction(point);
				int angle = AngleUtil.getAngle(getPositon().x, getPositon().y, point.x, point.y);
				float distance = WYPoint.distance(WYPoint.make(point.x, point.y), getPositon());
				distance = Math.abs(distance);
				// Stretches the line texture to 90% of the walk distance; e.g. distance 200 over a
				// 100-wide texture gives 2 × 0.9 = 1.8.
				float scale = distance / ActorTextures.dragLine.getWidth();
				scale *= 0.9f;

				SpriteEx skillx = (SpriteEx) SpriteEx.make(ActorTextures.dragLine).autoRelease();
				skillx.setAnchorX(0);
				skillx.setPosition(getPositon().x, getPositon().y);
				skillx.setScaleX(scale);
				skillx.setRotation(angle);
				this.layer.addChild(skillx, 2);

				SpriteEx endLine = (SpriteEx) SpriteEx.make(ActorTextures.dragLineEnd).autoRelease();
				endLine.setPosition(point.x, point.y);

				// The end marker grows from 1 to 1.2 in 0.1 s and shrinks back, then touchReleased
				// removes both sprites through their native pointers.
				ScaleTo scaleto = (ScaleTo) ScaleTo.make(0.1f, 1, 1.2f).autoRelease();
				CallFunc callFunc = (CallFunc) CallFunc.make(new TargetSelector(this, "touchReleased(int, int)", new Object[]{endLine.getPointer(), skillx.getPointer()})).autoRelease();
				Sequence sequence = (Sequence) Sequence.make(scaleto, scaleto.reverse(), callFunc).autoRelease();
				endLine.runAction(sequence);
				this.layer.addChild(endLine, 3);
			}
		}
	}

	public void onMoved(WYPoint point) {
		if (this.layer.touchEnabled && this.touchEnabled) {
			if (this.dragging) {
				// Called on each move, so the aim line is rebuilt every time the finger moves.
				onSelecedScreenTouch(point);
			}
		}
	}

	public void onSelecedScreenTouch(WYPoint point) {
		if (this.touchEnabled) {
			if (point.y > getMapLimitY()) {
				point.y = getMapLimitY();
			}
			// Taken from the current position on each call, so the line follows the priest if it
			// is still walking.
			this.startPoint = WYPoint.make(getPositon().x, getPositon().y);
			// A point inside the priest's own rectangle draws nothing and leaves any previous line
			// in place.
			if (getRect().containsPoint(point)) {

			} else {
				if (getNearActor(point)) {
					this.layer.knight.getFocus();
					// Near the knight, the line end snaps to the knight's position and the knight
					// is highlighted.
					this.lineTargetX = this.layer.knight.getPositon().x;
					this.lineTargetY = this.layer.knight.getPositon().y;
				} else {
					if (this.layer.knight != null) {
						this.layer.knight.loseFocus();
					}
					this.lineTargetX = point.x;
					this.lineTargetY = point.y;
				}
				int angle = AngleUtil.getAngle(this.startPoint.x, this.startPoint.y, this.lineTargetX, this.lineTargetY);
				float distance = WYPoint.distance(WYPoint.make(this.lineTargetX, this.lineTargetY), this.startPoint);
				// With the anchor at the left end, scaling X by distance over texture width makes
				// the line reach the target exactly.
				float scale = Math.abs(distance) / ActorTextures.dragLine.getWidth();
				// The previous line pair is removed before a new pair is drawn, so at most one aim
				// line exists at a time.
				if (this.lineSprite != null) {
					this.layer.removeChild(this.lineSprite, true);
					this.lineSprite = null;
					this.layer.removeChild(this.lineEndSprite, true);
					this.lineEndSprite = null;
				}

				this.lineSprite = SpriteEx.make(ActorTextures.dragLine);
				this.lineSprite.autoRelease();
				this.lineSprite.setAnchorX(0);
				this.lineSprite.setPosition(this.startPoint.x, this.startPoint.y);
				this.lineSprite.setScaleX(scale);
				this.lineSprite.setRotation(angle);
				this.layer.addChild(this.lineSprite, 2);

				this.lineEndSprite = (SpriteEx) SpriteEx.make(ActorTextures.dragLineEnd).autoRelease();
				this.lineEndSprite.setPosition(this.lineTargetX, this.lineTargetY);
				this.layer.addChild(this.lineEndSprite, 3);
			}
		}
	}

	public void runAttackAnimation() {
		// A target at or above max hp ends the heal loop, because nothing is scheduled after this
		// return.
		if (this.target.hp >= this.target.maxHp) {
			return;
		} else {
			Animation animation = new Animation();
			animation.autoRelease();
			for (int i = 0; i < ActorTextures.priestHeal.length; i++) {
				animation.addFrame(0.2f, ActorTextures.priestHeal[i]);
			}
			// A 0.01 s extra frame returns the sprite to the first pose; with four heal frames one
			// cast lasts 0.81 s.
			animation.addFrame(0.01f, ActorTextures.priestHeal[0]);
			Animate a = (Animate) Animate.make(animation).autoRelease();

			CallFunc callFunc = (CallFunc) CallFunc.make(this, "callBackAttackOver").autoRelease();
			Sequence sequence = (Sequence) Sequence.make(a, callFunc).autoRelease();
			this.sprite.runAction(sequence);
		}
	}

	public void runMoveToAction(WYPoint targetPoint) {
		// Flips only when the horizontal direction changes; a target with the same x keeps the
		// current facing, and moving right sets flipX to true.
		if (targetPoint.x > this.sprite.getPositionX() && this.flipped == false) {
			this.sprite.setFlipX(true);
			this.flipped = true;
		} else if (targetPoint.x < this.sprite.getPositionX() && this.flipped == true) {
			this.sprite.setFlipX(false);
			this.flipped = false;
		}

		Animation animation = new Animation();
		animation.autoRelease();
		for (int i = 0; i < ActorTextures.priestWalk.length; i++) {
			animation.addFrame(0.2f, ActorTextures.priestWalk[i]);
		}
		Action act = (Action) RepeatForever.make((Animate) Animate.make(animation).autoRelease()).autoRelease();
		// The walk cycle runs alongside the MoveTo sequence; callBackRunMoveTo stops both on
		// arrival.
		this.sprite.runAction(act);
		// A zero distance gives a zero-length move that ends at once.
		float time = WYPoint.distance(getPositon(), targetPoint) / this.moveSpeed;
		MoveTo moveTo = (MoveTo) MoveTo.make(time, this.sprite.getPositionX(), this.sprite.getPositionY(), targetPoint.x, targetPoint.y).autoRelease();
		CallFunc callFunc = (CallFunc) CallFunc.make(this, "callBackRunMoveTo").autoRelease();
		Sequence sequence = (Sequence) Sequence.make(moveTo, callFunc).autoRelease();
		this.sprite.runAction(sequence);
	}

	public void runWaitActionAfterAttack() {
		// 0.5 s pause between heals, after which runAttackAnimation checks the target's hp again.
		DelayTime delayTime = (DelayTime) DelayTime.make(0.5f).autoRelease();
		CallFunc callFunc = (CallFunc) CallFunc.make(this, "runAttackAnimation").autoRelease();
		Sequence sequence = (Sequence) Sequence.make(delayTime, callFunc).autoRelease();
		this.sprite.runAction(sequence);
	}

	public void touchReleased(int endPointer, int linePointer) {
		// The sprites were passed as native pointers; from returns null when there is no sprite
		// for a pointer, and removal is then skipped.
		SpriteEx a = SpriteEx.from(endPointer);
		if (a != null) {
			this.layer.removeChild(a, true);
		}
		SpriteEx b = SpriteEx.from(linePointer);
		if (b != null) {
			this.layer.removeChild(b, true);
		}
	}
}
