/*
 * Checks the main activity's tab bar, the fragment behind each tab and the confirmation before
 * exit. Tab 0 is the Groups page and tab 2 is Settings, each bound to a fragment tag.
 */
package com.sollelia.speeddial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;

import org.junit.Test;

/** Start and tabs, exit. */
public class StartTest extends AppTest {

	@Test
	public void startsOnGroupsAndSwapsIconsWithTheTab() throws Exception {
		MainActivity main = start();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getChildCount());
		// The selected tab shows its on icon and the others their off icon, and switching to tab 2
		// swaps them.
		assertEquals(R.drawable.icon_home_on, icon(tabs, 0));
		assertEquals(R.drawable.icon_favorite_off, icon(tabs, 1));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tabGroup").isVisible());
		assertEquals(View.GONE, main.findViewById(R.id.ads).getVisibility());

		openTab(2);
		assertEquals(R.drawable.icon_home_off, icon(tabs, 0));
		assertEquals(R.drawable.icon_setting_on, icon(tabs, 2));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tabSetting").isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("tabGroup").isVisible());
		assertEquals(View.GONE, main.findViewById(R.id.ads).getVisibility());
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		MainActivity main = start();
		main.onBackPressed();
		assertEquals(main.getString(R.string.dialog_confirm_msg_exit), dialogText(R.id.text_confirm_message));
		// Answering no keeps the activity open, so a second back press must ask again.
		clickDialog(R.id.button_no);
		assertFalse(main.isFinishing());

		main.onBackPressed();
		clickDialog(R.id.button_yes);
		assertTrue(main.isFinishing());
	}
}
