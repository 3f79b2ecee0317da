package com.evtavio.elmedor.lobby;

/**
 * One buy-in level of a PPP, listed in PppInfo.buyInTiers.
 */
public class PppBuyInTierInfo
{
	public int buyInTierId;				// The ID of this buy-in tier
	public String buyInString;			// A locale-sensitive string describing the buy-in and fee
	public long buyIn;					// The buy-in amount
	public long rake;					// The fee amount
	
	public PppBuyInTierInfo(int newBuyInTierId, String newBuyInString, long newBuyIn, long newRake)
	{
		buyInTierId = newBuyInTierId;
		buyInString = newBuyInString;
		buyIn = newBuyIn;
		rake = newRake;
	}
}
