/*
 * Singleton bridge to a native promotion resolver. Java keeps the native handle created in the
 * constructor and registers one callback listener. Results come back through the private
 * _onURLResolved and _onResolverError methods, which forward to that listener. Calling release
 * frees the native handle and drops the singleton, so the next getInstance builds a new instance.
 */
package com.evtavio.elmedor.v2;

public class PromotionLibManager
{

	public interface ResolverCallback
	{
		public void onUrlResolved(String resolvedURL);
		public void onResolverError();
	}

	/**
	 * Opaque native handle; it is valid from construction until release passes it to
	 * destroyCPPFacade.
	 */
	private long cppFacade;
	/**
	 * Only one listener is held; setListener replaces the previous one, and null silences both
	 * callbacks.
	 */
	private ResolverCallback listener = null;
	private static PromotionLibManager instance = null;
	
	PromotionLibManager() {
		cppFacade = this.createCPPFacade();
	}

    /**
     * When no listener is set, the resolved URL is dropped without any error.
     */
    private void _onURLResolved(String resolvedURL)
    {
    	if (listener != null) {
    		listener.onUrlResolved(resolvedURL);
    	}
    }
    
    private void _onResolverError() {
    	if (listener != null) {
    		listener.onResolverError();
    	}
    }

	public static PromotionLibManager getInstance()
	{
		if (instance == null)
		{
			instance = new PromotionLibManager();
		}
		return instance;
	}
	
    public native double loadingTimeoutInSec();
    
    public native boolean isStarsCRMVisible();
    
    public native void resolvePromotionUrl();
    
    //BankId
    public native void resolveBankIdUrl();
    
    
    public void setListener(ResolverCallback msg) {
    	this.listener = msg;
    }
    
    /**
     * After release the old instance still holds the freed handle, so callers must fetch a new
     * instance through getInstance instead of reusing it.
     */
    public void release() {
    	// free native facade
    	this.destroyCPPFacade(cppFacade);
    	
    	// free singleton
    	instance = null;
    }
    
    // C++ facade
    private native long createCPPFacade();
    private native void destroyCPPFacade(long cppFacade);

}
