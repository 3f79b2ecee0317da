/*
 * A table row variant that passes a null name and server and a tournament id of 0 to the parent;
 * its own server field hides the inherited one.
 */
package com.evtavio.elmedor.lobby;

class TournTableItem extends TournListItem
{
	String server;
	String serverobject;
	public TournTableItem(String newTextLeftTop, String newTextLeftBottom, String newTextRightTop, String newTextRightBottom, String newServer, String newServerobject)
	{
		super(newTextLeftTop, newTextLeftBottom, newTextRightTop, newTextRightBottom, null, null, 0);
		server = newServer;
		serverobject = newServerobject;
	}
}
