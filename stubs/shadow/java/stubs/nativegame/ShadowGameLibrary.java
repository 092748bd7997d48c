/*
 * Stand-in for the native library "game", the game's own native side, which is not in this
 * repository. Under Robolectric it takes BraveHeart's native methods (registered in
 * robolectric.properties) and keeps what it is sent, as the native game would, printing one
 * line a call. It plays nothing.
 */
package stubs.nativegame;

import com.ixrovo.braveheart.BraveHeart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(BraveHeart.class)
public class ShadowGameLibrary extends ShadowActivity {

	public static final int MERCHANT = 0, EQUIP = 1, SKILL = 2, TAVERN = 3;

	public static Integer level;
	public static final List<int[]> players = new ArrayList<int[]>();
	public static final List<int[]> skills = new ArrayList<int[]>();
	public static final List<int[]> weapons = new ArrayList<int[]>();
	public static Float money;
	/** Gold added to each scene's counter, by MERCHANT, EQUIP, SKILL and TAVERN. */
	public static final int[] addedMoney = new int[4];
	public static boolean dbOpen;
	public static int pauses;

	/** Forgets it all, as a new process would; Robolectric does not reset a shadow named in shadows=. */
	public static void reset() {
		level = null;
		players.clear();
		skills.clear();
		weapons.clear();
		money = null;
		Arrays.fill(addedMoney, 0);
		dbOpen = false;
		pauses = 0;
	}

	/** What the native side holds, for a run to print. */
	public static String state() {
		return "level=" + level + " players=" + rows(players) + " skills=" + rows(skills)
				+ " weapons=" + rows(weapons) + " money=" + money + " added(merchant,equip,skill,tavern)="
				+ Arrays.toString(addedMoney) + " dbOpen=" + dbOpen + " pauses=" + pauses;
	}

	private static String rows(List<int[]> rows) {
		StringBuilder s = new StringBuilder("[");
		for (int[] row : rows) {
			s.append(Arrays.toString(row));
		}
		return s.append("]").toString();
	}

	private static int log(String call) {
		System.out.println("native game: " + call);
		return 0;
	}

	@Implementation
	protected static int nativeNoteSuccess(int notify) {
		return log("nativeNoteSuccess(" + notify + ")");
	}

	@Implementation
	protected static boolean nativeIsMainPage() {
		log("nativeIsMainPage()");
		return true;
	}

	@Implementation
	protected static int nativeSetLevel(int value) {
		level = value;
		return log("nativeSetLevel(" + value + ")");
	}

	@Implementation
	protected static int nativeOpenDB() {
		dbOpen = true;
		return log("nativeOpenDB()");
	}

	@Implementation
	protected static int nativeCloseDB() {
		dbOpen = false;
		return log("nativeCloseDB()");
	}

	@Implementation
	protected static int delDBExtendAllData() {
		players.clear();
		return log("delDBExtendAllData()");
	}

	@Implementation
	protected static int nativeSetPlayer(int[] player) {
		players.add(player.clone());
		return log("nativeSetPlayer(" + Arrays.toString(player) + ")");
	}

	@Implementation
	protected static int delDBSkillAllData() {
		skills.clear();
		return log("delDBSkillAllData()");
	}

	@Implementation
	protected static int nativeSetSkill(int[] skill) {
		skills.add(skill.clone());
		return log("nativeSetSkill(" + Arrays.toString(skill) + ")");
	}

	@Implementation
	protected static int delDBWeaponAllData() {
		weapons.clear();
		return log("delDBWeaponAllData()");
	}

	@Implementation
	protected static int nativeSetWeapon(int[] weapon) {
		weapons.add(weapon.clone());
		return log("nativeSetWeapon(" + Arrays.toString(weapon) + ")");
	}

	@Implementation
	protected static int nativeSetMoney(float value) {
		money = value;
		return log("nativeSetMoney(" + value + ")");
	}

	@Implementation
	protected static int nativePauseBackground() {
		pauses++;
		return log("nativePauseBackground()");
	}

	@Implementation
	protected static int nativeAddMoneyMerchant(int value) {
		addedMoney[MERCHANT] += value;
		return log("nativeAddMoneyMerchant(" + value + ")");
	}

	@Implementation
	protected static int nativeAddMoneyEquip(int value) {
		addedMoney[EQUIP] += value;
		return log("nativeAddMoneyEquip(" + value + ")");
	}

	@Implementation
	protected static int nativeAddMoneySkill(int value) {
		addedMoney[SKILL] += value;
		return log("nativeAddMoneySkill(" + value + ")");
	}

	@Implementation
	protected static int nativeAddMoneyTavern(int value) {
		addedMoney[TAVERN] += value;
		return log("nativeAddMoneyTavern(" + value + ")");
	}
}
