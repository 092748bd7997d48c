/*
 * Drives the magician hero on the battle layer: a ranged attacker that launches bullets, plus five
 * active skills. actorStep runs each frame; it redraws by depth, picks up a nearby enemy when idle
 * and checks skills. The attack loop runs runAttackAnimation, then callBackAttackOver, then
 * runWaitActionAfterAttack, then runAttackAnimation again, with engine actions chaining each step.
 * Skills go through skillRunning, then skillAnimation, then a skillReleaseN method chosen by skill
 * id, and end in skillOver, which resumes attacking or standing. Passive skill flags set boolean
 * fields that later change damage, duration or repeat counts.
 */
package com.ixrovo.braveheart.actor;

import com.ixrovo.braveheart.BraveHeart;
import com.ixrovo.braveheart.logic.SkillLoader;
import com.ixrovo.braveheart.combat.SkillInfo;
import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.data.AngleUtil;
import com.ixrovo.braveheart.bullet.BulletHitCallback;
import com.ixrovo.braveheart.enemy.BaseEnemy;
import com.ixrovo.braveheart.layer.WarLayer;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.DelayTime;
import com.wiyun.engine.actions.FadeOut;
import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.actions.MoveByAngle;
import com.wiyun.engine.actions.Repeat;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.actions.ScaleTo;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.actions.Speed;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.nodes.SpriteFrame;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.utils.TargetSelector;

public class Magician extends BaseActor implements BulletHitCallback, Action.Callback {
    /**
     * Seconds per attack frame; init divides it by attack speed, so faster attackers animate
     * faster.
     */
    private float attackFrameDelay = 0.2f;
    private float walkFrameDelay = 0.15f;

    /**
     * Tags used to find or mark nodes added to the war layer, so they can be removed later by tag.
     */
    private int blastTag = 28002;
    private int iceBoxTag = 28003;
    private int fadeTag = 28004;

    /**
     * A newly chosen enemy waits here while an attack is already running; runAttackAnimation moves
     * it into target at the start of the next attack cycle.
     */
    private SpriteTarget pendingTarget = null;

    /**
     * True while the ice box skill is active; it blocks damage, movement and normal attacks until
     * removeIceBox clears it.
     */
    private boolean inIceBox = false;
    /**
     * Passive modifiers set once by dealBeiDongSkill from skillFlags and read when damage or
     * durations are computed.
     */
    private boolean repeatFireball = false;
    private boolean boostedAttack = false;
    private boolean luckyStrike = false;
    private boolean enhancedIce = false;
    private boolean sharpAttack = false;

    @Override
    public void SkillBulletCallBack(SpriteTarget target, SkillInfo skillInfo) {
        // Handles hits from skill bullets such as the meteor bullets of skillRelease1. Only skill
        // id 1 deals damage: 2 times attack, times 1.5 with boostedAttack. For example, attack 40
        // gives 80, or 120 when boosted.
        if (target != null && target.getStatus() != statusDead) {
            switch (skillInfo.getId()) {
                case 1:
                    float damage = 2.0f * this.getAttack();
                    if (this.boostedAttack)
                        damage *= 1.5f;

                    target.beaten(this, damage);
                default:
            }
        }
    }

    @Override
    protected final boolean tryAttackAt(WYPoint point) {
        // Returns true only when a living enemy is at the touched point, so the caller knows the
        // touch was taken as an attack order.
        boolean into = true;
        SpriteTarget enemy = this.warLayer.getEndEnemyByPos(point);
        if (enemy != null && enemy.getStatus() != statusDead) {
            if (this.target != enemy) {
                this.pendingTarget = enemy;
                // With no current target the attack starts at once; otherwise the running attack
                // loop picks up pendingTarget on its next runAttackAnimation.
                if (this.target == null) {
                    this.stopAllAction();
                    this.runStandAnimation();
                    this.runAttackAnimation();
                }
            }
        } else {
            into = false;
        }

        return into;
    }

    public Magician(WarLayer layer) {
        super(layer);
        this.setActorType(7);
    }

