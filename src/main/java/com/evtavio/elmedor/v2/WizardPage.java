/*
 * Base class for one wizard step. createView inflates and translates the page layout and then
 * calls bindViews, which stores the root and the view tagged "error" that all error display goes
 * through. Subclasses supply the title and navigation rules, and onEnter sets the activity title
 * and shows the wizard buttons when hosted by a WizardActivity. Showing or clearing an error also
 * toggles Next through setNextEnabled, which subclasses may redirect.
 */
package com.evtavio.elmedor.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.dialog.advanced.AdvancedDialog;
import com.evtavio.elmedor.net.R;

public abstract class WizardPage {
    private final int layoutId;
    protected ElmeDorActivity activity;
    protected ViewGroup rootView;
    private TextView errorView;

    public WizardPage(ElmeDorActivity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    void onEnter() {
        activity.setTitle(getTitleText());
        if (activity instanceof WizardActivity)
            ((WizardActivity)activity).setButtonsVisible(true);
    }

    void onReset() {
    }

    public View createView(LayoutInflater inflater) {
        ViewGroup view = (ViewGroup)inflater.inflate(getLayoutId(), null, false);
        ElmeDorApp.getInstance().translateView(view);
        // bindViews runs after translation, so subclasses see translated views. rootView and
        // errorView stay null until it has run.
        bindViews(view);
        return view;
    }

    protected void setStepText(int step, int totalSteps) {
        TextView stepView = (TextView) rootView.findViewById(R.id.step);
        if (stepView != null) {
            // For example, step 2 of 5 passes "2" and "5" as the two arguments of the translated
            // step text.
            stepView.setText(ElmeDorApp.getInstance().translateTag2("TXTCLI_Step_N0_of_N1", step+"", totalSteps+""));
        }
    }

    public int getLayoutId() {
        return layoutId;
    }

    public String getSubtitle() {
        return "";
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isBackHidden() {
        return false;
    }

    public boolean isCancelable() {
        return true;
    }

    abstract boolean canGoBack();

    abstract boolean canGoNext();

    protected void showError(String error) {
        showErrorWithClose(error, false);
    }

    protected void showErrorAnimated(String error, Animation.AnimationListener listener) {
        setErrorText(error, false, listener);
    }

    protected void showErrorWithClose(String error, boolean close) {
        setErrorText(error, close, null);
    }

    protected void setErrorText(String error, boolean close, Animation.AnimationListener animationListener) {
        boolean errVis = false;

        // Dropped first so that a close handler from an earlier error does not remain on a later
        // one.
        errorView.setOnClickListener(null);

        if (error != null && error.length() > 0) {
            errorView.setText(error);

            // With close set, tapping the error finishes the activity.
            if (close) {
                errorView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        activity.finish();
                    }
                });
            }
            AdvancedDialog.expandAnimated(errorView, animationListener);
        } else {
            // Next is enabled only when the error is cleared; showing an error disables it.
            errVis  = true;
            AdvancedDialog.collapseAnimated(errorView, animationListener);
            errorView.setText(error);
        }
        setNextEnabled(errVis);
    }

    void setNextEnabled(boolean visible) {
        // Outside a WizardActivity this does nothing.
        if (activity instanceof WizardActivity)
            ((WizardActivity)activity).setButtonsEnabled(visible);
    }

    public void bindViews(ViewGroup rootView) {
        this.rootView = rootView;
        this.errorView = (TextView)rootView.findViewWithTag("error");
    }

    boolean checkUserId(boolean checkOnly) {
        // Base pages report the check as passed; SignupUserIdPage overrides this.
        return true;
    }

    public void focusAndShowKeyboard(TextView field) {
        field.requestFocus();
        InputMethodManager keyboard = (InputMethodManager)field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }

    abstract String getTitleText();

}
