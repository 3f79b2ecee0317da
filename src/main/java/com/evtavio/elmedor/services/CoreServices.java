/*
 * Java side of a native signup facade: a lazily created single instance obtains a facade handle
 * from native code in its constructor and passes it to every private native method, which the
 * public methods wrap one to one. Synchronous calls return validation results, country and
 * province lists, and flags for which signup options to show. The async requests return nothing;
 * their results come back through the private reply methods, which forward them to the single
 * registered SignupListener, and replies that arrive while no listener is set are dropped.
 */
package com.evtavio.elmedor.services;

public class CoreServices 
{
	/**
	 * Receives asynchronous signup results; onCreateAccount serves both the can-create and the
	 * create-account replies.
	 */
	public interface SignupListener
	{
		void onUserEmailCheck( String errorMsg );
		void onUserIdCheck( String checkedName, String[] alternatives );
		void onSignupQuestionnaire( SignupQuestionnaireItem[] items, long showStepId );
		void onCreateAccount( String errorMessage, boolean askConfirmGamingAccountAgree );
	}
	
	/**
	 * Set by the first getInstance call and returned by every later one.
	 */
	static CoreServices instance;
	/**
	 * Single recipient of replies; setListener replaces any earlier one, and null silences them.
	 */
	SignupListener listener;
	
	/**
	 * Handle returned by createCPPFacade; each private native method except createCPPFacade takes
	 * it as its first argument.
	 */
	long facadePointer = 0;
	
	private CoreServices()
	{
		facadePointer = createCPPFacade();
	}
	
	private native long createCPPFacade();
	
	private native String validateEmail( long facadePointer, String email );
	private native String[] validatePassword( long facadePointer, String password );
	private native Country getDefaultCountryCodeAndLabelByIP( long facadePointer );
	private native Country[] getCountries( long facadePointer );
	private native Country getDefaultCountry( long facadePointer );
	private native Country[] getProvinces( long facadePointer, String countryCode );
	private native boolean shouldSkipCountryPageSignup( long facadePointer );
	private native boolean addBankIdPageSignup( long facadePointer );
	private native boolean getSubscribeValue( long facadePointer );
	private native String getEmail( long facadePointer );
	private native boolean showConfirmNotInRestrictedStatesOption( long facadePointer );
	private native boolean showEulaOption( long facadePointer );
	private native boolean showGameRulesOption( long facadePointer );
	private native boolean showGamingAccountAgreementOption( long facadePointer );
	private native boolean showMarketingCodeOption( long facadePointer );
	private native boolean showSeparatedPrivacyPolicyOption( long facadePointer );
	private native boolean showSubscribeOption( long facadePointer );
	private native String getProvinceHeader( long facadePointer, String countryCode );
	private native void createAccount( long facadePointer, String password, String email, String firstName, String lastName, String countryCode, boolean optIn, long defaultSource, String freeformSource, String marketingCode );
	private native void getSignupQuestionnaireItemsAsync( long facadePointer );
	private native void validateUserEmailAsync( long facadePointer, String email );
	private native void validateUserIdAsync( long facadePointer, String userId );
	
	/**
	 * Unlike the private natives, this static method and the public native label methods take no
	 * facade handle.
	 */
	public native static boolean shouldShowSignupQuestionnaire();
	
	public boolean shouldAddBankIdPage() { return addBankIdPageSignup( facadePointer ); }
	
	/**
	 * Returns nothing; the outcome arrives later through onCreateAccount, with subscribe passed as
	 * the native optIn argument and source as defaultSource.
	 */
	public void submitAccount( String password, String email, String firstName, String lastName, String countryCode, boolean subscribe, long source, String freeformSource, String marketingCode )
	{
		createAccount( facadePointer, password, email, firstName, lastName, countryCode, subscribe, source, freeformSource, marketingCode );
	}
	
	public native String bonusMessage();
	
	public Country getDefaultCountryByIp( ) 
	{ 
		return getDefaultCountryCodeAndLabelByIP( facadePointer );
	}
	
	public Country[] getCountries2( ) 
	{ 
		return getCountries( facadePointer );
	}
	
	public String getEmail2( ) 
	{ 
		return getEmail( facadePointer );
	}
	
	public native String eulaLabelContentwithError( boolean showErrorMessage, boolean freeFormOption );
	