    @Override
    public void init() {
        // Stats must be loaded before super.init and before the attack-speed scaling below,
        // because getAttackSpeed reads them.
        this.stats = SkillLoader.loadStats(7);
        this.sprite = (SpriteEx) SpriteEx.make(ActorTextures.magicianWalk[0]).autoRelease();
        this.sprite.setAnchor(ActorConfig.magicianAnchor[0], 1.0f - ActorConfig.magicianAnchor[1]);
        this.standFrame = SpriteFrame.make(0.0f, ActorTextures.magicianWalk[0]);
        super.init();
        // Scales timings by attack speed as a percent. For example, a speed of 125 turns a 0.2 s
        // frame delay into 0.2 / 1.25 = 0.16 s and shortens the wait between attacks in the same
        // way.
        this.attackFrameDelay /= this.getAttackSpeed() / 100.0f;
        this.attackWaitTime /= this.getAttackSpeed() / 100.0f;
    }

    @Override
    public void actorStep() {
        if (this.warLayer != null && this.status != statusDead) {
            // Draw order is 2000 minus y, so an actor lower on screen draws in front. At y = 100
            // the order is 1900, above an actor at y = 300 with order 1700.
            this.warLayer.reorderChild(this.sprite, (int) (2000.0f - this.getPositionY()));
            this.adjustDirection();
        }

        // An idle magician acquires the nearest living enemy within 280 units and starts
        // attacking, but only when it has no target.
        if (this.status == statusStand) {
            SpriteTarget nearEnemy = this.warLayer.getNearEnemyByPos(getPositon(), 280.0f);
            if (nearEnemy != null && nearEnemy.getStatus() != statusDead && this.target == null) {
                pendingTarget = nearEnemy;
                stopAllAction();
                runStandAnimation();
                runAttackAnimation();
            }
        }

        this.makeSureSkillRight();
    }

    @Override
    protected final SpriteTarget findTargetAt(WYPoint point) {
        // Touch targeting uses a tighter 75-unit radius around the point than the 280-unit
        // auto-acquire range in actorStep.
        return this.warLayer.getNearEnemyByPos(point, 75.0f);
    }

    @Override
    public float getHatredPercent() {
        return 1.1f;
    }

    @Override
    public float getHeight() {
        // Margins are fractions of the sprite size trimmed off each side: index 0 left, 1 right, 2
        // top and 3 bottom, as used by getRect. For example, a 100-pixel-high sprite with top and
        // bottom margins of 0.1 gives a height of 80.
        return this.sprite.getHeight() * (1.0f - ActorConfig.magicianMargins[2] - ActorConfig.magicianMargins[3]);
    }

    @Override
    public WYRect getRect() {
        // Offsets the sprite origin by the left and bottom margins, so the rect covers only the
        // visible body.
        return WYRect.make(this.sprite.getOriginX() + ActorConfig.magicianMargins[0] * this.sprite.getWidth(), this.sprite.getOriginY() + ActorConfig.magicianMargins[3] * this.sprite.getHeight(), this.getWidth(), this.getHeight());
    }

    @Override
    public Texture2D[] getSkillIcons() {
        return ActorTextures.magicianSkillIcons;
    }

    @Override
    public WYRect getTouchRect() {
        // The touch area grows the body rect by 0.1 of the sprite size on every side. For example,
        // width 100 with side margins of 0.2 each gives a body 60 wide and a touch area 80 wide.
        return WYRect.make(this.sprite.getOriginX() + (ActorConfig.magicianMargins[0] - 0.1f) * this.sprite.getWidth(), this.sprite.getOriginY() + (ActorConfig.magicianMargins[3] - 0.1f) * this.sprite.getHeight(), this.sprite.getWidth() * (1.2F - ActorConfig.magicianMargins[0] - ActorConfig.magicianMargins[1]), this.sprite.getHeight() * (1.2F - ActorConfig.magicianMargins[2] - ActorConfig.magicianMargins[3]));
    }

    @Override
    public float getWidth() {
        return this.sprite.getWidth() * (1.0f - ActorConfig.magicianMargins[0] - ActorConfig.magicianMargins[1]);
    }

    @Override
    public void beaten(SpriteTarget attacker, float damage) {
        // Damage is ignored while inIceBox, and also when the attacker is null or dead.
        if (attacker != null && attacker.getStatus() != statusDead && !this.inIceBox) {
            super.beaten(attacker, damage);
        }

    }

