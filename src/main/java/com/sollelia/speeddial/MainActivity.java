/*
 * Hosts the app's four screens under a TabHost with an ad banner, swapping a support fragment into
 * R.id.realtabcontent whenever the tab changes. onCreate sets up AdmobManager, the on and off icon
 * tables, an exit confirmation popup and the four tabs. onTabChanged then reloads the ad, detaches
 * every tab fragment, repaints the tab icons, and attaches or creates the fragment for the chosen
 * tab, all in one transaction. Pressing back asks for confirmation before finishing.
 */
package com.sollelia.speeddial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.sollelia.speeddial.common.AdmobManager;
import com.sollelia.speeddial.common.Constants;
import com.sollelia.speeddial.popup.ConfirmPopup;
import com.sollelia.speeddial.popup.PopupCallback;

public class MainActivity extends FragmentActivity implements View.OnClickListener, TabHost.OnTabChangeListener, Constants {
	/**
	 * These ids serve both as tab spec tags and as fragment tags, which is how onTabChanged finds
	 * the fragments it added earlier.
	 */
	private static String TAB_GROUP = "tabGroup";
	private static String TAB_FAVORITE = "tabFavorite";
	private static String TAB_SETTING = "tabSetting";
	private static String TAB_ABOUT = "tabAbout";

	private ConfirmPopup confirmPopup;
	private TabHost tabHost;
	/**
	 * Keyed by tab position 0 to 3. onTabChanged reads them with valueAt(i), which matches the tab
	 * index only because the keys are exactly 0..3 in order, so a new tab needs the next key in
	 * both tables.
	 */
	private SparseIntArray tabOnIcons = new SparseIntArray();
	private SparseIntArray tabOffIcons = new SparseIntArray();

	private AdView ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		AdmobManager.getInstance().init(this);

		ads = (AdView) findViewById(R.id.ads);

		tabOnIcons.put(0, R.drawable.icon_home_on);
		tabOnIcons.put(1, R.drawable.icon_favorite_on);
		tabOnIcons.put(2, R.drawable.icon_setting_on);
		tabOnIcons.put(3, R.drawable.icon_about_on);

		tabOffIcons.put(0, R.drawable.icon_home_off);
		tabOffIcons.put(1, R.drawable.icon_favorite_off);
		tabOffIcons.put(2, R.drawable.icon_setting_off);
		tabOffIcons.put(3, R.drawable.icon_about_off);

		// The callback runs only when the user confirms, so onBackPressed never finishes the
		// activity directly.
		confirmPopup = new ConfirmPopup(this, new PopupCallback() {
			@Override
			public void action() {
				finish();
			}
		});
		confirmPopup.setMessage(getResources().getString(R.string.dialog_confirm_msg_exit));

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		tabHost.setOnTabChangedListener(this);

