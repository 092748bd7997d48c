/*
 * Runs a stage's enemy waves. loadEnemyStart turns each row of the stage's wave table into an
 * EnemyWave and queues them in order. It then makes the first wave current and spawns its first
 * spawnCount enemies. Each enemy death reaches afterEnemyDeadLogic, which starts the next wave or
 * reports success, and in spawn mode 1 spawns one more queued id. createEnemyById maps an id to an
 * enemy class and its stats, then adds the enemy to the list. step runs every enemy once per tick
 * and drives the BossSR revive countdown.
 */
package com.ixrovo.braveheart.enemy;

import com.ixrovo.braveheart.logic.UnitStats;
import com.ixrovo.braveheart.logic.SkillLoader;
import com.ixrovo.braveheart.boss.BossJS;
import com.ixrovo.braveheart.boss.BossSK;
import com.ixrovo.braveheart.boss.BossSR;
import com.ixrovo.braveheart.boss.BossSRM;
import com.ixrovo.braveheart.boss.BossYM;
import com.ixrovo.braveheart.data.ActorConfig;
import com.ixrovo.braveheart.layer.WarLayer;

import java.util.ArrayList;

public class EnemyManager {
	private WarLayer layer;
	private EnemyWave currentWave;
	/**
	 * Holds the waves not yet started, in table order; each entry is an EnemyWave.
	 */
	private ArrayList waveQueue = new ArrayList();
	/**
	 * Holds the live enemies. BaseEnemy.callBackDead removes entries, and afterEnemyDeadLogic
	 * reads an empty list as all spawned enemies gone.
	 */
	public ArrayList enemies = new ArrayList();
	/**
	 * Counts step calls while bossReviving is set; it is reset to 0 after a revive.
	 */
	private int bossReviveTimer = 0; 
	/**
	 * Rises on each BossSR death and falls on each revive in step.
	 */
	private int bossDeadCount = 0;
	private boolean bossReviving = false;
	
	public EnemyManager(WarLayer layer) {
		this.layer = layer;
	}
	
	private void spawnNextFromWave() {
		// The wave's id list must not be empty, since remove(0) on an empty ArrayList throws.
		// spawnWaveEnemies therefore needs spawnCount no larger than the ids left.
		createEnemyById((Integer) currentWave.enemyIds.remove(0));
	}
	private void spawnWaveEnemies() {
		for (int i = 0; i < currentWave.spawnCount; i++) {
			spawnNextFromWave();
		}
	}
	public void BossSRDeadLogic() {
		// A count that reaches 2 ends the stage with success; anything else starts the revive
		// countdown. Since a revive lowers the count again, reaching 2 takes a second death before
		// the first is revived. For example, a death gives 1, a revive gives 0, and the next death
		// gives 1 again.
		if (++bossDeadCount == 2) {
			bossReviving = false;
			layer.doSuccess();
		} else {
			bossReviving = true;
		}
	}
	public void afterEnemyDeadLogic(){
		// A spawn-mode-1 wave is over only once its queued ids have spawned too.
		boolean waveOver = enemies.size() == 0
				&& (currentWave.spawnMode != 1 || currentWave.enemyIds.size() == 0);
		// A new wave starts only when the current one is over and waves remain.
		if (waveOver && waveQueue.size() > 0) {
			/* next wave */
			currentWave = (EnemyWave) waveQueue.remove(0);
			spawnWaveEnemies();
		} else {
			// This branch also runs when the wave is not over. In mode 1 each death then spawns
			// one more queued id, which keeps the wave going until its ids run out.
			if (waveOver && waveQueue.size() == 0) {
				layer.doSuccess();
			}
			switch (currentWave.spawnMode) {
			case 1:
				if (currentWave.enemyIds.size() > 0) {
					spawnNextFromWave();
				}
				break;
			}
		}
	}
	
