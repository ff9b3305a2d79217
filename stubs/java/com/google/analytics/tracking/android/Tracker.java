/*
 * Stand-in for Google Analytics' Tracker: it sends nothing and only writes what it is told to the
 * log.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void setCampaign(String campaign) {
		Log.d(EasyTracker.TAG, "campaign " + campaign);
	}

	public void setReferrer(String referrer) {
		Log.d(EasyTracker.TAG, "referrer " + referrer);
	}
}
