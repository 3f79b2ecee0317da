/*
 * Drives the login screen of the current LoginActivity for a native dialog. onCreateView does not
 * inflate a layout of its own: it binds to the activity's login view, finds the username,
 * password, error and message views by tag, and posts the native dialog setup to run after it
 * returns. The native side then reads and writes fields through _getTargetText and _setTargetText,
 * keyed by names such as "username", "password", "error" and "selectUserName".
 * clickSourceAndRefresh forwards clicks, except that OK submits the user-name selection page while
 * that page is shown. While ownsTargets is false, the target reads and writes and the view
 * creation defer to AdvancedDialog, and analytics are sent only when the license is "ASIA".
 */
package com.evtavio.elmedor.dialog.advanced;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.services.CoreServices;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;
import com.evtavio.elmedor.v2.LoginActivity;
import com.evtavio.elmedor.v2.LoginFullscreenActivity;
import com.evtavio.elmedor.v2.SignupUserIdPage;

/**
 * Advanced dialog displaying the login screen.
 */

public class LoginDialog extends AdvancedDialog {
   /**
    * Gates the overrides below: while true they work on the views found in onCreateView, and while
    * false they call the superclass.
    */
   boolean ownsTargets = true;

   /**
    * Set in onCreateView from the app's current activity; the cast there requires that activity to
    * be a LoginActivity.
    */
   LoginActivity loginActivity;
   TextView usernameView;
   TextView passwordView;
   TextView gamblerMessageView;
   TextView errorView;
   InputMethodManager inputMethodManager;
   /**
    * Created on the first "selectUserName" write and never reset here; while it is non-null, OK
    * clicks and dismissal take the user-name selection path.
    */
   SignupUserIdPage identitySelection;
   /**
    * Set by an OK click so that the next "password" read returns the typed value once and then
    * empties the field.
    */
   boolean clearPasswordOnNextRead = false;
   /**
    * True when the login view belongs to a LoginFullscreenActivity; it picks which error-seen
    * counter _setTargetText reports.
    */
   boolean existingLoginMode = false;

  /**
   * These take the handle read from the "cppDialog" argument; the first two are called in the
   * setup posted by onCreateView.
   */
  public native void setShowsErrors(long dialog, boolean showsErrors);
  public native void setEmbeddedDialog(long dialog);
  private native void cleanupIdentitySelection();

   /**
    * Empties the username and password fields.
    */

   public void clearCredentials() {
      usernameView.setText("");
      passwordView.setText("");
   }

   /**
    * Enables or disables the primary button.
    */
   public void setDefaultButtonEnabled(boolean enabled) {
      defaultButton.setEnabled(enabled);
   }

   /**
    * Reads a target "username" or "password".
    *
    * When this dialog does not own its targets, the superclass reads them.
    */

   @Override
   public String _getTargetText(String target) {
      // Any target other than "username" or "password" reads as null.
      if (ownsTargets) {
         if (target.equals("username")) {
            return usernameView.getText().toString();
         }
         else if (target.equals("password")) {
            String password = passwordView.getText().toString();
            // The flag resets straight away, so only the first read after an OK click empties the
            // field.
            if (clearPasswordOnNextRead) {
               clearPasswordOnNextRead = false;
               // Emptying the field fires the password text listener, which also hides any shown
               // error through _setTargetText("error", null).
               passwordView.setText("");
            }
            return password;
         }

         return null;

      }
      else {
         return super._getTargetText(target);
      }
   }

   /**
    * Sets one of the target values.
    * Handles the targets "error", "username", "password"
    * and "selectUserName"; any others are ignored.
    */

