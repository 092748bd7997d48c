/*
 * Runs a training dummy on a TrainLayer. Construction spawns a cloud animation and then the enemy
 * sprite with a hidden life bar, and marks the layer ready for touch. beaten lowers life and clips
 * the life bar, or on a lethal hit plays the death sequence and moves the layer on by dropping
 * focus, locking selection and showing the next scene. getFocus and loseFocus add a ring under the
 * sprite and shrink it away, with focusShown keeping to at most one. All hit geometry uses row 0
 * of ActorConfig.hitBox.
 */
package com.ixrovo.braveheart.actor;

import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.layer.TrainLayer;
import com.ixrovo.component.LifeBar;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.Blink;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.actions.TintTo;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;

public class TrainEnemy {
	

	private LifeBar lifeBar;
	private float maxLife, life, armor, damage;
	private int rewardScore;
	private SpriteEx bodySprite, focusSprite, cloudSprite;
	/**
	 * Read once at construction to place the cloud.
	 */
	private WYSize screenSize = Director.getInstance().getWindowSize();
	private boolean focusShown = false;
	/**
	 * Set once, on the lethal hit.
	 */
	boolean isDead = false;
	private TrainLayer layer;

	public TrainEnemy(TrainLayer layer) {
		this.layer = layer;
		maxLife = 50;
		life = maxLife;
		armor = 10;
		damage = 5;
		rewardScore = 120;
		// Places the cloud at 80% of the width and 45% of the height. createCloud also builds
		// bodySprite and lifeBar, so they exist only after this call.
		createCloud(screenSize.width * 0.8f, screenSize.height * 0.45f);
	
	}

	public void beaten(float beatenLife) {
		// A hit equal to or above remaining life kills; for example, 50 damage on 50 life. Life is
		// not lowered in that branch.
		if (life - beatenLife <= 0) {
			lifeBar.hide(false);
			bodySprite.stopAllActions(true);

			runDeadAnimation();
			isDead = true;
			layer.focus.enabled = false;
			layer.focus.hud.showAllTime();
			layer.focus.loseSelectedFocus();
			layer.selection.locked = true;
			layer.selection.getSelectedFocus();
			layer.showPriestSlipFinger();
			layer.show(layer.nextScene);
		} else {
			showHurtEffect();
			lifeBar.show();
			life = life - beatenLife;
			// Example: 50 life hit for 10 leaves 40, so the bar clips to 40 / 50 × 100 = 80.
			float percent = (life / maxLife) * 100f;
			lifeBar.setClipPercent(percent);
		}	
	}

	public void callBackDead() {
		// Last step of the death sequence; the sprite's children, such as the life bar, go with
		// it.
		layer.removeChild(bodySprite, true);
	}

	public void creatEnemySprite(float x, float y) {
		// 创建敌人精灵，添加进图层
		bodySprite = SpriteEx.make(ActorTextures.enemyTextures[0][0]);
		bodySprite.autoRelease();
		bodySprite.setAnchor(ActorConfig.anchors[0][0], 1 - ActorConfig.anchors[0][1]);
		bodySprite.setPosition(x, y);
		layer.addChild(bodySprite, 4);

		lifeBar = new LifeBar(2);
		bodySprite.addChild(lifeBar.getNode());
		lifeBar.hide(false);
		// The bar sits 0.1 of the sprite height above the top of the hit box.
		lifeBar.setPositon(bodySprite.getWidth() / 2,
				(1 - ActorConfig.hitBox[0][2] + 0.1f) * bodySprite
						.getHeight());

		// Called only once the sprite and life bar are in place.
		layer.setTouchOK();
	}
	
	public void createCloud(float x, float y) {
		cloudSprite = (SpriteEx) SpriteEx.make(ActorTextures.cloudFrames[0])
				.autoRelease();
		cloudSprite.setAnchor(0.5f, 0.1f);
		cloudSprite.setPosition(x, y);
		// Z order 2004 draws the cloud above the enemy, which is at 4.
		layer.addChild(cloudSprite, 2004);

		final Animation an = new Animation();
		an.autoRelease();
		for (int i = 0; i < ActorTextures.cloudFrames.length; i++) {
			// 0.1 s per cloud frame; removeCloud runs when the animation ends.
			an.addFrame(0.1f, ActorTextures.cloudFrames[i]);
		}
		CallFunc call = (CallFunc) (CallFunc.make(this, "removeCloud")
				.autoRelease());
		Sequence seq = (Sequence) (Sequence.make((Animate) Animate.make(an).autoRelease(), call).autoRelease());
		cloudSprite.runAction(seq);
		creatEnemySprite(x, y);

	}

