/*
 * Plain data holder for one signup questionnaire entry, delivered in arrays through
 * onSignupQuestionnaire, with all fields public and mutable.
 */
package com.evtavio.elmedor.services;

public class SignupQuestionnaireItem 
{
	public long nextStepId;
	public long sourceId;
	public long textFieldMaxLength;
	public String sourceName;
	public String textFieldHint;
	public String pleaseSpecify;
	public String options[];
	public Long optionIds[];
	public boolean isPromoCode;
	public boolean isOptional;
	public boolean needOther;
}
