/*
 * Base class for a battlefield combatant wrapping one SpriteEx, holding its combat stats and
 * running its fight loop through timed engine actions. The loop runs like this: walk toward the
 * target in short angle steps (runWalkToTargetByAngle, then callBackMovedOver), claim a left or
 * right slot beside it (setPositionToAttack), attack once the attack rectangle meets the target's
 * hit rectangle (checkIfCouldAttack), deal damage and wait (callBackAttackOver), then re-check
 * (callBackWaitActionOver). The integer status field and the action tags 0 to 5 on the sprite tie
 * these steps together, and every callback first re-checks status. Buffs, debuffs and effects
 * attach short-lived child sprites whose end-of-animation CallFunc removes them and undoes any
 * stat change. Slow motion is done by setting the rate of Speed wrappers found by tag.
 */
package com.ixrovo.braveheart.actor;

import com.ixrovo.braveheart.BraveHeart;
import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.data.AngleUtil;
import com.ixrovo.braveheart.layer.WarLayer;
import com.ixrovo.component.LifeBar;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.DelayTime;
import com.wiyun.engine.actions.MoveByAngle;
import com.wiyun.engine.actions.MoveTo;
import com.wiyun.engine.actions.Repeat;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.actions.Speed;
import com.wiyun.engine.actions.TintTo;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.nodes.SpriteFrame;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.TargetSelector;
import com.wiyun.engine.utils.Utilities;

/**
 * Subclasses supply the sprite, the attack, touch and body rectangles, width and height, the
 * per-state animations, and what happens on a hit, on relive and when a stun ends; this class only
 * sequences them and keeps the shared bookkeeping.
 */
public abstract class SpriteTarget {

    /**
     * Damage multiplier applied in checkIfMakeTargetBeaten while nunBuffed is set: an attack of 50
     * deals 50 * 1.2 = 60.
     */
    public static float criticalMultiplier;
    public static float slowRate;
    public static float weakRate;

    public static boolean showDebugRect;

    static {
        // These are static, so changing one at runtime changes it for every instance at once.
        criticalMultiplier = 1.2f;
        slowRate = 0.30f;
        weakRate = 0.20f;
        showDebugRect = false;
    }

    /**
     * Converts life to a 0 to 100 percentage for the bar clip: 30 of 120 gives 25. It relies on
     * maxLife already being set to a non-zero value, and it does nothing visible when no life bar
     * is attached.
     */
    protected void updateLifeBar() {
        float lifePercent = (getLife() / getMaxLife()) * 100;
        if (lifeBar != null) {
            lifeBar.setClipPercent(lifePercent);
        }
    }

    public abstract void actorRelive(int pointer);

    /**
     * End callback of setAmorIncrease: takes back the same amount that was added and removes the
     * effect sprite, whose pointer arrives as the int argument.
     */
    public void addAmorOver(float amorIncrease, int tag) {
        setDefense(defense - amorIncrease);
        callAnimationOver(tag);
    }

    /**
     * Sets nunBuffed, which doubles as the critical-hit switch in checkIfMakeTargetBeaten, and
     * plays a one-shot aura over the sprite's centre. The flag stays set after the aura sprite
     * removes itself; nothing in this class resets it.
     */
    public void addAttackByNun() {
        nunBuffed = true;
        SpriteEx auraSprite = SpriteEx.make(ActorTextures.nunAttackFrames[0]);
        auraSprite.autoRelease();
        auraSprite.setPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
        sprite.addChild(auraSprite);
        Animation auraAnimation = new Animation();
        auraAnimation.autoRelease();
        for (int i = 0; i < ActorTextures.nunAttackFrames.length; i++) {
            auraAnimation.addFrame(0.1f, ActorTextures.nunAttackFrames[i]);
        }
        auraSprite.runAction((Sequence) Sequence.make(
                (Animate) Animate.make(auraAnimation).autoRelease(),
                (CallFunc) CallFunc.make(new TargetSelector(this, "callAnimationOver(int)",
                        new Object[]{auraSprite.getPointer()})).autoRelease()
        ).autoRelease());
    }

    /**
     * End callback of setAttackIncrease: subtracts the bonus added there and removes the effect
     * sprite whose pointer is passed as the int.
     */
    public void addAttackOver(float attackIncrease, int tag) {
        setAttack(attack - attackIncrease);
        callAnimationOver(tag);
    }

    /**
     * Keeps flipX matching the target's side: the sprite is flipped while it stands left of the
     * target and unflipped once it is level with it or to its right. facingLeft mirrors the flip,
     * so each branch runs only on an actual change.
     */
    public void adjustDirection() {
        if (target == null || sprite == null) {
            return;
        }
        if (sprite.getPositionX() < target.getPositionX() && !facingLeft) {
            sprite.setFlipX(true);                    //adjust Direction
            facingLeft = true;
        }
        if (sprite.getPositionX() >= target.getPositionX() && facingLeft) {
            sprite.setFlipX(false);
            facingLeft = false;
        }
    }

    /**
     * Plays the arrow hit effect as a child tagged arrowTag, so childActionSlow and
     * childActionSlowResume can find it. When the animation ends, the child removes itself through
     * callAnimationOver.
     */
    public void arrowEffect() {
        SpriteEx arrowSprite = (SpriteEx) SpriteEx.make(ActorTextures.effectFrames[0][0]).autoRelease();
        arrowSprite.setPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
        sprite.addChild(arrowSprite);
        arrowSprite.setTag(arrowTag);

        Animation arrowAnimation = new Animation();

        for (int i = 0; i < ActorTextures.effectFrames[0].length; i++) {
            // The first two frames are shown for 0.04 s and the rest for 0.08 s, so an n-frame
            // sequence lasts 0.08 + 0.08 * (n - 2) seconds.
            if (i == 0 || i == 1) {
                arrowAnimation.addFrame(0.04f, ActorTextures.effectFrames[0][i]);
            } else {
                arrowAnimation.addFrame(0.08f, ActorTextures.effectFrames[0][i]);
            }
        }

        // Wrapped in Speed at rate 1 and tagged arrowActionTag so the effect can later be slowed
        // to 0.25 without being restarted.
        Speed speed = (Speed) Speed.make((Sequence) Sequence.make((Animate) Animate.make(arrowAnimation).autoRelease(),
                (CallFunc) CallFunc.make(new TargetSelector(this, "callAnimationOver(int)",
                        new Object[]{arrowSprite.getPointer()})).autoRelease()).autoRelease(), 1f).autoRelease();

        speed.setTag(arrowActionTag);
        arrowSprite.runAction(speed);
    }

    /**
     * Receives the hit. checkIfMakeTargetBeaten calls it with the attacker and the scaled attack,
     * and poisoned calls it once per tick with the poison source.
     */
    public abstract void beaten(SpriteTarget attackTarget, float damage);

    /**
     * Shared end-of-animation callback for the effect sprites. The int is the native pointer that
     * the CallFunc captured when it was built; SpriteEx.from turns it back into the node, and the
     * node is removed from this sprite with cleanup. A null lookup is skipped.
     */
    public void callAnimationOver(int pointer) {
        SpriteEx animationSprite = SpriteEx.from(pointer);
        if (animationSprite != null) {
            sprite.removeChild(animationSprite, true);
        }
    }

    /**
     * Called when an attack ends. It does nothing while stunned, feared or dead; otherwise it
     * applies the hit if the target is still in reach and then starts the post-attack wait.
     */
    public void callBackAttackOver() {
        if (checkIfRunAction()) {
            checkIfMakeTargetBeaten();
            runWaitActionAfterAttack();
        }
    }