	/**
	 * 
	 * @return the position that could be attacked from this point
	 */
	public WYPoint getBeAttackPositon() {
		// A point two body widths left of the sprite position, at the same height.
		return WYPoint.make(getPositon().x - getWidth() * 2f, getPositon().y);
	}
	
	public WYRect getBetenRect() {
		// Starts one body width left of the hit box and spans three widths from the sprite's y
		// position; for example, width 40 gives 120 across.
		return WYRect
				.make(WYPoint.make(getRect().minX() - getWidth(),
						bodySprite.getPositionY()), WYSize.make(
						3f * getWidth(), getHeight()));

	}

	public void getFocus() {
		// focusShown keeps a second ring from being added. A ring still shrinking from loseFocus
		// is removed first, so its pending removeFocus cannot take the new one.
		if (!focusShown) {
			removeFocus();
			focusSprite = (SpriteEx) SpriteEx.make(ActorTextures.focusFrame)
					.autoRelease();
			focusSprite.setPosition(bodySprite.getAnchorX()
					* bodySprite.getWidth(), bodySprite.getAnchorY()
					* bodySprite.getHeight());
			bodySprite.addChild(focusSprite, -1);
			focusShown = true;
		}
	}

	public float getHeight() {
		return bodySprite.getHeight()
				* (1 - ActorConfig.hitBox[0][2] - ActorConfig.hitBox[0][3]);
	}

	public WYPoint getPositon() {
		return WYPoint.make(bodySprite.getPositionX(),
				bodySprite.getPositionY());
	}

	public WYRect getRect() {
		return WYRect.make(bodySprite.getOriginX() + bodySprite.getWidth()
				* ActorConfig.hitBox[0][0], bodySprite.getOriginY()
				+ bodySprite.getHeight() * ActorConfig.hitBox[0][3],
				getWidth(), getHeight());
	}

	public float getWidth() {
		return bodySprite.getWidth()
				* (1 - ActorConfig.hitBox[0][0] - ActorConfig.hitBox[0][1]);
	}
    
	public void loseFocus() {
		if (focusShown && null != focusSprite) {
			CallFunc call = (CallFunc) (CallFunc.make(this, "removeFocus")
					.autoRelease());
			Sequence seq = (Sequence) (Sequence
					.make((ScaleTo) ScaleTo.make(0.1f, 1.2f, 1.0f).autoRelease(), call)
					.autoRelease());
			focusSprite.runAction(seq);
			focusShown = false;
		}
	}


	public void noTint() {
		TintTo tint = (TintTo) (TintTo.make(0f, WYColor3B.make(255, 255, 255),
				WYColor3B.make(255, 255, 255)).autoRelease());
		// Zero duration snaps the colour back to white before the death frames play.
		bodySprite.runAction(tint);
	}


	public void removeCloud() {
		cloudSprite.stopAllActions();
		layer.removeChild(cloudSprite, true);
		cloudSprite = null;
	}


	public void removeFocus() {
		if (null != focusSprite) {
			focusSprite.stopAllActions(false);
			bodySprite.removeChild(focusSprite, true);
			focusSprite = null;
		}
	}

	public void runDeadAnimation() {
		noTint();
		Animation deadAn = (Animation) (new Animation().autoRelease());
		for (int i = 0; i < ActorTextures.deadTextures[0].length; i++) {
			deadAn.addFrame(ActorConfig.deadFrameTimes[0][i],
					ActorTextures.deadTextures[0][i]);
		}
		Sequence seq = (Sequence.make((Animate) Animate.make(deadAn).autoRelease(), (Blink) Blink.make(0.5f, 3).autoRelease(), (CallFunc) CallFunc.make(this,"callBackDead").autoRelease()));
		bodySprite.runAction(seq);
		
	}
	
	public void showHurtEffect() {
		TintTo tint2 = (TintTo) (TintTo.make(0.1f, WYColor3B.make(255, 255, 255), 
				WYColor3B.make(ActorConfig.hurtColor[0], ActorConfig.hurtColor[1], ActorConfig.hurtColor[2])).autoRelease());
		// Tints to the hurt colour over 0.1 s and back again, about 0.2 s in total.
		Sequence seq = (Sequence) (Sequence.make(tint2, tint2.reverse()).autoRelease());
		bodySprite.runAction(seq);
	}
}
