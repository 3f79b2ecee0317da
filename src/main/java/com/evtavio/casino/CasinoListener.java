/*
 * Contract the host app implements and hands to CasinoApi.initialize, which passes it on to
 * CasinoEngine.initialize; requestImage2 answers through a CLImageRequestCallback.
 */
package com.evtavio.casino;

public interface CasinoListener {
	String getPlayerId();
	
	void onReload();
	
	void onLaunchRequest(String url, boolean simMode);
	
	void setLoadingVisible(boolean visible);
	
	boolean canStartGame();
	
	void setRules(GameRules rules);
	
	void setPlayMoney(boolean playMoney);
	
	void requestImage2(CLImageRequestCallback response, int tieId, int width, int height);
	
	void openBonusManager(int section, int type);

	void openPlayingHistoryAudit();
}
