/*
 * A plain stand-in for the analytics library's Tracker, not the real library: it sends nothing
 * anywhere; it keeps the screen name it is given and the hits sent, so a run can read them back.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private String screenName;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/** Keeps a copy of the hit, with the screen name current when it was sent. */
	public void send(Map<String, String> hit) {
		Map<String, String> kept = new HashMap<String, String>(hit);
		if (screenName != null)
			kept.put("screenName", screenName);
		synchronized (hits) {
			hits.add(kept);
		}
	}

	public String getScreenName() {
		return screenName;
	}

	public List<Map<String, String>> getHits() {
		synchronized (hits) {
			return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
		}
	}
}
