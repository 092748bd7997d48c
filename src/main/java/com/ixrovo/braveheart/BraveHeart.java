/*
 * Hosts the Cocos2d-x game in a landscape Android activity and bridges its native library to Java
 * storage, toasts and paid gold. onCreate must run first: it sets the shared static handlers,
 * preferences, database helper and purchase manager that every static entry point uses.
 * getLevelInfo copies saved level, players, skills, weapons and money into native code between
 * nativeOpenDB and nativeCloseDB. getGold records the requesting scene and posts purchaseRunner,
 * which shows a spinner and starts a consume. onConsumeComplete then closes the spinner and either
 * credits 5000 gold to that scene's native counter or offers the offer wall.
 */
package com.ixrovo.braveheart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.ixrovo.purchase.GamePurchaseManager;
import com.ixrovo.purchase.PurchaseListener;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BraveHeart extends Cocos2dxActivity implements PurchaseListener
{   
	/**
	 * Created in onCreate on the main thread, so toasts posted through it by note() are shown on
	 * that thread whatever thread calls note.
	 */
	public static Handler noteHandler;

	/**
	 * Set in onCreate and used as the Context for toasts raised from static code.
	 */
	public static BraveHeart instance;
	private static Runnable wallRunner;
	private static Runnable purchaseRunner;
	private static Runnable adShowRunner;
	private static Runnable adHideRunner;
	private static Runnable appfloodRunner;
	private static Runnable ratingRunner;
	private static Runnable hiapkRunner;
	
	/**
	 * All four handlers are created in onCreate; the static posting methods throw
	 * NullPointerException if called before it.
	 */
	private static Handler purchaseHandler;
	private static Handler adHandler;
	private static Handler ratingHandler;
	private static Handler hiapkHandler;
	private ProgressDialog pDialog;
	private int getMoneyNum = 0;

	private static SharedPreferences settings;
	private static GameDBHelper gmHelper;
	/**
	 * Gates the consume call in purchaseRunner and the offer wall opened from the failure dialog.
	 */
	private static boolean isChina = true;
	private static GamePurchaseManager gpm;
	// Scene that requested gold; decides which native counter receives the reward
	private static int currentScene = 0;
	/**
	 * These values must match the scene argument passed to getGold; any other value makes a
	 * successful purchase credit nothing.
	 */
	private static final int SCENE_MERCHANT = 0;
	private static final int SCENE_EQUIP = 1;
	private static final int SCENE_SKILL = 2;
	private static final int SCENE_TAVERN = 3;
	
	/**
	 * False when the display is at most 720 pixels wide, e.g. a 720-pixel width counts as not big.
	 */
	private static boolean isBigScreen = true;
	

	private int points = 0;

	static {
		// Loads libgame.so when the class loads, before any native method below can be called.
		System.loadLibrary("game");
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		instance = this;
		
		// The "money" float read by getMoney lives in this private preferences file.
		settings = getSharedPreferences("train", Context.MODE_PRIVATE);
		
		noteHandler = new Handler();
		gmHelper = new GameDBHelper(this, "BRAVEHEART_DB", null, 2);
		
		// isChina starts true and this branch can only set it true, so the locale check leaves it
		// true either way.
		if ("CN".equals(this.getResources().getConfiguration().locale.getCountry()) || 
				"zh-CN".equals(this.getResources().getConfiguration().locale.getCountry()))
			isChina = true;

		
		gpm = new GamePurchaseManager();
		// Any failure during setup, including a non-numeric app id, is swallowed; later gpm calls
		// sit in their own try blocks.
		try {
			gpm.initial(this, this, "YOUR_DIANJIN_APP_ID", "YOUR_DIANJIN_APP_KEY");
		} catch(Exception e) {};
        
        purchaseHandler = new Handler();
        purchaseRunner = new Runnable() {
			@Override
			public void run() {
				try {
					// A new dialog replaces pDialog on each run; onConsumeComplete cancels
					// whichever one is current, so it must exist before the consume result
					// arrives.
					pDialog = new ProgressDialog(BraveHeart.this);
					pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pDialog.setMessage(getResources().getString(R.string.purchase_waiting));
					pDialog.show(); 
					
					if (isChina)
						gpm.consume(BraveHeart.this, 10);

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
        };
        
        wallRunner = new Runnable() {
			@Override
			public void run() {
				try {
					gpm.showOfferWall(BraveHeart.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        };
        
        adHandler = new Handler();
        adShowRunner = new Runnable() {     	
				@Override
				public void run() {
				}
        };
        
        adHideRunner = new Runnable() {
			@Override
			public void run() {
			}
    	};
    	
        appfloodRunner = new Runnable() {
			@Override
			public void run() {
			}
    	};
        
    	ratingHandler = new Handler();
        ratingRunner = new Runnable() {
			@Override
			public void run() {
			}
    	};
    	
    	hiapkHandler = new Handler();
    	hiapkRunner = new Runnable() {
			@Override
			public void run() {
			}
    	};

    	DisplayMetrics dm = new DisplayMetrics();  
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	System.out.println("screen width: " + dm.widthPixels);
    	// Width is read in pixels from the default display, e.g. 1280 leaves isBigScreen true and
    	// 720 sets it false.
    	if(dm.widthPixels <= 720) {
    		isBigScreen = false;
    	}
	}
	
	/**
	 * Returns 0 at once; the toast is shown later when the main thread runs the posted task.
	 */
	public static int note(String note){
		noteHandler.post(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(instance, note, Toast.LENGTH_SHORT).show();
			}
		});
		return 0;
	}

	/**
	 * Level is sent first, then every table and money is pushed while the native database is open,
	 * and the database is closed last.
	 */
	public static void getLevelInfo(){
		nativeSetLevel(gmHelper.getCurrentLevel());
		nativeOpenDB();
		getExInfo();
		getSkillInfo();
		getWeaponInfo();
		getMoney();
		nativeCloseDB();
	}
	
	public static void ratingMe(){
		ratingHandler.post(ratingRunner);
	}
	public static void downloadHiapk(){
		hiapkHandler.post(hiapkRunner);
	}
	
	public static void showFullScreenAd(){
		
	}
	
	private static native int nativeNoteSuccess(int notify);

	private static native boolean nativeIsMainPage();

	/**
	 * A null list leaves native player data untouched; any non-null list, even an empty one, first
	 * clears it and then pushes each row as {actorId, level, exp, position}.
	 */
	public static void getExInfo() {
		ArrayList<ExData> players = gmHelper.getPlayers();
		if(players != null){
			delDBExtendAllData();
			for (int i = 0; i < players.size(); i++) {
				ExData e = players.get(i);
				int[] player = new int[4];
				player[0] = e.getActorId();
				player[1] = e.getLevel();
				player[2] = e.getExp();
				player[3] = e.getPosition();
				nativeSetPlayer(player);
			}
		}
	}
	
	private static native int delDBExtendAllData();

	private static native int nativeSetPlayer(int[] player);
	
	/**
	 * Same clear-then-push pattern as getExInfo, with each skill sent as {actorId, skillPos,
	 * status}.
	 */
	public static void getSkillInfo() {
		ArrayList<SkillData> skills = gmHelper.getSkills();
		if(skills != null){
			delDBSkillAllData();
			for (int i = 0; i < skills.size(); i++) {
				SkillData e = skills.get(i);
				int[] skill = new int[3];
				skill[0] = e.getActorId();
				skill[1] = e.getskillPos();
				skill[2] = e.getStatus();
				nativeSetSkill(skill);
			}
		}
	}
	
	private static native int delDBSkillAllData();

	private static native int nativeSetSkill(int[] skill);
	
	/**
	 * Same pattern, with each weapon sent as {sort, suit, grade, level, pos}.
	 */
	public static void getWeaponInfo() {
		ArrayList<Weapon> weapons = gmHelper.getWeapons();
		if(weapons != null){
			delDBWeaponAllData();
			for (int i = 0; i < weapons.size(); i++) {
				Weapon e = weapons.get(i);
				int[] weapon = new int[5];
				weapon[0] = e.getSort();
				weapon[1] = e.getSuit();
				weapon[2] = e.getGrade();
				weapon[3] = e.getLevel();
				weapon[4] = e.getPos();
				nativeSetWeapon(weapon);
			}
		}
	}
	
	private static native int delDBWeaponAllData();

	private static native int nativeSetWeapon(int[] weapon);
	
	public static void getMoney() {
		// The default -1 marks "never saved"; a stored 0 still passes the check below and is sent.
		float money = settings.getFloat("money", -1);
		System.out.println("money: " + money);
		if(money >= 0) {
			nativeSetMoney(money);
		}
	}
	
	private static native int nativeSetMoney(float money);
	
	private static native int nativeSetLevel(int level);
	
	private static native int nativePauseBackground();
	
	private static native int nativeOpenDB();
	
	private static native int nativeAddMoneyMerchant(int money);
	private static native int nativeAddMoneyEquip(int money);
	private static native int nativeAddMoneyTavern(int money);
	private static native int nativeAddMoneySkill(int money);
	private static native int nativeCloseDB();

	public static void getGold(int scene) {
		// Stored before posting because onConsumeComplete reads it later; a second call before the
		// result arrives overwrites it.
		currentScene = scene;
		try {
			// A zero delay still queues the runner behind pending main-thread work rather than
			// running it inline.
			purchaseHandler.postDelayed(purchaseRunner, 0);
		} catch (Exception e) { }
		
	}

	public void showOfferWall() {
		purchaseHandler.postDelayed(wallRunner, 0);
	}
	
	public static void showAd() {
		adHandler.post(adShowRunner);
	}
	
	public static void hideAd() {
		adHandler.post(adHideRunner);
	}
	
	public void getDisplayAdResponseFailed(String error) {
		System.out.println("tapjoy ad faild: " + error);
	}

	public void onDownloadComplete(int responseCode, Float money) {
	}

	public void onGetBalanceComplete(int statusCode, Float t) {
	}

	/**
	 * Code 0 is success; 6001, 6002 and every other code close the spinner and show the same
	 * failure dialog. pDialog must already have been created by purchaseRunner.
	 */
	public void onConsumeComplete(int responseCode, Integer t) {
		switch (responseCode) {
		case 0:
			pDialog.cancel();
			showAlert(getResources().getString(R.string.purchase_property), 
					getResources().getString(R.string.purchase_success));
			switch (currentScene) {
				case SCENE_MERCHANT:
					nativeAddMoneyMerchant(5000);
					break;
				case SCENE_EQUIP:
					nativeAddMoneyEquip(5000);
					break;
				case SCENE_SKILL:
					nativeAddMoneySkill(5000);
					break;
				case SCENE_TAVERN:
					nativeAddMoneyTavern(5000);
					break;
			}
			break;
		case 6001:
			pDialog.cancel();
			showDialog(getResources().getString(R.string.purchase_failed), getResources().getString(R.string.purchase_no_gem));
			break;
		case 6002:
			pDialog.cancel();
			showDialog(getResources().getString(R.string.purchase_failed),
					getResources().getString(R.string.purchase_no_gem));
			break;
			default:
				pDialog.cancel();
				showDialog(getResources().getString(R.string.purchase_failed), getResources().getString(R.string.purchase_no_gem));
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells native code the app left the foreground after the activity itself has paused.
		nativePauseBackground();
	}
	
	@Override
	protected void onDestroy() {
		// gpm is null only if onCreate never reached its construction.
		if(gpm != null)
			gpm.onDestroyed();
		super.onDestroy();
	}
	
	/**
	 * Hands the dialog to runOnUiThread so this may be called from any thread.
	 */
	public void showAlert(String title, String message) {
		ShowAlert s = new ShowAlert();
		s.setMess(title, message);
		runOnUiThread(s);
	}
	
	/**
	 * Single-button dialog; its confirm button only dismisses.
	 */
	class ShowAlert implements Runnable {
		private String title = "";
		private String message = "";
		
		public void setMess(String title, String message) { 
			this.message = message;
			this.title = title;
	    }

		@Override
		public void run() {
			AlertDialog.Builder dialog = new AlertDialog.Builder(BraveHeart.this);
			dialog.setTitle(title)
					.setMessage(message)
					.setPositiveButton(getResources().getString(R.string.purchase_confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
					})
					.create().show();
		}
	}
	
	/**
	 * Two-button dialog: the positive button opens the offer wall when isChina is set, the
	 * negative one only dismisses.
	 */
	class ShowDialog implements Runnable {
		private String title = "";
		private String message = "";

		public void setMess(String title, String message) {
			this.message = message;
			this.title = title;
		}

		@Override
		public void run() {
			AlertDialog.Builder dialog = new AlertDialog.Builder(BraveHeart.this);
			dialog.setTitle(title)
					.setMessage(message)
					.setPositiveButton(getResources().getString(R.string.purchase_get_gem),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										if (isChina)
											gpm.showOfferWall(BraveHeart.this);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
					})
					.setNegativeButton(getResources().getString(R.string.purchase_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
					})
					.create().show();
		}
	}

	@Override
	public void showDialog(String title, String message) {
		ShowDialog s = new ShowDialog();
		s.setMess(title, message);
		runOnUiThread(s);
	}

}