    @Override
    public int getZhuDongSkillNumber() {
        // Reloads skillFlags and counts the active skills at flag indices 0, 1, 4, 7 and 9; the
        // remaining indices are passive and read by dealBeiDongSkill.
        int number = 0;
        this.skillFlags = SkillLoader.loadSkillFlags(7);
        if (this.skillFlags[0]) {
            ++number;
        }

        if (this.skillFlags[1]) {
            ++number;
        }

        if (this.skillFlags[4]) {
            ++number;
        }

        if (this.skillFlags[7]) {
            ++number;
        }

        if (this.skillFlags[9]) {
            ++number;
        }

        return number;
    }

    public void bingFengBao(SkillInfo skillInfo) {
        this.skillAnimation(skillInfo.getId());
    }

    @Override
    public void bufferSkillRunning() {
        // Casts the skill that skillRunning or transSheep queued while no target was valid.
        // Clearing currentSkill makes the next runAttackAnimation do a normal attack again.
        if (this.status != statusDead) {
            this.warLayer.showSlowEffect();
            this.warLayer.backgroundSkillEffect();
            this.skillAnimation(this.currentSkill.getId());
            this.currentSkill = null;
        }

    }

    @Override
    public void bulletHitCallBack(SpriteTarget target, float damage) {
        // Applies damage when a normal attack bullet reaches its target; a target that is dead on
        // arrival takes nothing.
        if (target != null && target.getStatus() != statusDead) {
            target.beaten(this, damage);
        }

    }

    @Override
    public void callBackAttackOver() {
        if (this.target != null && this.target.getStatus() != statusDead) {
            float attack = this.getAttack();
            // && binds tighter than ||, so luckyStrike adds a separate roll at rate plus 10
            // percent before the plain roll at rate; either success replaces the damage with the
            // special attack value.
            if (this.luckyStrike && AngleUtil.chance(10.0F + this.getSpecialDuckProRate()) || AngleUtil.chance(this.getSpecialDuckProRate())) {
                attack = this.stats.getSpecialAttack();
            }

            if (this.nunBuffed) {
                attack *= this.criticalMultiplier;
            }

            if (this.sharpAttack) {
                attack *= 1.2f;
            }

            // While the shixue effect is on, each attack heals by a fraction of the damage and
            // then raises damage by 20 percent. The heal uses slowRate or weakRate, chosen by
            // SpriteTarget.showDebugRect.
            if (this.selectable) {
                if (SpriteTarget.showDebugRect) {
                    this.setLife(this.getLife() + this.slowRate * attack);
                } else {
                    this.setLife(this.getLife() + this.weakRate * attack);
                }

                this.updateLifeBar();
                this.lifeBar.show();
                attack *= 1.2f;
            }

            // Bullet type 9 is the normal attack; when it lands it calls back into
            // bulletHitCallBack with this damage.
            this.warLayer.bulletManager.addBullet(9, this, this.target, attack, null);
            this.runWaitActionAfterAttack();
            BraveHeart.soundPlayer.playSound(2);
        } else {
            // When the target died mid-animation, the magician returns to standing and drops both
            // the current and the pending target.
            this.stopAllAction();
            this.runStandAnimation();
            this.setStatus(statusStand);
            this.target = null;
            this.pendingTarget = null;
        }

    }

    @Override
    public void dealBeiDongSkill() {
        // Reads the passive flags from skillFlags, so those flags must already be loaded. Flag 5
        // shortens the cooldown of skill slot 2 through reduceSkillCDTime.
        if (this.skillFlags[2]) {
            this.repeatFireball = true;
        }

        if (this.skillFlags[3]) {
            this.boostedAttack = true;
        }

        if (this.skillFlags[5]) {
            this.reduceSkillCDTime(2, 5);
        }

        if (this.skillFlags[6]) {
            this.luckyStrike = true;
        }

        if (this.skillFlags[8]) {
            this.enhancedIce = true;
        }

        if (this.skillFlags[10]) {
            this.sharpAttack = true;
        }

    }

    @Override
    public void endPosNoTarget(WYPoint point) {
        if (!this.inIceBox) {
            super.endPosNoTarget(point);
        }

    }

    public void hitBallBack() {
    }