	public native String eulaLabelForCountryCode( String countryCode, String homeLanguage, boolean freeFormOption );
	
	public Country[] getProvinces2( String countryCode ) 
	{ 
		return getProvinces( facadePointer, countryCode );
	}
	
	public String getProvinceHeader2( String countryCode ) 
	{ 
		return getProvinceHeader( facadePointer, countryCode );
	}
	
	public native String gamingAccountAgreementLabel();
	
	public native String gamingRulesLabel();
	
	public native String getCreateAccountLabel();
	
	public native String getEmailInfoMessage();
	
	public native String privacyPolicyLabel();
	
	public native String subscribeText();
	
	/**
	 * The items and the step to show arrive later through onSignupQuestionnaire.
	 */
	public void requestSignupQuestionnaire()
	{
		getSignupQuestionnaireItemsAsync( facadePointer );
	}
	
	public void setListener( SignupListener listener )
	{
		this.listener = listener;
	}
	
	public boolean shouldSkipCountryPage() 
	{ 
		return shouldSkipCountryPageSignup( facadePointer );
	}
	
	public boolean hasConfirmNotInRestrictedStates() 
	{ 
		return showConfirmNotInRestrictedStatesOption( facadePointer ); 
	}
	
	public boolean hasEulaOption() 
	{ 
		return showEulaOption( facadePointer ); 
	}
	
	public boolean hasGameRulesOption() 
	{ 
		return showGameRulesOption( facadePointer ); 
	}
	
	public boolean hasGamingAccountAgreementOption() 
	{ 
		return showGamingAccountAgreementOption( facadePointer ); 
	}
	
	public boolean hasMarketingCodeOption() 
	{ 
		return showMarketingCodeOption( facadePointer ); 
	}
	
	public boolean hasSeparatedPrivacyPolicyOption() 
	{ 
		return showSeparatedPrivacyPolicyOption( facadePointer ); 
	}
	
	public boolean hasSubscribeOption() 
	{ 
		return showSubscribeOption( facadePointer ); 
	}
	
	/**
	* Validates an email address through the native facade.
	* @param email email address to be verified
	* @return the result reported by the native validation
	*/
	public String validateEmailAddress( String email )
	{
		return validateEmail( facadePointer, email );
	}
	
	/**
	* Validates a password through the native facade.
	* @param password password to be verified
	* @return the messages reported by the native validation
	*/
	public String[] checkPassword( String password )
	{
		return validatePassword( facadePointer, password );
	}
	
	/**
	 * The error message arrives later through onUserEmailCheck.
	 */
	public void requestUserEmailValidation( String email )
	{
		validateUserEmailAsync( facadePointer, email );
	}
	
	/**
	 * The checked name and the alternatives arrive later through onUserIdCheck.
	 */
	public void requestUserIdValidation( String userId )
	{
		validateUserIdAsync( facadePointer, userId );
	}
	
	/**
	 * Each reply method passes its arguments to the listener when one is set and drops them
	 * otherwise.
	 */
	private void _userEmailCheckReply( String errorMsg )
	{
		if( listener != null )
			listener.onUserEmailCheck( errorMsg );
	}
	
	private void _userIdCheckReply( String checkedName, String[] alternatives )
	{
		if( listener != null )
			listener.onUserIdCheck( checkedName, alternatives );
	}
	
	private void _signupQuestionnaireReply( SignupQuestionnaireItem[] items, long showStepId )
	{
		if( listener != null )
			listener.onSignupQuestionnaire( items, showStepId );
	}
	
	/**
	 * Also reports through onCreateAccount, always with askConfirmGamingAccountAgree false, so
	 * this reply looks like a create reply to the listener.
	 */
	private void _canCreateAccountReply( String errorMessage )
	{
		if( listener != null )
			listener.onCreateAccount( errorMessage, false );
	}
	
	private void _createAccountReply( String errorMessage, boolean askConfirmGamingAccountAgree )
	{
		if( listener != null )
			listener.onCreateAccount( errorMessage, askConfirmGamingAccountAgree );
	}
	
	/**
	 * The first call creates the instance and with it the native facade; later calls return the
	 * same object.
	 */
	public static CoreServices getInstance()
	{
		if( instance == null )
			instance = new CoreServices();
		
		return instance;
	}
}
