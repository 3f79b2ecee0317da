package com.evtavio.elmedor;

import com.google.android.gms.analytics.b_2;
import com.google.android.gms.analytics.c_2;
import com.google.android.gms.analytics.e_2;
import com.google.android.gms.analytics.f_2;
import com.google.android.gms.analytics.h_2;

/**
 * All builders are single shared instances. Values set on them, such as labels and dimensions,
 * carry over to later hits until they are overwritten.
 */
final class GoogleAnalyticsHandler {

	private static h_2 tracker;
	private static e_2 screenViewBuilder;
	private static e_2 pageviewBuilder;
	private static c_2 eventBuilder;
	private static f_2 timingBuilder;
	private static String clientId = "";
	private static String visitId = "";
	
	private static c_2 buildEvent(String category,String action,String label) {
		c_2 builder=eventBuilder;
		builder.e(category);
		builder.d(action);
		builder.f(label);
		return builder;
	}
	
	private static String _getClientID() {
		return clientId;
	}

	private static String _getVisitID() {
		return visitId;
	}

	/**
	 * Only the first non-empty property id takes effect. If setup fails, tracking stays off and
	 * the ids stay empty.
	 */
	private static void _initTracker(String propertyID) {
		if(tracker==null&&propertyID!=null&&propertyID.length()>0) {
			try {
				b_2 analytics=b_2.i(ElmeDorApp.getInstance().getApplicationContext());
				tracker=analytics.l(propertyID);
				screenViewBuilder=new e_2();
				e_2 pvb=new e_2();
				// Pageviews are screen hits with the hit type "&t" forced to pageview.
				pvb.b("&t","pageview");
				pageviewBuilder=pvb;
				eventBuilder=new c_2();
				timingBuilder=new f_2();
				clientId=tracker.A0("&cid");
				visitId=ElmeDorApp.getInstance()._generateUUID();
			} catch(Exception ex) {
			}
		}
	}

	private static void _sendEvent(String category,String action,String label) {
		if(tracker!=null)
			tracker.B0(buildEvent(category,action,label).a());
	}

	private static void _sendEvent(String category,String action,String label, long value) {
		if(tracker!=null) {
			c_2 builder=buildEvent(category,action,label);
			builder.g(value);
			tracker.B0(builder.a());
		}
	}
	
	private static void _sendPageview(String page) {
		if(tracker!=null) {
			e_2 builder=pageviewBuilder;
			builder.b("&dp",page);
			tracker.B0(builder.a());
		}
	}

	/**
	 * Sets the current screen on the tracker so later hits carry it too.
	 */
	private static void _sendScreen(String screen) {
		if(tracker!=null) {
			tracker.D0(screen);
			tracker.B0(screenViewBuilder.a());
		}
	}
	
	private static void _sendTiming(String category,String variable,String label,long value) {
		if(tracker!=null) {
			f_2 builder=timingBuilder;
			builder.d(category);
			builder.f(value);
			builder.g(variable);
			builder.e(label);
			tracker.B0(builder.a());
		}
	}

	private static void _setCustomDimensionForEvent(int dimension,String value) {
		if(eventBuilder!=null) {
			eventBuilder.c(dimension,value);
		}
	}
	
	private static void _setCustomDimensionForPageView(int dimension,String value) {
		if(pageviewBuilder!=null) {
			pageviewBuilder.c(dimension,value);
		}
	}

	private static void _setCustomDimensionForScreenView(int dimension,String value) {
		if(screenViewBuilder!=null) {
			screenViewBuilder.c(dimension,value);
		}
	}
	
	private static void _setCustomDimensionForTiming(int dimension,String value) {
		if(timingBuilder!=null) {
			timingBuilder.c(dimension,value);
		}
	}
	
}
