/*
 * Runs a multi-page account signup wizard on top of WizardActivity. createSteps builds the ordered
 * pages: an optional bank-id choice, country, email, user id, password, an optional questionnaire,
 * consent, and then optional RMF and congratulations pages. Pages share entered values through
 * fields of this activity, so a later page reads what an earlier one wrote. Each page's
 * checkUserId(false) decides whether Next is enabled, and checkUserId(true) validates and may
 * submit. Pages that talk to CoreServices register as its SignupListener in onEnter, so server
 * results reach the page on screen; validateConsent sends the account and a successful
 * onCreateAccount advances to the trailing pages.
 */
package com.evtavio.elmedor.v2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.LoadingWebViewClient;
import com.evtavio.elmedor.PYRWebView;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.SafeLinkMovementMethod;
import com.evtavio.elmedor.dialog.advanced.AdvancedDialog;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.services.CoreServices;
import com.evtavio.elmedor.services.Country;
import com.evtavio.elmedor.services.SignupListenerNotifier;
import com.evtavio.elmedor.services.SignupQuestionnaireItem;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;
import com.evtavio.elmedor.v2.FirstTimeUserExpHelper.Screens;
import com.evtavio.elmedor.widget.ComboBox;

import java.util.ArrayList;
import java.util.List;

public class SignupWizardActivity extends WizardActivity implements SignupUserIdPage.UserIdPageListener
{
	/**
	 * Signup values entered on different pages; page listeners write them and validateConsent
	 * reads them all when it calls submitAccount.
	 */
	String	password;
	String	email;
	String	countryCode;
	/**
	 * Set only from the IP-based default chosen in CountryPage.bindViews, and compared with the
	 * final countryCode in CountryPage.onReset analytics.
	 */
	String	defaultCountryCode;
	String	provinceCode;
	/**
	 * Province list for the current countryCode; a null or empty array means
	 * CountryPage.checkUserId needs no provinceCode.
	 */
	Country[]	provinces;
	/**
	 * Null acts as a marker in ReferencePage.onItemSelected: the first selection event while it is
	 * null only sets it to "" and returns without recording a choice.
	 */
	String	surveyText			= null;
	/**
	 * Questionnaire id from onSignupQuestionnaire; it is appended to every survey analytics
	 * action.
	 */
	long	questionnaireId;
	
	/**
	 * Consent flags mirrored from checkbox listeners; they outlive the page views, so rebinding a
	 * row restores its checked state, and validateConsent reads them instead of the rows.
	 */
	private boolean	eulaChecked;
	/**
	 * Set by the success branch of each onCreateAccount before advancing to the trailing pages.
	 */
	boolean	accountCreated;
	boolean fromTutorial;
	
	private boolean	restrictedStateConfirmed;
	private boolean marketingChecked = false;
	private boolean privacyPolicyChecked;
	private boolean gamingAccountChecked;
	private boolean gameRulesChecked;
	
	private PasswordPage			passwordPage;
	private SignupUserIdPage 		userIdPage;
	private String					accountSecurityUrl;

	SignupQuestionnaireItem[] questionnaireItems;
	SignupQuestionnaireItem selectedQuestionnaireItem;

	/**
	 * These initializers run before the constructor body, so hasRmfScreen is already evaluated
	 * when the constructor reads it; showBankId and showQuestionnaire are read once here and then
	 * steer createSteps and the password page's navigation.
	 */
	FirstTimeUserExpHelper firstTimeUserExp 				= new FirstTimeUserExpHelper();
	boolean hasRmfScreen							= firstTimeUserExp.hasScreen(Screens.RegistrationRMF());
	/**
	 * Number of pages after ConsentPage (RMF and/or congratulations); getStepCount leaves them out
	 * of the visible step count.
	 */
	int trailingStepCount 							= 0;
	boolean bankIdUsed			    			        = false;
	boolean	showBankId 								= CoreServices.getInstance().shouldAddBankIdPage();
	boolean showCongrats 									= true;
	boolean	showQuestionnaire								= CoreServices.shouldShowSignupQuestionnaire();

	public SignupWizardActivity()
	{
		if (hasRmfScreen)
		{
			// The congratulations page is only shown when the RMF screen leads to it
			String nextScreen = firstTimeUserExp.getScreenNextScreen(Screens.RegistrationRMF());
			showCongrats = Screens.RegistrationCongrats().equals(nextScreen);
		}
	}

	/**
	 * Post-signup page that offers the RMF form; wizard buttons are hidden and back, next and
	 * cancel are all refused, so only its two links lead anywhere.
	 */
	private class RmfPage extends WizardPage implements OnClickListener
	{

		public RmfPage( WizardActivity activity )
		{
			super( activity, R.layout.signup_wizard_rmfpage );
		}

		@Override
		void onEnter()
		{
			super.onEnter();

			ElmeDorApp.getInstance().AccountCreateFormBRMFSeen();

			((WizardActivity)activity).setButtonsVisible( false );
			if (DeviceInfoAndroid.getInstance()._isTablet())
			{
				// On tablets the window is stretched to the full display size so this page fills
				// the screen.
				Point size = getDisplaySize();
				getWindow().setLayout(size.x, size.y);
			}
			
			String text = null;

			// Title comes from the first-time-experience config with the literal [username]
			// placeholder replaced by the chosen user id; when the config has no text, a
			// translated congratulations built from the user id is used.
			text = firstTimeUserExp.getScreenLabelText(Screens.RegistrationRMF(), "title");
			if( (text != null) && (text.length() > 0) )
			{
				if (text.contains("[username]"))
				{
					String username = userIdPage.getUserId();
					text = text.replaceAll("\\[username\\]", username);
				}
			}
			else
			{
				text = ElmeDorApp.getInstance().translateTag1("TXTMOB_Congratulations_N0X", userIdPage.getUserId());
				text += " " + ElmeDorApp.getInstance().translate("TXTMOB_You_have_successfully_created__ELL");
			}	

			TextView tv = (TextView)findViewById(R.id.title);
			tv.setText(text);
		}

		@Override
		public boolean isCancelable()
		{
			return( false );
		}

		@Override
		boolean canGoBack()
		{
			return( false );
		}

		@Override
		boolean canGoNext()
		{
			return( false );
		}

		@Override
		public void onClick(View v)
		{
			// Skip reports whether the dismissal leads to the congratulations page or home, then
			// advances, or opens the tutorial or finishes when no page follows.
			if( v.getId() == R.id.skip )
			{
				AnalyticsHelperAndroid.reportEvent( 
						AnalyticsHelperAndroid.Categories.RMFRequiredDialogClicks(),
						showCongrats ? AnalyticsHelperAndroid.Actions.RMFDismissCongratulation() : AnalyticsHelperAndroid.Actions.RMFDismissHome(),
								AnalyticsHelperAndroid.Labels.OptionalAccountCreation53268()
						);

				proceedAfterSkip(); 
			}
			else if( v.getId() == R.id.openrmf ) 
			{
				AnalyticsHelperAndroid.reportEvent( 
						AnalyticsHelperAndroid.Categories.RMFRequiredDialogClicks(),
						AnalyticsHelperAndroid.Actions.RMFConfirm(),
						AnalyticsHelperAndroid.Labels.OptionalAccountCreation53268()
						);

				// Opening the form does not advance the wizard; this page stays current.
				ElmeDorApp.getInstance().openWebRealMoneyFormSignup();
			}
		}

		@Override
		public void bindViews(ViewGroup root)
		{
			super.bindViews( root );

			// Configured texts replace the layout's defaults only when they are non-empty.
			String text = firstTimeUserExp.getScreenLabelText(Screens.RegistrationRMF(), "content");
			if( (text != null) && (text.length() > 0) )
			{
				((TextView)root.findViewById(R.id.text)).setText( text );
			}

			TextView btnOpenRMF = (TextView)root.findViewById(R.id.openrmf );
			String btnT = firstTimeUserExp.getScreenButtonText(Screens.RegistrationRMF(), "ok");
			if( (btnT != null) && (btnT.length() > 0) )
			{
				btnOpenRMF.setText( btnT );
			}
			btnOpenRMF.setOnClickListener( this );

			TextView btnSkip = (TextView)root.findViewById( R.id.skip );
			btnT = firstTimeUserExp.getScreenButtonText(Screens.RegistrationRMF(), "cancel");
			if( (btnT != null) && (btnT.length() > 0) )
			{
				btnSkip.setText( btnT );
			} 
			// The underline flag is OR'ed in so the paint flags already set on the view are kept.
			btnSkip.setPaintFlags( btnSkip.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
			btnSkip.setOnClickListener( this );
		}

		@Override
		String getTitleText()
		{
			return( "" );
		}

	}

	/**
	 * First page when showBankId is set; either choice submits the step and records which flow was
	 * taken, while the login link closes the wizard.
	 */
	private class BankIdPage extends WizardPage implements OnClickListener
	{

		public BankIdPage( WizardActivity activity )
		{
			super( activity, R.layout.signup_wizard_bankidpage );
		}

		/**
		 * Reports a close event each time it is queried and returns false, so onBackPressed
		 * carries on with normal back handling.
		 */
		@Override
		public boolean isBackHidden()
		{	
			// Report closing the BankID selection
			AnalyticsHelperAndroid.reportEvent( 
					AnalyticsHelperAndroid.Categories.SEBankIDVerification(),
					AnalyticsHelperAndroid.Actions.BankIDSelection(),
					AnalyticsHelperAndroid.Labels.Close()
					);
			
			return false;
		}

		@Override
		public boolean isCancelable()
		{
			return( false );
		}
		
		@Override
		void onEnter()
		{
			super.onEnter();

			if( activity instanceof WizardActivity )
			{
				((WizardActivity)activity).setButtonsVisible( false );
			}
		}

		@Override
		boolean canGoBack()
		{
			return false;
		}

		@Override
		boolean canGoNext()
		{
			return true;
		}

		@Override
		public void onClick(View v)
		{
			if ( v.getId() == R.id.usebankid ) // BankID
			{
				// Set before submitting so that CongratsPage.onEnter later takes its web-view
				// branch instead of the regular congratulations content.
				bankIdUsed = true;
				submitCurrentStep();
				
				AnalyticsHelperAndroid.reportEvent( 
						AnalyticsHelperAndroid.Categories.SEBankIDVerification(),
						AnalyticsHelperAndroid.Actions.BankIDSelection(),
						AnalyticsHelperAndroid.Labels.BankIDSelected()
						);
				
				AnalyticsHelperAndroid.reportEvent( 
						AnalyticsHelperAndroid.Categories.SEBankIDVerification(),
						AnalyticsHelperAndroid.Actions.ABFlowSelection(),
						AnalyticsHelperAndroid.Labels.NewFlow()
						);
			}
			else if ( v.getId() == R.id.nobankid ) // No BankID
			{		
				submitCurrentStep();
				
				AnalyticsHelperAndroid.reportEvent( 
						AnalyticsHelperAndroid.Categories.SEBankIDVerification(),
						AnalyticsHelperAndroid.Actions.BankIDSelection(),
						AnalyticsHelperAndroid.Labels.NoBankIDSelected()
						);
				
				AnalyticsHelperAndroid.reportEvent( 
						AnalyticsHelperAndroid.Categories.SEBankIDVerification(),
						AnalyticsHelperAndroid.Actions.ABFlowSelection(),
						AnalyticsHelperAndroid.Labels.OldFlow()
						);
			}
			else if ( v.getId() == R.id.login ) // Already have account
			{
				AnalyticsHelperAndroid.reportEvent( 
						AnalyticsHelperAndroid.Categories.SEBankIDVerification(),
						AnalyticsHelperAndroid.Actions.BankIDSelection(),
						AnalyticsHelperAndroid.Labels.LoginSelected()
						);
				
				finish();
			}
		}

