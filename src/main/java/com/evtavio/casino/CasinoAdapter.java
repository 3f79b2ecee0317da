/*
 * Callback base with empty bodies, so a subclass overrides only the events it needs.
 * CasinoApi.setListener registers it and removeListener unregisters it.
 */
package com.evtavio.casino;

public class CasinoAdapter {
	public void onVisibilityChanged(boolean isLoading, int tieId) {
	}
	
	public void onTypeChanged(CasinoType type) {
	}
	
	public void onTableChanged(int tid) {
	}
	
	public void onRequestClose(int tieId) {
	}
	
	public void onOptionChanged(int tieId, boolean checked) {
	}
	
	public void onMessage(String text, int tieId) {
	}
	
	public void onGameStateChanged(int state, boolean fullscreen, int tieId) {
	}
}
