/*
 * Drives a healer actor whose normal attack heals an ally instead of hurting an enemy. A touch
 * picks an ally through tryAttackAt, which keeps it in pendingTarget. runAttackAnimation promotes
 * pendingTarget to target and plays the attack frames, which end in callBackAttackOver.
 * callBackAttackOver applies the heal and adds hatred to enemies. runWaitActionAfterAttack then
 * waits attackDelay and calls runAttackAnimation again, so healing repeats while the target stays
 * valid. Active skills run through skillAnimation, which calls skillRelease plus the skill id by
 * name, and each release ends in skillOver, which either restarts that loop or makes the priest
 * stand.
 */
package com.ixrovo.braveheart.actor;

import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.data.AngleUtil;
import com.ixrovo.braveheart.combat.SkillInfo;
import com.ixrovo.braveheart.logic.SkillLoader;
import com.ixrovo.braveheart.enemy.BaseEnemy;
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
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.nodes.SpriteEx;
import com.wiyun.engine.nodes.SpriteFrame;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYRect;

public class Priest
  extends BaseActor
{
  // Tag of the sprite shown while the hatred-clearing skill plays
  private static final int hatredTag = 65280;
  /**
   * Set by passive flag 1; multiplies every normal heal by 1.2.
   */
  private boolean attackBoosted = false;
  /**
   * Set by passive flag 8; scales every hatred gain from this priest's heals by 0.7.
   */
  private boolean hatredReduced = false;
  /**
   * Seconds between heals; init divides it by attack speed over 100, so an attack speed of 125
   * turns 1.0 into 0.8.
   */
  private float attackDelay = 1.0F;
  /**
   * Seconds per attack frame, scaled by attack speed the same way as attackDelay.
   */
  private float attackFrameTime = 0.18F;
  private float walkFrameTime = 0.18F;
  /**
   * Set by passive flags 3 and 6; each adds 5 to the value of skill 0 or skill 2.
   */
  private boolean skill0Boosted = false;
  private boolean skill2Boosted = false;
  private boolean randomSkill0Enabled = false;
  
  public Priest(WarLayer warLayer)
  {
    super(warLayer);
    // Type 5 is the same id this class passes to SkillLoader for its stats and skill flags.
    setActorType(5);
  }
  
  // Every living enemy attacking the healed target gains hatred towards this priest
  private void addHatredToEnemies(float attackDamage)
  {
    for (int i = 0; i < warLayer.enemyGroup.enemies.size(); i++)
    {
      BaseEnemy enemy = (BaseEnemy)warLayer.enemyGroup.enemies.get(i);
      // The check compares by reference, so only enemies whose target is the very actor being
      // healed are counted.
      if ((enemy != null) && (enemy.getStatus() != statusDead) && (enemy.target != null) && (enemy.target == target)) {
        float hatredPercent = getHatredPercent();
        if (hatredReduced) {
          hatredPercent = (float)(hatredPercent * 0.7D);
        }
        // Marks are kept per actor at this priest's zIndex; a heal of 40 adds 40, or 28 once
        // hatredReduced is set.
        enemy.targetMarks[zIndex] += hatredPercent * attackDamage;
      }
    }
  }
  
  /**
   * Holds a newly touched ally until the next runAttackAnimation swaps it into target, so a heal
   * already playing still lands on the old target.
   */
  private SpriteTarget pendingTarget = null;
  
  @Override
  protected final boolean tryAttackAt(WYPoint point)
  {
    // The layer is asked for an actor near the touch point with a radius of 75.
    SpriteTarget target = findTargetAt(point);
    if ((target != null) && (target.getStatus() != statusDead)) {
      pendingTarget = target;
      // With no current target the loop is started here; otherwise the running loop picks up
      // pendingTarget on its next pass.
      if (this.target == null)
      {
        stopAllAction();
        runStandAnimation();
        runAttackAnimation();
      }
      return true;
    }
    return false;
  }
  
  @Override
  public void actorStep()
  {
    if ((warLayer != null) && (status != statusDead))
    {
      // Lower screen positions get higher z, so y 300 gives 1700 and y 500 gives 1500, and the
      // lower actor draws in front.
      warLayer.reorderChild(sprite, (int)(2000.0F - getPositionY()));
      adjustDirection();
    }
    makeSureSkillRight();
  }
  
  @Override
  protected final SpriteTarget findTargetAt(WYPoint point)
  {
    return warLayer.getNearActorByPos(point, 75.0F);
  }
  
  @Override
  public void bufferSkillRunning()
  {
    // currentSkill is cleared after starting its cast, so a buffered skill plays only once.
    if ((status != statusDead) && (currentSkill != null))
    {
      warLayer.showSlowEffect();
      warLayer.backgroundSkillEffect();
      skillAnimation(currentSkill.getId());
      currentSkill = null;
    }
  }
  
  @Override
  public void callBackAttackOver()
  {
    runStandAnimation();
    if (!checkTargetStatus())
    {
      stopAllAction();
      runStandAnimation();
      setStatus(statusStand);
      target = null;
      pendingTarget = null;
    }
    else if ((checkIfRunAction()) && 
      (!castingSkill))
    {
      // A normal heal is 40 percent of attack; with attack 100, attackBoosted and selectable both
      // set, it goes 40, then 48, then 57.6.
      float attackDmg = 0.4F * getAttack();
      if (AngleUtil.chance(getSpecialDuckProRate())) {
        attackDmg = 0.4F * stats.getSpecialAttack();
      }
      if (nunBuffed) {
        attackDmg *= criticalMultiplier;
      }
      if (attackBoosted) {
        attackDmg = attackDmg * 1.2F;
      }
      // selectable is true only between shixue and shixueOver.
      if (selectable) {
        attackDmg = attackDmg * 1.2F;
      }
      // When it triggers, this 10% heal-over-time comes before, and on top of, the normal heal.
      // skillRelease0 ends in skillOver, which already starts the next attack.
      boolean attackRestarted = (randomSkill0Enabled) && (AngleUtil.chance(10.0F));
      if (attackRestarted) {
        skillRelease0();
      }
      target.heal(attackDmg);
      

      // Hatred is based on the final heal amount, after every multiplier.
      addHatredToEnemies(attackDmg);
      

      if (!attackRestarted) {
        runWaitActionAfterAttack();
      }
    }
  }
  
  @Override
  public void clearAvailableTargetFocus()
  {
    // Calls loseFocus on each actor in the layer that has focus.
    for (int i = 0; i < warLayer.actors.length; i++)
    {
      BaseActor actor = warLayer.actors[i];
      if ((actor != null) && (actor.focused)) {
        actor.loseFocus();
      }
    }
  }
  
  public void clearHatredOver()
  {
    // Removes the sprite that skillRelease3 adds, once its animation has finished.
    sprite.removeChild(hatredTag, true);
  }
  
  @Override
  public void dealBeiDongSkill()
  {
    // Passive skills use flag indexes 1, 3, 4, 6, 8 and 10. In this class skillFlags is only
    // assigned in getZhuDongSkillNumber, so that call has to come first.
    if (skillFlags[1]) {
      attackBoosted = true;
    }
    if (skillFlags[3]) {
      skill0Boosted = true;
    }
    if (skillFlags[4]) {
      reduceSkillCDTime(1, 5);
    }
    if (skillFlags[6]) {
      skill2Boosted = true;
    }
    if (skillFlags[8]) {
      hatredReduced = true;
    }
    if (skillFlags[10]) {
      randomSkill0Enabled = true;
    }
  }
  
  @Override
  public float getHatredPercent()
  {
    // A base of 1.0 makes hatred equal to the heal amount before the 0.7 reduction.
    return 1.0F;
  }
  
  @Override
  public float getHeight()
  {
    // Drops the top and bottom margin fractions; a sprite 100 high with margins of 0.1 and 0.2
    // gives 70.
    return sprite.getHeight() * (1.0F - ActorConfig.priestMargins[2] - ActorConfig.priestMargins[3]);
  }
  
  @Override
  public WYRect getRect()
  {
    // The body box starts at the left and bottom margins and takes its size from getWidth and
    // getHeight.
    return WYRect.make(sprite.getOriginX() + 
      sprite.getWidth() * ActorConfig.priestMargins[0], 
      sprite.getOriginY() + 
      sprite.getHeight() * ActorConfig.priestMargins[3], 
      getWidth(), getHeight());
  }
  
  @Override
  public Texture2D[] getSkillIcons()
  {
    return ActorTextures.skillIcons;
  }
  
  @Override
  public WYRect getTouchRect()
  {
    // The touch box reaches 0.1 of the sprite size past the body box on each side; with width 100
    // and side margins of 0.1, the body is 80 wide and the touch box is 100 wide.
    return WYRect.make(sprite.getOriginX() + 
      sprite.getWidth() * (ActorConfig.priestMargins[0] - 0.1F), 
      sprite.getOriginY() + 
      sprite.getHeight() * (ActorConfig.priestMargins[3] - 0.1F), 
      sprite.getWidth() * (1.2F - 
      ActorConfig.priestMargins[0] - 
      ActorConfig.priestMargins[1]), 
      sprite.getHeight() * (1.2F - 
      ActorConfig.priestMargins[2] - 
      ActorConfig.priestMargins[3]));
  }
  
  @Override
  public float getWidth()
  {
    return sprite.getWidth() * (1.0F - ActorConfig.priestMargins[0] - 
      ActorConfig.priestMargins[1]);
  }
  
  @Override
  public int getZhuDongSkillNumber()
  {
    int number = 0;
    // Active skills use flag indexes 0, 2, 5, 7 and 9; loading the flags here also stores them for
    // dealBeiDongSkill.
    skillFlags = SkillLoader.loadSkillFlags(5);
    if (skillFlags[0]) {
      number++;
    }
    if (skillFlags[2]) {
      number++;
    }
    if (skillFlags[5]) {
      number++;
    }
    if (skillFlags[7]) {
      number++;
    }
    if (skillFlags[9]) {
      number++;
    }
    return number;
  }
  
  @Override
  public void init()
  {
    stats = SkillLoader.loadStats(5);
    sprite = SpriteEx.make(ActorTextures.walkFrames[1]);
    // The configured anchor is measured from the other edge, so it is flipped.
    sprite.setAnchorY(1.0F - ActorConfig.priestAnchor[1]);
    standFrame = SpriteFrame.make(0.0F, ActorTextures.walkFrames[1]);
    super.init();
    // An attack speed of 150 turns the 0.18 second frame time into 0.12 seconds.
    attackFrameTime /= getAttackSpeed() / 100.0F;
    attackDelay /= getAttackSpeed() / 100.0F;
  }
  
  @Override
  public void runAttackAnimation()
  {
    if (pendingTarget != null)
    {
      // This is where a target chosen by touch takes over, between heals.
      target = pendingTarget;
      pendingTarget = null;
    }
    // The target is dropped only while waiting between heals; in any other status this pass does
    // nothing.
    if ((!checkTargetStatus()) && (getStatus() == statusWaitAttack))
    {
      stopAllAction();
      runStandAnimation();
      setStatus(statusStand);
      target = null;
      pendingTarget = null;
    }
    else if ((checkTargetStatus()) && (!castingSkill))
    {
      // A skill buffered by skillRunning plays in place of the heal.
      if (currentSkill == null)
      {
        Animation attackAnimation = new Animation();
        attackAnimation.autoRelease();
        for (int i = 0; i < ActorTextures.attackFrames.length; i++)
        {
          float time = attackFrameTime;
          // An iced priest plays each frame 1.7 times longer.
          if (iced) {
            time *= 1.7F;
          }
          attackAnimation.addFrame(time, ActorTextures.attackFrames[i]);
        }
        Animate anim = (Animate)Animate.make(attackAnimation)
          .autoRelease();
        Sequence seq = (Sequence)Sequence
          .make(anim, 
          (CallFunc)CallFunc.make(this, "callBackAttackOver")
          .autoRelease()).autoRelease();
        // Slow mode plays the animation at a quarter of its speed. The tags set on this priest's
        // actions are 3 for attacking, 2 for waiting, 4 for casting and 0 for walking.
        Speed speed = (Speed)Speed.make(seq, 
          WarLayer.slowMode ? 0.25F : 1.0F).autoRelease();
        speed.setTag(3);
        sprite.runAction(speed);
        setStatus(statusAttack);
      }
      else
      {
        bufferSkillRunning();
      }
    }
  }
  
  @Override
  public void runDeadAnimation()
  {
    Animation deadAnimation = (Animation)new Animation().autoRelease();
    // Four frames of 0.15 seconds each make a 0.6 second death animation.
    deadAnimation.addFrame(0.15F, ActorTextures.deadFrames[0]);
    deadAnimation.addFrame(0.15F, ActorTextures.deadFrames[1]);
    deadAnimation.addFrame(0.15F, ActorTextures.deadFrames[2]);
    deadAnimation.addFrame(0.15F, ActorTextures.deadFrames[3]);
    Animate deadAnim = (Animate)Animate.make(deadAnimation, true)
      .autoRelease();
    sprite.runAction(deadAnim);
  }
  
  @Override
  public void runWaitActionAfterAttack()
  {
    // If any condition fails, no next attack is scheduled and the heal loop stops here.
    if ((checkTargetStatus()) && 
      (checkIfRunAction()) && 
      (getStatus() != statusWalk) && 
      (!castingSkill))
    {
      // The wait ends by calling runAttackAnimation, which closes the heal loop.
      Sequence seq = (Sequence)Sequence.make(
        (DelayTime)DelayTime.make(attackDelay)
        .autoRelease(), 
        (CallFunc)CallFunc.make(this, "runAttackAnimation")
        .autoRelease()).autoRelease();
      seq.setTag(2);
      sprite.runAction(seq);
      setStatus(statusWaitAttack);
    }
  }
  
  @Override
  public void runWalkingAnimation()
  {
    // The walk cycle repeats until something stops it.
    Animation walkAnimation = new Animation();
    walkAnimation.autoRelease();
    for (int i = 0; i < ActorTextures.walkFrames.length; i++)
    {
      float time = walkFrameTime;
      if (iced) {
        time *= 1.7F;
      }
      walkAnimation.addFrame(time, ActorTextures.walkFrames[i]);
    }
    Animate anim = (Animate)Animate.make(walkAnimation).autoRelease();
    Speed speed = (Speed)Speed.make((Action)RepeatForever.make(anim)
      .autoRelease(), 
      WarLayer.slowMode ? 0.25F : 1.0F).autoRelease();
    speed.setTag(0);
    sprite.runAction(speed);
  }
  
  @Override
  public void setLifeBarPosition()
  {
    // The life bar sits 0.1 of the sprite height above the top margin line.
    lifeBar.setPositon(sprite.getWidth() / 2.0F, sprite.getHeight() * (1.0F - 
      ActorConfig.priestMargins[2] + 0.1F));
    selectionRing.setPosition(sprite.getAnchorX() * sprite
      .getWidth(), sprite
      .getAnchorY() * sprite
      .getHeight());
  }
  
  @Override
  public void shixue()
  {
    // Scales the sprite from 1.0 to 1.5 over 0.25 seconds and keeps the 1.2 heal multiplier for
    // about 10 seconds, until shixueOver.
    selectable = true;
    Sequence seq = (Sequence)Sequence.make((ScaleTo)ScaleTo
      .make(0.25F, 1.0F, 1.5F).autoRelease(), 
      (DelayTime)DelayTime.make(10.0F).autoRelease(), 
      (CallFunc)CallFunc.make(this, "shixueOver")
      .autoRelease()).autoRelease();
    sprite.runAction(seq);
  }
  
  @Override
  public void shixueOver()
  {
    selectable = false;
    ScaleTo to = (ScaleTo)ScaleTo.make(0.25F, 1.5F, 1.0F)
      .autoRelease();
    sprite.runAction(to);
  }
  
  // Plays the cast animation, then calls the matching skillRelease method by name
  public void skillAnimation(int number)
  {
    // Cast frames use a fixed 0.15 seconds, with no attack speed or iced scaling.
    Animation animation = new Animation();
    animation.autoRelease();
    for (int i = 0; i < ActorTextures.attackFrames.length; i++) {
      animation.addFrame(0.15F, ActorTextures.attackFrames[i]);
    }
    Animate animate = (Animate)Animate.make(animation).autoRelease();
    Sequence sequence = (Sequence)Sequence.make(animate, 
      (DelayTime)DelayTime.make(0.3F)
      .autoRelease(), 
      (CallFunc)CallFunc.make(this, "skillRelease" + number)
      .autoRelease()).autoRelease();
    sequence.setTag(4);
    // Stopping every action first keeps a pending wait or attack from firing during the cast.
    stopAllAction();
    sprite.runAction(sequence);
  }
  
  @Override
  public void skillOver()
  {
    // If the target is still alive, the attack restarts at once with no attackDelay wait;
    // otherwise the priest clears its target and stands.
    castingSkill = false;
    skillCastFrames = 0;
    if (status != statusDead)
    {
      if ((target != null) && (target.getStatus() != statusDead))
      {
        stopAllAction();
        runAttackAnimation();
      }
      else
      {
        setTarget(null);
        stopAllAction();
        runStandAnimation();
        setStatus(statusStand);
      }
    }
  }
  
  public void skillRelease0()
  {
    // The skill value goes over as a whole number; a value of 10 with skill0Boosted gives 15.
    float skillDamageBonus = skills[0].getValue();
    if (skill0Boosted) {
      skillDamageBonus += 5.0F;
    }
    float healAmount = getAttack() * 0.2F;
    target.huichun(healAmount, (int)skillDamageBonus);
    // The healing over time adds hatred worth twice the heal amount, to the same enemies as a
    // normal heal.
    addHatredToEnemies(2.0F * healAmount);
    skillOver();
  }
  
  public void skillRelease1()
  {
    // Every living actor is healed by the full attack value, and every living enemy gains hatred,
    // whatever it is targeting.
    float attackDmg = getAttack();
    BaseActor[] arrayOfBaseActor;
    int j = (arrayOfBaseActor = warLayer.actors).length;
    for (int i = 0; i < j; i++)
    {
      BaseActor actor = arrayOfBaseActor[i];
      if ((actor != null) && (actor.getStatus() != statusDead)) {
        actor.heal(attackDmg);
      }
    }
    for (int i = 0; i < warLayer.enemyGroup.enemies.size(); i++)
    {
      BaseEnemy enemy = (BaseEnemy)warLayer.enemyGroup.enemies.get(i);
      if ((enemy != null) && (enemy.getStatus() != statusDead))
      {
        float hatredPercent = getHatredPercent();
        if (hatredReduced) {
          hatredPercent = (float)(hatredPercent * 0.7D);
        }
        enemy.targetMarks[zIndex] += hatredPercent * attackDmg;
      }
    }
    skillOver();
  }
  
  public void skillRelease2()
  {
    float skillBonus = skills[2].getValue();
    if (skill2Boosted) {
      skillBonus += 5.0F;
    }
    // Passes the priest's attack and the skill value, plus 5 when skill2Boosted is set, to the
    // target.
    target.setAmorIncrease(getAttack(), skillBonus);
    target.priestAddAmorAnimation();
    skillOver();
  }
  
  public void skillRelease3()
  {
    // Enemies attacking this priest forget it and pick a new target
    for (int i = 0; i < warLayer.enemyGroup.enemies.size(); i++)
    {
      BaseEnemy enemy = (BaseEnemy)warLayer.enemyGroup.enemies.get(i);
      if ((enemy != null) && (enemy.getStatus() != statusDead) && (enemy.target != null) && (enemy.target == this))
      {
        // Setting this priest's mark to -1 comes before checkEnemyTarget, so the new choice is
        // made with that lowered mark.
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
    // The effect sprite sits behind the priest at z -1, centred horizontally and a third of the
    // way up.
    Sprite sprite2 = Sprite.make(ActorTextures.hatredFrames[0]);
    sprite2.autoRelease();
    sprite2.setPosition(sprite.getWidth() / 2.0F, sprite.getHeight() / 3.0F);
    sprite.addChild(sprite2, -1);
    sprite2.setTag(hatredTag);
    Animation animation = new Animation();
    animation.autoRelease();
    for (int i = 0; i < ActorTextures.hatredFrames.length; i++) {
      animation.addFrame(0.15F, ActorTextures.hatredFrames[i]);
    }
    Animate animate = (Animate)Animate.make(animation).autoRelease();
    Sequence sequence = (Sequence)Sequence.make(animate, 
      (CallFunc)CallFunc.make(this, "clearHatredOver").autoRelease())
      .autoRelease();
    sprite2.runAction(sequence);
    // skillOver runs straight away; the effect sprite removes itself through clearHatredOver when
    // its animation ends.
    skillOver();
  }
  
  public void skillRelease4()
  {
    BaseActor[] arrayOfBaseActor;
    int j = (arrayOfBaseActor = warLayer.actors).length;
    for (int i = 0; i < j; i++)
    {
      BaseActor actor = arrayOfBaseActor[i];
      // Only actors that are dead are brought back; living ones are left unchanged.
      if ((actor != null) && (actor.getStatus() == statusDead)) {
        actor.reLive();
      }
    }
    skillOver();
  }
  
  @Override
  public void skillRunning(int skillslot)
  {
    // Slots 0 and 2 need a living target. Without one they buffer the skill for
    // runAttackAnimation, and slot 0 also calls skillOver. Slots 1, 3 and 4 cast at once, and each
    // skillRelease method is picked by the skill id, not by the slot.
    switch (skillslot)
    {
    case 0: 
      SkillInfo info0 = skills[skillslot];
      if (checkTargetStatus()) {
        skillAnimation(info0.getId());
      } else {
        currentSkill = info0;
        skillOver();
      }
      break;
    case 1: 
      skillAnimation(skills[skillslot].getId());
      break;
    case 2: 
      SkillInfo info2 = skills[skillslot];
      if (checkTargetStatus()) {
        skillAnimation(info2.getId());
      } else {
        currentSkill = info2;
      }
      break;
    case 3: 
      skillAnimation(skills[skillslot].getId());
      break;
    case 4: 
      skillAnimation(skills[skillslot].getId());
      break;
    }
  }
}
