package com.evtavio.elmedor.v2;

import android.os.Bundle;
import android.view.View;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;

/**
 * Full-screen start screen for users with no stored user name outside poker: it offers to create
 * an account or to log in. Being a LoginActivity, it hosts the login form itself when the user
 * logs in.
 */
public class JoinActivity extends LoginActivity implements View.OnClickListener {

    @Override
    protected int getLayoutResource() {
        return R.layout.join_activity;
    }

    /**
     * Left empty: full screen, so none of the base's sizing, dimming or closing on an outside tap
     * applies.
     */
    @Override
    protected void configureWindow() {}

    /**
     * False keeps the action bar, which the base hides in dialog mode.
     */
    @Override
    protected boolean isDialogMode() {
        return false;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        findViewById(R.id.createaccount).setOnClickListener(this);
        findViewById(R.id.login_link).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.createaccount:
                AnalyticsHelperAndroid.reportStartActionSignup();
                ElmeDorApp.getInstance().createAccount();
                break;
            case R.id.login_link:
                AnalyticsHelperAndroid.reportStartActionLoginNew();
                toggleLoginState();
                break;
        }
    }
}
