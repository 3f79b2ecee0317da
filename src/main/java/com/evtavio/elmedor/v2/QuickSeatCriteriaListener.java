/*
 * Connects a Java callback to a native object. The constructor has the native side create a facade
 * and keeps its handle. Native code calls _criteriaChanged, which passes the event to the
 * callback, and finalization releases the handle.
 */
package com.evtavio.elmedor.v2;

public class QuickSeatCriteriaListener
{
    public interface CriteriaChangedCallback
    {
        public void onCriteriaChanged();
    }

    private CriteriaChangedCallback listener = null;
    /**
     * Opaque native handle, set once in the constructor and returned by getCppFacade.
     */
    private long cppFacade = 0;

    QuickSeatCriteriaListener(CriteriaChangedCallback listener)
    {
        this.listener = listener;
        this.cppFacade = this.createCppFacade();
    }

    // Called from native via c++ layer
    private void _criteriaChanged()
    {
        this.listener.onCriteriaChanged();
    }

    // JNI helpers
    private native long createCppFacade();
    /**
     * This native overload takes the handle, which sets it apart from the no-argument finalize
     * below.
     */
    private native void finalize(long cppFacade);

    @Override
    public void finalize () throws Throwable
    {
        this.finalize(this.cppFacade);
        super.finalize();
    }

    public long getCppFacade()
    {
        return this.cppFacade;
    }
}