		@Override
		public void bindViews(ViewGroup root)
		{
			super.bindViews( root );

			View nobankid = root.findViewById( R.id.nobankid );
			nobankid.setOnClickListener( this );
			
			View usebankid = root.findViewById( R.id.usebankid );
			usebankid.setOnClickListener( this );
			
			View login = root.findViewById( R.id.login );
			login.setOnClickListener( this );
			
			// Next stays disabled; this page only moves on through its own buttons.
			setNextEnabled( false );
		}

		@Override
		String getTitleText()
		{
			return( ElmeDorApp.getInstance().translate( "TXTMOB_Join_Now" ) );
		}
	}
	
	/**
	 * Final page with two modes. Without bankIdUsed it shows configured congratulations and bonus
	 * content, plus an optional promo web view in crmContainer guarded by a load timeout; with
	 * bankIdUsed it replaces the whole page with a web view that loads a resolved bank-id URL.
	 */
	private class CongratsPage extends WizardPage implements OnClickListener
	{
		//Congrats video background
		private VideoView videoView;
		private boolean videoFlow;
		private boolean worldCupFlow;
		private boolean hasBonus;

		private LinearLayout subscribeFrame;
		private LinearLayout offerPanel;
		private FrameLayout crmContainer;
		private PYRWebView webView;
		private CheckBox subscribeCheckBox;
		private Handler handler;
		private ImageView brandLogo;
		private boolean contentLoaded;

		public CongratsPage( WizardActivity activity )
		{
			super( activity, R.layout.signup_wizard_congratulationspage_ab );
		}

		/**
		 * When the web view reports its content shown or hidden, the timeout is cancelled and the
		 * CRM container is made visible; on show it runs JavaScript that passes five document
		 * height measurements back to StarCRM.resizeStarCrmPromo.
		 */
		private PYRWebView.WebViewListener webViewListener = new PYRWebView.WebViewListener()
		{
			@Override
			public void onClose()
			{
				onShowChanged(false);
			}

			@Override
			public void onShowChanged(boolean show)
			{
				cancelTimeout();
				updateVisibility(true);
				if (show)
				{
					// getting document sizes for scaling WebView
					webView.post(() -> webView.evaluateJavascript("javascript:" +
							"StarCRM.resizeStarCrmPromo("
							+ "document.body.scrollHeight, "
							+ "document.body.offsetHeight, "
							+ "document.documentElement.clientHeight, "
							+ "document.documentElement.scrollHeight, "
							+ "document.documentElement.offsetHeight"
							+ ")", null));
				}
			}
		};

		/**
		 * Kept as one Runnable instance so removeCallbacks in cancelTimeout can match the one
		 * posted by startTimeout.
		 */
		private Runnable timeoutRunnable = this::onLoadingTimeout;

		/**
		 * Runs when the promo web view has not reported within the timeout; drops the web view and
		 * falls back to the bonus layout.
		 */
		private void onLoadingTimeout()
		{
			cancelTimeout();
			removeWebView();
			updateVisibility(false);
		}

		private void removeWebView()
		{
			if (webView != null)
			{
				webView.clear();
				crmContainer.removeView(webView);
				webView = null;
			}
		}

		/**
		 * crmVisible picks between the CRM container and the offer panel; the offer panel needs
		 * hasBonus, and the subscribe frame shows only while marketing is unchecked and either
		 * panel has content. The action embeds the timeout rounded to two decimals, e.g. 2.5 gives
		 * Math.round(250.0) / 100d = 2.5, formatted as "Timeout_2.50_Seconds".
		 */
		private void updateVisibility(boolean crmVisible)
		{
			if (ElmeDorApp.isFullTiltVertical())
			{
				brandLogo.setVisibility(crmVisible ? View.GONE : View.VISIBLE);
			}

			crmContainer.setVisibility(crmVisible ? View.VISIBLE : View.GONE);
			offerPanel.setVisibility((!crmVisible && hasBonus) ? View.VISIBLE : View.GONE);
			subscribeFrame.setVisibility((!marketingChecked && (crmVisible || hasBonus)) ? View.VISIBLE : View.GONE);

			AnalyticsHelperAndroid.reportEvent(
					AnalyticsHelperAndroid.Categories.PYR63175CRMOffer(),
					"Timeout_" + String.format("%.2f", (Math.round(PromotionLibManager.getInstance().loadingTimeoutInSec() * 100) / 100d)) + "_Seconds",
					(crmVisible ? "CRM" : "FTUE")
			);
		}

		private void startTimeout()
		{
			// The handler is created lazily; onReset nulls it, so the next start creates a fresh
			// one.
			if (handler == null)
			{
				handler = new Handler();
			}
			// longValue truncates the seconds before scaling, e.g. 2.5 s becomes 2 and the delay
			// is 2000 ms.
			handler.postDelayed(timeoutRunnable, ((Double)PromotionLibManager.getInstance().loadingTimeoutInSec()).longValue() * 1000);
		}

		private void cancelTimeout()
		{
			if (handler != null)
			{
				handler.removeCallbacks(timeoutRunnable);
			}
		}

		/**
		 * Looks up the video view once; when showVideo is true it loads a looping background video
		 * and hides the static background image, otherwise it hides the video view. A failure
		 * while setting the URI is only logged, and the rest of the setup still runs.
		 */
		void setupVideo(Boolean showVideo)
		{
			if (null == videoView)
				videoView = (VideoView) CongratsPage.super.getRootView().findViewById(R.id.regcongrats_bkgd_video);

			if (true == showVideo)
			{
				try
				{
					videoView.setMediaController(null);
					String videoPath = "android.resource://" + activity.getPackageName() + "/2131623939";
					Uri video = Uri.parse(videoPath);
					videoView.setVideoURI(video);
				}
				catch (Exception e)
				{
					ElmeDorApp.getInstance().logMessage(3, CongratsPage.class.getSimpleName() + ": Background Movie Loading Error: " + e.getMessage());
				}

				videoView.setClickable(false);
				videoView.setOnPreparedListener(new OnPreparedListener()
				{
					@Override
					public void onPrepared(MediaPlayer mp)
					{
						// Looping is set on the prepared MediaPlayer so the background replays
						// without further calls.
						mp.setLooping(true);
						videoView.start();
					}
				});

				videoView.setVisibility(View.VISIBLE);

				View bkgd = CongratsPage.this.getRootView().findViewById(R.id.bkgd);
				bkgd.setVisibility(View.GONE);
			}
			else
			{
				videoView.setVisibility(View.GONE);
			}
		}

		@Override
		void onEnter()
		{
			super.onEnter();

			ElmeDorApp.getInstance().AccountCreateFormBCongratsSeen();

			((WizardActivity)activity).setButtonsVisible( false );
			// The tablet resize is skipped in bank-id mode.
			if (DeviceInfoAndroid.getInstance()._isTablet() && !bankIdUsed)
			{
				Point size = getDisplaySize();
				getWindow().setLayout(size.x, size.y);
			}
			
			if (!bankIdUsed)
			{
				// videoFlow was already decided in bindViews, which runs before this page is
				// entered.
				setupVideo(videoFlow);
				String text = firstTimeUserExp.getScreenLabelText(Screens.RegistrationCongrats(), "reg_congrats_text");
				if (text.length() > 0)
				{
					if (text.contains("[username]"))
					{
						String username = userIdPage.getUserId();
						text = text.replaceAll("\\[username\\]", username);
					}
					TextView tv = (TextView)super.getRootView().findViewById(R.id.text);
					tv.setText(text);
				}

				AnalyticsHelperAndroid.reportEvent(
						AnalyticsHelperAndroid.Categories.PYR51944AcountCreation(),
						AnalyticsHelperAndroid.Actions.FlowParticipation(),
						(videoFlow == true) ? AnalyticsHelperAndroid.Labels.VideoFlow() :
								(worldCupFlow == true) ? AnalyticsHelperAndroid.Labels.WorldCupFlow() : AnalyticsHelperAndroid.Labels.StaticFlow()
				);

				// Consumes the shared startup timestamp, so the duration is reported at most once.
				SignupWizardActivity.this.reportSignupDuration();

				// The subscribe offer is hidden when marketing was already accepted on the consent
				// page.
				subscribeFrame.setVisibility(marketingChecked ? View.GONE : View.VISIBLE);

				// With CRM enabled the promo URL is resolved asynchronously and StarCrmCallback
				// builds the web view; otherwise the non-CRM layout is shown at once.
				if (PromotionLibManager.getInstance().isStarsCRMVisible())
				{
					PromotionLibManager.getInstance().setListener(new StarCrmCallback());
					PromotionLibManager.getInstance().resolvePromotionUrl();
				}
				else
				{
					updateVisibility(false);
				}
			}
			else if (!contentLoaded)
			{
				// The bank-id web view is built only once per page instance, because contentLoaded
				// is set at the end of every onEnter.
				webView = new PYRWebView(rootView.getContext());
				webView.setListener(webViewListener);
				webView.setWebViewClient(new LoadingWebViewClient(this.crmContainer.getClass().getName()) {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						if (super.shouldOverrideUrlLoading(view, url))
						{
							return true;
						}
						String urlInLowerCase = url.toLowerCase();
						if (urlInLowerCase.equals("browser://close"))
						{
							finishSignup();
						}
						else if (PYRWebView.isUrlSchemeValid(urlInLowerCase))
						{
							view.post(new Runnable() {
								@Override
								public void run() {
									ElmeDorApp.getInstance().handleUri(Uri.parse(url));
									return;
								}
							});
							return true;
						}
						return false;
					}
				});
				webView.disableScrolling(true);
				webView.setOnClickListener(null);

				// The whole page layout is replaced by the web view.
				rootView.removeAllViews();
				rootView.addView(webView);

				// Request a Bank Id registration link
				PromotionLibManager.getInstance().setListener(new PromotionLibManager.ResolverCallback() {
					@Override
					public void onUrlResolved(String url)
					{
						// The resolved bank-id URL is loaded into the web view created just above.
						webView.loadUrl(url);
					}

					@Override
					public void onResolverError()
					{
						finishSignup();
					}
				});

				PromotionLibManager.getInstance().resolveBankIdUrl();
			}
			contentLoaded = true;
		}

		/**
		 * Receives the resolved promo URL and also serves as the "StarCRM" JavaScript object whose
		 * resizeStarCrmPromo the page script calls.
		 */
		class StarCrmCallback implements PromotionLibManager.ResolverCallback
		{
			@SuppressLint("JavascriptInterface")
			@Override
			public void onUrlResolved(String url)
			{
				// Any earlier web view and pending timeout are cleared first, so a repeated
				// resolution neither stacks views nor leaves two timers.
				removeWebView();
				cancelTimeout();

				webView = new PYRWebView(crmContainer.getContext());
				webView.setListener(webViewListener);
				webView.setWebViewClient(new LoadingWebViewClient(crmContainer.getClass().getName()));
				// Touches are forwarded as a click on the parent container, which is crmContainer
				// with id promo_stars_crm, so onClick takes its deposit branch; returning true
				// keeps the web view from handling the touch itself.
				webView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (webView.getParent() != null) {
							CongratsPage.this.onClick((FrameLayout) webView.getParent());
						}
						return true;
					}
				});
				webView.loadUrl(url);
				webView.disableScrolling(true);
				webView.setOnClickListener(null);
				webView.addJavascriptInterface(this, "StarCRM");

				crmContainer.addView(webView);