    public void huoQiu(float damage) {
        // Each fireball is fired only if the target is still alive, so in a repeated volley the
        // later shots are skipped once the target dies.
        if (this.target != null && this.target.getStatus() != statusDead) {
            this.warLayer.bulletManager.addBullet(1, this, this.target, damage, null);
        }

    }

    public void meteorolite(SkillInfo skillInfo) {
        this.skillAnimation(skillInfo.getId());
    }

    @Override
    public void onStart(int actionId) {
    }

    @Override
    public void onStop(int actionId) {
        // Runs when an action with this object as its callback stops; those are the snowflake
        // fade-outs of skillRelease3. The faded sprite is then removed from the layer along with
        // its cleanup.
        Node node = Action.from(actionId).getTarget();
        this.warLayer.removeChild(node, true);
    }

    @Override
    public void onUpdate(int actionId, float time) {
    }

    public void removeBlast() {
        this.warLayer.removeChild(this.blastTag, true);
    }

    public void removeIceBox() {
        // Ends the ice box: removes the sprite by tag, clears inIceBox so damage and movement work
        // again, then resumes through skillOver.
        this.warLayer.removeChild(this.iceBoxTag, true);
        this.inIceBox = false;
        this.skillOver();
    }

    @Override
    public void runAttackAnimation() {
        // A pending target replaces the current one only here, at a cycle boundary, so an attack
        // already in flight finishes against its original target.
        if (this.pendingTarget != null) {
            this.target = this.pendingTarget;
            this.pendingTarget = null;
        }

        // The dead-target check applies only in the wait state; otherwise a queued skill takes
        // priority over a normal attack, and nothing runs while in the ice box.
        if (!this.checkTargetStatus() && this.getStatus() == statusWaitAttack) {
            this.stopAllAction();
            this.runStandAnimation();
            this.setStatus(statusStand);
            this.target = null;
            this.pendingTarget = null;
        } else if (this.currentSkill != null) {
            this.bufferSkillRunning();
        } else if (!this.inIceBox) {
            Animation timeline = new Animation();
            timeline.autoRelease();

            for (int i = 0; i < ActorTextures.magicianAttack.length; ++i) {
                float frameDelay = this.attackFrameDelay;
                // Iced actors animate 1.7 times slower. For example, a 0.16 s frame becomes 0.272
                // s.
                if (iced) {
                    frameDelay *= 1.7f;
                }

                timeline.addFrame(frameDelay, ActorTextures.magicianAttack[i]);
            }

            // Slow motion plays the whole attack at a quarter of normal speed. Tag 3 marks this
            // action, and callBackAttackOver runs after the last frame.
            Speed speed = (Speed) Speed.make((Sequence) Sequence.make((Animate) Animate.make(timeline).autoRelease(), (CallFunc) CallFunc.make(this, "callBackAttackOver").autoRelease()).autoRelease(), WarLayer.slowMotion ? 0.25f : 1.0f).autoRelease();
            speed.setTag(3);
            sprite.runAction(speed);

            this.setStatus(statusAttack);
        }
    }

    @Override
    public void runDeadAnimation() {
        Animation animation = (Animation) (new Animation()).autoRelease();
        // Four death frames at 0.15 s each, so 0.6 s in total; no callback follows.
        animation.addFrame(0.15f, ActorTextures.magicianDead[0]);
        animation.addFrame(0.15f, ActorTextures.magicianDead[1]);
        animation.addFrame(0.15f, ActorTextures.magicianDead[2]);
        animation.addFrame(0.15f, ActorTextures.magicianDead[3]);
        Animate animate = (Animate) Animate.make(animation, true).autoRelease();
        this.sprite.runAction(animate);
    }

    @Override
    public void runMoveToAction(WYPoint point) {
        // Movement orders are ignored while inIceBox.
        if (!this.inIceBox) {
            super.runMoveToAction(point);
        }

    }

    @Override
    public void runWaitActionAfterAttack() {
        if (this.target != null && this.target.getStatus() != statusDead) {
            // Waits attackWaitTime, then calls runAttackAnimation, which closes the attack loop.
            // Tag 2 marks the wait.
            Sequence sequence = (Sequence) Sequence.make((DelayTime) DelayTime.make(this.attackWaitTime).autoRelease(), (CallFunc) CallFunc.make(this, "runAttackAnimation").autoRelease()).autoRelease();
            sequence.setTag(2);
            this.sprite.runAction(sequence);
            this.setStatus(statusWaitAttack);
        } else {
            this.stopAllAction();
            this.runStandAnimation();
            this.setStatus(statusStand);
            this.target = null;
            this.pendingTarget = null;
        }

    }