    /**
     * Continues the walking loop: each 0.2 s step from runWalkToTargetByAngle ends here and starts
     * the next one while the status is still walk. If the target has been cleared, it drops to
     * standing.
     */
    public void callBackMovedOver() {
        if (status != statusDead) {
            if (!checkIfRunAction()) {
                return;
            }
            if (target != null) {
                if (status == statusWalk) {
                    runWalkToTargetByAngle();
                }
            } else {
                stopAllAction();
                runStandAnimation();
                setStatus(statusStand);
            }
        }
    }

    /**
     * End callback of runMoveToAction: the free move has arrived, so the walk cycle is swapped for
     * the stand animation.
     */
    public void callBackRunMoveTo() {
        if (status != statusDead) {
            if (!checkIfRunAction()) {
                return;
            }
            stopWalkingAnimation();
            runStandAnimation();
            setStatus(statusStand);
        }
    }

    /**
     * Runs after attackWaitTime has elapsed. It returns early on walk, because a walk has already
     * been started elsewhere, and falls back to standing when the target is gone or dead.
     */
    public void callBackWaitActionOver() {
        if (status != statusDead) {
            if (!checkIfRunAction()) {
                return;
            }
            if (getStatus() == statusWalk) {
                return;
            }
            if (!checkTargetStatus()) {
                runStandAnimation();
                setStatus(statusStand);
            } else {
                targetPosition = target.getPositon();
                // The order of the two tests matters. If the target has moved more than 20 since
                // the last swing, checkIfCouldAttack is never called and the actor walks.
                // Otherwise checkIfCouldAttack runs and, when in range, starts the next attack
                // itself, so the walk branch is skipped.
                if (WYPoint.distance(lastTargetPosition, targetPosition) > 20f || !checkIfCouldAttack()) {
                    runWalkingAnimation();
                    runWalkToTargetByAngle();
                    setStatus(statusWalk);
                }
            }
        }
    }

    /**
     * End callback of runWalkToTargetMoveTo. checkIfCouldAttack starts the attack when the slot
     * brought the actor in range. If it is out of range and the target is still alive, the actor
     * keeps walking and claims a slot again.
     */
    public void callBackWalkToTargetMoveTo() {
        if (status != statusDead) {
            if (!checkIfRunAction()) {
                return;
            }
            if (!checkIfCouldAttack()) {
                if (!checkTargetStatus()) {
                    stopAllAction();
                    runStandAnimation();
                    setStatus(statusStand);
                } else {
                    stopAllAction();
                    runWalkingAnimation();
                    setPositionToAttack();
                    // Status 9 is the one spriteStep's second case watches, to re-position while
                    // the target itself keeps moving.
                    setStatus(9);
                }
            }
        }
    }

    /**
     * Has side effects as well as a result. When the attack rectangle meets the target's hit
     * rectangle, it records the target's position for the 20-unit drift test in
     * callBackWaitActionOver, stops every tagged action, starts the attack animation and sets
     * statusAttack.
     */
    public boolean checkIfCouldAttack() {
        boolean couldAttack = false;
        if (status != statusDead) {
            if (checkTargetStatus()) {
                if (getAttackRect().isIntersect(target.getBetenRect())) {
                    couldAttack = true;
                    lastTargetPosition = target.getPositon();
                    stopAllAction();
                    runAttackAnimation();
                    setStatus(statusAttack);
                }
            }
        }
        return couldAttack;
    }

    /**
     * Applies damage only if the target is alive and still inside the attack rectangle when the
     * swing ends, so a target that steps out during the animation takes no hit.
     */
    public void checkIfMakeTargetBeaten() {
        if (target != null) {
            if (target.getStatus() != statusDead) {
                if (getAttackRect().isIntersect(target.getBetenRect())) {
                    float attack_ = getAttack();
                    if (nunBuffed) {
                        attack_ = getAttack() * criticalMultiplier;
                    }
                    target.beaten(this, attack_);
                }
            }
        }
    }

