/*
 * Checks the Favorites tab (1), the About tab (3) and when interstitial ads are asked for.
 * Favorites are set directly through DataManager before their tab opens. Results are read from
 * list rows, dialogs and the intents the app starts. The ad test reads AdmobManager's private
 * count and index fields by reflection.
 */
package com.sollelia.speeddial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sollelia.speeddial.common.AdmobManager;
import com.sollelia.speeddial.common.DataManager;
import com.sollelia.speeddial.data.CallItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Favorites page, the About page, interstitial ads. */
public class FavoriteAboutTest extends AppTest {

	private static Intent started() {
		// Takes the next intent the app started, or null if there is none. Each call consumes one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Marks the calls of Emergency (Police, Fire Station) and the first of Family (Home) as favorites. */
	private void favorites() {
		DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
		// The group's list is copied before Family's first call is added to it.
		List<CallItem> calls = new ArrayList<CallItem>(data.getActiveCallsByGroup(data.getGroupByCode("G001").getId()));
		calls.add(data.getActiveCallsByGroup(data.getGroupByCode("G002").getId()).get(0));
		data.favorite(calls, true);
	}

	@Test
	public void favoritesAreListedAndDialled() throws Exception {
		start();
		favorites();
		openTab(1);
		ListView list = page();
		assertEquals("Police|Fire Station|Home", rows(list, R.id.item_name));
		tapRow(list, 2);
		// Home has one phone and dials at once. Fire Station has two phones and opens the chooser.
		assertEquals("tel:0311112222", started().getDataString());
		tapRow(list, 1);
		ListView phones = (ListView) popup().getContentView().findViewById(R.id.listview_phone);
		tapRow(phones, 0);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0212345678", call.getDataString());
	}

	@Test
	public void removeTakesOnlyTheCheckedOnesOffTheFavorites() throws Exception {
		MainActivity activity = start();
		favorites();
		openTab(1);
		click(activity.findViewById(R.id.img_favorite_manage));
		click(page().getChildAt(0).findViewById(R.id.item_check));
		click(page().getChildAt(2).findViewById(R.id.item_check));
		click(activity.findViewById(R.id.img_favorite_remove));
		assertEquals(activity.getString(R.string.dialog_alert_title), dialogText(R.id.text_alert_title));
		assertEquals(activity.getString(R.string.dialog_alert_msg_favorite_remove), dialogText(R.id.text_alert_message));
		// Rows 0 and 2 were checked, so only Fire Station stays.
		assertEquals("Fire Station", rows(page(), R.id.item_name));
	}

	@Test
	public void aboutSendsFeedbackAndOpensTheWebAndTheStore() throws Exception {
		MainActivity activity = start();
		openTab(3);
		click(activity.findViewById(R.id.button_feedback));
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { activity.getString(R.string.about_email) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(activity.getString(R.string.about_email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The mail body carries the device details under a fixed heading.
		assertTrue(text, text.contains("Device information:\n-os: ") && text.contains("\n-device: "));

		click(activity.findViewById(R.id.textView_copyright));
		assertEquals(activity.getString(R.string.about_web), started().getDataString());

		click(activity.findViewById(R.id.button_moreapp));
		assertEquals("market://search?q=pub:" + activity.getString(R.string.about_sollelia), started().getDataString());
		// With activity checks on, nothing handles the market intent, so the second tap shows the
		// no-Play-Store alert instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(activity.findViewById(R.id.button_moreapp));
		assertEquals(activity.getString(R.string.dialog_error_msg_no_play_store), dialogText(R.id.text_alert_message));
	}

	private static int field(String name) throws Exception {
		Field field = AdmobManager.class.getDeclaredField(name);
		field.setAccessible(true);
		// Reads a private int field of the singleton, so the test is tied to the field names count
		// and index.
		return field.getInt(AdmobManager.getInstance());
	}

	@Test
	public void interstitialIsAskedForAtFiveThenTwelveThenTwentyActions() throws Exception {
		MainActivity activity = start();
		// Each manage and return pair counts as two actions, eight in all.
		for (int i = 0; i < 4; i++) {
			click(activity.findViewById(R.id.img_group_manage));
			click(activity.findViewById(R.id.img_group_return));
		}
		openTab(1);
		// eight actions reached the first threshold: the next page load asked and started again
		assertEquals(0, field("count"));
		assertEquals(1, field("index"));

		AdmobManager ads = AdmobManager.getInstance();
		// The thresholds after the first are 12, then 20, then back to 5. For 12, the loop makes
		// 11 counts, the page load leaves count at 11, one more count reaches 12, and the next
		// load resets count to 0.
		for (int threshold : new int[] { 12, 20, 5 }) {
			for (int i = 1; i < threshold; i++) {
				ads.count();
			}
			openTab(3);
			// A page load below the threshold neither asks for an ad nor adds to the count.
			assertEquals(threshold - 1, field("count"));
			ads.count();
			openTab(2);
			// Once the count reaches the threshold, the next page load asks for an ad and resets
			// the count to 0.
			assertEquals(0, field("count"));
		}
		// After the 12, 20 and 5 thresholds, index is back at 1, as it was after the first ask.
		assertEquals(1, field("index"));
		// Asking for an ad does not finish the activity.
		assertFalse(activity.isFinishing());
	}
}
