package com.sollelia.speeddial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sollelia.speeddial.common.Constants;
import com.sollelia.speeddial.common.DataManager;
import com.sollelia.speeddial.common.DateUtils;
import com.sollelia.speeddial.common.PreferenceManager;
import com.sollelia.speeddial.data.CallItem;
import com.sollelia.speeddial.data.GroupItem;
import com.sollelia.speeddial.sqlite.SQLiteWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** First load, auto update, the Settings page. */
public class SyncTest extends AppTest implements Constants {

	/**
	 * Row positions on the Settings list, used both as child indexes of the visible list and as
	 * adapter positions.
	 */
	private static final int UPDATE_MANUAL = 0, UPDATE_AUTO = 1, RESET = 2, REMOVE_ADS = 3;

	private DataManager dataManager;
	private PreferenceManager preferences;

	@Before
	public void managers() {
		// Both managers are fetched from the application for each test, so they read the state
		// that the test's own start() builds.
		dataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
		preferences = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private static String serverDate(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
	}

	private String groupNames() {
		StringBuilder names = new StringBuilder();
		// Uses the active groups as stored, in the order DataManager returns them, and joins their
		// names with bars.
		for (GroupItem g : dataManager.getAllGroupsByActive()) {
			names.append(names.length() > 0 ? "|" : "").append(g.getName());
		}
		return names.toString();
	}

	/**
	 * Builds name=phone pairs joined by bars, and a phone may hold several numbers separated by
	 * commas.
	 */
	private String callsOf(String groupCode) {
		StringBuilder calls = new StringBuilder();
		List<CallItem> list = dataManager.getActiveCallsByGroup(dataManager.getGroupByCode(groupCode).getId());
		// A null call list, as GroupTest gets for a deleted group, gives an empty string.
		for (CallItem c : list == null ? java.util.Collections.<CallItem>emptyList() : list) {
			calls.append(calls.length() > 0 ? "|" : "").append(c.getName()).append('=').append(c.getPhone());
		}
		return calls.toString();
	}

	private ListView openSettings() {
		// Tab 2 is Settings, and page() then returns its list.
		openTab(2);
		return page();
	}

	private void press(ListView settings, int row) {
		click(settings.getChildAt(row).findViewById(R.id.item_button));
	}

	/** Takes the network away; returns it, to give it back. */
	private NetworkInfo disconnect() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With the active network set to null the app sees no connection, and the old NetworkInfo
		// is returned so that reconnect can restore it.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		return network;
	}

	private void reconnect(NetworkInfo network) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	@Test
	public void firstStartStoresAndListsTheServersGroupsAndCalls() throws Exception {
		start();
		assertEquals("Emergency|Family|Office", rows(page(), R.id.item_name));
		// Fire Station keeps both of its numbers in one phone field.
		assertEquals("Police=112|Fire Station=0212345678,0298765432", callsOf("G001"));
		// The stored last update is the server's, dated 1000 seconds.
		assertEquals(serverDate(1000), preferences.getData(PREFER_LAST_UPDATE));
	}

	@Test
	public void anotherTabChosenDuringTheFirstLoadStillGetsTheData() throws Exception {
		// The activity is set up directly rather than through start(), and the tab is switched
		// away and back at once; the Groups list must still fill.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		openTab(2);
		openTab(0);
		assertEquals("Emergency|Family|Office", rows(page(), R.id.item_name));
	}

	@Test
	public void aNewerDatabaseVersionKeepsTheStoredData() throws Exception {
		start();
		SQLiteWrapper helper = new SQLiteWrapper(RuntimeEnvironment.getApplication());
		SQLiteDatabase database = helper.getWritableDatabase();
		// An upgrade from version 1 to 3 must leave the three groups of the first load in place.
		helper.onUpgrade(database, 1, 3);
		assertEquals(3, database.getVersion());
		assertEquals(3, DatabaseUtils.queryNumEntries(database, SQLiteWrapper.TABLE_GROUP));
	}

	@Test
	public void noConnectionLoadsNothing() throws Exception {
		// Disconnecting before the first start means nothing is fetched and no last update date is
		// stored.
		disconnect();
		start();
		assertTrue(dataManager.isNoData());
		assertNull(preferences.getData(PREFER_LAST_UPDATE));
	}