    @Override
    public void runWalkingAnimation() {
        Animation animation = new Animation();
        animation.autoRelease();

        for (int i = 0; i < ActorTextures.magicianWalk.length; ++i) {
            float frameDelay = this.walkFrameDelay;
            if (iced) {
                frameDelay *= 1.7f;
            }

            animation.addFrame(frameDelay, ActorTextures.magicianWalk[i]);
        }

        // The walk cycle repeats until another action stops it. It uses the same 1.7 ice slowdown
        // and quarter-speed slow motion as attacking.
        Speed speed = (Speed) Speed.make((Action) RepeatForever.make((Animate) Animate.make(animation).autoRelease()).autoRelease(), WarLayer.slowMotion ? 0.25f : 1.0f).autoRelease();
        speed.setTag(0);
        this.sprite.runAction(speed);
    }

    @Override
    public void setLifeBarPosition() {
        // Puts the life bar centred horizontally, 0.1 of the sprite height above the top margin,
        // and centres the selection ring on the anchor point.
        this.lifeBar.setPositon(this.sprite.getWidth() / 2.0F, (1.0f - ActorConfig.magicianMargins[2] + 0.1f) * this.sprite.getHeight());
        this.selectionRing.setPosition(this.sprite.getAnchorX() * this.sprite.getWidth(), this.sprite.getAnchorY() * this.sprite.getHeight());
    }

    @Override
    public void shixue() {
        // Sets selectable, which callBackAttackOver reads for the heal and damage bonus. The
        // sprite grows from 1.0 to 1.5 scale over 0.25 s, and shixueOver runs 10 s later.
        this.selectable = true;
        Sequence sequence = (Sequence) Sequence.make((ScaleTo) ScaleTo.make(0.25F, 1.0F, 1.5F).autoRelease(), (DelayTime) DelayTime.make(10.0F).autoRelease(), (CallFunc) CallFunc.make(this, "shixueOver").autoRelease()).autoRelease();
        this.sprite.runAction(sequence);
    }

    @Override
    public void shixueOver() {
        this.selectable = false;
        // Undoes shixue by clearing the flag and shrinking the sprite back from 1.5 to 1.0 scale.
        ScaleTo scaleTo = (ScaleTo) ScaleTo.make(0.25f, 1.5f, 1.0f).autoRelease();
        this.sprite.runAction(scaleTo);
    }

    // plays the casting frames, then calls skillRelease<skillNumber>
    public void skillAnimation(int skillNumber) {
        Animation animation = new Animation();
        animation.autoRelease();
        animation.addFrame(this.attackFrameDelay, ActorTextures.magicianCast[0]);
        animation.addFrame(this.attackFrameDelay, ActorTextures.magicianCast[1]);
        animation.addFrame(this.attackFrameDelay, ActorTextures.magicianCast[2]);
        // The method is looked up by name, so a skill id must match one of the skillReleaseN
        // methods here. The release comes 0.3 s after the three cast frames.
        Sequence sequence = (Sequence) Sequence.make((Animate) Animate.make(animation).autoRelease(), (DelayTime) DelayTime.make(0.3F).autoRelease(), (CallFunc) CallFunc.make(this, "skillRelease" + skillNumber).autoRelease()).autoRelease();
        sequence.setTag(4);
        // Stops the attack and wait loops first, so they cannot interrupt the cast; skillOver
        // restarts them afterwards.
        this.stopAllAction();
        this.sprite.runAction(sequence);
    }

    @Override
    public void skillOver() {
        // Resets the casting state before picking the next action; with a living target the attack
        // loop restarts, otherwise the magician stands.
        this.castingSkill = false;
        this.skillCastFrames = 0;

        if (this.status != statusDead) {
            if (this.target != null && this.target.getStatus() != statusDead) {
                this.stopAllAction();
                this.runAttackAnimation();
            } else {
                this.setTarget(null);
                this.pendingTarget = null;
                this.stopAllAction();
                this.runStandAnimation();
                this.setStatus(statusStand);
            }
        }

    }

