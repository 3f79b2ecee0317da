/*
 * Sends Google Analytics events, page views, screen views and timings through one static tracker.
 * _initTracker must run first with a non-empty property id, and until then every send is skipped.
 * It also creates one reusable builder per hit type. Each send refills and reuses that shared
 * builder, so custom dimensions and fields set earlier stay on later hits of the same type.
 */
package com.evtavio.elmedor;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.HitBuilders.TimingBuilder;
import com.google.android.gms.analytics.Tracker;

final class GoogleAnalyticsHandler {

	private static Tracker tracker;
	private static ScreenViewBuilder screenViewBuilder;
	private static ScreenViewBuilder pageviewBuilder;
	private static EventBuilder eventBuilder;
	private static TimingBuilder timingBuilder;
	/**
	 * Empty until _initTracker succeeds. clientId then holds the tracker's "&cid" value, and
	 * visitId holds a UUID generated during that call.
	 */
	private static String clientId = "";
	private static String visitId = "";
	
	private static EventBuilder buildEvent(String category,String action,String label) {
		EventBuilder builder=eventBuilder;
		builder.setCategory(category);
		builder.setAction(action);
		builder.setLabel(label);
		return builder;
	}
	
	private static String _getClientID() {
		return clientId;
	}

	private static String _getVisitID() {
		return visitId;
	}

	private static void _initTracker(String propertyID) {
		// Runs only while no tracker exists, and a null or empty property id changes nothing.
		if(tracker==null&&propertyID!=null&&propertyID.length()>0) {
			try {
				GoogleAnalytics analytics=GoogleAnalytics.getInstance(ElmeDorApp.getInstance().getApplicationContext());
				tracker=analytics.newTracker(propertyID);
				screenViewBuilder=new ScreenViewBuilder();
				ScreenViewBuilder pvb=new ScreenViewBuilder();
				// Sets the hit type to "pageview" so this builder sends page views, unlike
				// screenViewBuilder.
				pvb.set("&t","pageview");
				pageviewBuilder=pvb;
				eventBuilder=new EventBuilder();
				timingBuilder=new TimingBuilder();
				clientId=tracker.get("&cid");
				visitId=ElmeDorApp.getInstance()._generateUUID();
			} catch(Exception ex) {
			}
		}
	}

	private static void _sendEvent(String category,String action,String label) {
		if(tracker!=null)
			tracker.send(buildEvent(category,action,label).build());
	}

	private static void _sendEvent(String category,String action,String label, long value) {
		if(tracker!=null) {
			EventBuilder builder=buildEvent(category,action,label);
			// The value stays on the shared builder, so a later three-argument call sends it
			// again.
			builder.setValue(value);
			tracker.send(builder.build());
		}
	}
	
	private static void _sendPageview(String page) {
		if(tracker!=null) {
			ScreenViewBuilder builder=pageviewBuilder;
			// Each call overwrites the page path on the shared pageview builder.
			builder.set("&dp",page);
			tracker.send(builder.build());
		}
	}

	private static void _sendScreen(String screen) {
		if(tracker!=null) {
			// The screen name stays set on the tracker for later hits.
			tracker.setScreenName(screen);
			tracker.send(screenViewBuilder.build());
		}
	}
	
	private static void _sendTiming(String category,String variable,String label,long value) {
		if(tracker!=null) {
			TimingBuilder builder=timingBuilder;
			builder.setCategory(category);
			builder.setValue(value);
			builder.setVariable(variable);
			builder.setLabel(label);
			tracker.send(builder.build());
		}
	}

	private static void _setCustomDimensionForEvent(int dimension,String value) {
		if(eventBuilder!=null) {
			// Works only after _initTracker has created the builder. The dimension then stays on
			// every later hit of that kind.
			eventBuilder.setCustomDimension(dimension,value);
		}
	}
	
	private static void _setCustomDimensionForPageView(int dimension,String value) {
		if(pageviewBuilder!=null) {
			pageviewBuilder.setCustomDimension(dimension,value);
		}
	}

	private static void _setCustomDimensionForScreenView(int dimension,String value) {
		if(screenViewBuilder!=null) {
			screenViewBuilder.setCustomDimension(dimension,value);
		}
	}
	
	private static void _setCustomDimensionForTiming(int dimension,String value) {
		if(timingBuilder!=null) {
			timingBuilder.setCustomDimension(dimension,value);
		}
	}
	
}
