package com.evtavio.elmedor.lobby;

/**
 * One entry a player holds in a PPP; status takes one of the ePppEntryStatus values declared
 * below.
 */
public class PppEntry
{
	public int pppId;						// The ID of the PPP with which the player has an entry
	public long pppEntryId;					// The ID of this particular entry
	public int status;						// See ePppEntryStatus below
	public long amountOnHead;				// The total money the player has on his head from the PPP
	public String amountOnHeadS; 			// A locale-sensitive string describing the player's entry in the PPP
	public String amountOnHeadWithRakeS;	// A locale-sensitive string describing the player's entry in the PPP, with rake
	public long amountEarned;				// The winnings from the PPP
	public String amountEarnedS;			// A locale-sensitive string describing the player's winnings from the PPP
	public String server;
	public String serverObject;
	public boolean canUnregister;			// True if "buy back" is displayed for this entry (this is not the same as the entry actually being in a state that it may be unregistered).
	/**
	 * Holds 0 while the entry is inactive, otherwise the tournament it is in use for.
	 */
	public long tournId;					// The tournament entered; 0 if the entry is inactive
	public int buyInTierId;					// The ID of the buy-in tier (if any) which this player is entered into
	
	public static final int ePppEntryStatus_Inactive = 0;
	public static final int ePppEntryStatus_Ready = 1;
	public static final int ePppEntryStatus_InUse = 2;
	
	/**
	 * The constructor's argument order differs from the field order, with the amount string placed
	 * before the amount, so callers must follow the parameter list.
	 */
	public PppEntry(int newPppId, long newPppEntryId, int newStatus, String newAmountOnHeadS, String newAmountOnHeadWithRakeS, long newAmountOnHead, 
		boolean newCanUnregister, long newTournId, int newBuyInTierId, long newAmountEarned, String newAmountEarnedS, String newServer, String newServerObject)
	{
		pppId = newPppId;
		pppEntryId = newPppEntryId;
		status = newStatus;
		amountOnHeadS = newAmountOnHeadS;
		amountOnHeadWithRakeS = newAmountOnHeadWithRakeS;
		amountOnHead = newAmountOnHead;
		canUnregister = newCanUnregister;
		tournId = newTournId;
		buyInTierId = newBuyInTierId;
		amountEarned = newAmountEarned;
		amountEarnedS = newAmountEarnedS;
		server = newServer;
		serverObject = newServerObject;
	}
}
