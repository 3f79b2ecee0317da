/*
 * Drives the sign-up step where the user picks a user id, showing validation errors and suggested
 * alternatives from CoreServices. Edits only reset local state. A server check is sent by
 * submitUserId when the name is not yet known to be free, and the answer arrives in onUserIdCheck,
 * which either lists suggestions for a taken name or marks the name available. The page registers
 * itself as the CoreServices listener in onEnter, so that answer and the account result in
 * onCreateAccount both come back here. The fields userId, nameAvailable and submitWhenChecked are
 * shared by the text watcher, the validation callback and the submit path.
 */
package com.evtavio.elmedor.v2;

import android.graphics.Color;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.dialog.advanced.AdvancedDialog;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.services.CoreServices;
import com.evtavio.elmedor.services.SignupListenerNotifier;
import com.evtavio.elmedor.services.SignupQuestionnaireItem;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;
import androidx.core.content.ContextCompat;

public class SignupUserIdPage extends WizardPage implements CoreServices.SignupListener, TextView.OnEditorActionListener {
    String userId;
    /**
     * True only after a check returned no matches; every edit of the field sets it back to false.
     */
    boolean nameAvailable = false;
    /**
     * Set by requestSubmit so that the next clean validation result submits the account instead of
     * only reporting back to the listener.
     */
    boolean submitWhenChecked = false;
    ListView suggestionsList;
    TextView userIdField;
    UserIdPageListener listener;

    public interface UserIdPageListener {
        void onSubmitRequested(boolean userId);
        void onNextEnabledChanged(boolean enabled);
    }

    public SignupUserIdPage(ElmeDorActivity activity, UserIdPageListener listener) {
        super(activity,R.layout.signup_wizard_page3);
        this.listener = listener;
    }

    /**
     * Checks nothing itself; the submit happens in onUserIdCheck once a result with no matches and
     * no status arrives.
     */
    public void requestSubmit() {
        submitWhenChecked = true;
    }

    /**
     * An available name goes straight to account creation. Otherwise a validation request is sent,
     * and its answer in onUserIdCheck leads back here with nameAvailable set if requestSubmit was
     * called.
     */
    public void submitUserId() {
        if (nameAvailable)
            CoreServices.getInstance().submitAccount(userId, null, null, null, null, false, 0, null, null);
        else
            checkUserId(true);
    }

    @Override
    public void onUserEmailCheck(String email) {
        SignupListenerNotifier.notifyUserEmailCheck(this, email);
    }

