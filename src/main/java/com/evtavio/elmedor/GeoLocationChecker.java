/*
 * Runs a geolocation check through an external client and reports the results to native code.
 * _geoLocate configures the client and requests a location only when a GPS or network provider is
 * enabled. Otherwise it starts Android location updates, shows a native message and sets
 * awaitingLocation, and onProviderEnabled later clears the flag and makes the request. Client
 * callbacks send location data or errors to the server through native methods. startVelveTec must
 * run first, because until it creates the client both the init and the check return -100.
 */
package com.evtavio.elmedor;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import app.geo.client.BluetoothListener;
import app.geo.client.ErrorCode;
import app.geo.client.NormalVelveTecClient;
import app.geo.client.EventListener;
import app.geo.client.LocationServicesListener;
import app.geo.client.EngineException;
import app.geo.client.LocationServiceType;

import com.evtavio.elmedor.home.WebFragment;

import java.util.Set;

public class GeoLocationChecker implements
	LocationServicesListener,
	LocationListener,
	BluetoothListener,
	EventListener {
	
	/**
	 * Null until startVelveTec succeeds, and a construction failure leaves it null.
	 */
	private NormalVelveTecClient velveTecClient;
	private LocationManager locationManager;
	/**
	 * Set by handleLocationUnavailable and cleared by onProviderEnabled or clearPendingCheck.
	 * While it is set, _geoLocate does not request a location.
	 */
	private boolean awaitingLocation;
	/**
	 * Keeps the last data received in onLocationAvailable.
	 */
	String locationData;
	
	public GeoLocationChecker() {
		createCPPFacade();
		locationManager = (LocationManager)ElmeDorApp.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}
	private native long createCPPFacade();
	
	/**
	 * Returns 0 on success and the client's error code on failure. It returns -100 when there is
	 * no client, when that code is 0, or on any other exception.
	 */
	private int runVelveTecCheck() {		
		if(velveTecClient == null) {
			return -100;
		}
		try {
			velveTecClient.requestGeolocation();
		} catch(EngineException e) {
			int errorCode = e.getCode();
			ElmeDorApp.getInstance().logMessage(3,"Failed to request Geolocation. VelveTec code : " + errorCode + " : " + e.getMessage());
			if (errorCode == 0) {
				errorCode = -100;
			}
			return errorCode;
		} catch(Exception e) {
			ElmeDorApp.getInstance().logMessage(3,"Failed to request Geolocation: " + e.getMessage());
			return -100;
		}
		return 0;
	}
	
	/**
	 * Sets product, licence and URL in that order. The mobo code is only set when it isn't empty.
	 * Returns codes in the same way as runVelveTecCheck.
	 */
	private int initVelveTec(String url, String licKey, String productCode, String moboCodeStr)
	{
		if(velveTecClient == null) {
			return -100;
		}
		try {				
			velveTecClient.setGeolocationReason(productCode);
			velveTecClient.setLicense(licKey);
			velveTecClient.setEngineUrl(url);
			if(moboCodeStr != null && moboCodeStr.length() > 0) {
				velveTecClient.setUserPhone(moboCodeStr);
			}
		} catch(EngineException e) {
			int errorCode = e.getCode();
			ElmeDorApp.getInstance().logMessage(3,"Failed to init Velvetec client. VelveTec code : " + errorCode + " : " + e.getMessage());
			if (errorCode == 0) {
				errorCode = -100;
			}
			return errorCode;
		} catch(Exception e) {
			ElmeDorApp.getInstance().logMessage(3, "Failed to init Velvetec client: " + e.getMessage());
			return -100;
		}
		return 0;
	}
	
	public int _geoLocate(String url, String licKey, String productCode, String moboCodeStr) {
		int ret = initVelveTec(url, licKey, productCode, moboCodeStr);
		// While a wait is pending, a new call only reconfigures the client and returns 0 without
		// making a request.
		if (ret == 0 && !awaitingLocation) {
			if(!noProvidersEnabled()) {
				ret = runVelveTecCheck();		
			} else {
				handleLocationUnavailable();
			}
		}
		return ret;
	}
	
	private boolean noProvidersEnabled() {		
		// Returns false as soon as an enabled GPS or network provider is found. Otherwise it is
		// true only if some provider is disabled, so an empty provider list gives false.
		boolean disabledOnly = false;
		for (String provider : locationManager.getAllProviders()) {
			if (locationManager.isProviderEnabled(provider)) {
				if(provider.equals(LocationManager.GPS_PROVIDER) || provider.equals(LocationManager.NETWORK_PROVIDER)) {
					return false;
				}
			} else {
				disabledOnly = true;	
			}
		}
		return disabledOnly;
	}
	
	private void handleLocationUnavailable() {
		awaitingLocation = true;
		startLocationUpdates();
		showLocationMessage();
	}
	
	@Override
	public boolean onLocationServicesDisabled(Set<LocationServiceType> results) {
		// Handled the same way as finding no provider in _geoLocate: wait for a provider and show
		// the message.
		handleLocationUnavailable();
		return true;
	}
	
	@Override
	public void onBluetoothError(String err) {
		ElmeDorApp.getInstance().logMessage(3, "Velvetec Error: " + err);
		ElmeDorApp.getInstance().showBluetoothDisabledWarningMessage();
	}

	@Override
	public void onTransactionError(ErrorCode errCode, String description) {
		sendLocationErrorToServer(errCode.getCode(), description);
	}
	
	@Override 
	public void onLocationAvailable(String geolocationData) {
		sendLocationDataToServer(geolocationData);
		// The data is sent to the server before it is stored and WebFragment is notified.
		locationData = geolocationData;
		WebFragment.reportGeoLocation();
	}
		
	private void startLocationUpdates() {
		try {
			// Removes earlier registrations first so repeated calls don't stack this listener.
			// onLocationChanged ignores the fixes, and the registration is what lets
			// onProviderEnabled fire.
			locationManager.removeUpdates(this);
			for (String provider : locationManager.getAllProviders()) {
				if(provider.equals(LocationManager.GPS_PROVIDER) || provider.equals(LocationManager.NETWORK_PROVIDER)) {
					locationManager.requestLocationUpdates(provider, 0, 0, this);
				}
			}
		} catch(SecurityException e) {
			ElmeDorApp.getInstance().logMessage(4, "Velvetec Error: " + e.getMessage());
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
	}
	
	@Override 
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@Override 
	public void onProviderEnabled(String provider) {
		try {
			// Updates stop at the first enabled provider. A failed retry is reported to the server
			// because no caller is waiting for the return code.
			locationManager.removeUpdates(this);		
			if(awaitingLocation) {
				awaitingLocation = false;				
				int ret = runVelveTecCheck();
				if (ret != 0) {
					sendLocationErrorToServer(ret, "Unable to request Geolocation");
				}
			}
		} catch(SecurityException e) {
			ElmeDorApp.getInstance().logMessage(4, "Velvetec Error: " + e.getMessage());
		}
	}
	
	@Override 
	public void onProviderDisabled(String provider) {
	}
	
	private native void sendLocationDataToServer(String locationData);
	private native void sendLocationErrorToServer(int errCode, String description);
	private native void showLocationMessage();
	
	public void _showLocationSettings() {
		ElmeDorApp.getInstance().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
	
	/**
	 * Only the first successful call creates the client and registers this object as its
	 * location-services, Bluetooth and event listener. Later calls return at once.
	 */
	public void startVelveTec() {
		if(velveTecClient != null) {
			return;
		}
		try {
			velveTecClient = new NormalVelveTecClient(ElmeDorApp.getInstance().getApplicationContext());
			velveTecClient.setLocationServicesListener(this);
			velveTecClient.setBluetoothListener(this);
			velveTecClient.setEventListener(this);
		} catch(EngineException e) {
			ElmeDorApp.getInstance().logMessage(3, "Failed to init Velvetec client: " + e.getMessage());
		}
	}
	
	public void clearPendingCheck() {
		// Lets the next _geoLocate request again, but location updates that are already registered
		// stay active.
		awaitingLocation = false;		
	}
	
	public boolean hasLocationProviders() {
		return !noProvidersEnabled();
	}
}
