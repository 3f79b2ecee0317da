/*
 * Java view of a native web page model. It is identified by a handle passed in at construction,
 * and that handle is never changed. Each accessor passes the handle to a matching native method
 * and returns the result, covering URL, title, cache name, aspect ratio, orientation, splash,
 * close button, popup, wizard, scroll and server-sync flags. releaseCppFacade hands the handle to
 * native release code, and the field keeps its value afterwards.
 */
package com.evtavio.elmedor;

public class WebAppModel {

	/**
	 * Opaque value owned by native code; Java only stores it and passes it along.
	 */
	private long nativeHandle;

	public WebAppModel(long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}

	private native boolean dontForceOrientation(long nativeHandle);
	private native double getAspectRatioNative(long nativeHandle);
	private native String getTitleNative(long nativeHandle);
	private native String getURLNative(long nativeHandle);
	private native String getWebCacheNameNative(long nativeHandle);
	private native boolean hasCloseButtonNative(long nativeHandle);
	private native boolean hideSplashOnLoadNative(long nativeHandle);
	private native boolean hideSplashOnSignalNative(long nativeHandle);
	private native boolean isPopupPageNative(long nativeHandle);
	private native boolean isPortraitNative(long nativeHandle);
	private native boolean isScrollableNative(long nativeHandle);
	private native boolean isWizardPageNative(long nativeHandle);
	private native boolean needSyncServerStateNative(long nativeHandle);
	private native void releaseCppFacadeNative(long nativeHandle);
	private native long getBrowserMessageProcessor(long nativeHandle);
	
	/**
	 * Returns exactly what dontForceOrientation returns, under a name that reads as a question.
	 */
	public boolean isOrientationUnforced() {
		return dontForceOrientation(nativeHandle);
	}
	
	public double getAspectRatio() {
		return getAspectRatioNative(nativeHandle);
	}

	/**
	 * Gives the raw handle to code that calls native methods with it directly.
	 */
	public long getNativeHandle() {
		return nativeHandle;
	}

	public String getTitle() {
		return getTitleNative(nativeHandle);
	}

	public String getUrl() {
		return getURLNative(nativeHandle);
	}

	public String getWebCacheName() {
		return getWebCacheNameNative(nativeHandle);
	}

	public boolean hasCloseButton() {
		return hasCloseButtonNative(nativeHandle);
	}

	public boolean hideSplashOnLoad() {
		return hideSplashOnLoadNative(nativeHandle);
	}

	public boolean hideSplashOnSignal() {
		return hideSplashOnSignalNative(nativeHandle);
	}

	public boolean isPopupPage() {
		return isPopupPageNative(nativeHandle);
	}

	public boolean isPortrait() {
		return isPortraitNative(nativeHandle);
	}

	public boolean isScrollable() {
		return isScrollableNative(nativeHandle);
	}

	public boolean isWizardPage() {
		return isWizardPageNative(nativeHandle);
	}

	public boolean needSyncServerState() {
		return needSyncServerStateNative(nativeHandle);
	}

	public void releaseCppFacade() {
		releaseCppFacadeNative(nativeHandle);
	}
	
}