    @Override
    public void onUserIdCheck(String status, String[] matches) {
        // Any match means the id is taken, so the list shows the server's alternatives instead of
        // accepting the typed id.
        if (matches.length > 0) {
            nameAvailable = false;
            if ("ASIA".equals(ElmeDorApp.getInstance().getLicense())) {
                AnalyticsHelperAndroid.reportScreen("AB2B_Login/LoginUserIDTaken?flow=login&action=username_unavailable");
            }
            suggestionsList.setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.signup_wizard_page1_item, matches) {
                /*
                 * Translate each newly created row view
                 */
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View rowView = super.getView(position, convertView, parent);
                    ElmeDorApp.getInstance().translateView(rowView);

                    return rowView;
                }
            };
            suggestionsList.setAdapter(adapter);
            suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AnalyticsHelperAndroid.reportSignupNameIsTakenActionSelected();
                    if ("ASIA".equals(ElmeDorApp.getInstance().getLicense())) {
                        AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.AB2BLoginClicks(),
                                AnalyticsHelperAndroid.Actions.SuggestedUserID(),
                                "");
                    }
                    suggestionsList.setItemChecked(position, true);
                    userId = matches[position];
                    // Setting the field text fires the text watcher, which resets nameAvailable,
                    // hides this list and clears the error before the animated collapse below
                    // starts.
                    userIdField.setText(matches[position]);
                    // Passing a listener to the collapse holds back the submit request until the
                    // animation has ended.
                    showErrorAnimated(null, new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            if (listener != null)
                                listener.onSubmitRequested(true);
                        }
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
            });
        } else {
            suggestionsList.setVisibility(View.GONE);
            nameAvailable = true;
        }
        // A non-empty status is shown as an error in red, whether or not matches came back.
        if (status != null && status.length() > 0) {
            userIdField.setTextColor(ContextCompat.getColor(activity, R.color.Red));
            showError(status);
        } else {
            userIdField.setTextColor(Color.BLACK);
            // An empty status collapses the error view, and setErrorText then enables Next through
            // this page's listener.
            showError(status);
            // A taken name is not submitted again, so no new validation request goes out until the
            // user picks a suggestion or edits the id; the else branch then requests nothing.
            if (submitWhenChecked && nameAvailable)
                submitUserId();
            else if (listener != null && !submitWhenChecked) {
                // With no pending submit request, the listener is told the check finished, with
                // false as the argument.
                listener.onSubmitRequested(false);
            }
        }
    }

    @Override
    public void onSignupQuestionnaire(SignupQuestionnaireItem[] questions, long versionTime) {
        SignupListenerNotifier.notifySignupQuestionnaire(this, questions, versionTime);
    }

    @Override
    public void onCreateAccount(String error, boolean delayable) {
        // With an error, tapping the message finishes the activity only when delayable is true.
        // With no error the account was created, and the current activity is finished.
        if (error != null && error.length() > 0)
            showErrorWithClose(error, delayable);
        else {
            ElmeDorApp.getInstance().getCurrentActivity().finish();
        }
    }

    @Override
    void onEnter() {
        super.onEnter();

        ElmeDorApp.getInstance().AccountCreateFormBUserIDSeen();
        // Routes later validation and account-creation callbacks to this page.
        CoreServices.getInstance().setListener(this);
        // Next starts enabled only when userId already holds text.
        setNextEnabled(userId != null && userId.length() > 0);
        if (!DeviceInfoAndroid.getInstance()._isTablet()) {
            focusAndShowKeyboard(userIdField);
        }
    }

    @Override
    boolean canGoBack() {
        return false;
    }

    @Override
    boolean canGoNext() {
        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done key asks the listener to submit and consumes the event. Any other action, or a
        // missing listener, returns false so the default editor handling applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (listener != null) {
                listener.onSubmitRequested(true);
                return true;
            }
        }
        return false;
    }

    @Override
    void setNextEnabled(boolean enabled) {
        // Unlike the base class, this sends Next enabling to the page listener rather than the
        // activity, including the calls made by setErrorText.
        listener.onNextEnabledChanged(enabled);
    }

    @Override
    public void bindViews(ViewGroup rootView) {
        // Called first because the base class stores the root view and the error view that
        // showError uses.
        super.bindViews(rootView);
        userIdField = (TextView)rootView.findViewWithTag("userid");
        userIdField.setTypeface(ElmeDorApp.getInstance().getMonospaceTypeface());
        // Typed or pasted input is cut to maxUserNameLen characters.
        userIdField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(ElmeDorApp.getInstance().maxUserNameLen())
        });
        userIdField.setOnEditorActionListener(this);
        userIdField.addTextChangedListener(new AdvancedDialog.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke only resets local state, because checkUserId(false) sends no
                // request.
                userId = s.toString();
                nameAvailable = false;
                checkUserId(false);
                // This runs after checkUserId, whose showError(null) has just enabled Next, so an
                // empty id ends up disabled.
                if (userId.length() == 0) {
                    // disable the next button while the user id is empty
                    setNextEnabled(false);
                }
            }
        });
        // Single choice keeps the clicked suggestion highlighted.
        suggestionsList = (ListView)rootView.findViewById(R.id.suggestions);
        suggestionsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    String getTitleText() {
        return ElmeDorApp.getInstance().translate("TXTMOB_Join_Now");
    }

    @Override
    boolean checkUserId(boolean checkOnly) {
        // True sends the id for server validation. False only hides the suggestions, resets the
        // text color and clears the error. The result is false either way.
        if (checkOnly) {
            CoreServices.getInstance().requestUserIdValidation(userId);
        } else {
            suggestionsList.setVisibility(View.GONE);
            userIdField.setTextColor(Color.BLACK);
            showError(null);
        }
        return false;
    }

    public String getUserId()
    {
        return userId;
    }
}