				// The timer starts once loading begins; webViewListener.onShowChanged cancels it
				// when the page reports.
				startTimeout();
			}

			@Override
			public void onResolverError()
			{
				cancelTimeout();
				updateVisibility(false);
			}

			/**
			 * Called from page JavaScript; methods exposed through addJavascriptInterface run off
			 * the UI thread, so the layout work is posted to the web view.
			 */
			@JavascriptInterface
			public void resizeStarCrmPromo(final float scrollHeightBody, final float offsetHeightBody, final float clientHeightHtml,
										   final float scrollHeightHtml, final float offsetHeightHtml)
			{
				webView.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The tallest of the five measurements, in CSS pixels, is scaled by
						// display density, e.g. 300 at density 2.0 gives 600 px. With a 400 px
						// container: scale = 400/600 ≈ 0.667, so a 900 px width becomes 600,
						// keeping the aspect ratio. Content of 300 px keeps the width and sets the
						// height to 300; an exact match changes nothing.
						float realContentHeight = Math.max(scrollHeightBody, Math.max(Math.max(offsetHeightBody, clientHeightHtml), Math.max(scrollHeightHtml, offsetHeightHtml)));
						int webviewHeight = (int) (realContentHeight * SignupWizardActivity.this.getResources().getDisplayMetrics().density);
						int containerHeight = CongratsPage.this.webView.getHeight();
						int containerWidth = CongratsPage.this.webView.getWidth();

						if (webviewHeight == containerHeight)
						{
							return;
						}
						// if the height exceeds the container size, resize it to fit, saving aspect ratio
						LinearLayout.LayoutParams params;
						if (webviewHeight > containerHeight)
						{
							float scale = (float) containerHeight / (float) webviewHeight;
							params = new LinearLayout.LayoutParams((int) ((float) containerWidth * scale), containerHeight);
						}
						else
						{
							params = new LinearLayout.LayoutParams(containerWidth, webviewHeight);
						}
						crmContainer.setLayoutParams(params);
					}
				});
			}
		}

		@Override
		public boolean isCancelable()
		{
			return( false );
		}

		@Override
		boolean canGoBack()
		{
			return( false );
		}

		@Override
		boolean canGoNext()
		{
			return( false );
		}

		@Override
		public void onClick(View v)
		{
			// The "later" link records which flow the page showed and whether marketing was
			// checked, then opens the tutorial or finishes.
			if ( v.getId() == R.id.explore )
			{
				AnalyticsHelperAndroid.reportEvent(
						AnalyticsHelperAndroid.Categories.PYR57563GDPR(),
						videoFlow == true ? AnalyticsHelperAndroid.Actions.GDPRVideoCongratsDismissByDoThatLater() :
								(worldCupFlow == true) ? AnalyticsHelperAndroid.Actions.GDPRWorldCupCongratsDismissByDoThatLater() : AnalyticsHelperAndroid.Actions.GDPRStaticCongratsDismissByDoThatLater(),
										subscribeCheckBox.isChecked() == true ? AnalyticsHelperAndroid.Labels.GDPRMarketingChecked() :
											AnalyticsHelperAndroid.Labels.GDPRMarketingUnChecked()
								);
				openTutorialOrFinish();
			}
			else if ( (v.getId() == R.id.deposit) || (v.getId() == R.id.offer_panel) || (v.getId() == R.id.promo_stars_crm) )
			{
				if (v.getId() == R.id.deposit)
				{
					AnalyticsHelperAndroid.reportHostedAppLaunch("WC2","Account_Creation_Success");
					
					AnalyticsHelperAndroid.reportEvent(
						AnalyticsHelperAndroid.Categories.PYR57563GDPR(),
						videoFlow == true ? AnalyticsHelperAndroid.Actions.GDPRVideoCongratsDismissBySpecialOffer() :
							(worldCupFlow == true) ? AnalyticsHelperAndroid.Actions.GDPRWorldCupCongratsDismissBySpecialOffer() : AnalyticsHelperAndroid.Actions.GDPRStaticCongratsDismissBySpecialOffer(),
										subscribeCheckBox.isChecked() == false ? AnalyticsHelperAndroid.Labels.GDPRMarketingUnChecked() :
											AnalyticsHelperAndroid.Labels.GDPRMarketingChecked()
										);
				}
				else if( (v.getId() == R.id.offer_panel) || (v.getId() == R.id.promo_stars_crm) )
				{
					AnalyticsHelperAndroid.reportEvent(
							AnalyticsHelperAndroid.Categories.PYR57563GDPR(),
							videoFlow == true ? AnalyticsHelperAndroid.Actions.GDPRVideoCongratsDismissByDeposit() :
								(worldCupFlow == true) ? AnalyticsHelperAndroid.Actions.GDPRWorldCupCongratsDismissByDeposit() : AnalyticsHelperAndroid.Actions.GDPRStaticCongratsDismissByDeposit(),
											subscribeCheckBox.isChecked() == false ? AnalyticsHelperAndroid.Labels.GDPRMarketingUnChecked() :
												AnalyticsHelperAndroid.Labels.GDPRMarketingChecked()
											);	
				}
				
				// Every deposit-style tap, including touches forwarded from the promo web view,
				// closes signup and then opens the deposit screen.
				firstTimeUserExp.showingDepositFromRegCongrats();
				finish();
				redirectIfNeeded();
				ElmeDorApp.getInstance().AccountCreateFormBCongratsFirstDeposit();
				ElmeDorApp.getInstance().openDeposit();
			}
			else if( v.getId() == R.id.subscribe_checkbox )
			{
				// One checkbox switches all four communication settings to the same value.
				final boolean enabled = ((CheckBox)v).isChecked();
				ElmeDorApp.getInstance().updateCommunicationSettings(enabled, enabled, enabled, enabled);

			}
		}
		
		/**
		 * Detaches and releases the promotion library, removes the web view and any pending
		 * timeout, and drops the handler and listener references.
		 */
		@Override
		void onReset()
		{
			super.onReset();
			PromotionLibManager.getInstance().setListener(null);
			PromotionLibManager.getInstance().release();
			removeWebView();
			cancelTimeout();

			handler = null;
			webViewListener = null;			
		}

		@Override
		public void bindViews(ViewGroup root)
		{
			super.bindViews(root);
			
			// Every view used by updateVisibility is looked up here, so bindViews must run before
			// onEnter or any resolver callback.
			subscribeFrame = (LinearLayout)root.findViewById(R.id.subscribe_checkbox_frame);
			subscribeCheckBox = (CheckBox)root.findViewById(R.id.subscribe_checkbox);
			subscribeCheckBox.setOnClickListener(this);

			TextView tv = (TextView)root.findViewById(R.id.explore );
			tv.setOnClickListener(this);
			root.findViewById(R.id.deposit).setOnClickListener(this);

			offerPanel = (LinearLayout)root.findViewById(R.id.offer_panel);
			offerPanel.setOnClickListener(this);

			crmContainer = (FrameLayout)root.findViewById(R.id.promo_stars_crm);
			crmContainer.setOnClickListener(this);
			offerPanel.setVisibility(View.GONE);
			crmContainer.setVisibility(View.GONE);

			brandLogo = (ImageView)root.findViewById(R.id.brand_logo);

			// On tablets the content is fixed at 400 dp wide with 50 dp top and bottom margins,
			// e.g. at density 2.0 that is 800 px wide with 100 px margins.
			if (DeviceInfoAndroid.getInstance()._isTablet())
			{
				final RelativeLayout contentLayout = (RelativeLayout)root.findViewById(R.id.content);
				final float scale = getResources().getDisplayMetrics().density;
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
				int m = (int) (50 * scale);
				layoutParams.width = (int) (400 * scale);
				layoutParams.setMargins(0, m, 0, m);
			}

			//Check to see which flow this is : Static/World Cup Static/Video
			String barMarketing = firstTimeUserExp.getRegistrationFinalScreenBackgroundVariant();

			// A WorldCup variant sets worldCupFlow; the video flow is only used on phones, so
			// tablets keep the static background.
			if( barMarketing.equals(FirstTimeUserExpHelper.BackgroundVariants.WorldCup()) )
				worldCupFlow = true;

			if (DeviceInfoAndroid.getInstance()._isTablet())
				videoFlow = false;
			else if( barMarketing.equals(FirstTimeUserExpHelper.BackgroundVariants.Video()) )
				videoFlow = true;

			//If Static flow
			if(!videoFlow)
			{
				ImageView image = (ImageView)root.findViewById( R.id.bkgd );
				image.setImageDrawable(ContextCompat.getDrawable( activity, worldCupFlow ? R.drawable.regcongrats_worldcup_bg : R.drawable.regcongrats_bg ));
			}

			// The full-tilt vertical build overrides the background chosen above and hides the
			// bonus logo.
			if (ElmeDorApp.isFullTiltVertical())
			{
				ImageView image = (ImageView)root.findViewById( R.id.bkgd );
				image.setImageDrawable(ContextCompat.getDrawable( activity, R.drawable.bkg_poker ));
				root.findViewById(R.id.bonus_logo).setVisibility(View.GONE);
			}
			
			// Text inside [bonus]...[/bonus] is enlarged 2.5x and coloured. Trace: "Get
			// [bonus]50[/bonus] now" gives startIndex 4; after removing the opening tag, "Get
			// 50[/bonus] now" gives endIndex 6; removing the closing tag does not shift these, so
			// the span covers "50".
			String bonusHeading = firstTimeUserExp.getScreenLabelText(Screens.RegistrationCongrats(),"reg_congrats_bonus_offer_amount");
			
			if (!bonusHeading.isEmpty())
			{
				if (bonusHeading.indexOf("[bonus]") == -1)
				{
					TextView bonusHeaderTextView = (TextView) root.findViewById(R.id.bonus_amount);
					bonusHeaderTextView.setText(bonusHeading);
				}
				else
				{
					int startIndex = bonusHeading.indexOf("[bonus]");
					bonusHeading = bonusHeading.replaceFirst("\\[bonus\\]", "");
					int endIndex = bonusHeading.indexOf("[/bonus]");
					bonusHeading = bonusHeading.replaceFirst("\\[/bonus\\]", "");

					SpannableString str = new SpannableString(bonusHeading);
					RelativeSizeSpan bonusSpan = new RelativeSizeSpan(2.5f);
					str.setSpan(bonusSpan, startIndex, endIndex, 0);
					ForegroundColorSpan bonusColorSpan = new ForegroundColorSpan(ContextCompat.getColor(SignupWizardActivity.this, R.color.SignupBonusColor));
					str.setSpan(bonusColorSpan, startIndex, endIndex, 0);

					TextView bonusHeaderTextView = (TextView) root.findViewById(R.id.bonus_amount);
					bonusHeaderTextView.setText(str);
				}
			}

			String bonusInfo = firstTimeUserExp.getScreenLabelText(Screens.RegistrationCongrats(), "reg_congrats_bonus_offer_text");

			if (!bonusInfo.isEmpty())
			{
				if (bonusInfo.indexOf("[bonuscode]") == -1) {
					TextView bonusHeaderTextView = (TextView) root.findViewById(R.id.bonus_text);
					bonusHeaderTextView.setText(bonusInfo);
				}
				else
				{
					// Same scheme as the heading: text inside [bonuscode]...[/bonuscode] is
					// enlarged 1.8x and drawn white.
					int startCodeIndex = bonusInfo.indexOf("[bonuscode]");
					bonusInfo = bonusInfo.replaceFirst("\\[bonuscode\\]", "");
					int endCodeIndex = bonusInfo.indexOf("[/bonuscode]");
					bonusInfo = bonusInfo.replaceFirst("\\[/bonuscode\\]", "");

					SpannableString codeStr = new SpannableString(bonusInfo);
					RelativeSizeSpan codeSpan = new RelativeSizeSpan(1.8f);
					codeStr.setSpan(codeSpan, startCodeIndex, endCodeIndex, 0);
					ForegroundColorSpan codeColorSpan = new ForegroundColorSpan(Color.WHITE);
					codeStr.setSpan(codeColorSpan,startCodeIndex, endCodeIndex, 0);

					TextView bonusInfoTextView = (TextView) root.findViewById(R.id.bonus_text);
					bonusInfoTextView.setText(codeStr);
				}
			}

			// Either non-empty text counts as a bonus; updateVisibility uses this to decide
			// whether the offer panel appears.
			hasBonus = !bonusHeading.isEmpty() || !bonusInfo.isEmpty();

			String btnText = firstTimeUserExp.getScreenButtonText(Screens.RegistrationCongrats(), "deposit_button_text");

			if (btnText.length() > 0)
			{
				Button button = (Button) root.findViewById(R.id.deposit);
				button.setText(btnText);
			}

			tv = (TextView)root.findViewById(R.id.explore);
			btnText = firstTimeUserExp.getScreenButtonText(Screens.RegistrationCongrats(), "lobby_button_text");
			if( btnText.length() > 0 ) {
				tv.setText( btnText );
			}
			tv.setPaintFlags( tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
		}

		@Override
		String getTitleText()
		{
			return( "" );
		}
	}

	/**
	 * Wraps one layout row made of a checkbox and a label, found by fixed ids. bind sets
	 * visibility, label, alignment, checked state and listener; each bindX variant decides
	 * visibility and label from CoreServices options, and showAllCheckbox=true is the mode used by
	 * ConsentPage.
	 */
	private static class CheckboxRow
	{
		protected View  			row;
		protected CheckBox  		checkBox;
		protected TextView  		textView;
		protected OnCheckedChangeListener listener;
		
		public CheckboxRow(View row)
		{
			this.row = row;
			checkBox = (CheckBox)row.findViewById(R.id.signup_checkbox_view);
			textView = (TextView)row.findViewById(R.id.signup_checkbox_text);
			checkBox.setButtonDrawable( R.drawable.btn_check_holo_light );
		}

		private void bind(boolean visible, CharSequence label, boolean labelAlignLeft, boolean checked, OnCheckedChangeListener listener)
		{
			this.listener = listener;
			row.setVisibility(visible ? View.VISIBLE : View.GONE);
			textView.setText(label);
			// With labelAlignLeft false the checkbox is hidden and the label centred, so the row
			// becomes a plain text notice.
			textView.setGravity(labelAlignLeft ? Gravity.START : Gravity.CENTER);
			checkBox.setVisibility(labelAlignLeft ? View.VISIBLE : View.GONE);
			// The checked state is applied before the new listener is attached, so this call does
			// not invoke the listener passed in.
			checkBox.setChecked(checked);
			checkBox.setOnCheckedChangeListener(listener);
		}
		
		public boolean isChecked() { return checkBox != null ? checkBox.isChecked() : false; }
		/**
		 * Reads the row's own visibility flag, which bind sets; ConsentPage treats hidden rows as
		 * satisfied.
		 */
		public boolean isVisible() { return row != null ? row.getVisibility() == View.VISIBLE : false; }
		public void setChecked(boolean checked) { checkBox.setChecked(checked); }
		/**
		 * The listener is detached around setChecked so a programmatic change does not fire it,
		 * then the stored listener is restored; ConsentPage uses this to sync select-all without
		 * looping back into updateSelectAll.
		 */
		public void setCheckedSilently(boolean checked)
		{
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(checked);
			checkBox.setOnCheckedChangeListener(listener);
		}
		
		public void setValid(boolean valid)
		{
			textView.setTextColor(ContextCompat.getColor(textView.getContext(), valid ? R.color.Black : R.color.Red));
		}
		
		/**
		 * The incoming showRule is replaced: the row shows only in showAllCheckbox mode when
		 * CoreServices offers the gaming account agreement.
		 */
		public void bindAgreement(boolean showRule, boolean checked, boolean showAllCheckbox, OnCheckedChangeListener listener)
		{
			showRule = showAllCheckbox;
			showRule &= CoreServices.getInstance().hasGamingAccountAgreementOption();
			
			final CharSequence label = showRule ? ElmeDorApp.formatHtml(CoreServices.getInstance().gamingAccountAgreementLabel()) : null;
			bind(showRule, label, true, checked, listener);
			textView.setMovementMethod(SafeLinkMovementMethod.getInstance());
		}
		
		/**
		 * Visibility depends on showCheckbox and the CoreServices option; showAllCheckbox is not
		 * consulted. The label joins two translated sentences with a space.
		 */
		public void bindRestrictedState(boolean showCheckbox, boolean checked, boolean showAllCheckbox, OnCheckedChangeListener listener)
		{
			
			final String label = ElmeDorApp.getInstance().translate("TXTCLI_We_do_not_offer_real_money_pla_ELL_2")
					+ " "
					+ ElmeDorApp.getInstance().translate("TXTCLI_By_checking_this_box_I_confirm_ELL");
			bind(showCheckbox && CoreServices.getInstance().hasConfirmNotInRestrictedStates(),
					label, true, checked, listener);
		}
		
		/**
		 * The row is visible when showEula or showAllCheckbox is set. Consent mode uses the
		 * country-specific label, while the other mode uses the generic EULA text with the
		 * checkbox only if CoreServices offers it, e.g. showAllCheckbox false with no EULA option
		 * gives a centred notice without a checkbox.
		 */
		public void bindEula(boolean showEula, boolean checked, boolean showAllCheckbox, String countryCode, String provinceCode, OnCheckedChangeListener listener)
		{
			showEula = showEula || showAllCheckbox;

			// With all checkboxes shown, the EULA checkbox and its country-specific label are always used
			boolean showCheckbox = (!showAllCheckbox && CoreServices.getInstance().hasEulaOption()) || showAllCheckbox;

			boolean separatePrivacyPolicy = CoreServices.getInstance().hasSeparatedPrivacyPolicyOption();
			CharSequence label = showEula
					? ElmeDorApp.formatHtml(showAllCheckbox
								? CoreServices.getInstance().eulaLabelForCountryCode(countryCode, provinceCode, separatePrivacyPolicy)
								: CoreServices.getInstance().eulaLabelContentwithError(true, separatePrivacyPolicy))
					: null;

			bind(showEula, label, showCheckbox, checked, listener);
			
			textView.setMovementMethod(SafeLinkMovementMethod.getInstance());
		}
		
		/**
		 * Unlike the other consent labels, the rules label is not HTML-formatted and gets no link
		 * movement method.
		 */
		public void bindRules(boolean enabled, boolean checked, boolean showAllCheckbox, OnCheckedChangeListener listener)
		{
			enabled = showAllCheckbox;
			enabled &= CoreServices.getInstance().hasGameRulesOption();
			
			final CharSequence label = enabled ? CoreServices.getInstance().gamingRulesLabel() : null;
			bind(enabled, label, true, checked, listener);
		}
		
		public void bindPrivacy(boolean enabled, boolean checked, boolean showAllCheckbox, OnCheckedChangeListener listener)
		{
			enabled = showAllCheckbox;
			enabled &= CoreServices.getInstance().hasSeparatedPrivacyPolicyOption();
			
			final CharSequence label = enabled ? ElmeDorApp.formatHtml(CoreServices.getInstance().privacyPolicyLabel()) : null;
			bind(enabled, label, true, checked, listener);
			textView.setMovementMethod(SafeLinkMovementMethod.getInstance());
		}
		
		/**
		 * Select-all appears only in consent mode.
		 */
		public void bindSelectAll(boolean enabled, boolean checked, boolean showAllCheckbox, OnCheckedChangeListener listener)
		{
			enabled = showAllCheckbox;
			final CharSequence label = enabled ? ElmeDorApp.getInstance().translate("TXTCLI_Select_All") : null;
			bind(enabled, label, true, checked, listener);
		}
		
		/**
		 * Consent mode always shows the row with the translated consent text; otherwise it needs
		 * enabled and CoreServices' subscribe option, and uses CoreServices' subscribe text.
		 */
		public void bindSubscribe(boolean enabled, boolean checked, boolean showAllCheckbox, OnCheckedChangeListener listener)
		{
			enabled = !showAllCheckbox && enabled && CoreServices.getInstance().hasSubscribeOption();
			enabled |= showAllCheckbox;
			final CharSequence label = enabled ? (showAllCheckbox ? ElmeDorApp.getInstance().translate("TXTMOB_I_consent_to_receive_details_o_ELL") : CoreServices.getInstance().subscribeText()) : null;
			bind(enabled, label, true, checked, listener);
		}
	}

	/**
	 * Password entry with optional consent rows; it becomes the signup listener while on screen
	 * and receives the create-account result.
	 */
	private class PasswordPage extends WizardPage implements CoreServices.SignupListener
	{
		private EditText passwordField;
		private CheckboxRow eulaRow;
		private CheckboxRow subscribeRow;
		private CheckboxRow restrictedRow;
		private boolean showCheckboxes;
		private TextView accountSecurityText;
			
		public PasswordPage( WizardActivity activity, boolean showCheckboxes )
		{
			super( activity, R.layout.signup_wizard_page4 );
			this.showCheckboxes = showCheckboxes;
		}
		
		/**
		 * Only the "USPA" license shows the link. It needs both a bound rootView and a known
		 * accountSecurityUrl, and is called from bindViews and from updateUrl so it works
		 * whichever arrives second; the text is an HTML anchor around the translated prompt.
		 */
		public void updateAccountSecurityLink()
		{
			if("USPA".equals(ElmeDorApp.getInstance().getLicense()))
			{
				if(rootView != null)
				{
					accountSecurityText = (TextView)rootView.findViewById(R.id.accountSecurity);
					if(accountSecurityUrl != null)
					{
						accountSecurityText.setVisibility(View.VISIBLE);
						String securityLink = ElmeDorApp.getInstance().translate("TXTCLI_For_your_protectionX_we_offer__ELL")
							+ " "
							+ "<a href=\""
							+ accountSecurityUrl
							+ "\">"
							+ ElmeDorApp.getInstance().translate("TXTCLI_Click_here_to_learn_more_about_ELL_1")
							+ "</a>";
					
						ElmeDorApp.getInstance().setTextWithDefaults(accountSecurityText, securityLink);
					}
				}
			}
		}
		
		/**
		 * Callbacks this page does not act on are handed to SignupListenerNotifier.
		 */
		@Override 
		public void onUserEmailCheck(String message) { SignupListenerNotifier.notifyUserEmailCheck(this, message); }
		
		@Override
		public void onUserIdCheck(String userId, String[] suggestions) { SignupListenerNotifier.notifyUserIdCheck(this, userId, suggestions); }
		
		@Override 
		public void onSignupQuestionnaire(SignupQuestionnaireItem[] items, long id) { SignupListenerNotifier.notifySignupQuestionnaire(this, items, id); }		

		/**
		 * A non-empty reason is a failure, shown in red; a null or empty reason is success, which
		 * clears the error, closes other signup activities, marks the account created and
		 * advances.
		 */
		@Override
		public void onCreateAccount(String reason, boolean recovery)
		{
			if (reason != null && reason.length() > 0)
			{
				passwordField.setTextColor( ContextCompat.getColor( activity, R.color.Red ) );
				showError( reason );
			}
			else
			{
				passwordField.setTextColor( Color.BLACK );
				showError( reason );
				
				// Close any signup pages that may still be open
				ElmeDorApp.getInstance().finishOtherActivities();
				accountCreated = true;
				advanceToNextStep();
			}
		}

		@Override
		void onEnter()
		{
			super.onEnter();

			// Records which password-step variant was seen, for step counts of 3, 4 or 5 only.
			switch( getStepCount() )
			{
			case 3:
				ElmeDorApp.getInstance().AccountCreateFormBPwd3StepsSeen();
				break;

			case 4:
				ElmeDorApp.getInstance().AccountCreateFormBPwd4StepsSeen();
				break;

			case 5:
				ElmeDorApp.getInstance().AccountCreateFormBPwd5StepsSeen();
				break;

			default:
				break;
			}
			
			CoreServices.getInstance().setListener( this );
			// Next is enabled as soon as a password is typed; full validation waits for the
			// verbose check.
			setNextEnabled(password != null && password.length() > 0);
		}
		
		@Override
		boolean canGoBack()
		{
			// Navigation flips with showQuestionnaire: back is allowed only without the
			// questionnaire, next only with it.
			return !showQuestionnaire;
		}

		@Override
		boolean canGoNext()
		{
			return showQuestionnaire;
		}
		
		@Override
		public void bindViews(ViewGroup root)
		{
			super.bindViews(root);
			
			passwordField = (EditText)root.findViewWithTag("password");
			passwordField.setTypeface(ElmeDorApp.getInstance().getMonospaceTypeface());
			bindEditorAction(passwordField);
			passwordField.addTextChangedListener(new AdvancedDialog.TextChangeListener()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					password = s.toString();
					// The quiet check also clears any earlier error colour and message.
					setNextEnabled(checkUserId(false));
				}
			});
			
			CheckBox showPassword = (CheckBox)root.findViewWithTag("show_password");
			
			showPassword.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// TYPE_CLASS_TEXT plus the password variation masks the text, and adding 0
					// when checked shows it plainly. The cursor is moved to the end and the
					// monospace typeface set again after the input type change.
					int inputType = InputType.TYPE_CLASS_TEXT + (isChecked ? 0 : InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordField.setInputType(inputType);
					passwordField.setSelection(passwordField.getText().length());
					passwordField.setTypeface(ElmeDorApp.getInstance().getMonospaceTypeface());
				} 
			});
			
			showPassword.setButtonDrawable( R.drawable.btn_check_holo_light );
			
			eulaRow = new CheckboxRow(root.findViewById(R.id.eula_group));
			subscribeRow = new CheckboxRow(root.findViewById(R.id.subscribe_group));
			restrictedRow = new CheckboxRow(root.findViewById(R.id.confirm_not_in_restricted_state_group));
			
			// Shows the security link now if its URL was resolved before these views were bound.
			updateAccountSecurityLink();
			
			bindCheckboxRows(showCheckboxes, eulaRow, subscribeRow, restrictedRow);
		}

		@Override
		String getTitleText()
		{
			return( ElmeDorApp.getInstance().translate( "TXTMOB_Join_Now" ) );
		}
	
		/**
		 * Verbose mode joins CoreServices' password errors with newlines, e.g. ["too short",
		 * "needs a digit"] becomes "too short\nneeds a digit"; quiet mode skips that check and
		 * leaves an empty message, clearing the error. A complete verbose check then runs
		 * validateConsent, which returns true without submitting when showCheckboxes is false, as
		 * createSteps passes.
		 */
		@Override
		boolean checkUserId(boolean verbose)
		{
			String message = null;
			if( verbose )
			{
				String[] pwErrorList = CoreServices.getInstance().checkPassword( password );

				if( (pwErrorList != null) && (pwErrorList.length > 0) )
				{
					message = "";
					for( int i = 0; i < pwErrorList.length; i++ )
					{
						message += pwErrorList[i] + (i != (pwErrorList.length - 1) ? "\n" : "");
					}
				}
			}

			message = (message != null) ? message : "";

			boolean complete = (message.length() == 0);
			passwordField.setTextColor( ContextCompat.getColor( activity, complete ? R.color.Black : R.color.Red ) );
			showError( message );
			
			if( complete )
			{
				if( verbose )
				{
					complete = validateConsent(eulaRow, restrictedRow, showCheckboxes, false);
				}
				else
				{
					complete = ((password != null) && (password.length() > 0));
				}
			}

			return( complete );
		}
	}

	/**
	 * Two-level "how did you hear" questionnaire: a source spinner, then per source either a
	 * dropdown of options or a free-text memo.
	 */
	private class ReferencePage extends WizardPage implements CoreServices.SignupListener, AdapterView.OnItemSelectedListener
	{
		private CheckboxRow eulaRow;
		private CheckboxRow subscribeRow;
		private CheckboxRow restrictedRow;
		private ComboBox referenceSpinner;
		private TextView referenceDetailLabel;
		private ComboBox referenceDetailSpinner;
		private TextView referenceDetailMemo;
		private boolean showCheckboxes;
		
		public ReferencePage(WizardActivity activity, boolean showCheckboxes)
		{
			super(activity, R.layout.signup_wizard_page5);
			this.showCheckboxes = showCheckboxes;
		}
		
		@Override 
		public void onUserEmailCheck(String message) { SignupListenerNotifier.notifyUserEmailCheck(this, message); }
		
		@Override
		public void onUserIdCheck(String userId, String[] suggestions) { SignupListenerNotifier.notifyUserIdCheck(this, userId, suggestions); }
		
		@Override 
		public void onCreateAccount(String reason, boolean recovery)
		{
			if (reason != null && reason.length() > 0)
			{
				showErrorWithClose( reason, recovery);
			}
			else
			{
				ElmeDorApp.getInstance().finishOtherActivities();
				accountCreated = true;
				advanceToNextStep();
			}
		}
		
		
		/**
		 * Items go into activity fields, so re-entering the page skips the request in onEnter. The
		 * spinner shows source names with source ids as string values.
		 */
		@Override 
		public void onSignupQuestionnaire(SignupQuestionnaireItem[] items, long id)
		{ 
			questionnaireItems = items;
			questionnaireId = id;

			String[] options = new String[items.length];
			String[] data = new String[items.length];
			for( int i = 0; i < items.length; i++ )
			{
				options[i] = items[i].sourceName;
				data[i] = "" + items[i].sourceId;
			}

			referenceSpinner.setItems( options, data, new String[items.length] );
			referenceSpinner.setOnItemSelectedListener(this);
		}
		
		/**
		 * The reported value is the 1-based position, e.g. index 0 is reported as 1.
		 */
		private void reportOption(int selectedIndex)
		{
			String category = AnalyticsHelperAndroid.Categories.SignupSurvey();
			String action = AnalyticsHelperAndroid.Actions.Survey() + questionnaireId;
			String label = AnalyticsHelperAndroid.Labels.SurveyStep()
					+ selectedQuestionnaireItem.optionIds[selectedIndex]
					+ AnalyticsHelperAndroid.Labels.SurveyMultipleOption()
					+ selectedQuestionnaireItem.options[selectedIndex];
			int value = selectedIndex + 1;

			AnalyticsHelperAndroid.reportEventWithValue(category, action, label, value);
		}

		/**
		 * Empty text is not reported; lengths 1–10 count as short, 11–30 as medium and 31 or more
		 * as long, and the length itself is the value.
		 */
		private void reportFreeText()
		{
			int freeTextLength = referenceDetailMemo.getText().length();

			if (freeTextLength == 0)
				return;

			String lengthLabel = null;
			if (freeTextLength < 11)
				lengthLabel = AnalyticsHelperAndroid.Labels.SurveyFreeTextShort();
			else if (freeTextLength < 31)
				lengthLabel = AnalyticsHelperAndroid.Labels.SurveyFreeTextMedium();
			else
				lengthLabel = AnalyticsHelperAndroid.Labels.SurveyFreeTextLong();

			String category = AnalyticsHelperAndroid.Categories.SignupSurvey();
			String action = AnalyticsHelperAndroid.Actions.Survey() + questionnaireId;
			String label = AnalyticsHelperAndroid.Labels.SurveyStep()
					+ selectedQuestionnaireItem.nextStepId
					+ AnalyticsHelperAndroid.Labels.SurveyFreeText()
					+ lengthLabel;
			int value = freeTextLength;

			AnalyticsHelperAndroid.reportEventWithValue(category, action, label, value);
		}

		private void reportSourceOption(int selectedIndex)
		{
			String category = AnalyticsHelperAndroid.Categories.SignupSurvey();
			String action = AnalyticsHelperAndroid.Actions.Survey() + questionnaireId;
			String label = AnalyticsHelperAndroid.Labels.SurveyStep()
					+ questionnaireItems[selectedIndex].sourceId
					+ AnalyticsHelperAndroid.Labels.SurveyMultipleOption()
					+ questionnaireItems[selectedIndex].sourceName;
			int value = selectedIndex + 1;

			AnalyticsHelperAndroid.reportEventWithValue(category, action, label, value);
		}
		
		@Override
		void onEnter()
		{
			super.onEnter();

			ElmeDorApp.getInstance().AccountCreateFormBReferenceSeen();

			CoreServices.getInstance().setListener( this );

			// The questionnaire is requested only until it has been received once.
			if( questionnaireItems == null )
			{
				CoreServices.getInstance().requestSignupQuestionnaire();
			}

			setNextEnabled(checkUserId( false ));
		}
		
		@Override
		boolean canGoBack()
		{
			return true;
		}

		@Override
		boolean canGoNext()
		{
			return false;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			if (surveyText == null)
			{
				surveyText = "";
				return;
			}

			if( parent == referenceSpinner )
			{
				// Choosing a source resets surveyText; the detail label shows only when the source
				// has a non-empty pleaseSpecify prompt.
				selectedQuestionnaireItem = questionnaireItems[position];
				String detailLabel = selectedQuestionnaireItem.pleaseSpecify;
				int visible = (detailLabel != null) && (detailLabel.length() > 0) ? View.VISIBLE : View.GONE;

				surveyText = "";
				referenceDetailLabel.setVisibility( visible );
				referenceDetailLabel.setText( detailLabel );

				reportSourceOption(position);

				// A source with options uses the detail dropdown; otherwise the memo takes the
				// detail label's visibility, is cleared, and gets the item's hint and a length
				// filter, or none when textFieldMaxLength is zero or negative.
				boolean dropdown = questionnaireItems[position].options.length > 0;
				if (dropdown)
				{
					referenceDetailSpinner.setVisibility(View.VISIBLE);
					referenceDetailSpinner.setItems(questionnaireItems[position].options, questionnaireItems[position].options, new String[questionnaireItems[position].options.length]);
					referenceDetailMemo.setVisibility(View.GONE);
				}
				else
				{
					referenceDetailMemo.setVisibility( visible );
					referenceDetailMemo.setText("");
					referenceDetailMemo.setHint("");
					if (referenceDetailMemo.getVisibility() == View.VISIBLE)
					{
						if (selectedQuestionnaireItem.textFieldHint != null && !selectedQuestionnaireItem.textFieldHint.equals(""))
							referenceDetailMemo.setHint(selectedQuestionnaireItem.textFieldHint);

						if (selectedQuestionnaireItem.textFieldMaxLength > 0)
						{
							InputFilter[] filters = new InputFilter[1];
							filters[0] = new InputFilter.LengthFilter((int) selectedQuestionnaireItem.textFieldMaxLength);
							referenceDetailMemo.setFilters(filters);
						}
						else
						{
							referenceDetailMemo.setFilters(new InputFilter[0]);
						}
					}
					referenceDetailSpinner.setVisibility(View.GONE);
				}
			}
			else if( parent == referenceDetailSpinner )
			{
				// A dropdown answer is stored as the survey text submitted later.
				surveyText = selectedQuestionnaireItem.options[position];
				reportOption(position);
			}

			setNextEnabled(checkUserId( false ));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}

		@Override
		public void bindViews(ViewGroup root)
		{
			super.bindViews(root);
			
			referenceSpinner = (ComboBox)root.findViewWithTag( "reference" );
			referenceDetailLabel = (TextView)root.findViewWithTag( "reference-detail-label" );
			referenceDetailSpinner = (ComboBox)root.findViewWithTag( "reference-detail" );
			referenceDetailSpinner.setOnItemSelectedListener(this);
			referenceSpinner.setItemLayout( R.layout.simple_spinner_dropdown_item_v2 );
			referenceSpinner.setValueLayout( R.layout.simple_spinner_item_v2 );
			referenceSpinner.setDisplayPopupTitle(false);

			referenceDetailSpinner.setItemLayout( R.layout.simple_spinner_dropdown_item_v2 );
			referenceDetailSpinner.setValueLayout( R.layout.simple_spinner_item_v2 );

			referenceDetailMemo = (TextView)root.findViewWithTag( "reference-detail-memo" );
			referenceDetailMemo.addTextChangedListener( new AdvancedDialog.TextChangeListener()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					surveyText = s.toString();
					setNextEnabled(checkUserId( false ));
				}
			});

			eulaRow = new CheckboxRow(root.findViewById(R.id.eula_group));
			subscribeRow = new CheckboxRow(root.findViewById(R.id.subscribe_group));
			restrictedRow = new CheckboxRow(root.findViewById(R.id.confirm_not_in_restricted_state_group));
			bindCheckboxRows(showCheckboxes, eulaRow, subscribeRow, restrictedRow);
		}
		
		@Override
		String getTitleText()
		{
			return( ElmeDorApp.getInstance().translate( "TXTMOB_Join_Now" ) );
		}
	
		/**
		 * Verbose mode first reports the free text if the memo is shown. Without a chosen source
		 * the page is incomplete; a required source with a pleaseSpecify prompt also needs
		 * non-empty surveyText, while optional sources pass. Verbose mode then runs
		 * validateConsent.
		 */
		@Override
		boolean checkUserId(boolean verbose)
		{
			boolean complete = true;
			if ( verbose &&	referenceDetailMemo.getVisibility() == View.VISIBLE )
				reportFreeText();

			if( selectedQuestionnaireItem == null )
				return( false );

			if( !selectedQuestionnaireItem.isOptional )
			{
				String pleaseSpecify = selectedQuestionnaireItem.pleaseSpecify;
				if( (pleaseSpecify != null) && (pleaseSpecify.length() != 0) && (surveyText.length() <= 0) )
				{
					complete = false;
				}
			}

			if (complete && verbose)
			{
				complete = validateConsent(eulaRow, restrictedRow, showCheckboxes, false);
			}
			return( complete );
		}
	}

	/**
	 * Email entry whose checkUserId never returns true: the verbose check only sends a server
	 * validation, and the page advances from onUserEmailCheck when the reason is empty.
	 */
	class EmailPage extends WizardPage implements CoreServices.SignupListener
	{
		TextView emailField;
		
		public EmailPage( WizardActivity activity )
		{
			super( activity, R.layout.signup_wizard_page2 );
		}
		
		/**
		 * Validates the current email locally, then writes CoreServices.getEmail2() into the
		 * field; that fires the text watcher, so email takes that value.
		 */
		private String validateEmailField()
		{
			String error = CoreServices.getInstance().validateEmailAddress( email );
			emailField.setText( CoreServices.getInstance().getEmail2() );
			return( error );
		}
		
		@Override
		public void onUserEmailCheck(String reason)
		{
			// A non-empty reason is shown in red and keeps the page; an empty or null reason
			// clears the error and advances.
			if (reason != null && reason.length() > 0)
			{
				emailField.setTextColor( ContextCompat.getColor( activity, R.color.Red ) );
				showError( reason );
			}
			else
			{
				emailField.setTextColor( Color.BLACK );
				showError( reason );
				advanceToNextStep();
			}
		}
		
		@Override
		public void onUserIdCheck(String userId, String[] suggestions) 
		{ 
			SignupListenerNotifier.notifyUserIdCheck(this, userId, suggestions);
		}
		
		@Override
		public void onSignupQuestionnaire(SignupQuestionnaireItem[] items, long id)
		{ 
			SignupListenerNotifier.notifySignupQuestionnaire(this, items, id);
		}		
		
		@Override
		public void onCreateAccount(String reason, boolean recovery)
		{
			SignupListenerNotifier.notifyCreateAccount(this, reason, recovery);
		}

		@Override
		void onEnter()
		{
			super.onEnter();

			ElmeDorApp.getInstance().AccountCreateFormBEmailSeen();

			CoreServices.getInstance().setListener( this );
			setNextEnabled(email != null && email.length() > 0);

			if( !DeviceInfoAndroid.getInstance()._isTablet() ) // On tablet, don't mess with the keyboard.
			{
				focusAndShowKeyboard(emailField);
			}
		}
		
		@Override
		boolean canGoBack()
		{
			return false;
		}

		@Override
		boolean canGoNext()
		{
			return true;
		}
		
		@Override
		public void bindViews(ViewGroup root)
		{
			super.bindViews(root);
			
			emailField = (TextView)root.findViewWithTag("email");
			bindEditorAction(emailField);
			emailField.addTextChangedListener(new AdvancedDialog.TextChangeListener()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					email = s.toString();
					// The quiet check only resets colour and error; Next is disabled here when the
					// field is empty and enabled again from onEnter.
					checkUserId(false);
					
					if (email.length() == 0)
						setNextEnabled(false);
				}
			});
			
			final String infoMessage = CoreServices.getInstance().getEmailInfoMessage();
			if( infoMessage.length() > 0 )
			{
				TextView textView = (TextView)root.findViewWithTag("emailinfo");
				textView.setVisibility(View.VISIBLE);
				textView.setText(infoMessage);
			}
		}
		
		@Override
		String getTitleText()
		{
			return( ElmeDorApp.getInstance().translate( "TXTMOB_Join_Now" ) );
		}

		/**
		 * A local error turns the field red and stops; otherwise the server check is requested,
		 * and the result is always false.
		 */
		@Override
		boolean checkUserId(boolean verbose)
		{
			String message = verbose ? validateEmailField() : null;

			if( (message != null) && (message.length() > 0) )
			{
				emailField.setTextColor( ContextCompat.getColor( activity, R.color.Red ) );
				showError( message );
				return( false );
			}

			emailField.setTextColor( Color.BLACK );
			showError( message );
			
			if( verbose )
			{
				CoreServices.getInstance().requestUserEmailValidation( email );
			}
			
			return( false );
		}
	}
	
	/**
	 * Shows every consent row in consent mode plus select-all; the create button submits through
	 * submitCurrentStep. When CoreServices offers a marketing code, its text box value is returned
	 * by getSubtitle and sent by validateConsent.
	 */
	private class ConsentPage extends WizardPage implements OnClickListener, CoreServices.SignupListener
	{
		private CheckboxRow selectAllRow;
		private CheckboxRow subscribeRow;
		private CheckboxRow eulaRow;
		private CheckboxRow privacyRow;
		private CheckboxRow agreementRow;
		private CheckboxRow restrictedRow;
		private CheckboxRow rulesRow;
		private Button createAccountButton;
		private EditText howHeardEdit;

		/**
		 * Sets every row to the new state; each row's own listener still fires, so the shared
		 * flags and updateSelectAll stay in step. updateSelectAll does not undo it, because
		 * select-all already matches.
		 */
		private OnCheckedChangeListener selectAllListener = new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked)
			{
				subscribeRow.setChecked(checked);
				eulaRow.setChecked(checked);
				privacyRow.setChecked(checked);
				agreementRow.setChecked(checked);
				restrictedRow.setChecked(checked);
				rulesRow.setChecked(checked);
				createAccountButton.setEnabled(currentStep.checkUserId(false));

				AnalyticsHelperAndroid.reportEvent(
						AnalyticsHelperAndroid.Categories.PYR57563GDPR(),
						AnalyticsHelperAndroid.Actions.GDPRCheckAllToggle(),
						checked == true ? AnalyticsHelperAndroid.Labels.GDPRToggleAllCheckedManual() :
							AnalyticsHelperAndroid.Labels.GDPRToggleAllUnCheckedManual()
						);
			}
		};

		private OnCheckedChangeListener subscribeListener = new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				marketingChecked = isChecked;
				updateSelectAll(isChecked);
			}
		};

		private OnCheckedChangeListener eulaListener = new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				eulaChecked = isChecked;
				updateSelectAll(isChecked);
			}
		};

		private OnCheckedChangeListener privacyListener = new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				privacyPolicyChecked = isChecked;
				updateSelectAll(isChecked);
			}
		};

		private OnCheckedChangeListener agreementListener = new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				gamingAccountChecked = isChecked;
				updateSelectAll(isChecked);
			}
		};

		private OnCheckedChangeListener restrictedListener = new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				restrictedStateConfirmed = isChecked;
				updateSelectAll(isChecked);
			}
		};

		private OnCheckedChangeListener rulesListener = new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				gameRulesChecked = isChecked;
				updateSelectAll(isChecked);
			}
		};

		/**
		 * Unchecking any row silently clears select-all; once subscribe, EULA and every visible
		 * required row are checked, select-all is silently set, with hidden rows counting as
		 * satisfied. The create button is then refreshed.
		 */
		private void updateSelectAll(boolean checked)
		{
			if (selectAllRow.isChecked() && !checked)
			{
				selectAllRow.setCheckedSilently(false);

				AnalyticsHelperAndroid.reportEvent(
						AnalyticsHelperAndroid.Categories.PYR57563GDPR(),
						AnalyticsHelperAndroid.Actions.GDPRCheckAllToggle(),
						AnalyticsHelperAndroid.Labels.GDPRToggleAllUnCheckedAutomatic()
						);
			}

			if (!selectAllRow.isChecked()
					&& subscribeRow.isChecked()
					&& eulaRow.isChecked()
					&& ((privacyRow.isVisible() && privacyRow.isChecked()) || !privacyRow.isVisible())
					&& ((agreementRow.isVisible() && agreementRow.isChecked()) || !agreementRow.isVisible())
					&& ((restrictedRow.isVisible() && restrictedRow.isChecked()) || !restrictedRow.isVisible())
					&& ((rulesRow.isVisible() && rulesRow.isChecked()) || !rulesRow.isVisible()))
			{
				selectAllRow.setCheckedSilently(true);

				AnalyticsHelperAndroid.reportEvent(
						AnalyticsHelperAndroid.Categories.PYR57563GDPR(),
						AnalyticsHelperAndroid.Actions.GDPRCheckAllToggle(),
						AnalyticsHelperAndroid.Labels.GDPRToggleAllCheckedAutomatic()
				);
			}

			createAccountButton.setEnabled(currentStep.checkUserId(false));
		}

		private ConsentPage( WizardActivity activity )
		{
			super( activity, R.layout.signup_wizard_page5_2 );
		}

		private void bindRows()
		{
			// Select-all always starts unchecked; the other rows restore their state from the
			// activity flags.
			selectAllRow.bindSelectAll(true, false, true, selectAllListener);
			subscribeRow.bindSubscribe(true, marketingChecked, true, subscribeListener);
			bindEulaRow();

			privacyRow.bindPrivacy(true, privacyPolicyChecked, true, privacyListener);
			agreementRow.bindAgreement(true, gamingAccountChecked, true, agreementListener);
			restrictedRow.bindRestrictedState(true, restrictedStateConfirmed, true, restrictedListener);
			rulesRow.bindRules(true, gameRulesChecked, true, rulesListener);
		}

		private void bindEulaRow()
		{
			eulaRow.bindEula(true, eulaChecked, true, countryCode, provinceCode, eulaListener);
		}

		@Override
		public void onUserEmailCheck(String reason)
		{
			SignupListenerNotifier.notifyUserEmailCheck(this, reason);
		}

		@Override
		public void onUserIdCheck(String userId, String[] suggestions)
		{
			SignupListenerNotifier.notifyUserIdCheck(this, userId, suggestions);
		}

		@Override
		public void onSignupQuestionnaire(SignupQuestionnaireItem[] items, long id)
		{
			SignupListenerNotifier.notifySignupQuestionnaire(this, items, id);
		}

		@Override
		public void onCreateAccount(String reason, boolean recovery)
		{
			if (reason != null && reason.length() > 0)
			{
				showErrorWithClose(reason, recovery);
			}
			else
			{
				ElmeDorApp.getInstance().finishOtherActivities();
				accountCreated = true;
				advanceToNextStep();
			}
		}

		@Override
		void onEnter()
		{
			super.onEnter();
			// The EULA label depends on countryCode and provinceCode, so it is rebound on each
			// entry in case they changed on the country page.
			bindEulaRow();

			ElmeDorApp.getInstance().AccountCreateFormBNearlyDoneSeen();
			CoreServices.getInstance().setListener(this);
			createAccountButton.setEnabled(currentStep.checkUserId(false));
		}

		@Override
		protected void setStepText(int i, int steps)
		{
			// This page shows one less than its position as its step number.
			super.setStepText(i - 1, steps);
		}

		@Override
		boolean canGoBack()
		{
			return false;
		}

		@Override
		boolean canGoNext()
		{
			return false;
		}

		@Override
		public void onClick(View view)
		{
			if (view.getId() == R.id.create_account)
			{
				submitCurrentStep();
				AnalyticsHelperAndroid.reportEvent(
						AnalyticsHelperAndroid.Categories.PYR57563GDPR(),
						AnalyticsHelperAndroid.Actions.GDPRCreateAccountButton(),
						marketingChecked == true ? AnalyticsHelperAndroid.Labels.GDPRMarketingChecked() :
							AnalyticsHelperAndroid.Labels.GDPRMarketingUnChecked()
						);
			}
		}

		@Override
		public void bindViews(ViewGroup root)
		{
			super.bindViews(root);

			selectAllRow = new CheckboxRow(root.findViewById(R.id.select_all_group));
			subscribeRow = new CheckboxRow(root.findViewById(R.id.subscribe_group));
			eulaRow = new CheckboxRow(root.findViewById(R.id.eula_group));
			privacyRow = new CheckboxRow(root.findViewById(R.id.privacy_policy_group));
			agreementRow = new CheckboxRow(root.findViewById(R.id.account_agreement_group));
			restrictedRow = new CheckboxRow(root.findViewById(R.id.confirm_not_in_restricted_state_group));
			rulesRow = new CheckboxRow(root.findViewById(R.id.game_rules_group));

			bindRows();

			createAccountButton = (Button)root.findViewById(R.id.create_account);
			// The button label comes from CoreServices rather than a fixed translation.
			createAccountButton.setText(CoreServices.getInstance().getCreateAccountLabel());
			createAccountButton.setOnClickListener(this);
			createAccountButton.setEnabled(currentStep.checkUserId(false));

			if (CoreServices.getInstance().hasMarketingCodeOption())
			{
				ViewGroup howHeardContainer = (ViewGroup)root.findViewById(R.id.how_did_you_hear_container);
				if (howHeardContainer != null)
				{
					howHeardContainer.setVisibility(View.VISIBLE);
					howHeardEdit = (EditText)howHeardContainer.findViewById(R.id.how_did_you_hear_edit_text);
				}
			}
		}

		/**
		 * Returns the marketing code when that field exists; validateConsent prefers this over the
		 * questionnaire answer.
		 */
		@Override
		public String getSubtitle()
		{
			if (howHeardEdit != null)
			{
				return howHeardEdit.getText().toString();
			}
			else
			{
				return super.getSubtitle();
			}
		}

		@Override
		String getTitleText()
		{
			return( ElmeDorApp.getInstance().translate( "TXTMOB_Join_Now" ) );
		}

		/**
		 * Verbose mode runs validateConsent with justCheck, so no rows are touched and the account
		 * is submitted only if every offered consent is checked. Quiet mode requires EULA plus
		 * each visible privacy, agreement, restricted-state and rules row; subscribe is never
		 * required.
		 */
		@Override
		boolean checkUserId(boolean verbose)
		{
			boolean complete = true;

			if (verbose)
			{
				complete = validateConsent(null, null, true, true);
			}
			else
			{
				if (!eulaRow.isChecked()
						|| (privacyRow.isVisible() && !privacyRow.isChecked())
						|| (agreementRow.isVisible() && !agreementRow.isChecked())
						|| (restrictedRow.isVisible() && !restrictedRow.isChecked())
						|| (rulesRow.isVisible() && !rulesRow.isChecked()))
				{
					complete = false;
				}
			}


			return( complete );
		}
	}
	
	/**
	 * Country and optional province selection, preselecting the IP-based default.
	 */
	class CountryPage extends WizardPage implements DropDownWidget.ItemSelectionListener
	{
		DropDownWidget countrySpinner;
		DropDownWidget provinceSpinner;

		public CountryPage( WizardActivity activity )
		{
			super( activity, R.layout.signup_wizard_page1 );
		}
		
		private List<Tuples.Pair<String, String>> toPairs(Country[] countries)
		{
			List<Tuples.Pair<String, String>> result = new ArrayList<>();
			for (Country country : countries) {
				result.add(new Tuples.Pair<>(country.code, country.label));
			}
			return result;
		}
		
		@Override
		public void onItemSelected(DropDownWidget spinner, Tuples.Pair<String, String> item)
		{
			// A new country reloads its provinces and clears provinceCode; when provinces exist,
			// an error asks for one, e.g. a country with three provinces shows the prompt until
			// one is chosen.
			if (spinner == countrySpinner)
			{
				countryCode = item.getFirst();
				provinces = CoreServices.getInstance().getProvinces2(countryCode);

				provinceSpinner.setVisibility(provinces.length > 0 ? View.VISIBLE : View.GONE);
				provinceCode = null;
				provinceSpinner.setValues(toPairs(provinces));
				provinceSpinner.setTitle( CoreServices.getInstance().getProvinceHeader2( countryCode ) );

				String error = (provinces.length > 0) ? ElmeDorApp.getInstance().translateTag1("TXTCLI_A_State_Province_is_required_f_ELL", item.getSecond()) : null;
				showError( error );
			}
			else if (spinner == provinceSpinner)
			{
				provinceCode = item.getFirst();
			}

			setNextEnabled(checkUserId(false));
		}
		
		@Override
		void onEnter()
		{
			super.onEnter();

			ElmeDorApp.getInstance().AccountCreateFormBCountrySeen();
		}
		
		/**
		 * Once either spinner has a selection this returns true, and onBackPressed then returns
		 * without doing anything.
		 */
		@Override
		public boolean isBackHidden()
		{
			if (provinceSpinner.hasSelection())
				return true;
			
			if (countrySpinner.hasSelection())
				return true;
			
			return false;
		}
		
		@Override
		public boolean isCancelable()
		{
			return( false );
		}
		
		@Override
		boolean canGoBack()
		{
			return false;
		}

		@Override
		boolean canGoNext()
		{
			return true;
		}

		/**
		 * Reports the IP default against the final choice, labelled unchanged when equal ignoring
		 * case and with the chosen code otherwise, and a country-to-province event when both are
		 * set.
		 */
		@Override
		void onReset()
		{
			if (defaultCountryCode != null)
			{
				String category = AnalyticsHelperAndroid.Categories.AccountCountrySelection();
				String action = AnalyticsHelperAndroid.Actions.DefaultCountry() + defaultCountryCode;
				
				String label = (defaultCountryCode.equalsIgnoreCase(countryCode) == true) 
					? AnalyticsHelperAndroid.Labels.CountryUnchanged() : countryCode;
				
				AnalyticsHelperAndroid.reportEvent( category, action, label );
				
				if( (countryCode != null) && (provinceCode != null) )
				{
					AnalyticsHelperAndroid.reportEvent( 
							AnalyticsHelperAndroid.Categories.PYR89775StateProvinceMapping(),
							"Country_" + countryCode,
							"Province_" + provinceCode
							);
				}
			}
		}

		@Override
		public void bindViews(ViewGroup root)
		{
			super.bindViews(root);
			
			countrySpinner = (DropDownWidget)root.findViewById( R.id.countries );
			provinceSpinner = (DropDownWidget)root.findViewById( R.id.provinces );

			Country[] countries = CoreServices.getInstance().getCountries2();
			countrySpinner.setValues(toPairs(countries));

			// If the default is in the list it is selected and its provinces loaded; otherwise
			// countryCode stays null and the page is incomplete until the user picks one.
			Country defCountry = CoreServices.getInstance().getDefaultCountryByIp();

			for( int i = 0; i < countries.length; i++ )
			{
				Country country = countries[i];
				if (country.code.equals(defCountry.code))
				{
					countryCode = defaultCountryCode = country.code;
					countrySpinner.selectIndex(i);
					provinces = CoreServices.getInstance().getProvinces2(countryCode);
					provinceSpinner.setVisibility(provinces.length > 0 ? View.VISIBLE : View.GONE);
					provinceSpinner.setValues(toPairs(provinces));
					provinceSpinner.setTitle( CoreServices.getInstance().getProvinceHeader2( countryCode ) );
					break;
				}
			}

			countrySpinner.setItemSelectionListener(this);
			provinceSpinner.setItemSelectionListener(this);
			
			checkUserId(false);
		}
	
		@Override
		String getTitleText()
		{
			return( ElmeDorApp.getInstance().translate( "TXTMOB_Join_Now" ) );
		}

		@Override
		boolean checkUserId(boolean verbose)
		{
			// Complete when a country is set and either it has no provinces or one is chosen, e.g.
			// a country with provinces and a null provinceCode gives false.
			boolean complete = (countryCode != null) && ((provinces == null) || (provinces.length == 0) || (provinceCode != null));
			return( complete );
		}
	}

	/**
	 * The tutorial is started only when available and this wizard was not reached from it; this
	 * activity is not finished in that branch.
	 */
	private void openTutorialOrFinish()
	{
		if (ElmeDorApp.getInstance().isTutorialAvailable() && !fromTutorial)
		{
			final Intent intent = new Intent(this, TutorialActivity.class);
			startActivity(intent);
		}
		else
		{
			finishSignup();
		}
	}

	/**
	 * Reads and clears the shared start timestamp so only the first caller gets a duration; an
	 * unset (0) timestamp yields 0.
	 */
	private long takeStartupElapsedMillis()
	{
		final long elapsedTime = StartupFlowActivity.startTime != 0 ? (System.currentTimeMillis() - StartupFlowActivity.startTime) : 0;
		StartupFlowActivity.startTime = 0;

		return elapsedTime;
	}

	/**
	 * Integer division truncates, e.g. 95,400 ms gives 95 s; durations under one second are not
	 * reported, and the interval array is passed to the helper with the value.
	 */
	private void reportSignupDuration()
	{
		final long elapsedSeconds = takeStartupElapsedMillis() / 1000;
		final int[] intervals = {30, 60, 90, 120, 180, 300};

		if (elapsedSeconds > 0)
		{
			AnalyticsHelperAndroid.reportEventWithInterval(
					AnalyticsHelperAndroid.Categories.PYR63927SignUpDuration(),
					intervals, "", elapsedSeconds);
		}
	}

	/**
	 * Closes the wizard, applies any pending redirect, then triggers email validation.
	 */
	private void finishSignup()
	{
		finish();
		redirectIfNeeded();

		ElmeDorApp.getInstance().validateEmail();
	}

	/**
	 * "skip" finishes signup. Any other action jumps to the last page and relabels its explore
	 * links "Continue"; "finishedA" and "finishedB" also set their own message. fromTutorial stops
	 * the explore link from starting the tutorial again.
	 */
	private void handleTutorialAction(Intent intent)
	{
		String tutorialAction = intent.getStringExtra("tutorialAction");
		if (tutorialAction != null)
		{
			fromTutorial = true;
			if ("skip".equals(tutorialAction))
			{
				finishSignup();
			}
			else
			{
				viewPager.setCurrentItem(steps.length - 1);
				TextView exploreTextView = (TextView) currentStep.getRootView().findViewById(R.id.explore);
				TextView explorenetTextView = (TextView) currentStep.getRootView().findViewById(R.id.explorenet);
				TextView tv = (TextView) currentStep.getRootView().findViewById(R.id.text);

				if (exploreTextView != null)
				{
					exploreTextView.setText(ElmeDorApp.getInstance().translate("TXTCLI_Continue"));
				}
				if (explorenetTextView != null)
				{
					explorenetTextView.setText(ElmeDorApp.getInstance().translate("TXTCLI_Continue"));
				}

				if (tv == null)
				{
					return;
				}

				if ("finishedA".equals(tutorialAction))
				{
					tv.setText(ElmeDorApp.getInstance().translate("TXTMOB_Well_doneX_you_successfully_do_ELL"));
				}
				else if ("finishedB".equals(tutorialAction))
				{
					tv.setText(ElmeDorApp.getInstance().translate("TXTMOB_Well_doneX_you_have_finished_y_ELL"));
				}
				else
				{
					return;
				}
			}
		}
	}

	/**
	 * force runs the current page's submit path (its verbose check); otherwise it moves on without
	 * that check.
	 */
	@Override
	public void onSubmitRequested(boolean force)
	{
		if (force == true)
		{
			submitCurrentStep();
		}
		else
		{
			advanceToNextStep();
		}
	}
	
	@Override
	public void refreshUi()
	{
	}
	
	/**
	 * A session reset closes the wizard.
	 */
	@Override
	protected void onSessionReset()
	{
		super.onSessionReset();
		finish();
	}

	/**
	 * advanceToNextStep returns false when no page follows, e.g. when RMF is the last page, so the
	 * tutorial or finish takes over.
	 */
	public void proceedAfterSkip()
	{
		if( !advanceToNextStep() )
		{
			openTutorialOrFinish();
		}
	}
	
	@Override
	protected void initContent(Bundle savedInstanceState)
	{
		super.initContent( savedInstanceState );
		
		handleTutorialAction(getIntent());
		// Starts resolving the account security page; the URL arrives later through updateUrl.
		ElmeDorApp.getInstance().getResolveURL("account_security_webpage", "account_security_webpage"); 
	}
	
	@Override
	public void updateUrl(String name, String groupName, String url)
	{
		if("account_security_webpage".equals(name))
		{
			// Stored for password pages bound later, and pushed to the existing one now.
			accountSecurityUrl = url;
			if(passwordPage != null)
				passwordPage.updateAccountSecurityLink();
		}
		else
		{
			super.updateUrl(name, groupName, url);
		}
	}

	@Override
	public void onBackPressed()
	{
		// A page that hides back consumes the key here, before any base handling.
		if (currentStep.isBackHidden())
			return;

		super.onBackPressed();

		// The current page is checked after the base handling; on the congratulations page back
		// leads to the tutorial or finish.
		if (currentStep instanceof CongratsPage)
		{
			openTutorialOrFinish();
		}
		else if (currentStep instanceof ConsentPage)
		{
			AnalyticsHelperAndroid.reportEvent(
					AnalyticsHelperAndroid.Categories.PYR57563GDPR(),
					AnalyticsHelperAndroid.Actions.GDPRBackButton(),
					marketingChecked == true ? AnalyticsHelperAndroid.Labels.GDPRMarketingChecked() : AnalyticsHelperAndroid.Labels.GDPRMarketingUnChecked()
					);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if( super.onCreateOptionsMenu(menu) )
		{
			// The label is set to the translation tag and then translated in place by
			// translateView.
			finishButton.setText( "TXTCLI_Submit" );
			ElmeDorApp.getInstance().translateView(finishButton);
			return( true );
		}
		return( false );
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleTutorialAction(intent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Licenses other than "USNJ" and "USPA" ask to enable location; for those two the
		// geolocation checker starts only if it is already enabled.
		if (!"USNJ".equals(ElmeDorApp.getInstance().getLicense()) && !"USPA".equals(ElmeDorApp.getInstance().getLicense()))
		{
			ElmeDorApp.getInstance().requestEnableLocation(this);
		}
		else if (ElmeDorApp.getInstance().isGeoLocationEnabled())
		{
			ElmeDorApp.getInstance().startGeoLocationChecker();
		}
	}
	
	@Override
	public boolean onSearchRequested()
	{
		return false;
	}
	
	@Override
	protected boolean usesFullscreenLayout()
	{
		return true;
	}
	
	@Override
	public void onNextEnabledChanged(boolean enabled)
	{
		setButtonsEnabled(enabled);
	}

	@Override
	public int getStepCount()
	{
		// Trailing pages and one more are left out, e.g. bank-id, country, email, user id,
		// password, consent and congratulations make 7 pages, with trailingStepCount 1, giving 7 -
		// 1 - 1 = 5.
		return( steps.length - trailingStepCount - 1 );
	}
	
	@Override
	public WizardPage[] createSteps()
	{
		// The RMF flow participation is reported each time the pages are built.
		int flowID = hasRmfScreen ? 1 : 0;
		AnalyticsHelperAndroid.reportEvent( 
				 AnalyticsHelperAndroid.Categories.PYR53268AccountCreationRMF(),
				 AnalyticsHelperAndroid.Actions.FlowParticipation(),
				 flowID > 0 ? AnalyticsHelperAndroid.Labels.OptionalwRMFFlow() : AnalyticsHelperAndroid.Labels.OriginalFlow()
			 );
		
		List<WizardPage> steps = new ArrayList<>();

		if( showBankId )
		{
			steps.add( new BankIdPage( this ) );
		}
		if (!CoreServices.getInstance().shouldSkipCountryPage())
		{
			steps.add( new CountryPage( this ) );
		}
		steps.add( new EmailPage( this ) );

		// The user id and password pages are kept so validateConsent can read the user id and
		// updateUrl can refresh the security link.
		steps.add( userIdPage = new SignupUserIdPage( this, this ) );
		steps.add( passwordPage = new PasswordPage( this, false ) );

		if( showQuestionnaire ) { steps.add( new ReferencePage( this, false ) ); }
		steps.add( new ConsentPage( this ) );

		// In the bank-id flow only the congratulations page follows consent, whatever hasRmfScreen
		// and showCongrats say; otherwise RMF and congratulations are each optional.
		if( showBankId )
		{
			trailingStepCount++;
			steps.add( new CongratsPage( this ) );
		}
		else
		{
			if( hasRmfScreen )
			{
				steps.add( new RmfPage( this ) );

				trailingStepCount++;
			}

			if( showCongrats ) 
			{ 
				trailingStepCount++;
				steps.add( new CongratsPage( this ) ); 
			}
		}

		return( steps.toArray( new WizardPage[0] ) );
	}

	/**
	 * Binds rows in non-consent mode with the activity-level listeners; the marketing listener
	 * only records the flag, while the EULA and restricted ones also refresh the buttons.
	 */
	private void bindCheckboxRows(boolean showAll, CheckboxRow eulaRow, CheckboxRow subscribeRow, CheckboxRow restrictedRow)
	{
		subscribeRow.bindSubscribe(showAll, marketingChecked, false, marketingListener);
		eulaRow.bindEula(showAll, eulaChecked, false, countryCode, provinceCode, eulaListener);
		restrictedRow.bindRestrictedState(showAll, restrictedStateConfirmed, false, restrictedListener);
	}

	/**
	 * With showAll false, EULA counts as met; with showAll true it must be checked unless
	 * CoreServices has no EULA option, and justCheck always requires it plus any offered privacy,
	 * agreement and rules consent. Restricted state is required only when offered and showAll is
	 * set. Without justCheck the rows are recoloured and an error shown, so they must be non-null.
	 * Passing with showAll submits and returns false; true only comes without showAll.
	 */
	private boolean validateConsent(CheckboxRow eulaRow, CheckboxRow restrictedRow, boolean showAll, boolean justCheck)
	{
		boolean result = !showAll ? true : eulaChecked || !CoreServices.getInstance().hasEulaOption();
		result = justCheck ? eulaChecked : result;

		boolean resultRestrictedStatesCheckbox = true;
		if (CoreServices.getInstance().hasConfirmNotInRestrictedStates())
		{
			boolean resultRestrictedStates = restrictedStateConfirmed;
			resultRestrictedStatesCheckbox = resultRestrictedStates || !showAll;
		}

		boolean resultPrivacyPolicyCheckbox = justCheck ? (!CoreServices.getInstance().hasSeparatedPrivacyPolicyOption() || privacyPolicyChecked) : true;
		boolean resultGamingAccountAgreement = justCheck ? (!CoreServices.getInstance().hasGamingAccountAgreementOption() || gamingAccountChecked) : true;
		boolean resultGameRules = justCheck ? (!CoreServices.getInstance().hasGameRulesOption() || gameRulesChecked) : true;
		
		if (!justCheck)
		{
			eulaRow.setValid(result);
			restrictedRow.setValid(resultRestrictedStatesCheckbox);
			final StringBuilder sb = new StringBuilder();
			if (!result) {sb.append(ElmeDorApp.getInstance().translate("TXTCLI_To_continue_you_must_agree_to__ELL"));}
			if (!resultRestrictedStatesCheckbox)
			{
				if (!result) {sb.append("\n");}
				sb.append(ElmeDorApp.getInstance().translate("TXTCLI_You_need_to_confirm_that_you_d_ELL"));
			}
			// An empty message is shown when everything passed, clearing an earlier error.
			currentStep.showError(sb.toString());
		}

		if (!result || !resultRestrictedStatesCheckbox)
		{
			return false;
		}

		if (justCheck && (!resultPrivacyPolicyCheckbox || !resultGamingAccountAgreement || !resultGameRules))
		{
			return false;
		}

		if (showAll)
		{
			if( countryCode == null )
			{ // No country was chosen, so fall back to the first one.
				countryCode = CoreServices.getInstance().getCountries2()[0].code;
			}

			// The marketing code wins; when it is empty, the questionnaire answer is used only if
			// the chosen source is a promo code. This local shadows the field, which is passed
			// separately to submitAccount.
			String surveyText = currentStep.getSubtitle();

			if( TextUtils.isEmpty(surveyText))
			{
				surveyText = "";
				if (selectedQuestionnaireItem != null && selectedQuestionnaireItem.isPromoCode)
					surveyText = this.surveyText;
			}

			// Without a chosen questionnaire source, 0 is sent as the source id.
			CoreServices.getInstance().submitAccount( userIdPage.getUserId(), password, countryCode, provinceCode, email,
					marketingChecked, selectedQuestionnaireItem != null ? selectedQuestionnaireItem.sourceId : 0/*source*/, this.surveyText, surveyText );

			// Buttons stay disabled while the submission is pending; false keeps the wizard in
			// place until onCreateAccount decides.
			setButtonsEnabled(false);
			return false;
		}

		return true;
	}

	private OnCheckedChangeListener marketingListener = new OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			marketingChecked = isChecked;
		}
	};
	
	private OnCheckedChangeListener eulaListener = new OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			eulaChecked = isChecked;
			setButtonsEnabled(currentStep.checkUserId(false));
		}
	};

	private OnCheckedChangeListener restrictedListener = new OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			restrictedStateConfirmed = isChecked;
			setButtonsEnabled(currentStep.checkUserId(false));
		}
	};
}