    /**
     * Gate used by the callbacks: false for dead, dizzy and status 7, the value setFear writes.
     * This lets pending callbacks from interrupted actions fall through harmlessly.
     */
    public boolean checkIfRunAction() {
        if (status != statusDead && status != statusDizzy && status != 7) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkTargetStatus() {
        if (target != null) {
            if (target.getStatus() != statusDead) {
                return true;
            }
        }
        return false;
    }

    /**
     * Slows each effect child that is currently attached by looking it up by its node tag, then
     * its Speed wrapper by action tag, and setting rate 0.25. This matches the 0.25 factor used
     * for sprite actions under WarLayer.slowMotion. Missing children or actions are skipped.
     */
    public void childActionSlow() {
        Node child = sprite.getChild(arrowTag);
        if (child != null) {
            Speed speed = Speed.from(child.getActionPointer(arrowActionTag));
            if (speed != null) {
                speed.setSpeed(0.25f);
            }
        }
        child = sprite.getChild(fireBallTag);
        if (child != null) {
            Speed speed = Speed.from(child.getActionPointer(fireBallActionTag));
            if (speed != null) {
                speed.setSpeed(0.25f);
            }
        }
        child = sprite.getChild(yunshiTag);
        if (child != null) {
            Speed speed = Speed.from(child.getActionPointer(yunshiActionTag));
            if (speed != null) {
                speed.setSpeed(0.25f);
            }
        }
        child = sprite.getChild(poisonTag);
        if (child != null) {
            Speed speed = Speed.from(child.getActionPointer(poisonActionTag));
            if (speed != null) {
                speed.setSpeed(0.25f);
            }
        }
        child = sprite.getChild(skillEffectTag);
        if (child != null) {
            Speed speed = Speed.from(child.getActionPointer(skillActionTag));
            if (speed != null) {
                speed.setSpeed(0.25f);
            }
        }
    }

    /**
     * Mirror of childActionSlow that puts every found effect wrapper back to rate 1.
     */
    public void childActionSlowResume() {
        Node child = sprite.getChild(arrowTag);
        if (child != null) {
            Speed speed = Speed.from(child.getActionPointer(arrowActionTag));
            if (speed != null) {
                speed.setSpeed(1.0f);
            }
        }
        child = sprite.getChild(fireBallTag);
        if (child != null) {
            Speed speed = Speed.from(child.getActionPointer(fireBallActionTag));
            if (speed != null) {
                speed.setSpeed(1.0f);
            }
        }
        child = sprite.getChild(yunshiTag);
        if (child != null) {
            Speed speed = Speed.from(child.getActionPointer(yunshiActionTag));
            if (speed != null) {
                speed.setSpeed(1.0f);
            }
        }
        child = sprite.getChild(poisonTag);
        if (child != null) {
            Speed speed = Speed.from(child.getActionPointer(poisonActionTag));
            if (speed != null) {
                speed.setSpeed(1.0f);
            }
        }
        child = sprite.getChild(skillEffectTag);
        if (child != null) {
            Speed speed = Speed.from(child.getActionPointer(skillActionTag));
            if (speed != null) {
                speed.setSpeed(1.0f);
            }
        }
    }

    public abstract void clearPositonToAttack();

    /**
     * Shows the stun icon a quarter of getHeight() above the actor's height. When it finishes,
     * dizzyOver ends the stun and removes the icon.
     */
    public void dizzyAnimation(float dizzyTime) {
        SpriteEx dizzySprite = SpriteEx.make(ActorTextures.dizzyFrames[0]);
        dizzySprite.autoRelease();
        dizzySprite.setPosition(sprite.getWidth() / 2, getHeight() + getHeight() / 4);
        sprite.addChild(dizzySprite);
        Animation dizzyAnimation = new Animation();
        dizzyAnimation.autoRelease();
        for (int i = 0; i < ActorTextures.dizzyFrames.length; i++) {
            dizzyAnimation.addFrame(0.1f, ActorTextures.dizzyFrames[i]);
        }
        // Loop count is dizzyTime truncated to whole seconds, so 3.7 gives 3. Each loop lasts the
        // frame count * 0.1 s plus 0.25 s, so the real stun length follows the frame count rather
        // than dizzyTime itself.
        dizzySprite.runAction((Sequence) Sequence.make((Repeat) Repeat.make((Sequence) Sequence.make((Animate) Animate.make(dizzyAnimation).autoRelease(),
                (DelayTime) DelayTime.make(0.25f).autoRelease()).autoRelease(), (int) (dizzyTime / 1.0f)
        ).autoRelease(),
                (CallFunc) CallFunc.make(new TargetSelector(this, "dizzyOver(int)",
                        new Object[]{dizzySprite.getPointer()})).autoRelease()).autoRelease());
    }

    /**
     * Order matters: the subclass restores behaviour first, then the icon sprite is removed.
     */
    public void dizzyOver(int pointer) {
        dizzyOverToDoAction();
        callAnimationOver(pointer);
    }

    public abstract void dizzyOverToDoAction();

    /**
     * Heals and clamps to maxLife. Unlike heal, it skips the dead check, ignores healBonusPercent
     * and plays no sound. It then shows the life bar.
     */
    public void enemyHeal(float healValue) {
        life += healValue;
        if (life > getMaxLife()) {
            life = getMaxLife();
        }
        updateLifeBar();
        SpriteEx whiteSprite = SpriteEx.make(ActorTextures.healFrames[0]);
        whiteSprite.autoRelease();
        whiteSprite.setPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
        sprite.addChild(whiteSprite);
        Animation whiteAnimation = new Animation();
        whiteAnimation.autoRelease();
        for (int i = 0; i < ActorTextures.enemyHealFrames.length; i++) {
            whiteAnimation.addFrame(0.12f, ActorTextures.enemyHealFrames[i]);
        }
        whiteSprite.runAction((Sequence) Sequence.make((Animate) Animate.make(whiteAnimation).autoRelease(),
                (CallFunc) CallFunc.make(new TargetSelector(this, "callAnimationOver(int)",
                        new Object[]{whiteSprite.getPointer()})).autoRelease()).autoRelease());
        if (lifeBar != null) {
            lifeBar.show();
        }
    }

    /**
     * End callback of setFear: stops the walk cycle started for the flight, hands control back to
     * the subclass and removes the fear icon.
     */
    public void fearOver(int tag) {
        stopWalkingAnimation();
        dizzyOverToDoAction();
        callAnimationOver(tag);
    }

    /**
     * Fire-ball hit effect, built the same way as arrowEffect with a uniform 0.05 s per frame,
     * under fireBallTag and fireBallActionTag.
     */
    public void fireBallEffect() {
        SpriteEx arrowSprite = (SpriteEx) SpriteEx.make(ActorTextures.effectFrames[1][0]).autoRelease();
        arrowSprite.setPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
        sprite.addChild(arrowSprite);
        arrowSprite.setTag(fireBallTag);

        Animation arrowAnimation = new Animation();

        for (int i = 0; i < ActorTextures.effectFrames[1].length; i++) {
            arrowAnimation.addFrame(0.05f, ActorTextures.effectFrames[1][i]);
        }

        Speed speed = Speed.make((Sequence) Sequence.make((Animate) Animate.make(arrowAnimation).autoRelease(),
                (CallFunc) CallFunc.make(new TargetSelector(this, "callAnimationOver(int)",
                        new Object[]{arrowSprite.getPointer()})).autoRelease()).autoRelease(), 1f);
        speed.setTag(fireBallActionTag);
        arrowSprite.runAction(speed);
    }

    public float getAttack() {
        return attack;
    }

    public abstract WYRect getAttackRect();

    public float getAttackSpeed() {
        return attackSpeed;
    }

    /**
     * The rectangle attackers must intersect. It spans the sprite's width centred on its x and
     * runs from its y to y + getHeight().
     */
    public WYRect getBetenRect() {
        return WYRect.make(WYPoint.make(sprite.getPositionX() - sprite.getWidth() / 2, sprite.getPositionY()),
                WYSize.make(sprite.getWidth(), getHeight()));
    }

    public float getDefense() {
        return defense;
    }

    /**
     * Attaches a selection marker behind the sprite. While an earlier marker exists, tReleased
     * removes it first.
     */
    public void getFocused() {
        if (sprite != null && status != statusDead) {
            // An earlier effect, idle or still playing its loseFocus shrink, is dropped at once, so
            // only one focus effect is ever attached.
            if (focusEffect != null) {
                tReleased();
            }
            // Actors derived from BaseActor get the actor marker texture; everything else gets the
            // enemy one.
            if (this instanceof BaseActor) {
                focusEffect = (SpriteEx) SpriteEx.make(ActorTextures.actorFocusTexture).autoRelease();
            } else {
                focusEffect = (SpriteEx) SpriteEx.make(ActorTextures.enemyFocusTexture).autoRelease();
            }
            // Positioned at the sprite's anchor point expressed in its own local space, so the
            // marker sits under the node's origin whatever its anchor is.
            focusEffect.setPosition(sprite.getAnchorX() * sprite.getWidth(), sprite.getAnchorY() * sprite.getHeight());
            sprite.addChild(focusEffect, -1);
            focused = true;
        }
    }

    public abstract float getHatredPercent();

    public abstract float getHeight();

    /**
     * Slot point to the left of this target for the given attacker, one combined width away and
     * clamped so this target's half width stays on screen. Example: x = 100 with widths 40 and 30
     * gives 30, which is raised to the minimum of 20.
     */
    public WYPoint getLeftAttactPostion(SpriteTarget enemy) {
        float x = this.getPositionX() - (getWidth() + enemy.getWidth());
        if (x < this.getWidth() / 2) {
            x = this.getWidth() / 2;
        } else if (x > windowSize.width - this.getWidth() / 2) {
            x = windowSize.width - this.getWidth() / 2;
        }
        return WYPoint.make(x, this.getPositionY());
    }

    public int getLevel() {
        return this.level;
    }

    public float getLife() {
        return life;
    }

    public float getMaxLife() {
        return maxLife;
    }

    public float getPositionX() {
        return sprite.getPositionX();
    }

    public float getPositionY() {
        return sprite.getPositionY();
    }

    public WYPoint getPositon() {
        return sprite == null ? null : WYPoint.make(sprite.getPositionX(), sprite.getPositionY());
    }

    public abstract WYRect getRect();

    /**
     * Right-hand counterpart of getLeftAttactPostion: x plus both widths, clamped to the same
     * screen range.
     */
    public WYPoint getRightAttactPostion(SpriteTarget enemy) {
        float x = this.getPositionX() + (getWidth() + enemy.getWidth());
        if (x < this.getWidth() / 2) {
            x = this.getWidth() / 2;
        } else if (x > windowSize.width - this.getWidth() / 2) {
            x = windowSize.width - this.getWidth() / 2;
        }
        return WYPoint.make(x, this.getPositionY());
    }

    public float getSpecialDuckProRate() {
        return this.specialDuckProRate;
    }

    /**
     * While iced, speed drops to 30% and is truncated to int: 100 gives 30, and 3 gives 0. Move
     * times are computed as distance divided by this value.
     */
    public int getSpeed() {
        if (iced) {
            return ((int) (speed * 0.3f));
        } else {
            return speed;
        }
    }

    public int getStatus() {
        return status;
    }

    public SpriteTarget getTarget() {
        return target;
    }

    public abstract WYRect getTouchRect();

    /**
     * Horizontal centre and vertical middle of getRect; distances between actors are measured
     * between these points.
     */
    public WYPoint getWatchPoint() {
        return WYPoint.make(getPositionX(), getRect().minY() + getHeight() / 2);
    }

    public abstract float getWidth();

    /**
     * Dead actors are not healed. healBonusPercent of -1 means no bonus.
     */
    public void heal(float healValue) {
        if (status != statusDead) {
            // The bonus is a percentage on top of the base amount: with healBonusPercent 50, a
            // heal of 100 adds 150. The field's default of 0 gives the base amount.
            if (healBonusPercent != -1f) {
                float addLife = (1 + healBonusPercent / 100) * healValue;
                life += addLife;
            } else {
                life += healValue;
            }
            if (life > getMaxLife()) {
                life = getMaxLife();
            }
            updateLifeBar();
            SpriteEx whiteSprite = SpriteEx.make(ActorTextures.healFrames[0]);
            whiteSprite.autoRelease();
            whiteSprite.setPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
            sprite.addChild(whiteSprite);
            Animation whiteAnimation = new Animation();
            whiteAnimation.autoRelease();
            // Uses exactly five fixed frames, so healFrames must hold at least five entries.
            whiteAnimation.addFrame(0.12f, ActorTextures.healFrames[0]);
            whiteAnimation.addFrame(0.12f, ActorTextures.healFrames[1]);
            whiteAnimation.addFrame(0.12f, ActorTextures.healFrames[2]);
            whiteAnimation.addFrame(0.12f, ActorTextures.healFrames[3]);
            whiteAnimation.addFrame(0.12f, ActorTextures.healFrames[4]);
            whiteSprite.runAction((Sequence) Sequence.make((Animate) Animate.make(whiteAnimation).autoRelease(),
                    (CallFunc) CallFunc.make(new TargetSelector(this, "callAnimationOver(int)", new Object[]{whiteSprite.getPointer()})).autoRelease()).autoRelease());
            if (lifeBar != null) {
                lifeBar.show();
            }
            BraveHeart.soundPlayer.playSound(3);
        }
    }

    /**
     * Heal over time: the ground aura loops `times` animation cycles behind the sprite while
     * huichunFlash delivers the ticks.
     */
    public void huichun(float value, int times) {
        if (status != statusDead) {
            if (status != statusDead) {
                SpriteEx huichunSprite = SpriteEx.make(ActorTextures.huichunFrames[0]);
                huichunSprite.autoRelease();
                huichunSprite.setPosition(sprite.getWidth() / 2, sprite.getHeight() * 0.1f);
                sprite.addChild(huichunSprite, -1);
                Animation huichunAnimation = new Animation();
                huichunAnimation.autoRelease();
                for (int j = 0; j < ActorTextures.huichunFrames.length; j++) {
                    huichunAnimation.addFrame(0.1f, ActorTextures.huichunFrames[j]);
                }
                // Repeat count is `times` itself, so the aura plays `times` cycles of frameCount *
                // 0.1 s each and then removes itself.
                huichunSprite.runAction((Sequence) Sequence.make((Repeat) Repeat.make(
                        (Animate) Animate.make(huichunAnimation).autoRelease(),
                        (int) times).autoRelease(),
                        (CallFunc) CallFunc.make(new TargetSelector(this, "callAnimationOver(int)",
                                new Object[]{huichunSprite.getPointer()})).autoRelease()).autoRelease());
            }
            huichunFlash(value, times);
        }
    }

    public void huichunFlash(float value, int times) {
        if (status != statusDead) {
            // heals once now, then schedules itself again one second later with one tick fewer
            int times_ = times - 1;
            if (times_ > 0) {
                huichunHeal(value);
                CallFunc callFunc = (CallFunc) CallFunc.make(new TargetSelector(this, "huichunFlash(float, int)",
                        new Object[]{value, times_})).autoRelease();
                Sequence sequence = (Sequence) Sequence.make((DelayTime) DelayTime.make(1.0f).autoRelease(),
                        callFunc).autoRelease();
                // The delay sequence is untagged, so none of the stop*Animation methods stop it;
                // the dead check at the top ends the chain instead.
                sprite.runAction(sequence);
            }
        }
    }

    /**
     * Tick body of huichunFlash: adds life, clamps to maxLife and refreshes and shows the bar,
     * with no bonus and no animation.
     */
    public void huichunHeal(float addLife) {
        if (status != statusDead) {
            life += addLife;
            if (life > getMaxLife()) {
                life = getMaxLife();
            }
            updateLifeBar();
            if (lifeBar != null) {
                lifeBar.show();
            }
        }
    }

    /**
     * Final step of setIceEffect's sequence; from here getSpeed returns the full speed again.
     */
    public void icedOver() {
        iced = false;
    }

    public abstract void init();

    /**
     * Default immunity checks consulted by setDizzy, setFear and setSheepEffect; a subclass
     * returns false to resist that effect.
     */
    public boolean isCouldDizzy() {
        return true;
    }

    public boolean isCouldFear() {
        return true;
    }

    public boolean isCouldSheep() {
        return true;
    }

    /**
     * Plays a 0.1 s ScaleTo and its reverse on the marker, then removes it through tReleased.
     * getFocused can replace the marker before this ends.
     */
    public void loseFocus() {
        if (sprite != null && status != statusDead && focused && focusEffect != null) {
            ScaleTo focusScaleTo = (ScaleTo) ScaleTo.make(0.1f, 1f, 1.2f).autoRelease();
            CallFunc callFunc = (CallFunc) CallFunc.make(this,"tReleased").autoRelease();
            Sequence sequence = (Sequence) Sequence.make(focusScaleTo,focusScaleTo.reverse(),callFunc).autoRelease();
            focusEffect.runAction(sequence);
        }
        // Cleared even when no animation was started, so focused never stays set for a dead or
        // sprite-less actor.
        focused = false;
    }

    /**
     * Immediate variant of loseFocus: removes the marker with no scale animation.
     */
    public void loseFocusLiKe() {
        if (sprite != null && status != statusDead && focused && focusEffect != null) {
            tReleased();
        }
        focused = false;
    }

    /**
     * One visual burst followed by damage ticks; see poisoned for the count.
     */
    public void makePoison(Object attackTarget, float poisonValue, int times) {
        poisionAnimation();
        poisoned(attackTarget, poisonValue, times);
    }

    /**
     * Zero-duration tint back to white, cancelling any hurt or ice colouring.
     */
    public void noTint() {
        TintTo tintTo = (TintTo) TintTo.make(0f, WYColor3B.make(255, 255, 255), WYColor3B.make(255, 255, 255)).autoRelease();
        sprite.runAction(tintTo);
    }

    /**
     * Uses exactly five fixed frames, so poisonFrames must hold at least five entries.
     */
    public void poisionAnimation() {
        SpriteEx whiteSprite = SpriteEx.make(ActorTextures.poisonFrames[0]);
        whiteSprite.autoRelease();
        whiteSprite.setPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
        sprite.addChild(whiteSprite);
        Animation whiteAnimation = new Animation();
        whiteAnimation.autoRelease();
        whiteAnimation.addFrame(0.15f, ActorTextures.poisonFrames[0]);
        whiteAnimation.addFrame(0.15f, ActorTextures.poisonFrames[1]);
        whiteAnimation.addFrame(0.15f, ActorTextures.poisonFrames[2]);
        whiteAnimation.addFrame(0.15f, ActorTextures.poisonFrames[3]);
        whiteAnimation.addFrame(0.15f, ActorTextures.poisonFrames[4]);
        whiteSprite.runAction((Sequence) Sequence.make((Animate) Animate.make(whiteAnimation).autoRelease(),
                (CallFunc) CallFunc.make(new TargetSelector(this, "callAnimationOver(int)",
                        new Object[]{whiteSprite.getPointer()})).autoRelease()).autoRelease());
    }

    /**
     * Deals one hit per call, then reschedules one second later with one fewer. Trace for times =
     * 3: hits at 0, 1 and 2 seconds, then count becomes -1 and the chain stops. times = 0 deals no
     * damage. The source is typed Object so the TargetSelector signature can carry it.
     */
    public void poisoned(Object attackTarget, float poisonValue, int times) {
        int count = times - 1;
        if (count >= 0) {
            beaten((SpriteTarget) attackTarget, poisonValue);
            CallFunc callFunc = (CallFunc) CallFunc.make(new TargetSelector(this, "poisoned(Object, float, int)",
                    new Object[]{attackTarget, poisonValue, count})).autoRelease();
            Sequence sequence = (Sequence) Sequence.make((DelayTime) DelayTime.make(1.0f).autoRelease(),
                    callFunc).autoRelease();
            sprite.runAction(sequence);
        }
    }

    /**
     * One-shot armour visual with no stat change; setAmorIncrease changes the stat.
     */
    public void priestAddAmorAnimation() {
        SpriteEx priestSprite = SpriteEx.make(ActorTextures.priestAmorFrames[0]);
        priestSprite.autoRelease();
        priestSprite.setPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
        sprite.addChild(priestSprite);
        Animation priestAnimation = new Animation();
        priestAnimation.autoRelease();
        for (int i = 0; i < ActorTextures.priestAmorFrames.length; i++) {
            priestAnimation.addFrame(0.2f, ActorTextures.priestAmorFrames[i]);
        }
        priestSprite.runAction((Sequence) Sequence.make((Animate) Animate.make(priestAnimation).autoRelease(),
                (CallFunc) CallFunc.make(new TargetSelector(this, "callAnimationOver(int)",
                        new Object[]{priestSprite.getPointer()})).autoRelease()).autoRelease());
    }

    /**
     * Plays the relive animation on the side given by facingLeft, at 25% or 75% of the width. At
     * its end it passes the effect sprite's pointer to the subclass's actorRelive.
     */
    public void reLive() {
        SpriteEx reSprite = (SpriteEx) SpriteEx.make(ActorTextures.reliveFrames[0]).autoRelease();
        if (facingLeft) {
            reSprite.setPosition(sprite.getWidth() * 0.25f, sprite.getHeight() / 2);
        } else {
            reSprite.setPosition(sprite.getWidth() * 0.75f, sprite.getHeight() / 2);
        }
        sprite.addChild(reSprite);

        Animation reAnimation = new Animation();

        for (int i = 0; i < ActorTextures.reliveFrames.length; i++) {
            reAnimation.addFrame(0.15f, ActorTextures.reliveFrames[i]);
        }

        reSprite.runAction(Sequence.make((Animate) Animate.make(reAnimation).autoRelease(),
                CallFunc.make(new TargetSelector(this, "actorRelive(int)", new Object[]{reSprite.getPointer()}))));
    }

    /**
     * Restores rate 1 on the walk (0), move (1) and attack (3) wrappers and on all effect
     * children. The wait sequence on tag 2 is not a Speed and is left alone.
     */
    public void resumeAnimation() {
        if (sprite != null) {
            Speed speed = Speed.from(sprite.getActionPointer(0));
            if (speed != null) {
                speed.setSpeed(1.0f);
            }
            speed = Speed.from(sprite.getActionPointer(1));
            if (speed != null) {
                speed.setSpeed(1.0f);
            }
            speed = Speed.from(sprite.getActionPointer(3));
            if (speed != null) {
                speed.setSpeed(1.0f);
            }
            childActionSlowResume();
        }
    }

    public abstract void runAttackAnimation();

    public abstract void runDeadAnimation();

    /**
     * Free move to a point without engaging anyone. The flip rule matches adjustDirection: flipped
     * while the destination lies to the right.
     */
    public void runMoveToAction(WYPoint point) {
        if (point.x > sprite.getPositionX() && !facingLeft) {
            sprite.setFlipX(true);                    //adjust Direction
            facingLeft = true;
        } else if (point.x < sprite.getPositionX() && facingLeft) {
            sprite.setFlipX(false);
            facingLeft = false;
        }
        // Duration is distance divided by current speed: 200 units at speed 100 takes 2 s, and at
        // 30 while iced it takes about 6.7 s.
        float time = WYPoint.distance(getPositon(), point) / getSpeed();
        Speed speed = (Speed) Speed.make((Sequence) Sequence.make((MoveTo) MoveTo.make(time, sprite.getPositionX(),
                sprite.getPositionY(), point.x, point.y).autoRelease(),
                (CallFunc) CallFunc.make(this, "callBackRunMoveTo").autoRelease()).autoRelease(), WarLayer.slowMotion ? 0.25f : 1f).autoRelease();
        // Tag 1 is the move slot: stopMoveAnimation stops it and slowAnimation and resumeAnimation
        // find its Speed wrapper.
        speed.setTag(1);
        sprite.runAction(speed);
    }

    public abstract void runStandAnimation();

    /**
     * Pause between swings. The sequence is tagged 2, which stopAllAction does not stop, so
     * callBackWaitActionOver re-checks status before acting.
     */
    public void runWaitActionAfterAttack() {
        if (status != statusDead) {
            if (!checkIfRunAction()) {
                return;
            }
            Sequence sequence = (Sequence) Sequence.make((DelayTime) DelayTime.make(attackWaitTime).autoRelease(),
                    (CallFunc) CallFunc.make(this, "callBackWaitActionOver").autoRelease()).autoRelease();
            sequence.setTag(2);
            sprite.runAction(sequence);
            setStatus(statusWaitAttack);
        }
    }

    /**
     * One 0.2 s heading step toward the target. callBackMovedOver chains the next step, so the
     * heading is recomputed as the target moves.
     */
    public void runWalkToTargetByAngle() {
        if (status != statusDead) {
            if (!checkTargetStatus()) {
                stopAllAction();
                runStandAnimation();
                setStatus(statusStand);
                // The target is cleared here so that callBackMovedOver's null branch keeps the
                // actor standing.
                target = null;
                return;
            }
            //enough close, cancel walking action
            float distance = WYPoint.distance(getWatchPoint(), target.getWatchPoint());
            // Close enough when the watch points are nearer than the two widths added together;
            // the actor then stops stepping and claims an attack slot instead.
            if (distance < target.getWidth() + getWidth()) {
                stopMoveAnimation();
                setPositionToAttack();
                setStatus(9);
                return;
            }
            // The aim point is clamped to 20 units inside the screen horizontally, and vertically
            // between 20 and the map's height limit, so the heading never points off the
            // playfield.
            float x = target.getPositionX();
            if (x < 20) {
                x = 20;
            } else if (x > windowSize.width - 20) {
                x = windowSize.width - 20;
            }
            float y = target.getPositionY();
            if (y < 20) {
                y = 20;
            } else if (y > windowSize.height * warLayer.getMapLimitY()) {
                y = windowSize.height * warLayer.getMapLimitY();
            }
            int angle = AngleUtil.getAngle(getPositionX(), getPositionY(), x, y);
            // MoveByAngle covers getSpeed() units per second along the angle for 0.2 s, i.e. a
            // fifth of the speed per step.
            MoveByAngle moveTo = (MoveByAngle) MoveByAngle.make(0.2f, angle, getSpeed()).autoRelease();
            CallFunc callBackMoveOver = (CallFunc) CallFunc.make(this, "callBackMovedOver").autoRelease();
            Sequence sequence = (Sequence) Sequence.make(moveTo, callBackMoveOver).autoRelease();
            Speed speed = (Speed) Speed.make(sequence, WarLayer.slowMotion ? 0.25f : 1f).autoRelease();
            speed.setTag(1);
            sprite.runAction(speed);
        }
    }

    /**
     * Walks straight to an attack slot point after clamping it with the same bounds as
     * runWalkToTargetByAngle; on arrival callBackWalkToTargetMoveTo decides what comes next.
     */
    public void runWalkToTargetMoveTo(WYPoint point) {
        float x = point.x;
        if (x < 20) {
            x = 20;
        } else if (x > windowSize.width - 20) {
            x = windowSize.width - 20;
        }
        float y = point.y;
        if (y < 20) {
            y = 20;
        } else if (y > windowSize.height * warLayer.getMapLimitY()) {
            y = windowSize.height * warLayer.getMapLimitY();
        }
        WYPoint destination = WYPoint.make(x, y);
        // Same distance-over-speed timing as runMoveToAction, measured to the clamped point.
        float time = WYPoint.distance(getPositon(), destination) / getSpeed();
        Speed speed = (Speed) Speed.make((Sequence) Sequence.make((MoveTo) MoveTo.make(time, getPositionX(),
                getPositionY(), destination.x, destination.y).autoRelease(), (CallFunc) CallFunc.make(this, "callBackWalkToTargetMoveTo").autoRelease()).autoRelease(), WarLayer.slowMotion ? 0.25f : 1.0f).autoRelease();
        speed.setTag(1);
        sprite.runAction(speed);
    }

    public abstract void runWalkingAnimation();

    /**
     * Raises defense at once and schedules its removal: the icon loops (int) times cycles, then
     * addAmorOver subtracts the same amount. A fractional times is truncated, so 2.9 gives 2
     * cycles.
     */
    public void setAmorIncrease(float increaseAmorValue, float times) {
        setDefense(defense + increaseAmorValue);
        SpriteEx huichunSprite = SpriteEx.make(ActorTextures.amorIncreaseFrames[0]);
        huichunSprite.autoRelease();
        huichunSprite.setPosition(sprite.getWidth() / 2, sprite.getHeight() * 0.1f);
        sprite.addChild(huichunSprite, -1);
        Animation huichunAnimation = new Animation();
        huichunAnimation.autoRelease();
        for (int j = 0; j < ActorTextures.amorIncreaseFrames.length; j++) {
            huichunAnimation.addFrame(0.1f, ActorTextures.amorIncreaseFrames[j]);
        }
        huichunSprite.runAction((Sequence) Sequence.make((Repeat) Repeat.make(
                (Animate) Animate.make(huichunAnimation).autoRelease(),
                (int) times).autoRelease(),
                (CallFunc) CallFunc.make(new TargetSelector(this, "addAmorOver(float, int)",
                        new Object[]{increaseAmorValue, huichunSprite.getPointer()})).autoRelease()).autoRelease());
    }

    public void setAttack(float attackValue) {
        this.attack = attackValue;
    }

    /**
     * Attack counterpart of setAmorIncrease: +value now, then addAttackOver removes it after (int)
     * times cycles of frameCount * 0.1 s.
     */
    public void setAttackIncrease(float increaseAttackValue, float times) {
        setAttack(attack + increaseAttackValue);
        SpriteEx huichunSprite = SpriteEx.make(ActorTextures.attackIncreaseFrames[0]);
        huichunSprite.autoRelease();
        huichunSprite.setPosition(sprite.getWidth() / 2, sprite.getHeight() * 0.1f);
        sprite.addChild(huichunSprite, -1);
        Animation huichunAnimation = new Animation();
        huichunAnimation.autoRelease();
        for (int j = 0; j < ActorTextures.attackIncreaseFrames.length; j++) {
            huichunAnimation.addFrame(0.1f, ActorTextures.attackIncreaseFrames[j]);
        }
        huichunSprite.runAction((Sequence) Sequence.make((Repeat) Repeat.make(
                (Animate) Animate.make(huichunAnimation).autoRelease(),
                (int) times).autoRelease(),
                (CallFunc) CallFunc.make(new TargetSelector(this, "addAttackOver(float, int)",
                        new Object[]{increaseAttackValue, huichunSprite.getPointer()})).autoRelease()).autoRelease());
    }

    public void setAttackSpeed(float attackSpeedValue) {
        this.attackSpeed = attackSpeedValue;
    }

    public void setDefense(float defenseValue) {
        this.defense = defenseValue;
    }

    /**
     * Stuns a living actor that accepts it: all tagged actions stop, status becomes statusDizzy so
     * checkIfRunAction blocks every pending callback, and dizzyAnimation schedules the recovery.
     */
    public void setDizzy(float dizzyTime) {
        if (status != statusDead && isCouldDizzy()) {
            stopAllAction();
            runStandAnimation();
            status = statusDizzy;
            //makeAnimation
            dizzyAnimation(dizzyTime);
        }
    }

    /**
     * Status 7 makes checkIfRunAction return false. While the fear icon loops, the actor runs in a
     * random direction and back.
     */
    public void setFear(float fearTime) {
        if (isCouldFear()) {
            stopAllAction();
            runStandAnimation();
            status = 7;
            SpriteEx fearSprite = SpriteEx.make(ActorTextures.fearFrames[0]);
            fearSprite.autoRelease();
            fearSprite.setPosition(sprite.getWidth() / 2, getHeight() + getHeight() / 4);
            sprite.addChild(fearSprite);
            if (!sprite.isFlipX()) {
                fearSprite.setFlipX(true);
            }
            Animation fearAnimation = new Animation();
            fearAnimation.autoRelease();
            for (int i = 0; i < ActorTextures.fearFrames.length; i++) {
                fearAnimation.addFrame(0.15f, ActorTextures.fearFrames[i]);
            }
            // One loop is the animation plus a 0.2 s pause, and the count is fearTime / 0.35
            // truncated: fearTime 2 gives 5 loops.
            fearSprite.runAction((Sequence) Sequence.make((Repeat) Repeat.make(
                    (Sequence) Sequence.make((Animate) Animate.make(fearAnimation).autoRelease(),
                            (DelayTime) DelayTime.make(0.2f).autoRelease()).autoRelease()
                    , (int) (fearTime / (0.15f + 0.2f))).autoRelease(),
                    (CallFunc) CallFunc.make(new TargetSelector(this, "fearOver(int)",
                            new Object[]{fearSprite.getPointer()})).autoRelease()).autoRelease());
            // The outward move and its reverse each take fearTime / 2 at 1.5 times the current
            // speed, so the actor ends back where it started.
            int randomAngle = Utilities.rand(360);
            runWalkingAnimation();
            MoveByAngle moveByAngle =
                    (MoveByAngle) MoveByAngle.make(fearTime / 2, randomAngle, (int) (getSpeed() * 1.5f)).autoRelease();
            Sequence sequence = (Sequence) Sequence.make(moveByAngle,
                    moveByAngle.reverse()).autoRelease();
            sprite.runAction(sequence);
        }
    }

    /**
     * getSpeed is reduced while iced. The first TintTo holds the ice colour for iceEffectTime
     * (from and to are the same), then a zero-length tint restores white and icedOver clears the
     * flag.
     */
    public void setIceEffect(float iceEffectTime) {
        iced = true;
        Sequence sequence = (Sequence) Sequence.make((TintTo) TintTo.make(iceEffectTime, WYColor3B.make(ActorConfig.iceColor[0], ActorConfig.iceColor[1], ActorConfig.iceColor[2]),
                WYColor3B.make(ActorConfig.iceColor[0], ActorConfig.iceColor[1], ActorConfig.iceColor[2])).autoRelease(),
                (TintTo) TintTo.make(0f, WYColor3B.make(255, 255, 255), WYColor3B.make(255, 255, 255)).autoRelease(),
                CallFunc.make(this, "icedOver")).autoRelease();
        sprite.runAction(sequence);

    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Clamped only from above; nothing here stops life from going negative.
     */
    public void setLife(float lifeValue) {
        this.life = lifeValue;
        if (life > getMaxLife()) {
            life = getMaxLife();
        }
    }

    public void setMaxLife(float maxLifeValue) {
        this.maxLife = maxLifeValue;
    }

    /**
     * Same assignment as setTarget.
     */
    public void setMoveToTarget(SpriteTarget moveToTarget) {
        this.target = moveToTarget;
    }

    /**
     * Attack-slot bookkeeping on the target. Any slot this actor already holds is freed first, so
     * re-positioning cannot leave it holding both.
     */
    public void setPositionToAttack() {
        if (checkTargetStatus()) {
            if (target.leftAttacker == this) {
                target.leftAttacker = null;
            } else if (target.rightAttacker == this) {
                target.rightAttacker = null;
            }
            // An attacker on the left, or level with the target, tries the left slot first and
            // then the right. The check below covers the opposite side, and for any one x only one
            // of the two applies.
            if (getPositionX() <= target.getPositionX()) {
                if (target.leftAttacker == null) {
                    target.leftAttacker = this;
                    runWalkToTargetMoveTo(target.getLeftAttactPostion(this));
                } else if (target.rightAttacker == null) {
                    target.rightAttacker = this;
                    runWalkToTargetMoveTo(target.getRightAttactPostion(this));
                } else {
                    // Both slots taken: it still heads for the left slot, with the y moved by up
                    // to 20% of its height either way, so several attackers spread out instead of
                    // stacking.
                    WYPoint point = target.getLeftAttactPostion(this);
                    runWalkToTargetMoveTo(WYPoint.make(point.x,
                            point.y + Utilities.randMinusOneToOne() * 0.2f * getHeight()));
                }
            }
            if (getPositionX() > target.getPositionX()) {
                if (target.rightAttacker == null) {
                    target.rightAttacker = this;
                    runWalkToTargetMoveTo(target.getRightAttactPostion(this));
                } else if (target.leftAttacker == null) {
                    target.leftAttacker = this;
                    runWalkToTargetMoveTo(target.getLeftAttactPostion(this));
                } else {
                    WYPoint point = target.getRightAttactPostion(this);
                    runWalkToTargetMoveTo(WYPoint.make(point.x,
                            point.y + Utilities.randMinusOneToOne() * 0.2f * getHeight()));
                }
            }
        }
    }

    /**
     * Stops every sprite action without regard to tags and sets status 6. The actor then loops the
     * sheep frames, and sheepOver hands control back to the subclass.
     */
    public void setSheepEffect(float sheepTime) {
        if (status != statusDead && isCouldSheep()) {
            sprite.stopAllActions(false);
            setStatus(6);
            Animation sheepAnimation = new Animation();
            float duration = 0.0f;
            // duration is one cycle's length, 0.15 s per frame: 4 frames give 0.6 s, and sheepTime
            // 3 then gives 5 repetitions.
            for (int i = 0; i < ActorTextures.sheepFrames.length; i++) {
                sheepAnimation.addFrame(0.15f, ActorTextures.sheepFrames[i]);
                duration += 0.15f;
            }
            Sequence sequence = (Sequence) Sequence.make((Repeat) Repeat.make(
                    (Animate) Animate.make(sheepAnimation).autoRelease(),
                    (int) (sheepTime / duration)).autoRelease(),
                    CallFunc.make(this, "sheepOver")).autoRelease();
            sprite.runAction(sequence);
        }
    }

    public void setSpecialDuckProRate(float proValue) {
        this.specialDuckProRate = proValue;
    }

    public void setSpeed(int speedValue) {
        this.speed = speedValue;
    }

    /**
     * Once dead, the status can't be changed through here; setDizzy and setFear write the field
     * directly.
     */
    public void setStatus(int status) {
        if (this.status != statusDead) {
            this.status = status;
        }
    }

    public void setTarget(SpriteTarget target) {
        this.target = target;
    }

    /**
     * End of the sheep effect: recovery is shared with the stun through dizzyOverToDoAction.
     */
    public void sheepOver() {
        dizzyOverToDoAction();
    }

    /**
     * 0.1 s tint from white to the hurt colour and back again through reverse.
     */
    public void showHurtEffect() {
        TintTo tintTo =
                (TintTo) TintTo.make(0.1f, WYColor3B.make(255, 255, 255),
                        WYColor3B.make(ActorConfig.hurtColor[0], ActorConfig.hurtColor[1], ActorConfig.hurtColor[2])).autoRelease();
        Sequence sequence = (Sequence) Sequence.make(tintTo, tintTo.reverse()).autoRelease();
        sprite.runAction(sequence);
    }

    /**
     * Sets rate 0.25 on the Speed wrappers of the walk, move and attack slots and on all effect
     * children; resumeAnimation undoes it.
     */
    public void slowAnimation() {
        if (sprite != null) {
            Speed speed = Speed.from(sprite.getActionPointer(0));
            if (speed != null) {
                speed.setSpeed(0.25f);
            }
            speed = Speed.from(sprite.getActionPointer(1));
            if (speed != null) {
                speed.setSpeed(0.25f);
            }
            speed = Speed.from(sprite.getActionPointer(3));
            if (speed != null) {
                speed.setSpeed(0.25f);
            }
            childActionSlow();
        }
    }

    /**
     * Dispatches a hit effect by kind: 0 arrow, 1 fire ball, 2 yunshi, 0xff00 ground effect, and 6
     * or 8 the shared skill effect. Any other value, or a dead actor, shows nothing.
     */
    public void spriteEffect(int tag) {
        if (status != statusDead) {
            if (tag == 0) {
                arrowEffect();
            } else if (tag == 1) {
                fireBallEffect();
            } else if (tag == 2) {
                yunshiEffect();
            } else if (tag == 0xff00) {
                // effect anchored at the sprite's feet
                SpriteEx arrowSprite = SpriteEx.make(ActorTextures.groundEffectFrames[0]);
                arrowSprite.autoRelease();
                arrowSprite.setAnchorY(0);
                // With anchorY 0, the y offset places the effect's bottom an eighth of its height
                // below the sprite's bottom edge.
                arrowSprite.setPosition(sprite.getWidth() / 2, -arrowSprite.getHeight() / 8);
                sprite.addChild(arrowSprite);
                // Shares poisonTag and poisonActionTag, so the slow-motion helpers treat it like
                // the poison child.
                arrowSprite.setTag(poisonTag);

                Animation poisionAnimation = new Animation();
                poisionAnimation.autoRelease();

                for (int i = 0; i < ActorTextures.groundEffectFrames.length; i++) {
                    poisionAnimation.addFrame(0.1f, ActorTextures.groundEffectFrames[i]);
                }

                Speed speed = (Speed) Speed.make((Sequence) Sequence.make((Animate) Animate.make(poisionAnimation).autoRelease(),
                        (CallFunc) CallFunc.make(new TargetSelector(this, "callAnimationOver(int)",
                                new Object[]{arrowSprite.getPointer()})).autoRelease()).autoRelease(), 1f).autoRelease();
                speed.setTag(poisonActionTag);
                arrowSprite.runAction(speed);
            } else if (tag == 6 || tag == 8) {
                SpriteEx effectSprite = SpriteEx.make(ActorTextures.effectFrames[3][0]);
                effectSprite.autoRelease();
                effectSprite.setPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
                sprite.addChild(effectSprite);
                effectSprite.setTag(skillEffectTag);

                Animation effectAnimation = new Animation();
                effectAnimation.autoRelease();

                for (int i = 0; i < ActorTextures.effectFrames[3].length; i++) {
                    effectAnimation.addFrame(0.1f, ActorTextures.effectFrames[3][i]);
                }

                Speed speed = (Speed) Speed.make((Sequence) Sequence.make((Animate) Animate.make(effectAnimation).autoRelease(),
                        (CallFunc) CallFunc.make(new TargetSelector(this, "callAnimationOver(int)",
                                new Object[]{effectSprite.getPointer()})).autoRelease()).autoRelease(), 1f).autoRelease();

                speed.setTag(skillActionTag);
                effectSprite.runAction(speed);
            }
        }
    }

    /**
     * Per-frame update. A lower y gives a higher z order, so actors nearer the bottom draw in
     * front: y = 300 gives z 1700.
     */
    public void spriteStep() {
        if (warLayer != null && status != statusDead) {
            warLayer.reorderChild(sprite, (int) (2000 - getPositionY()));
            adjustDirection();
        }
        switch (getStatus()) {
            // Status 1 (statusWalk's value): once within twice the target's width, stepping stops
            // and a slot is claimed. That triggers earlier than the combined-width test in
            // runWalkToTargetByAngle.
            case 1: {
                if (target != null) {
                    if (target.getStatus() != statusDead) {
                        if (WYPoint.distance(getWatchPoint(), target.getWatchPoint()) < target.getWidth() * 2) {
                            stopMoveAnimation();
                            setPositionToAttack();
                            if (status != statusDead) {
                                setStatus(9);
                            }
                        }
                    }
                }
                break;
            }
            // In status 9 the actor keeps up with a target that is itself walking or
            // re-positioning.
            case 9: {
                if (checkTargetStatus()) {
                    if (target.getStatus() == statusWalk || target.getStatus() == 9) {
                        // If the rows differ by 20 or more, the actor re-positions without calling
                        // checkIfCouldAttack. Otherwise that call may start the attack as a side
                        // effect, and the actor re-positions only when it returns false.
                        if (!(Math.abs(getPositionY() - target.getPositionY()) < 20) || !checkIfCouldAttack()) {
                            stopMoveAnimation();
                            setPositionToAttack();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stops the tagged slots 0 walk, 1 move, 3 attack, 4 skill and 5 stand. Tag 2, the post-attack
     * wait, and untagged sequences keep running.
     */
    public void stopAllAction() {
        stopWalkingAnimation();
        stopMoveAnimation();
        stopAttackAnimation();
        stopSkillAnimation();
        stopStandAnimation();
    }

    public void stopAttackAnimation() {
        if (sprite != null) {
            sprite.stopAction(3);
        }
    }

    public void stopMoveAnimation() {
        if (sprite != null) {
            sprite.stopAction(1);
        }
    }

    public void stopSkillAnimation() {
        if (sprite != null) {
            sprite.stopAction(4);
        }
    }

    public void stopStandAnimation() {
        if (sprite != null) {
            sprite.stopAction(5);
        }
    }

    public void stopWalkingAnimation() {
        if (sprite != null) {
            sprite.stopAction(0);
        }
    }

    /**
     * Removes the focus marker right away. The field is nulled so getFocused and loseFocus see
     * that no marker exists.
     */
    public void tReleased() {
        if (focusEffect != null) {
            focusEffect.stopAllActions();
            sprite.removeChild(focusEffect, true);
            this.focusEffect = null;
        }
    }

    /**
     * Yunshi effect, placed at the sprite's top edge instead of its centre and tagged so it slows
     * with the others.
     */
    public void yunshiEffect() {
        SpriteEx effectSprite = (SpriteEx) SpriteEx.make(ActorTextures.effectFrames[2][0]).autoRelease();
        effectSprite.setPosition(sprite.getWidth() / 2, sprite.getHeight());
        sprite.addChild(effectSprite);
        effectSprite.setTag(yunshiTag);

        Animation effectAnimation = new Animation();

        for (int i = 0; i < ActorTextures.effectFrames[2].length; i++) {
            effectAnimation.addFrame(0.1f, ActorTextures.effectFrames[2][i]);
        }

        Speed speed = Speed.make((Sequence) Sequence.make((Animate) Animate.make(effectAnimation).autoRelease(),
                (CallFunc) CallFunc.make(new TargetSelector(this, "callAnimationOver(int)",
                        new Object[]{effectSprite.getPointer()})).autoRelease()).autoRelease(), 1f);

        speed.setTag(yunshiActionTag);
        effectSprite.runAction(speed);
    }

    /**
     * Read once when the instance is built; the clamps in this class measure against this size.
     */
    WYSize windowSize = Director.getInstance().getWindowSize();
    protected SpriteTarget target;
    public WarLayer warLayer;
    public SpriteEx sprite;
    public LifeBar lifeBar;
    public int typeId;
    /**
     * Slots on this object when it is the target, filled and freed by the attackers'
     * setPositionToAttack.
     */
    SpriteTarget leftAttacker;
    SpriteTarget rightAttacker;
    private float hurtRate = 0.25f;
    private float dodgeRate = 0.1f;
    private float life;
    private float maxLife;
    private float hpFactor = 0.7f;
    private int level;
    /**
     * -1 until a subclass or setStatus assigns a real state.
     */
    public int status = -1;
    /**
     * Mirrors the sprite's flipX and is kept in sync by adjustDirection and runMoveToAction.
     */
    public boolean facingLeft = false;
    public boolean focused = false;
    public boolean fastAttack = false;
    private float attack;
    private float defense;
    private float attackSpeed;
    private float idleRate = 0.2f;
    private float minHitRate = 0.125f;
    private float halfRate = 0.25f;
    /**
     * Seconds between the end of one attack and the next re-check.
     */
    public float attackWaitTime = 0.5f;
    /**
     * A percentage added to heals; -1 disables it, and the default of 0 adds nothing.
     */
    public float healBonusPercent;
    private int speed;
    private final int defaultRange = 20;
    /**
     * Current selection marker, or null when there is none.
     */
    private SpriteEx focusEffect;
    protected SpriteFrame spriteFrame;
    private float specialDuckProRate;
    /**
     * State codes compared against status. setSheepEffect, setFear and the attack-slot logic also
     * use the literals 6, 7 and 9.
     */
    protected int statusStand = 0;
    protected int statusWalk = 1;
    protected int statusAttack = 2;
    protected int statusSkill = 3;
    protected int statusDead = 4;
    protected int statusDizzy = 5;
    protected int statusSkillWait = 10;
    protected int statusWaitAttack = 11;
    /**
     * Node tags of the effect children, used to find them again for slowing and resuming.
     */
    private final int arrowTag = 20006;
    private final int fireBallTag = 20007;
    private final int yunshiTag = 20008;
    private final int poisonTag = 20011;
    private final int skillEffectTag = 20015;
    /**
     * Action tags of each effect's Speed wrapper within its own child node.
     */
    private int arrowActionTag = 21001;
    private int fireBallActionTag = 21002;
    private int yunshiActionTag = 21003;
    private int poisonActionTag = 21004;
    private int skillActionTag = 21005;
    /**
     * Target position at the start of the last attack; callBackWaitActionOver compares the current
     * position with it.
     */
    private WYPoint lastTargetPosition;
    private WYPoint targetPosition;
    /**
     * Set by setIceEffect and cleared by icedOver; getSpeed reads it.
     */
    protected boolean iced = false;
    public boolean nunBuffed = false;
}
