/*
 * Holds the four corner texts, a name, a server and a tournament id for one tournament list row,
 * all copied directly from the constructor arguments.
 */
package com.evtavio.elmedor.lobby;

class TournListItem
{
	String textLeftTop;
	String textLeftBottom;
	String textRightTop;
	String textRightBottom;
	String name;
	String server;
	int tournId;
	
	public TournListItem(String newTextLeftTop, String newTextLeftBottom, String newTextRightTop, String newTextRightBottom, String newName, String newServer, int newTournId)
	{
		textLeftTop = newTextLeftTop;
		textLeftBottom = newTextLeftBottom;
		textRightTop = newTextRightTop;
		textRightBottom = newTextRightBottom;
		name = newName;
		server = newServer;
		tournId = newTournId;
	}
}