    public void skillRelease0() {
        // Each fireball deals 2 times attack. With repeatFireball, three are fired 0.2 s apart and
        // skillOver runs only after the last one: attack 50 gives three shots of 100. Without it,
        // one shot is fired and skillOver runs at once.
        float damage = 2.0F * this.getAttack();
        if (this.repeatFireball) {
            Sequence sequence = (Sequence) Sequence.make((Repeat) Repeat.make((Sequence) Sequence.make((CallFunc) CallFunc.make(new TargetSelector(this, "huoQiu(float)", new Object[]{Float.valueOf(damage)})).autoRelease(), (DelayTime) DelayTime.make(0.2F).autoRelease()).autoRelease(), 3).autoRelease(), (CallFunc) CallFunc.make(this, "skillOver").autoRelease()).autoRelease();
            this.sprite.runAction(sequence);
        } else {
            this.huoQiu(damage);
            this.skillOver();
        }

    }

    public void skillRelease1() {
        for (int i = 0; i < this.warLayer.enemyManager.enemies.size(); ++i) {
            BaseEnemy enemy = (BaseEnemy) this.warLayer.enemyManager.enemies.get(i);
            if (enemy != null && enemy.getStatus() != statusDead) {
                // Each meteor starts at the enemy's x, above the top of the layer at 1.1 times its
                // height, and falls onto that enemy. The damage comes from SkillBulletCallBack
                // when the hit is reported.
                WYPoint startPoint = WYPoint.make(enemy.getPositionX(), this.warLayer.getHeight() * 1.1F);
                this.warLayer.bulletManager.addSkillBullet(2, startPoint, this, enemy, this.skills[1], 1500, this, false);
            }
        }

        this.skillOver();
    }

    // blizzard: fading snowflake sprites over the field, then every living enemy is frozen
    public void skillRelease3() {
        // The skill value is the freeze duration; enhancedIce multiplies it by 1.5, so 4 s becomes
        // 6 s.
        float iceDuration = this.skills[3].getValue();

        int i;
        SpriteEx flake;
        // The first four flakes sit at x = 0, 0.25, 0.5 and 0.75 of the width, alternating between
        // a quarter and three quarters of the height. Each fades out over 2 s while drifting, and
        // onStop then removes it.
        for (i = 0; i < 4; ++i) {
            flake = SpriteEx.make(ActorTextures.blizzardFlakes[0]);
            flake.autoRelease();
            if (i % 2 == 0) {
                flake.setPosition(this.warLayer.getWidth() * (float) i / 4.0F, this.warLayer.getHeight() / 4.0F);
            } else {
                flake.setPosition(this.warLayer.getWidth() * (float) i / 4.0F, this.warLayer.getHeight() * 3.0F / 4.0F);
            }

            this.warLayer.addChild(flake, 3000);
            IntervalAction fadeOut = (IntervalAction) FadeOut.make(2.0F).autoRelease();
            fadeOut.setTag(this.fadeTag);
            fadeOut.setCallback(this);
            flake.runAction(fadeOut);
            flake.runAction((MoveByAngle) MoveByAngle.make(2.0F, 60, 80).autoRelease());
        }

        // Three more flakes of the second texture sit at fixed fractions of the layer, with the
        // same fade, drift and removal.
        for (i = 0; i < 3; ++i) {
            flake = SpriteEx.make(ActorTextures.blizzardFlakes[1]);
            flake.autoRelease();
            if (i == 0) {
                flake.setPosition(this.warLayer.getWidth() * 1.0F / 5.0F, this.warLayer.getHeight() * 3.0F / 5.0F);
            } else if (i == 1) {
                flake.setPosition(this.warLayer.getWidth() * 3.0F / 5.0F, this.warLayer.getHeight() * 1.0F / 5.0F);
            } else {
                flake.setPosition(this.warLayer.getWidth() * 7.0F / 8.0F, this.warLayer.getHeight() * 2.0F / 7.0F);
            }

            this.warLayer.addChild(flake, 3000);
            IntervalAction fadeOut = (IntervalAction) FadeOut.make(2.0F).autoRelease();
            fadeOut.setTag(this.fadeTag);
            fadeOut.setCallback(this);
            flake.runAction(fadeOut);
            flake.runAction((MoveByAngle) MoveByAngle.make(2.0F, 60, 80).autoRelease());
        }

        // Two flakes of the third texture sit at mid-height, at a quarter and three quarters of
        // the width.
        for (i = 0; i < 2; ++i) {
            flake = SpriteEx.make(ActorTextures.blizzardFlakes[2]);
            flake.autoRelease();
            if (i == 0) {
                flake.setPosition(this.warLayer.getWidth() * 1.0F / 4.0F, this.warLayer.getHeight() * 1.0F / 2.0F);
            } else {
                flake.setPosition(this.warLayer.getWidth() * 3.0F / 4.0F, this.warLayer.getHeight() * 1.0F / 2.0F);
            }

            this.warLayer.addChild(flake, 3000);
            IntervalAction fadeOut = (IntervalAction) FadeOut.make(2.0F).autoRelease();
            fadeOut.setTag(this.fadeTag);
            fadeOut.setCallback(this);
            flake.runAction(fadeOut);
            flake.runAction((MoveByAngle) MoveByAngle.make(2.0F, 60, 80).autoRelease());
        }

        if (this.enhancedIce) {
            iceDuration *= 1.5F;
        }

        // Freezing applies to every enemy alive at cast time; enemies that spawn later are not
        // affected.
        for (i = 0; i < this.warLayer.enemyManager.enemies.size(); ++i) {
            BaseEnemy enemy = (BaseEnemy) this.warLayer.enemyManager.enemies.get(i);
            if (enemy != null && enemy.getStatus() != statusDead) {
                enemy.setIceEffect(iceDuration);
            }
        }

        this.skillOver();
    }

