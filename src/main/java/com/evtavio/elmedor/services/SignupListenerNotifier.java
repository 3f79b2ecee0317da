/*
 * Static helpers that take a SignupListener plus the arguments of each listener callback; every
 * method body is empty, so calling them never reaches the listener.
 */
package com.evtavio.elmedor.services;

public final class SignupListenerNotifier 
{
	public static void notifyCreateAccount( CoreServices.SignupListener listener, String errorMessage, boolean askConfirmGamingAccountAgree )
	{
		// No-op
	}
	
	public static void notifySignupQuestionnaire( CoreServices.SignupListener listener, SignupQuestionnaireItem[] items, long showStepId )
	{
		// No-op
	}
	
	public static void notifyUserEmailCheck( CoreServices.SignupListener listener, String errorMsg )
	{
		// No-op
	}
	
	public static void notifyUserIdCheck( CoreServices.SignupListener listener, String checkedName, String[] alternatives )
	{
		// No-op
	}
}
