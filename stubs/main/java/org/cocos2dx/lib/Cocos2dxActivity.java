/*
 * Stand-in for the cocos2d-x engine's activity, which is not in this repository. It is a plain
 * Activity: no GL view, no engine. It holds only what BraveHeart uses.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	/**
	 * The engine's message box; the game's activity overrides it with its own dialog.
	 */
	public void showDialog(String title, String message) {
	}
}