   @Override
   public void _setTargetText(String target, String text) {
      if (ownsTargets) {
         if (target.equals("error")) {
            // A non-empty text shows the error; null or empty hides it, which is what the text
            // listeners in onCreateView send on every edit.
            if (text != null && text.length() > 0) {
               if ("ASIA".equals(ElmeDorApp.getInstance().getLicense())) {
                  // The error text is appended to the reported screen path as it is.
                  AnalyticsHelperAndroid.reportScreen("AB2B_Login/LoginFails?flow=login&action=error&errortxt=" + text);
               }

               // Show the error message.
               usernameView.setTextColor(ContextCompat.getColor(contentView.getContext(), R.color.Red));
               passwordView.setTextColor(ContextCompat.getColor(contentView.getContext(), R.color.Red));
               errorView.setText(text);
               expand(errorView);
               // The primary button stays disabled until the error is cleared, which happens as
               // soon as the user edits either field.
               setEnabledSafely(defaultButton, false);

               if (existingLoginMode) {
                  ElmeDorApp.getInstance().ErrorExistingLoginSeen();
               } else {
                  ElmeDorApp.getInstance().ErrorNewLoginSeen();
               }
            } else {
               // Hide any error.
               usernameView.setTextColor(ContextCompat.getColor(contentView.getContext(), R.color.Black));
               passwordView.setTextColor(ContextCompat.getColor(contentView.getContext(), R.color.Black));
               collapse(errorView);
               errorView.setText("");
               setEnabledSafely(defaultButton, true);
            }
         }
         else if (target.equals("username")) {
            usernameView.setText(text);
         }
         else if (target.equals("password")) {
            passwordView.setText(text);
         }
         else if (target.equals("selectUserName")) {
            ViewGroup selectUserView = (ViewGroup)contentView.findViewById(R.id.select_user_container);
            // Only the first "selectUserName" write builds the page; repeated writes do nothing,
            // so the page is added to its container only once.
            if (identitySelection == null) {
               identitySelection = loginActivity.createSignupUserIdPage();
               // The page replaces the login form in place: the login container collapses, the
               // selection container expands, the primary button is relabelled, and CoreServices
               // then sends its listener calls to the page.
               identitySelection.requestSubmit();
               selectUserView.addView(identitySelection.getRootView());
               collapse(contentView.findViewById(R.id.login_container));
               expand(selectUserView);
               defaultButton.setText("Select user name");
               CoreServices.getInstance().setListener(identitySelection);

               if ("ASIA".equals(ElmeDorApp.getInstance().getLicense())) {
                  AnalyticsHelperAndroid.reportScreen("AB2B_Login/LoginNewUser?flow=login&action=choose_username");
               }
            }
         }
      }
      else {
         super._setTargetText(target, text);
      }
   }

   /**
    * Reacts to a button click.
    */
   @Override
   protected void clickSourceAndRefresh(long handle, String target) {
      if (ownsTargets) {
         // Every click, whatever its target, first hides the keyboard using the username field's
         // window token.
         inputMethodManager.hideSoftInputFromWindow(usernameView.getWindowToken(), 0);

         if (target.equals("ok")) {
            // While the selection page is shown, OK submits that page and returns before the
            // superclass click, so the submit-login event below is not reported.
            if (identitySelection != null) {
               identitySelection.submitUserId();

               if ("ASIA".equals(ElmeDorApp.getInstance().getLicense())) {
                  AnalyticsHelperAndroid.reportEvent(
                          AnalyticsHelperAndroid.Categories.AB2BLoginClicks(),
                          AnalyticsHelperAndroid.Actions.ChooseUserID(),
                          ""
                  );
               }
               return;
            }
            // Arms the one-shot password clear, which takes effect on the first password read
            // after this click is forwarded.
            clearPasswordOnNextRead = true;
         }
      }
      super.clickSourceAndRefresh(handle, target);

      // Sent after any click that reaches the superclass, not only OK.
      if ("ASIA".equals(ElmeDorApp.getInstance().getLicense())) {
         AnalyticsHelperAndroid.reportEvent(
                 AnalyticsHelperAndroid.Categories.AB2BLoginClicks(),
                 AnalyticsHelperAndroid.Actions.SubmitLogin(),
                 ""
         );
      }
   }

    /**
     * When the dialog is dismissed, any identity selection is cleaned up
     * on the native side.
     */

