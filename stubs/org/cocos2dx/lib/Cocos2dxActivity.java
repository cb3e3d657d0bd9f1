/*
 * runOnGLThread posts to UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for cocos2d-x's Cocos2dxActivity (the engine is not rebuilt): a plain Activity whose
 * GL thread is the UI thread.
 */
public class Cocos2dxActivity extends Activity {
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
