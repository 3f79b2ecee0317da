/*
 * Java wrapper around a native list of selectable values held behind a handle. Each public method
 * passes the stored handle to a private native method of the same name. Values are addressed by
 * index from 0 to getValuesCount() - 1. One index is the current selection, which
 * selectValueAtIndex changes and getSelectedValueIndex reports. A value can be read as text, a
 * hint, an int, a QuickSeatPage or a tournament ticket.
 */
package com.evtavio.elmedor.v2;

public class QuickSeatCriteria
{
    private long cppFacade;

    /**
     * The constructor is private, so instances come from native code, for example the values
     * returned by QuickSeatManager.getPages or QuickSeatPage.getBuyInCriteria.
     */
    private QuickSeatCriteria(long cppFacade) {
        this.cppFacade = cppFacade;
    }

    private native String formatSelectedValue(long cppFacade, boolean bLocalised);
    /**
     * The compact flag picks a shorter text form of the value at that index.
     */
    private native String formatValueAtIndex(long cppFacade, int index, boolean compact);
    private native String getHintForValueValueAtIndex(long cppFacade, int index);
    private native int getIntValueAtIndex(long cppFacade, int index);
    /**
     * Used by QuickSeatManager.loadPages to read each entry as a page.
     */
    private native QuickSeatPage getPageValueAtIndex(long cppFacade, int index);
    private native int getSelectedValueIndex(long cppFacade);
    private native QuickSeatTournamentTicket getTournamentTicketValueAtIndex(long cppFacade, int index);
    private native int getValuesCount(long cppFacade);
    private native void selectValueAtIndex(long cppFacade, int index);

    public String formatSelectedValue(boolean bLocalised)
    {
        return formatSelectedValue(cppFacade, bLocalised);
    }

    public String formatValueAtIndex(int index, boolean compact)
    {
        return formatValueAtIndex(cppFacade, index, compact);
    }

    public String getHintForValueValueAtIndex(int index)
    {
        return getHintForValueValueAtIndex(cppFacade, index);
    }

    public int getIntValueAtIndex(int index)
    {
        return getIntValueAtIndex(cppFacade, index);
    }

    public QuickSeatPage getPageValueAtIndex(int index)
    {
        return getPageValueAtIndex(cppFacade, index);
    }

    public int getSelectedValueIndex()
    {
        return getSelectedValueIndex(cppFacade);
    }

    public QuickSeatTournamentTicket getTournamentTicketValueAtIndex(int index)
    {
        return getTournamentTicketValueAtIndex(cppFacade, index);
    }

    public int getValuesCount()
    {
        return getValuesCount(cppFacade);
    }

    public void selectValueAtIndex(int index)
    {
        selectValueAtIndex(cppFacade, index);
    }
}
