/*
 * Declares two native screen-navigation calls, each taking a boolean flag.
 */
package com.evtavio.elmedor;

public class NavigationManager {
	public static native void showBrowsePokerGameScreen(boolean value);
	public static native void showSelectPokerGameScreen(boolean value);
}
