/*
 * Builds preference screens through a PreferenceManager that is constructed by reflection, and
 * passes the fragment's stop and destroy events on to that manager by invoking its dispatch
 * methods reflectively. The manager is created on the first createPreferenceScreen call and kept
 * in a field that both lifecycle methods reuse. Every reflective failure is caught and logged at
 * debug level instead of being thrown.
 */
package com.evtavio.elmedor;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ElmeDorSettingsFragment extends BaseFragment {

	/**
	 * Request code passed to the reflectively called (Activity, int) PreferenceManager
	 * constructor.
	 */
	static final int FIRST_REQUEST_CODE = 100;
	
	protected PreferenceManager preferenceManager;
	
	/**
	 * Later calls reuse the cached manager, so every screen built by one fragment shares the same
	 * manager.
	 */
	protected PreferenceScreen createPreferenceScreen() {
		if (preferenceManager == null) {
			try {
				Constructor<PreferenceManager> preferenceManagerConstructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
				preferenceManagerConstructor.setAccessible(true);
				preferenceManager = preferenceManagerConstructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
			}
			catch (Exception e) {
				ElmeDorApp.getInstance().logMessage(Log.DEBUG, ElmeDorSettingsFragment.class.getSimpleName() + ": failed to create PreferenceManager: " + e.getMessage());
			}
		}
		return preferenceManager.createPreferenceScreen(getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// With a null manager, as when no screen was ever created, invoke throws and the catch
		// below only logs it; onStop behaves the same way.
		try {
			Method dispatchActivityDestroy = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
			dispatchActivityDestroy.setAccessible(true);
			dispatchActivityDestroy.invoke(preferenceManager);
		}
		catch (Exception e) {
			ElmeDorApp.getInstance().logMessage(Log.DEBUG, ElmeDorSettingsFragment.class.getSimpleName() + ": failed to invoke dispatchActivityDestroy: " + e.getMessage());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			Method dispatchActivityStop = PreferenceManager.class.getDeclaredMethod("dispatchActivityStop");
			dispatchActivityStop.setAccessible(true);
			dispatchActivityStop.invoke(preferenceManager);
		}
		catch (Exception e) {
			ElmeDorApp.getInstance().logMessage(Log.DEBUG, ElmeDorSettingsFragment.class.getSimpleName() + ": failed to invoke dispatchActivityStop: " + e.getMessage());
		}
	}
	
}
