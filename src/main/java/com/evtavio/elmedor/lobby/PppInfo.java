package com.evtavio.elmedor.lobby;

/**
 * Registration and display data for one PPP, including every buy-in tier it offers.
 */
public class PppInfo
{
	public int pppId;					// ID of this ppp
	public int seqId;					// Sequence number of the item
	public boolean regOpen;				// Is registration is open for this item
	public String name;					// A locale-sensitive string describing the name of the PPP
	public boolean isPlayMoney;			// True if this is a practice PPP
	/**
	 * Each tier's buyInTierId is the value a PppEntry records in its own buyInTierId.
	 */
	public PppBuyInTierInfo[] buyInTiers;	// The buy-in information for each available buy-in level for this PPP
	public int handType;				// The type of hands this PPP plays
	public int structure;				// The payout structure of this PPP
	public boolean isHiLo;				// Does this PPP play Hi/Lo
	public int maxEntriesPerPlayer;		// The maximum number of entries a single player can have in this PPP
	public long winnerCashoutThreshold;	// if the winner cashes out more than this amount, the system will withhold tax
	public String winnerCashoutThresholdS;	// A locale-sensitive string reprsenting the above amount
	
	/**
	 * The array passed in is stored as given, so its owner and this object share the same tiers.
	 */
	public PppInfo (int newPppId, int newSeqId, boolean newRegOpen, String newName, boolean newIsPlayMoney, PppBuyInTierInfo[] newBuyInTiers,
		int newHandType, int newStructure, boolean newIsHiLo, int newMaxEntriesPerPlayer, long newWinnerCashoutThreshold, String newWinnerCashoutThresholdS)
	{
		pppId = newPppId;
		seqId = newSeqId;
		regOpen = newRegOpen;
		name = newName;
		isPlayMoney = newIsPlayMoney;
		buyInTiers = newBuyInTiers;
		handType = newHandType;
		structure = newStructure;
		isHiLo = newIsHiLo;
		maxEntriesPerPlayer = newMaxEntriesPerPlayer;
		winnerCashoutThreshold = newWinnerCashoutThreshold;
		winnerCashoutThresholdS = newWinnerCashoutThresholdS;
	}
}