    public void skillRelease4() {
        for (int i = 0; i < this.warLayer.enemyManager.enemies.size(); ++i) {
            BaseEnemy enemy = (BaseEnemy) this.warLayer.enemyManager.enemies.get(i);
            if (enemy != null && enemy.getStatus() != statusDead) {
                // Each living enemy gets the sheep effect for the skill's value in seconds.
                enemy.setSheepEffect(this.skills[4].getValue());
            }
        }

        this.skillOver();
    }

    @Override
    public void skillRunning(int skillNumber) {
        WYRect rect;
        SpriteEx sprite;
        SkillInfo skill;
        switch (skillNumber) {
            case 0:
                skill = this.skills[skillNumber];
                // The fireball needs a living target; without one it is deferred through
                // currentSkill.
                if (this.checkTargetStatus()) {
                    this.skillAnimation(skill.getId());
                } else {
                    // no valid target: the skill is cast at the next attack
                    this.currentSkill = skill;
                }
                break;
            case 1:
                this.meteorolite(this.skills[skillNumber]);
                break;
            case 2:
                skill = this.skills[skillNumber];
                // The ice box skips the cast animation: it stops current actions, sets inIceBox
                // and centres the box sprite on the body rect. It then schedules removeIceBox
                // after the skill value in seconds.
                this.stopAllAction();
                this.inIceBox = true;
                sprite = SpriteEx.make(ActorTextures.iceBox);
                sprite.autoRelease();
                this.warLayer.addChild(sprite, 3000);
                sprite.setTag(this.iceBoxTag);
                rect = this.getRect();
                sprite.setPosition(rect.midX(), rect.midY());
                sprite.runAction((Sequence) Sequence.make((DelayTime) DelayTime.make(skill.getValue()).autoRelease(), (CallFunc) CallFunc.make(this, "removeIceBox").autoRelease()).autoRelease());
                this.runStandAnimation();
                break;
            case 3:
                this.bingFengBao(this.skills[skillNumber]);
                break;
            case 4:
                this.transSheep(this.skills[skillNumber]);
                break;
            default:
                break;
        }
    }

    public void transSheep(SkillInfo skillInfo) {
        // Like the fireball, the sheep skill needs a living target; otherwise it is queued and
        // cast at the next attack.
        if (this.checkTargetStatus()) {
            this.skillAnimation(skillInfo.getId());
        } else {
            this.currentSkill = skillInfo;
        }

    }
}
