/*
 * Java wrapper for one quick-seat page held behind a native handle. Nearly every public method
 * forwards to a private native method of the same name, passing the stored handle. The page offers
 * several QuickSeatCriteria lists (game, stakes, buy-in, table size and so on), action titles and
 * actions, and freeze/restore calls for its connections. Of those lists, only the game criteria is
 * cached on the Java side. The page's native state is released from finalize when the object is
 * garbage-collected.
 */
package com.evtavio.elmedor.v2;

public class QuickSeatPage
{
    /**
     * Action codes. getActionType returns an int, but no shown code checks its result against
     * these constants.
     */
    public static final int registerAction = 0;
    public static final int unRegisterAction = 1;
    public static final int takeSeatAction = 2;
    public static final int loginAction = 3;

    /**
     * The codes continue the same 0–16 numbering, so they stay distinct from the action codes
     * above.
     */
    public static final int processing = 4;
    public static final int waiting = 5;
    public static final int unavailable = 6;

    public static final int registerAction2 = 7;
    public static final int powerUp = 8;

    public static final int morph0 = 9;
    public static final int morph1 = 10;
    public static final int morph2 = 11;
    public static final int morph3 = 12;
    public static final int morph4 = 13;
    public static final int tournamentPromo = 14;
    public static final int progressivePlus = 15;
    public static final int homeGames = 16;

    /**
     * Hand-type codes are not contiguous: 2, 4 and 20.
     */
    public static final int  HandTypeHoldem  = 2;
    public static final int  HandTypeOmaha  = 4;
    public static final int  HandTypeSixPlusHoldem  = 20;

    /**
     * Game-type codes run from 0 to 7, but not in the order declared; for example tournament is 4
     * while sitAndGo is 2. They reuse numbers that the action codes above also use, so codes from
     * different groups cannot be told apart by value.
     */
    public static final int ringGame = 0;
    public static final int tournament =4;
    public static final int blitzGame = 1;
    public static final int sitAndGo = 2;
    public static final int spinAndGo = 3;

    public static final int knockout =5;
    public static final int beatTheClock =6;
    public static final int spinAndGoMax =7;

    private long cppFacade;

    /**
     * The constructor is private, so pages are created by native code, as in
     * QuickSeatCriteria.getPageValueAtIndex.
     */
    private QuickSeatPage(long cppFacade) {
        this.cppFacade = cppFacade;
    }
    
    /**
     * This overload takes the handle and is separate from the public no-argument finalize, which
     * calls it.
     */
    private native void finalize(long cppFacade);
    private native void freezeActiveConnection(long cppFacade);
    private native void freezeListConnections(long cppFacade);
    private native boolean getAction2Enabled(long cppFacade);
    private native String getActionTitle(long cppFacade);
    private native String getActionTitle2(long cppFacade);
    private native String getActionTitleGAString(long cppFacade);
    private native int getActionType(long cppFacade);
    private native QuickSeatCriteria getBuyInCriteria(long cppFacade);
    private native QuickSeatCriteria getCriteriaContainer(long cppFacade);
    private native byte[] getCustomImage(long cppFacade);
    private native QuickSeatCriteria getEntrantsCriteria(long cppFacade);
    /**
     * criteriaIndex selects which of the page's filters to describe.
     */
    private native String getFilterDescription(long cppFacade, int criteriaIndex);
    private native QuickSeatCriteria getGameCriteria(long cppFacade);
    private native QuickSeatCriteria getGameDurationCriteria(long cppFacade);
    private native QuickSeatCriteria getGameSpeedCriteria(long cppFacade);
    private native int getHandType(long cppFacade);
    private native String getPageDescription(long cppFacade);
    private native int getPageId(long cppFacade);
    private native String getPoolBlockInfo1(long cppFacade);
    private native String getPoolBlockInfo2(long cppFacade);
    private native QuickSeatCriteria getPrizePoolCriteria(long cppFacade);
    private native boolean getShowMore(long cppFacade);
    private native QuickSeatCriteria getStakesCriteria(long cppFacade);
    private native QuickSeatCriteria getTableSizeCriteria(long cppFacade);
    private native QuickSeatCriteria getTableTypeCriteria(long cppFacade);
    private native String getTitle(long cppFacade);
    private native int getPromotionalGameId(long cppFacade);
    private native boolean hasFilterPage(long cppFacade);
    private native void invalidate(long cppFacade);
    private native void invokeCriteriaAction(long cppFacade);
    private native void invokeCriteriaAction2(long cppFacade);
    private native boolean isPoolBlock(long cppFacade);
    private native void restoreActiveConnection(long cppFacade);
    private native void restoreListConnections(long cppFacade);
    private native void setShowMore(long cppFacade, boolean showMore);
    private native void showAllGames(long cppFacade);

