/*
 * Web activity that only switches on full-screen mode.
 */
package com.evtavio.elmedor.home;

public class ChatActivity extends WebActivity
{
	@Override
	public boolean isFullscreenMode()
	{
		return true;
	}
}