	@Test
	public void autoUpdateMergesTheServersChangesAndKeepsTheUsers() throws Exception {
		start();
		// Auto update is off by default, and the string true turns it on for the next start.
		preferences.setData(PREFER_AUTO_UPDATE, "true");
		// the user renames Family, deletes Office, and adds a group and a call of their own
		GroupItem family = dataManager.getGroupByCode("G002");
		family.setName("Relatives");
		family.setModified(true);
		dataManager.updateGroup(family);
		// Office is deleted while the server keeps listing G003, which checks that a deleted group
		// is not brought back.
		dataManager.deleteGroup(dataManager.getGroupByCode("G003").getId());
		// Mine and Neighbour are created on the device only, so the server knows neither of them.
		GroupItem mine = new GroupItem("Mine");
		CallItem own = new CallItem();
		own.setName("Neighbour");
		own.setPhone("0200000000");
		own.setGroupId(dataManager.getGroupByCode("G001").getId());
		dataManager.createCall(own);
		dataManager.createGroup(mine);

		// At 2000 seconds the server renames G001, changes Police to 113, drops Fire Station and
		// adds Coast Guard; it also renames G002 to Kin with one call, still lists G003 and adds
		// G004.
		publish("[{'code': 'G001', 'name': 'Emergency Services', 'call': ["
				+ "{'code': 'C001', 'name': 'Police', 'phone': '113'},"
				+ "{'code': 'C006', 'name': 'Coast Guard', 'phone': '0277778888'}]},"
				+ "{'code': 'G002', 'name': 'Kin', 'call': [{'code': 'C003', 'name': 'Home', 'phone': '0311112222'}]},"
				+ "{'code': 'G003', 'name': 'Office', 'call': []},"
				+ "{'code': 'G004', 'name': 'Clinic', 'call': [{'code': 'C007', 'name': 'Doctor', 'phone': '0244445555'}]}]", 2000);
		start();

		// G001 takes the server's name, G002 keeps Relatives because it is marked modified, Office
		// stays deleted, Mine stays, and Clinic comes last.
		assertEquals("Emergency Services|Relatives|Mine|Clinic", groupNames());
		// Police takes its new number, Fire Station is gone, the user's Neighbour stays, and the
		// new Coast Guard comes after it.
		assertEquals("Police=113|Neighbour=0200000000|Coast Guard=0277778888", callsOf("G001"));
		// The modified group still takes the server's calls, so only Home remains, with its new
		// number.
		assertEquals("Home=0311112222", callsOf("G002"));
		assertEquals("Doctor=0244445555", callsOf("G004"));
		assertEquals(serverDate(2000), preferences.getData(PREFER_LAST_UPDATE));
	}

	@Test
	public void noUpdateWhenAutoUpdateIsOffOrTheServerIsNotNewer() throws Exception {
		start();
		// A newer server date alone brings no update, because auto update is still off.
		publish("[{'code': 'G009', 'name': 'Other', 'call': []}]", 2000);
		start();
		assertEquals("Emergency|Family|Office", groupNames());

		preferences.setData(PREFER_AUTO_UPDATE, "true");
		// With auto update on, a server date of 500 seconds is older than the stored 1000, so
		// nothing changes.
		publish("[{'code': 'G009', 'name': 'Other', 'call': []}]", 500);
		start();
		assertEquals("Emergency|Family|Office", groupNames());

		// a group the app can't read leaves every group as it was
		publish("[{'code': 'G009', 'call': []}]", 3000);
		// The date 3000 is newer, so only the group without a name stops this update.
		start();
		assertEquals("Emergency|Family|Office", groupNames());
	}

	@Test
	public void canUpdateOnlyWhenTheRemoteDateIsLater() throws Exception {
		DateUtils dates = DateUtils.getInstance();
		// Only a strictly later remote date allows an update. One second later passes, an equal
		// date fails, and an earlier day fails even though its clock time is later.
		assertTrue(dates.canUpdate("2026-01-01 10:00:00", "2026-01-01 10:00:01"));
		assertFalse(dates.canUpdate("2026-01-01 10:00:00", "2026-01-01 10:00:00"));
		assertFalse(dates.canUpdate("2026-01-02 00:00:00", "2026-01-01 23:59:59"));
	}

	@Test
	public void manualUpdateNeedsAConnectionThenUpdates() throws Exception {
		MainActivity activity = start();
		ListView settings = openSettings();
		// The server's data changes before any press, so the first successful press brings it in.
		publish("[{'code': 'G009', 'name': 'Other', 'call': []}]", 2000);

		NetworkInfo network = disconnect();
		// Without a network the manual update stops at the no connection alert, and the groups
		// stay as loaded.
		press(settings, UPDATE_MANUAL);
		assertEquals(activity.getString(R.string.dialog_error_msg_no_connection), dialogText(R.id.text_alert_message));
		assertEquals("Emergency|Family|Office", groupNames());

		reconnect(network);
		press(settings, UPDATE_MANUAL);
		assertEquals(activity.getString(R.string.dialog_alert_msg_update_data), dialogText(R.id.text_alert_message));
		// Manual update replaces the groups with the server's, so the three groups of the first
		// load, none of them changed by the user, are gone.
		assertEquals("Other", groupNames());

		// a call new on the server in a group with none on the device
		publish("[{'code': 'G009', 'name': 'Other', 'call': [{'code': 'C009', 'name': 'Desk', 'phone': '0211112222'}]}]", 3000);
		press(settings, UPDATE_MANUAL);
		assertEquals("Desk=0211112222", callsOf("G009"));

		// With the network up but the server stopped, the same no connection alert is shown.
		server.stop(0);
		press(settings, UPDATE_MANUAL);
		assertEquals(activity.getString(R.string.dialog_error_msg_no_connection), dialogText(R.id.text_alert_message));
	}

