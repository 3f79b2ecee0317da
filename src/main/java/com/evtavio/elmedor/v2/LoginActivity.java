package com.evtavio.elmedor.v2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.dialog.advanced.LoginDialog;
import com.evtavio.elmedor.net.R;

/**
 * Screen that hosts the login form. The native LOGIN dialog is not shown as a fragment here:
 * DialogFactory builds the LoginDialog, which takes getLoginView() as its view and hands itself
 * back through setLoginDialog once the native side has set it up. This base shows the form as a
 * dialog over the previous screen; LoginFullscreenActivity shows it full screen.
 */
public class LoginActivity extends ElmeDorActivity implements SignupUserIdPage.UserIdPageListener {
    View loginView;
    LoginDialog loginDialog;
    SignupUserIdPage identityPage;

    protected int getLayoutResource() {
        return R.layout.dialog_login;
    }

    /**
     * As a dialog the window is sized to the login form, dims the screen behind it and closes on
     * a tap outside it.
     */
    protected void configureWindow() {
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setFinishOnTouchOutside(true);
    }

    protected boolean isDialogMode() {
        return true;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // A hook: full-screen subclasses leave it empty.
        configureWindow();
        setContentView(getLayoutResource());
        // getLoginView hands this view to the LoginDialog, so it has to be set here, before the
        // dialog is built.
        loginView = contentView;
    }

    /**
     * A dialog has no action bar.
     */
    @Override
    protected void setupActionBar() {
        if (isDialogMode()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            super.setupActionBar();
        }
    }

    /**
     * Asks the native side for the login form (the LOGIN dialog), which then binds to this screen.
     */
    protected void toggleLoginState() {
        ElmeDorApp.getInstance().toggleLoginState(false);
    }

    public View getLoginView() {
        return loginView;
    }

    /**
     * Called by the LoginDialog once it is set up on the login view; the form is now seen, as a
     * new login when no user name is stored, else as an existing one.
     */
    public void setLoginDialog(LoginDialog dialog) {
        loginDialog = dialog;
        // An empty or null user name counts as a new login.
        if (TextUtils.isEmpty(ElmeDorApp.getInstance().getUserName())) {
            ElmeDorApp.getInstance().newLoginSeen();
        } else {
            onExistingLoginSeen();
        }
    }

    /**
     * The stored user name fills the username field, so the password is what the user types.
     */
    protected void onExistingLoginSeen() {
        // Found by tag, not id; without such a view the focus stays where it is.
        View passwordView = loginView.findViewWithTag("password");
        if (passwordView != null) {
            passwordView.requestFocus();
        }
    }

    /**
     * The page on which a user without a user name picks one; the LoginDialog shows it in place of
     * the login fields.
     */
    public SignupUserIdPage createSignupUserIdPage() {
        // Only the latest page is kept; onSubmitRequested submits that one.
        identityPage = new SignupUserIdPage(this, this);
        identityPage.createView(getLayoutInflater());
        return identityPage;
    }

    @Override
    public void onSubmitRequested(boolean force) {
        // Only a forced request submits; with no page yet nothing happens.
        if (force && identityPage != null) {
            identityPage.submitUserId();
        }
    }

    @Override
    public void onNextEnabledChanged(boolean enabled) {
        // Ignored until the LoginDialog has called setLoginDialog.
        if (loginDialog != null) {
            loginDialog.setDefaultButtonEnabled(enabled);
        }
    }
}
