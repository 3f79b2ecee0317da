/*
 * A base for multi-step forms: subclasses supply the pages through createSteps, and this class
 * hosts them in a pager with swiping turned off, so steps change only through code. The next,
 * finish and create-account buttons and the keyboard Done action all lead to submitCurrentStep,
 * which advances only when the current step's checkUserId(true) passes; back moves one page down
 * when the step is cancelable. Each move updates currentStep, calls onEnter on the new step and
 * rebuilds the options menu, whose next and finish items follow canGoNext and canGoBack. A native
 * facade handle is created at start and released on destroy.
 */
package com.evtavio.elmedor.v2;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.viewpager.widget.PagerAdapter;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.lobby.ControllableViewPager;
import com.evtavio.elmedor.net.R;

public abstract class WizardActivity extends ElmeDorActivity implements OnClickListener, OnEditorActionListener{

	WizardPage[] steps;
	WizardPage currentStep;
	ControllableViewPager viewPager;
	WizardPagerAdapter pagerAdapter;
	Button nextButton, finishButton;

	InputMethodManager inputMethodManager;
	
	LayoutInflater inflater;
	long cppFacade = 0;
	ViewGroup rootView;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		// steps must not be empty, because currentStep is taken from index 0 below.
		cppFacade = createCPPFacade();
		steps = createSteps();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (ViewGroup) inflater.inflate(R.layout.wizardactivity, null);
		ElmeDorApp.getInstance().translateView(rootView);
		setContentView(rootView);
		
		// Set before the adapter is attached, so instantiateItem can call onEnter on the first
		// step.
		currentStep = steps[0];
		pagerAdapter = new WizardPagerAdapter();
		viewPager = (ControllableViewPager) findViewById(R.id.contentviewpager);
		viewPager.setSwipe(false);
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to 127 pages on each side of the current one alive, so step views are not torn
		// down while moving between them.
		viewPager.setOffscreenPageLimit(127); // no screen must be destroyed
		
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	public void onBackPressed() {
		// Back moves one page down only from a cancelable step past the first; otherwise the
		// activity closes. The step being left is not reset here, unlike in advanceToNextStep.
		int pagePostion = viewPager.getCurrentItem();
		if(currentStep.isCancelable() && pagePostion > 0){
			viewPager.setCurrentItem(pagePostion - 1,true);
			currentStep = steps[pagePostion-1];
			currentStep.onEnter();
			invalidateOptionsMenu();	
		}
		else
			finish();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.next:
			case R.id.finish:
			case R.id.create_account:
					submitCurrentStep();
					break;
			default:
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// With no step yet, no menu is shown.
		if(currentStep == null)
			return false;
		
		// The next item follows canGoNext, and the finish item follows canGoBack.
		final boolean a = currentStep.canGoNext();
		final boolean b = currentStep.canGoBack();
		
		getMenuInflater().inflate(R.menu.wizard_menu, menu);
		
		MenuItem next = menu.findItem(R.id.action_next);
		next.setVisible(a);
		
		View nextView = next.getActionView();
		// The buttons are looked up each time the menu is built, so setButtonsEnabled and
		// setButtonsVisible need the menu to exist first.
		nextButton = (Button) nextView.findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		
		ElmeDorApp.getInstance().translateView(nextView);
		
		MenuItem finish = menu.findItem(R.id.action_finish);
		finish.setVisible(b);
		
		View finishView = finish.getActionView();
		finishButton = (Button) finishView.findViewById(R.id.finish);
		finishButton.setOnClickListener(this);
		
		ElmeDorApp.getInstance().translateView(finishView);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Only a step whose view was created is reset.
		if (currentStep!=null && currentStep.getRootView()!=null)
			currentStep.onReset();

		if (cppFacade != 0) {
			destroyCPPFacade(cppFacade);
		}

		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// watch for the done action
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			submitCurrentStep();
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button behaves like back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		pauseCPPFacade(cppFacade);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeCPPFacade(cppFacade);
		// On resume, the current step re-enters only once its view exists; before the pager builds
		// that view, instantiateItem does the entering.
		if(currentStep.getRootView()!=null)
			currentStep.onEnter();
	}
	
	/**
	 * Builds a fresh view for each step on request and removes it in destroyItem; each page object
	 * is the view itself.
	 */
	private class WizardPagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			return steps.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			WizardPage step = steps[position];
			View view = step.createView(inflater);
			// Step numbers are shown one-based; for example, position 0 of 4 steps reads as step 1
			// of 4.
			step.setStepText(position + 1, getStepCount());
			if (step == currentStep)
				step.onEnter();
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	public int getStepCount(){
		return steps.length;
	}
	
	protected abstract WizardPage[] createSteps();

	protected void submitCurrentStep(){
		// The keyboard is hidden before the step is validated.
		inputMethodManager.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
		
		// checkUserId(true) decides whether the step is complete; on false the wizard stays on the
		// current step.
		boolean done = currentStep.checkUserId(true);
		if(done) {
			// Advancing is posted to the UI thread queue rather than run inline.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					advanceToNextStep();
				}
			});
		}
	}

	protected boolean advanceToNextStep() {
		if (viewPager.getCurrentItem() < pagerAdapter.getCount()) {
			int nextPagePostion = viewPager.getCurrentItem() + 1;
			// The last step has no next page: with 3 steps, index 2 gives 3, which fails this
			// test, so the method returns false.
			if (nextPagePostion < steps.length) {
				viewPager.setCurrentItem(nextPagePostion, true);
				// The old step is reset before the new one enters, and then the menu is rebuilt.
				currentStep.onReset();
				currentStep = steps[nextPagePostion];
				currentStep.onEnter();
				invalidateOptionsMenu();
				return true;
			}
		}
		return false;
	}
	
	protected void bindEditorAction(TextView v) {
		// Subclasses register text fields here so the Done key submits the step.
		v.setOnEditorActionListener(this);
	}
	
	public void setButtonsEnabled(final boolean enabled) {
		// Posted to the root view, so callers on any thread reach the buttons on the UI thread.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				nextButton.setEnabled(enabled);
				finishButton.setEnabled(enabled);
			}
		});
	}
	
	public void setButtonsVisible(final boolean set) {
		rootView.post(new Runnable() {
			@Override
			public void run() {
				// Hidden buttons use GONE, which frees their space.
				int currentVisibility = set ? View.VISIBLE : View.GONE;
				nextButton.setVisibility(currentVisibility);
				finishButton.setVisibility(currentVisibility);
			}
		});
	}
	
	/**
	 * These native facade calls are paired with initContent, onPause, onResume and onDestroy.
	 */
	private native long createCPPFacade();
	private native void destroyCPPFacade(long cppFacade);
	private native void resumeCPPFacade(long cppFacade);
	private native void pauseCPPFacade(long cppFacade);
}