	@Test
	public void autoUpdateSwitchIsStoredAndShownAgain() throws Exception {
		start();
		ListView settings = openSettings();
		CheckBox auto = (CheckBox) settings.getChildAt(UPDATE_AUTO).findViewById(R.id.item_check);
		// The switch starts unchecked, and a click stores true.
		assertFalse(auto.isChecked());
		click(auto);
		assertEquals("true", preferences.getData(PREFER_AUTO_UPDATE));
		// the list scrolls: the row is shown for another setting, then for this one again
		View row = settings.getChildAt(UPDATE_AUTO);
		// Binding this row view to the manual update position must not change the stored value,
		// and binding it back must show the box checked again.
		settings.getAdapter().getView(UPDATE_MANUAL, row, settings);
		assertEquals("true", preferences.getData(PREFER_AUTO_UPDATE));
		settings.getAdapter().getView(UPDATE_AUTO, row, settings);
		assertTrue(auto.isChecked());

		// Leaving Settings and coming back builds the row again from the stored preference.
		openTab(0);
		settings = openSettings();
		auto = (CheckBox) settings.getChildAt(UPDATE_AUTO).findViewById(R.id.item_check);
		assertTrue(auto.isChecked());
		click(auto);
		// Unchecking removes the preference rather than storing false.
		assertNull(preferences.getData(PREFER_AUTO_UPDATE));
	}

	@Test
	public void resetConfirmsThenClearsAndReloads() throws Exception {
		MainActivity activity = start();
		preferences.setData(PREFER_AUTO_UPDATE, "true");
		dataManager.createGroup(new GroupItem("Mine"));
		// Before the reset, auto update is on, the user has added Mine, and the server offers only
		// Other, dated 500 seconds and so older than the stored date.
		publish("[{'code': 'G009', 'name': 'Other', 'call': [{'code': 'C009', 'name': 'Desk', 'phone': '0211112222'}]}]", 500);
		ListView settings = openSettings();

		press(settings, RESET);
		assertEquals(activity.getString(R.string.dialog_confirm_msg_reset), dialogText(R.id.text_confirm_message));
		clickDialog(R.id.button_yes);
		assertEquals(activity.getString(R.string.dialog_alert_msg_update_data), dialogText(R.id.text_alert_message));
		// Reset loads the server's data even though its date is older, and drops the user's group.
		assertEquals("Other", groupNames());
		assertEquals("Desk=0211112222", callsOf("G009"));
		// Reset also clears the auto update preference.
		assertNull(preferences.getData(PREFER_AUTO_UPDATE));
	}

	@Test
	public void resetNeedsAConnectionAndAReachableServer() throws Exception {
		MainActivity activity = start();
		ListView settings = openSettings();
		server.stop(0);
		// With the network up but the server stopped, reset reports a reset problem, while manual
		// update reports no connection in the same case.
		press(settings, RESET);
		assertEquals(activity.getString(R.string.dialog_error_msg_reset_problem), dialogText(R.id.text_alert_message));

		NetworkInfo network = disconnect();
		// Without a network, reset reports no connection and leaves the groups alone.
		press(settings, RESET);
		assertEquals(activity.getString(R.string.dialog_error_msg_no_connection), dialogText(R.id.text_alert_message));
		assertEquals("Emergency|Family|Office", groupNames());

		// the user leaves while the server is checked: no alert comes
		reconnect(network);
		// The press is made directly, and the activity is destroyed before settle() lets the
		// pending server check finish.
		settings.getChildAt(RESET).findViewById(R.id.item_button).performClick();
		main.pause().stop().destroy();
		settle();
		// The last alert is still the earlier no connection one, so the finished check raised no
		// new alert.
		assertEquals(activity.getString(R.string.dialog_error_msg_no_connection), dialogText(R.id.text_alert_message));
	}

	@Test
	public void removeAdsOpensTheStorePageOrSaysThereIsNoStore() throws Exception {
		MainActivity activity = start();
		ListView settings = openSettings();
		press(settings, REMOVE_ADS);
		// The first press starts an activity for the store page of the app's own package.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.sollelia.speeddial", store.getDataString());

		// checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
		// that no activity resolves, as on a device with no store, and the app answers with the no
		// activity alert.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		press(settings, REMOVE_ADS);
		assertEquals(activity.getString(R.string.dialog_error_msg_no_activty), dialogText(R.id.text_alert_message));
	}
}
