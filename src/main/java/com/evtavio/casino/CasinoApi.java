/*
 * Static facade over the CasinoEngine singleton. Every method except initialize first checks
 * CasinoEngine.isReady(). When the engine is not ready, a method does nothing or returns a default
 * of 0, false or CasinoType.CASINO, so initialize must succeed before any other call has an
 * effect. Several methods forward to engine methods with different names, and the engine name, not
 * the facade name, tells what happens.
 */
package com.evtavio.casino;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class CasinoApi {
	
	public static void setGameSize(int cx, int cy, int gameId)
	{
		if (CasinoEngine.isReady())
		{
			CasinoEngine.getInstance().updateGameSize(cx, cy, gameId);
		}
	}
	
	/**
	 * Forces to refresh lobby.
	 */
	public static void refreshLobby() 
	{
		if (CasinoEngine.isReady())
		{
			CasinoEngine.getInstance().refreshLobbies();
		}
	}
	
	/**
	 * Sets casino API callback.
	 */
	public static void setListener(CasinoAdapter listener)
	{
		// A listener passed before the engine is ready is dropped, not queued.
		if (CasinoEngine.isReady())
		{
			CasinoEngine.getInstance().addListener(listener);
		}
	}

	public static void selectGame(int tabIndex) 
	{
		if (CasinoEngine.isReady())
		{
			// The tab index goes to closeGame.
			CasinoEngine.getInstance().closeGame(tabIndex);
		}
	}
	
	public static void applyFilter(GameListFilter filter, CasinoType casinoType)
	{
		if (CasinoEngine.isReady())
		{
			// Forwards the filter and casino type to setLobbyFlags.
			CasinoEngine.getInstance().setLobbyFlags(filter, casinoType);
		}
	}
	
	public static void attachToView(final ViewGroup viewGroup, final boolean availableOrientationInfo) 
	{
		if (CasinoEngine.isReady())
		{
			// Forwards to hideGame with the same arguments.
			CasinoEngine.getInstance().hideGame(viewGroup, availableOrientationInfo);
		}
	}

	public static void setContainerView(ViewGroup viewGroup)
	{
		if (CasinoEngine.isReady())
		{
	        // Forwards to detachLobbies.
	        CasinoEngine.getInstance().detachLobbies(viewGroup);
		}
	}
	
	public static long getGamePlayTypeId(int index) {
		// A return of 0 can mean either an engine that isn't ready or the engine's own value.
		return CasinoEngine.isReady() ? CasinoEngine.getInstance().getCurrentGamePlayTypeId(index) : 0;
	}
	
	public static long getGameTypeId(int index) {
		return CasinoEngine.isReady() ? CasinoEngine.getInstance().getCurrentGameTypeId(index) : 0;
	}
	
	public static long getGameVariant(int index) {
		return CasinoEngine.isReady() ? CasinoEngine.getInstance().getCurrentGameVariant(index) : 0;
	}
	
	public static CasinoType getGameType(int index) {
		// Index 0 never reaches the engine: getGameType(0) is CASINO, while getGameType(2) on a
		// ready engine returns getBrand(2).
		return CasinoEngine.isReady() && index != 0 ? CasinoEngine.getInstance().getBrand(index) : CasinoType.CASINO;
	}
	
	public static long getTableId(int index) {
		return CasinoEngine.isReady() ? CasinoEngine.getInstance().getGameTableId(index) : 0;
	}
	
	public static boolean isGameActive() {
		// True only when the engine is ready and hasNoActiveGame reports true.
		return CasinoEngine.isReady() && CasinoEngine.getInstance().hasNoActiveGame();
	}
	
	public static boolean isLandscapeDisabled(int index) {
		if (CasinoEngine.isReady())
		{
			// Returns false when the engine is not ready, so callers can't tell an unready engine
			// from one that allows landscape.
			return CasinoEngine.getInstance().isLandscapeDisabled(index);
		}
		return false;
	}
	
	public static boolean isPlaying() {
		// True only when the engine is ready and hasLobbies reports true.
		return CasinoEngine.isReady() && CasinoEngine.getInstance().hasLobbies();
	}
	
	public static boolean isOrientationInfoAvailable(int index) {
		if (CasinoEngine.isReady())
		{
			return CasinoEngine.getInstance().isOrientationInfoAvailable(index);
		}
		return false;
	}
	
	public static boolean isPortraitDisabled(int index) {
		if (CasinoEngine.isReady())
		{
			return CasinoEngine.getInstance().isPortraitDisabled(index);
		}
		return false;
	}
	
	public static void pause() {
		if (CasinoEngine.isReady())
		{
			// Delegates to logout.
			CasinoEngine.getInstance().logout();
		}
	}
	
	public static void setCasinoType(final CasinoType type) {
		if (CasinoEngine.isReady())
		{
			// Forwards the type to requestLobbyUrl.
			CasinoEngine.getInstance().requestLobbyUrl(type);
		}
	}
	
	/**
	 * Removes given listener.
	 * @param listener is a class instance which implements methods of CasinoAdapter.
	 */
	public static void removeListener(CasinoAdapter listener) {
		if (CasinoEngine.isReady())
		{
			CasinoEngine.getInstance().removeListener(listener);
		}
	}
	
	public static void setSection(final String userName) {
		if (CasinoEngine.isReady())
		{
			// The user name goes to requestHandHistory.
			CasinoEngine.getInstance().requestHandHistory(userName);
		}
	}
	
	public static void setEnabled(final boolean flag) {
		if (CasinoEngine.isReady())
		{
			// Delegates to sendPlayMoneyEvent.
			CasinoEngine.getInstance().sendPlayMoneyEvent(flag);
		}
	}
	
	public static void connect(final String userId, final String userName, final String token) {
		if (CasinoEngine.isReady())
		{
			// Forwards to setCredentials in the same userId, userName, token order.
			CasinoEngine.getInstance().setCredentials(userId, userName, token);
		}
	}
	
	public static void setMusicEnabled(final boolean value) {
		if (CasinoEngine.isReady())
		{
			// Delegates to setPlayMoney, not a music setting.
			CasinoEngine.getInstance().setPlayMoney(value);
		}
	}

	/**
	 * Enables or disables sound.
	 * @param enabled defines whether to enable sound.
	 */
	public static void setSoundEnabled(final boolean enabled) {
		if (CasinoEngine.isReady())
		{
			// Forwards to setSound.
			CasinoEngine.getInstance().setSound(enabled);
		}
	}		
	
	public static void startGame(Activity activity, ViewGroup viewGroup, int tid) {
		if (CasinoEngine.isReady())
		{
			// Forwards to showGame with the activity, container and tid.
			CasinoEngine.getInstance().showGame(activity, viewGroup, tid);
		}
	}
	
	public static void openLobby(ViewGroup viewGroup, boolean availableOrientationInfo, GameListFilter filter, CasinoType casinoType, String tabId) {
		if (CasinoEngine.isReady())
		{
			// All five arguments pass through unchanged; tabId is a String here, while other
			// methods take int indexes.
			CasinoEngine.getInstance().openLobby(viewGroup, availableOrientationInfo, filter, casinoType, tabId);
		}
	}
	
	/**
	 * Initializes engine. 
	 */
	public static boolean initialize(final LobbyBrand brand, 
									final CasinoRegion region, 
									final CasinoEnvironment environment,
									final CasinoListener listener,
									Context context)
	{
		// The only call made without the readiness check; returns the engine's own success flag.
		return CasinoEngine.initialize(brand, region, environment, listener, context);
	}
}