    /**
     * Caches the result of getGameCriteria; it stays null until that method first runs.
     */
    QuickSeatCriteria gameCriteria;


    @Override
    public void finalize() throws Throwable {
        // The native state is released before the superclass finalizer runs. After this the handle
        // must not be used by anything that still holds a reference to the page.
        finalize(cppFacade);
        super.finalize();
    }

    public void freezeActiveConnection() {
        freezeActiveConnection(cppFacade);
    }

    public void freezeListConnections() {
        freezeListConnections(cppFacade);
    }

    public boolean getAction2Enabled() {
        return getAction2Enabled(cppFacade);
    }

    public String getActionTitle() {
        return getActionTitle(cppFacade);
    }

    public String getActionTitle2() {
        return getActionTitle2(cppFacade);
    }

    public String getActionTitleGAString() {
        return getActionTitleGAString(cppFacade);
    }

    public int getActionType() {
        return getActionType(cppFacade);
    }

    public QuickSeatCriteria getBuyInCriteria() {
        return getBuyInCriteria(cppFacade);
    }

    public QuickSeatCriteria getCriteriaContainer() {
        return getCriteriaContainer(cppFacade);
    }

    public byte[] getCustomImage() {
        return getCustomImage(cppFacade);
    }

    public QuickSeatCriteria getEntrantsCriteria() {
        return getEntrantsCriteria(cppFacade);
    }

    public String getFilterDescription(int criteriaIndex) {
        return getFilterDescription(cppFacade, criteriaIndex);
    }

    /**
     * The first non-null native result is cached and returned on every later call. A null result
     * is not cached, so the native call is tried again next time. The other criteria getters query
     * the native side on every call.
     */
    public QuickSeatCriteria getGameCriteria() {
        if (gameCriteria == null) {
            gameCriteria = getGameCriteria(cppFacade);
        }
        return gameCriteria;
    }

    public QuickSeatCriteria getGameDurationCriteria() {
        return getGameDurationCriteria(cppFacade);
    }

    public QuickSeatCriteria getGameSpeedCriteria() {
        return getGameSpeedCriteria(cppFacade);
    }

    public int getHandType() {
        return getHandType(cppFacade);
    }

    public String getPageDescription() {
        return getPageDescription(cppFacade);
    }

    public int getPageId() {
        return getPageId(cppFacade);
    }

    public String getPoolBlockInfo1() {
        return getPoolBlockInfo1(cppFacade);
    }

    public String getPoolBlockInfo2() {
        return getPoolBlockInfo2(cppFacade);
    }

    public QuickSeatCriteria getPrizePoolCriteria() {
        return getPrizePoolCriteria(cppFacade);
    }

    public int getPromotionalGameId() {
        return getPromotionalGameId(cppFacade);
    }

    public boolean getShowMore() {
        return getShowMore(cppFacade);
    }

    public QuickSeatCriteria getStakesCriteria() {
        return getStakesCriteria(cppFacade);
    }

    public QuickSeatCriteria getTableSizeCriteria() {
        return getTableSizeCriteria(cppFacade);
    }

    public QuickSeatCriteria getTableTypeCriteria() {
        return getTableTypeCriteria(cppFacade);
    }

    public String getTitle() {
        return getTitle(cppFacade);
    }

    /**
     * Checks whether a filter page exists before any filter description is requested.
     */
    public boolean hasFilterPage() {
        return hasFilterPage(cppFacade);
    }

    public void invalidate() {
        invalidate(cppFacade);
    }

    public void invokeCriteriaAction() {
        invokeCriteriaAction(cppFacade);
    }

    public void invokeCriteriaAction2() {
        invokeCriteriaAction2(cppFacade);
    }

    public boolean isPoolBlock() {
        return isPoolBlock(cppFacade);
    }

    public void restoreActiveConnection() {
        restoreActiveConnection(cppFacade);
    }

    public void restoreListConnections() {
        restoreListConnections(cppFacade);
    }

    /**
     * Writes the show-more flag back to the native page; getShowMore reads it from there, not from
     * a Java field.
     */
    public void setShowMore(boolean showMore) {
        setShowMore(cppFacade, showMore);
    }

    public void showAllGames() {
        showAllGames(cppFacade);
    }
}