	public void createEnemyById(int id){
		
		EnemyNormal en;
		LongRangeEnemy lrEn;
		UnitStats stats;
		switch (id) {
		case 101:
		case 102:
		case 103:
		case 104:
		case 107:
		case 108:
		case 114:
		case 115:
		case 116:
		case 100 :
			// The type index is id % 100, so for example 104 gives 4.
			en = new EnemyNormal(layer, id % 100);
			// The stats key is id % 100, but ids above 110 drop by 5 first: 114 gives 9, 115 gives
			// 10 and 116 gives 11, while 108 stays 8.
			stats = SkillLoader.loadStats((id > 110 ? id - 5 : id) % 100, ActorConfig.stage);
			en.setSpeed((int)stats.getSpeed());
			en.setAttack(stats.getAttack());
			en.setDefense(stats.getDefense());
			en.setMaxLife(stats.getMaxLife());
			en.setLife(stats.getMaxLife());
			en.init();
			enemies.add(en);
			break;
		case 205:
		case 208:
		case 217:
			int index = id % 100;
			lrEn = new LongRangeEnemy(layer, index);
			// The same key rule applies here: 205 gives 5, 208 gives 8, and 217 gives 12 because
			// it is above 110.
			stats = SkillLoader.loadStats((id > 110 ? id - 5 : id) % 100, ActorConfig.stage);
			lrEn.setSpeed((int)stats.getSpeed());
			lrEn.setAttack(stats.getAttack());
			lrEn.setDefense(stats.getDefense());
			lrEn.setMaxLife(stats.getMaxLife());
			lrEn.setLife(stats.getMaxLife());
			lrEn.init();
			// Bullet type is 0 for indexes 5 and 17 and 1 for index 8.
			switch(index){
			case 5 : {
				lrEn.setBulletType(0);
			}
			    break;
			case 8:{
				lrEn.setBulletType(1);
			}
				break;
			case 17:
				lrEn.setBulletType(0);
				break;
			}
			enemies.add(lrEn);
			break;
		case 306:
			SelektonWizard sw = new SelektonWizard(layer, id%100);
			stats = SkillLoader.loadStats(id%100, ActorConfig.stage);
			sw.setSpeed((int)stats.getSpeed());
			sw.setAttack(stats.getAttack());
			sw.setDefense(stats.getDefense());
			sw.setMaxLife(stats.getMaxLife());
			sw.setLife(stats.getMaxLife());
			sw.init();
			enemies.add(sw);
			break;
		case 509:
		case 510:
		case 511:
		case 512:
		case 513:
			int bossIndex = id % 100;
			BossJS js ;
			BossSK sk ;
			BossSR sr ;
			BossSRM srm ;
			BossYM ym ;
			// Boss stats are set here rather than loaded. Ids 509 to 513 give indexes 9 to 13, and
			// the index picks the boss class.
			switch (bossIndex) {
			case 9 :
				srm  = new BossSRM(layer, bossIndex);
				srm.setSpeed(140);
				srm.setAttack(220);
				srm.setDefense(30);
				srm.setMaxLife(10000);
				srm.setLife(10000);
				srm.init();
				enemies.add(srm);
				break;
				
			case 10 :
				sr = new BossSR(layer, bossIndex);
				sr.setSpeed(140);
				sr.setAttack(1000);
				sr.setDefense(60);
				sr.setMaxLife(9000);
				sr.setLife(9000);
				sr.init();
				enemies.add(sr);
			    break;
			    
			case 11 : 
				js  = new BossJS(layer, bossIndex);
				js.setSpeed(140);
				js.setAttack(80);
				js.setDefense(15);
				js.setMaxLife(6000);
				js.setLife(6000);
				js.init();
				enemies.add(js);
				break;
			case 12: 
				sk  = new BossSK(layer, bossIndex);
				sk.setSpeed(140);
				sk.setAttack(750);
				sk.setDefense(50);
				sk.setMaxLife(18000);
				sk.setLife(18000);
				sk.init();
				enemies.add(sk);
				break;
			case 13:
				ym  = new BossYM(layer, bossIndex);
				ym.setSpeed(140);
				ym.setAttack(6000);
				ym.setDefense(110);
				ym.setMaxLife(60000);
				ym.setLife(60000);
				ym.init();
				enemies.add(ym);
				break;
			}
			break;
		// Ids 611 and 612 reuse BossJS and BossSK with indexes 11 and 12, but with higher stats
		// than 511 and 512.
		case 611:
			bossIndex = id % 100;
			js  = new BossJS(layer, bossIndex);
			js.setSpeed(140);
			js.setAttack(360);
			js.setDefense(40);
			js.setMaxLife(15000);
			js.setLife(15000);
			js.init();
			enemies.add(js);
			break;
		case 612:
			bossIndex = id % 100;
			sk  = new BossSK(layer, bossIndex);
			sk.setSpeed(140);
			sk.setAttack(3600);
			sk.setDefense(90);
			sk.setMaxLife(30000);
			sk.setLife(30000);
			sk.init();
			enemies.add(sk);
			break;
		}
		
	}
	
	public void loadEnemyStart(){
		// The stage number is 1-based. In each row the first two entries go to EnemyWave as
		// settings, and the enemy ids are copied from index 2 on. The table needs at least one
		// wave, or remove(0) throws.
		int[][] stageWave = ActorConfig.waveTable[ActorConfig.stage - 1];
		for (int i = 0; i < stageWave.length; i++) {
			// 全部提取出来，创建对象 ， 放入队列等待出场
			int[] temp = new int[stageWave[i].length - 2];
			System.arraycopy(stageWave[i], 2, temp, 0, temp.length);
			EnemyWave wave = new EnemyWave(stageWave[i][0], temp, stageWave[i][1]);
			waveQueue.add(wave);
		}
		currentWave = (EnemyWave) waveQueue.remove(0);
		spawnWaveEnemies();
	}
	
	public void step(){
		if (bossReviving) {
			/* reviving SR */
			++bossReviveTimer;
			// After 200 steps, every BossSR with status 4 is revived, one is taken off the death
			// count and the timer resets. If none is found, the timer keeps counting and the check
			// repeats each step.
			if (bossReviveTimer >= 200) {
				for (int i = 0; i < enemies.size(); i++) {
					BaseEnemy bs = (BaseEnemy)enemies.get(i);
					if (bs instanceof BossSR) {
						if (bs.getStatus() == 4) {
							((BossSR)bs).reLive();
							--bossDeadCount;
							bossReviving = false;
							bossReviveTimer = 0;
						}
					}
				}
			}
		}
		// size() is read again on each pass, so enemies spawned during this loop are stepped in
		// the same tick.
		for (int i = 0; i < enemies.size(); i++) {
			BaseEnemy bs = (BaseEnemy)enemies.get(i);
			if (bs != null) {
				bs.enemyStep();
			}
		}
	}
	
}
