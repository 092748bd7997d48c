/*
 * Plays a one-shot effect animation next to a target. The constructor takes frame row index from
 * the effect textures, places and flips the sprite by the target's facing, and adds it to the
 * layer. It then plays every frame of that row at 0.1 s each and calls clearEffect, which takes
 * the sprite off the layer.
 */
package com.ixrovo.braveheart.bullet;

import com.ixrovo.braveheart.actor.SpriteTarget;
import com.ixrovo.braveheart.data.ActorTextures;
import com.ixrovo.braveheart.layer.WarLayer;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.CallFunc;
import com.wiyun.engine.actions.Sequence;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.SpriteEx;

public class AttackEffect {

	private SpriteEx sprite;
	private WarLayer layer;
	public AttackEffect(WarLayer layer , SpriteTarget target , int index){
		this.layer = layer;
		
		sprite =(SpriteEx) SpriteEx.make(ActorTextures.effectTextures[index][0]).autoRelease();
		if (target.facingLeft){
			sprite.setFlipX(false);
			// When the target faces left, the effect sits two target widths to its right and half
			// a height up. For example, x=100 with width 30 puts it at x=160.
			sprite.setPosition(target.getPositionX() + target.getWidth() * 2, target.getPositionY() + target.getHeight() / 2);
		}else{
			sprite.setFlipX(true);
			sprite.setPosition(target.getPositionX() - target.getWidth() * 2, target.getPositionY() + target.getHeight() / 2);
		}
		layer.addChild(sprite ,2222);
		
		Animation animation = new Animation();
		for (int i = 0 ; i < ActorTextures.effectTextures[index].length ;i++ ){
			animation.addFrame(.1F, ActorTextures.effectTextures[index][i]);
		}
		// clearEffect is called by name, so renaming it would leave the sprite on the layer.
		sprite.runAction((Sequence)Sequence.make( (Animate)Animate.make(animation).autoRelease(),
				(CallFunc)CallFunc.make(this, "clearEffect").autoRelease()).autoRelease());
	}
	
	public void clearEffect(){
		layer.removeChild(sprite , true);
	}
	
}