		// The group tab starts with its "on" icon and the others with "off", matching the first
		// tab being the selected one. Each tab's content is a DummyTabContent; the visible screen
		// is the fragment that onTabChanged puts into R.id.realtabcontent.
		tabHost.addTab(tabHost.newTabSpec(TAB_GROUP).setIndicator(getTabView(this, getResources().getString(R.string.title_home), getResources().getDrawable(R.drawable.icon_home_on))).setContent(new DummyTabContent(getBaseContext())));
		tabHost.addTab(tabHost.newTabSpec(TAB_FAVORITE).setIndicator(getTabView(this, getResources().getString(R.string.title_favorite), getResources().getDrawable(R.drawable.icon_favorite_off))).setContent(new DummyTabContent(getBaseContext())));
		tabHost.addTab(tabHost.newTabSpec(TAB_SETTING).setIndicator(getTabView(this, getResources().getString(R.string.title_setting), getResources().getDrawable(R.drawable.icon_setting_off))).setContent(new DummyTabContent(getBaseContext())));
		tabHost.addTab(tabHost.newTabSpec(TAB_ABOUT).setIndicator(getTabView(this, getResources().getString(R.string.title_about), getResources().getDrawable(R.drawable.icon_about_off))).setContent(new DummyTabContent(getBaseContext())));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back) {
			finish();
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// The banner is hidden while a new ad loads on each tab change. It is shown again only
		// from onReceiveAd or onPresentScreen, so a failed load leaves it hidden.
		ads.setVisibility(View.GONE);
		ads.loadAd(new AdRequest());
		ads.setAdListener(new AdListener() {
			@Override
			public void onReceiveAd(Ad ad) {
				ads.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPresentScreen(Ad ad) {
				ads.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLeaveApplication(Ad ad) {
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
				ads.setVisibility(View.GONE);
			}

			@Override
			public void onDismissScreen(Ad ad) {
			}
		});

		// Fragments are looked up by the tags they were added with, and each lookup is null until
		// that tab is first chosen.
		FragmentManager fm = getSupportFragmentManager();

		GroupActivity groupFragment = (GroupActivity) fm.findFragmentByTag(TAB_GROUP);
		FavoriteActivity favoriteFragment = (FavoriteActivity) fm.findFragmentByTag(TAB_FAVORITE);
		SettingActivity settingFragment = (SettingActivity) fm.findFragmentByTag(TAB_SETTING);
		AboutActivity aboutFragment = (AboutActivity) fm.findFragmentByTag(TAB_ABOUT);
		FragmentTransaction ft = fm.beginTransaction();

		// Detach all fragments
		detachTab(groupFragment, ft);
		detachTab(favoriteFragment, ft);
		detachTab(settingFragment, ft);
		detachTab(aboutFragment, ft);

		// Change tab icons
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			if (i == tabHost.getCurrentTab()) {
				((ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_icon)).setImageResource(tabOnIcons.valueAt(i));
			} else {
				((ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_icon)).setImageResource(tabOffIcons.valueAt(i));
			}
		}

		// Attach selected fragment
		if (tabId.equalsIgnoreCase(TAB_GROUP)) {
			// The first visit creates the fragment under its tag, and later visits reattach the
			// instance found above.
			if (groupFragment == null) {
				ft.add(R.id.realtabcontent, new GroupActivity(), TAB_GROUP);
			} else {
				ft.attach(groupFragment);
			}
		} else if (tabId.equalsIgnoreCase(TAB_FAVORITE)) {
			if (favoriteFragment == null) {
				ft.add(R.id.realtabcontent, new FavoriteActivity(), TAB_FAVORITE);
			} else {
				ft.attach(favoriteFragment);
			}
		} else if (tabId.equalsIgnoreCase(TAB_SETTING)) {
			if (settingFragment == null) {
				ft.add(R.id.realtabcontent, new SettingActivity(), TAB_SETTING);
			} else {
				ft.attach(settingFragment);
			}
		} else if (tabId.equalsIgnoreCase(TAB_ABOUT)) {
			if (aboutFragment == null) {
				ft.add(R.id.realtabcontent, new AboutActivity(), TAB_ABOUT);
			} else {
				ft.attach(aboutFragment);
			}
		}

		// Detach and attach share one transaction, so the old screen is removed and the new one
		// shown in a single commit.
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		confirmPopup.show();
	}

	private View getTabView(Context context, String text, Drawable image) {
		// The inflated view's R.id.tab_icon is the same image view onTabChanged later switches
		// between on and off icons.
		View view = LayoutInflater.from(context).inflate(R.layout.inflate_tab_item, null);

		ImageView imgIcon = (ImageView) view.findViewById(R.id.tab_icon);
		imgIcon.setImageDrawable(image);
		return view;
	}

	private void detachTab(Fragment fragment, FragmentTransaction ft) {
		// The null check is needed because fragments for tabs not yet opened do not exist.
		if (fragment != null) {
			ft.detach(fragment);
		}
	}
}
