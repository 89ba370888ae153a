/*
 * Singleton that loads and shows an interstitial ad after a growing number of counted events. init
 * must run first, because it creates the ad and resets both counters. After that, count() adds one
 * per event, and loading() starts a load once the count reaches the current threshold, then moves
 * on to the next threshold.
 */
package com.sollelia.speeddial.common;

import android.app.Activity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.sollelia.speeddial.R;

public class AdmobManager implements AdListener {

	private static final String TAG = AdmobManager.class.getSimpleName();

	private static AdmobManager instance;

	private Activity activity;

	private InterstitialAd interstitial;

	/**
	 * Required counts are used in turn: 5, then 12, then 20, then back to 5.
	 */
	private int[] threshold = { 5, 12, 20 };

	private int count;

	private int index;

	public static AdmobManager getInstance() {
		if (instance == null)
			instance = new AdmobManager();
		return instance;
	}

	private AdmobManager() {
	}

	public void init(Activity activity) {
		this.activity = activity;
		this.count = 0;
		this.index = 0;
		this.interstitial = new InterstitialAd(this.activity, this.activity.getResources()
				.getString(R.string.ads_interstitial_id));
		this.interstitial.setAdListener(this);
	}

	// ready once the count reaches the current threshold
	private boolean isReady() {
		return count >= threshold[index];
	}

	// load admob
	private void loadAdmob() {
		AdRequest adRequest = new AdRequest();
		interstitial.loadAd(adRequest);
	}

	public void loading() {
		if (isReady()) {
			loadAdmob();
			count = 0;
			index = (index + 1) % threshold.length;
		}
	}

	public void count() {
		count++;
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Shows only the interstitial made in init, and resets count again, so events counted
		// while it loaded are dropped.
		if (ad == interstitial) {
			interstitial.show();
			count = 0;
		}
	}

	public void destroy() {
		interstitial.stopLoading();
		interstitial = null;
	}
}
