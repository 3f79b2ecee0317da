/*
 * Callbacks a chat view uses to reach its owner: context, chat permission, sending, hint, link
 * clicks and collapse.
 */
package com.evtavio.elmedor.room;

import android.content.Context;

public interface ChatHost
{
	Context getContext();
	boolean isChatEnabled();
	void	sendChatMessage(String message);	public String getChatHint();
	void	onBotdClicked();
	void	onChatCollapsed();
}
