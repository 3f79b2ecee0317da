/*
 * Broadcasts service address updates from the static _update to registered listeners. Each
 * listener is held only through a weak reference, so registering does not keep it alive, and
 * entries whose listener has been collected are pruned during notification. The holder class
 * creates the single instance once, on the first getInstance call.
 */
package com.evtavio.elmedor;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UrlResolver {
	
	public interface UrlListener {
		void updateUrl(String service, String serviceName, String newAddress);
	}

	Set<WeakReference<UrlListener>> listeners = new HashSet<WeakReference<UrlListener>>();

	public static void _update(String service, String serviceName, String newAddress) {
		// Updates with an empty service or an empty address are dropped.
		if (service.length() > 0 && newAddress.length() > 0) {
			getInstance().notifyUrlUpdated(service, serviceName, newAddress);
		}
	}
		
	public static UrlResolver getInstance() {
		return InstanceHolder.instance;
	}

	private UrlResolver() {
	}

	private void notifyUrlUpdated(String service, String serviceName, String newAddress) {
		Iterator<WeakReference<UrlListener>> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			WeakReference<UrlListener> wr = iterator.next();
			UrlListener listener = null;
			// Cleared entries are removed through the iterator while iterating.
			if (wr == null || (listener = wr.get()) == null) {
				iterator.remove();
			}
			else {
				listener.updateUrl(service, serviceName, newAddress);
			}
		}
	}

	public void addListener(UrlListener listener) {
		// Each call adds a new reference, and references compare by identity, so a listener added
		// twice is notified twice.
		listeners.add(new WeakReference<UrlListener>(listener));
	}

	public void removeListener(UrlListener listener) {
		Iterator<WeakReference<UrlListener>> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			// Compares the referent against the given listener by identity.
			if (iterator.next().get() == listener) {
				iterator.remove();
			}
		}
	}

	private static class InstanceHolder {
		private static final UrlResolver instance = new UrlResolver();
	}
}
