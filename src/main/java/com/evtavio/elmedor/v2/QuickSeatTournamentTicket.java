/*
 * Java wrapper for a tournament ticket entry held behind a native handle. Each accessor passes the
 * stored handle to a private native method and returns the tournament's text fields, button title,
 * button action code, or invokes its action. Most of these methods are package-private, so only
 * classes in this package can call them. The native state is released from finalize when the
 * object is garbage-collected.
 */
package com.evtavio.elmedor.v2;

public class QuickSeatTournamentTicket
{
    private long cppFacade;

    /**
     * The constructor is private, so tickets are created by native code, as in
     * QuickSeatCriteria.getTournamentTicketValueAtIndex.
     */
    private QuickSeatTournamentTicket(long cppFacade) {
        this.cppFacade = cppFacade;
    }

    private native String enrolled(long cppFacade);
    /**
     * This overload takes the handle and is separate from the public no-argument finalize, which
     * calls it.
     */
    private native void    finalize(long cppFacade);
    private native int     getButtonAction(long cppFacade);
    private native String  getButtonTitle(long cppFacade);
    private native String  getButtonTitleGAString(long cppFacade);
    private native void    invokeCriteriaAction(long cppFacade);
    private native String  reentry(long cppFacade);
    private native String  title(long cppFacade);
    private native String  tournBuyIn(long cppFacade);
    private native String  tournPrizePool(long cppFacade);
    private native String  tournRegistrationInfo(long cppFacade);
    private native String  tournStart(long cppFacade);


    String enrolled()                 { return enrolled(cppFacade)                 ; }
    @Override
    public void finalize() throws Throwable {
        // The native state is released before the superclass finalizer runs.
        finalize(cppFacade);
        super.finalize();
    }
    /**
     * Returns an int action code for the button; the shown code does not map it to any constant.
     */
    int getButtonAction()             { return getButtonAction(cppFacade)          ; }
    String getButtonTitle()           { return getButtonTitle(cppFacade)           ; }
    String getButtonTitleGAString()   { return getButtonTitleGAString(cppFacade)   ; }
    void invokeCriteriaAction()       { invokeCriteriaAction(cppFacade)            ; }
    String reentry()                  { return reentry(cppFacade)                  ; }
    String title()                    { return title(cppFacade)                    ; }
    String tournBuyIn()               { return tournBuyIn(cppFacade)               ; }
    String tournPrizePool()           { return tournPrizePool(cppFacade)           ; }
    String tournRegistrationInfo()    { return tournRegistrationInfo(cppFacade)    ; }
    String tournStart()               { return tournStart(cppFacade)               ; }
}