   @Override
   public void _dismiss(boolean cancelled) {
       // Native cleanup runs before the superclass dismissal, and only if the selection page was
       // created.
       if (identitySelection != null) {
           cleanupIdentitySelection();
           if ("ASIA".equals(ElmeDorApp.getInstance().getLicense())) {
               AnalyticsHelperAndroid.reportEvent(
                       AnalyticsHelperAndroid.Categories.AB2BLoginClicks(),
                       AnalyticsHelperAndroid.Actions.CloseUserID(),
                       ""
               );
           }
       }

       super._dismiss(cancelled);

       // The generic close event is sent only when no selection page exists, so a dismissal
       // reports CloseUserID or Close but never both.
       if ("ASIA".equals(ElmeDorApp.getInstance().getLicense()) && identitySelection == null) {
           AnalyticsHelperAndroid.reportEvent(
                   AnalyticsHelperAndroid.Categories.AB2BLoginClicks(),
                   AnalyticsHelperAndroid.Actions.Close(),
                   ""
           );
       }
   }

   /**
    * Binds this dialog to the login views of the current LoginActivity.
    */

   @Override
   public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
   ) {
      if (ownsTargets) {
         ElmeDorApp theApp = ElmeDorApp.getInstance();
         loginActivity = (LoginActivity)theApp.getCurrentActivity();
         inputMethodManager = (InputMethodManager)
            loginActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

         contentView = (ViewGroup) loginActivity.getLoginView();
         // A missing "cppDialog" argument gives a handle of 0.
         nativeHandle = getArguments().getLong("cppDialog", 0L);
         getArguments().getStringArray("ignoredWidgets");

         existingLoginMode = loginActivity instanceof LoginFullscreenActivity;

         usernameView = (TextView)contentView.findViewWithTag("username");
         // Each edit of either field clears the error display and re-enables the primary button.
         usernameView.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
               _setTargetText("error", null);
            }
         });

         passwordView = (TextView)contentView.findViewWithTag("password");
         passwordView.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
               _setTargetText("error", null);
            }
         });

         passwordView.setTypeface(theApp.getMonospaceTypeface());

         errorView = (TextView)contentView.findViewWithTag("error");
         gamblerMessageView = (TextView)contentView.findViewWithTag("gambler_message");

         // Only these four licenses set a gambling message; for any other license the view is left
         // untouched, and only "USPA" is shown in capitals.
         String license = theApp.getLicense();
         if ("USNJ".equals(license)) {
            gamblerMessageView
                    .setText(theApp.translate("TXTCLI_If_you_or_someone_you_know_has_ELL"));
         } else if ("USPA".equals(license)) {
            gamblerMessageView
                    .setText(theApp.translate("TXTCLI_If_you_or_someone_you_know_has_ELL_1"));
            gamblerMessageView.setAllCaps(true);
         } else if ("CZ".equals(license)) {
            gamblerMessageView
                    .setText(theApp.translate("TXTCLI_WarningX_Playing_games_may_be__ELL"));
         } else if ("BE".equals(license)) {
            gamblerMessageView
                    .setText(theApp.translate("TXTCLI_Ensure_that_betting_and_gaming_ELL"));
         }

         defaultButton = (TextView)contentView.findViewById(R.id.default_button);

         // This runs before the native dialog is created, since createDialog is only posted below.
         onInitView(contentView);

         // Posted to the view's queue, so it runs after onCreateView returns: the native dialog is
         // created, set up, told to show errors, handed to the activity and then marked as
         // embedded.
         contentView.post(new Runnable() {
            @Override
            public void run() {
               createDialog(nativeHandle);
               onSetup();
               setShowsErrors(nativeHandle, true);
               loginActivity.setLoginDialog(LoginDialog.this);
               setEmbeddedDialog(nativeHandle);
            }
         });

         return contentView;
      }
      else {
         return super.onCreateView(inflater, container, savedInstanceState);
      }
   }
}
