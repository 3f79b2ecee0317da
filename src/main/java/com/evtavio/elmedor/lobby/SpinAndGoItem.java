package com.evtavio.elmedor.lobby;

/**
 * One Spin and Go choice; labels and selectedLabels give one string per blind level, and the view
 * uses selectedLabels only for the selected item.
 */
public class SpinAndGoItem
{
	int id;									// The ID of this game
	public String[] labels;					// One short string per blind level specifying the level of buy-in
	public String[] selectedLabels;			// One short string per blind level specifying the level of buy-in for selected element
	public String singLineLabel;			// A short string that concatenates blind highlights e.g. 20+1
	public String description;				// HTML-marked up description of the Sit-n-Go prize structure
	public String briefDescription;			// Like description, except that it shows only one of the payouts
	public boolean maintenance;				// Does this Sit-n-Go type display as a maintenance screen (i.e. not available yet)?
	public boolean promo;					// Has the games at this blind level been promoted
	public boolean playMoney;				// True if the games at this blind level are the play-money version
	public String siteVisibilityMask;		// A bitmask specifying which sites may view this game
	public String promoRef;					// Short description identifying the promo
	public boolean isFlash;					// True if this is a Flash game
	public boolean isHighRoller;			// Is it high roller SNG
	
	/* Type of SNG */
	public static final int typeSpinAndGoFlash = 17;
	
	/**
	 * The game type is not kept; only whether it equals typeSpinAndGoFlash (17) is stored in
	 * isFlash.
	 */
	public SpinAndGoItem(int newId, String[] newLabels, String[] newSelectedLabels, String newSingLineLabel, String newDescription, String newBriefDescription, 
			boolean newMaintenance, boolean newPromo, String newPromoRef, boolean newPlayMoney, String newSiteMask, int newType, boolean newIsHighRoller)
	{
		id = newId;
		labels = newLabels;
		selectedLabels = newSelectedLabels;
		singLineLabel = newSingLineLabel;
		description = newDescription;
		briefDescription = newBriefDescription;
		maintenance = newMaintenance;
		promo = newPromo;
		promoRef = newPromoRef;
		playMoney = newPlayMoney;
		siteVisibilityMask = newSiteMask;
		isFlash = newType == typeSpinAndGoFlash;
		isHighRoller = newIsHighRoller;
	}
}
