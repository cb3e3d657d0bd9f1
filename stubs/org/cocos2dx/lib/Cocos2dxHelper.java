package org.cocos2dx.lib;

/**
 * Stand-in for cocos2d-x's Cocos2dxHelper: notes that the engine was asked to restart the game.
 */
public class Cocos2dxHelper {
	public static int restarts = 0;

	public static void callRestartGame() {
		// Only counts; nothing restarts.
		restarts++;
	}
}
