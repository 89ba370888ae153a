/*
 * Drives the call screens end to end. Each test opens the Groups page and taps a group to reach
 * CallActivity, then dials, adds, edits, deletes or favourites calls there. Results are read back
 * from list rows, popups, dialogs, started intents and DataManager. The helpers below wrap the
 * keypad popup, the form's save button and manage mode, so a test reads as a sequence of user
 * actions. Every action goes through click or tapRow, which settle the looper and the background
 * tasks before the next step runs. Row 0 of Groups is Emergency (G001), which holds Police and
 * Fire Station.
 */
package com.sollelia.speeddial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollelia.speeddial.common.Constants;
import com.sollelia.speeddial.common.DataManager;
import com.sollelia.speeddial.common.FormatUtils;
import com.sollelia.speeddial.common.PreferenceManager;
import com.sollelia.speeddial.data.CallItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A group's calls are listed, dialled, added, edited, deleted and made favorites. */
public class CallTest extends AppTest {

	/**
	 * Keypad buttons indexed by digit, so KEYS[digit - '0'] maps '7' to button_input_7. Only
	 * characters '0' to '9' give a valid index.
	 */
	private static final int[] KEYS = { R.id.button_input_0, R.id.button_input_1, R.id.button_input_2, R.id.button_input_3,
			R.id.button_input_4, R.id.button_input_5, R.id.button_input_6, R.id.button_input_7, R.id.button_input_8, R.id.button_input_9 };

	/** Opens the calls of the group in the given row of the Groups page. */
	private CallActivity open(int group) throws Exception {
		// Building a main activity and pushing it on the stack happens on every call, so the
		// auto-update test, which calls open twice, gets a fresh MainActivity the second time.
		start();
		tapRow(page(), group);
		return follow(CallActivity.class);
	}

	private void key(int id) {
		// popup() gives the latest popup window, so key reaches the keypad or chooser only while
		// that popup was the last one shown.
		click(popup().getContentView().findViewById(id));
	}

	/** Types the digits on the keypad of phone row i, then presses OK. */
	private void typePhone(ListActivity form, int row, String digits) {
		// Tapping the row's number opens the keypad for that row. Clear comes first so the digits
		// replace the current number instead of appending to it.
		click(form.getListView().getChildAt(row).findViewById(R.id.item_name));
		key(R.id.button_input_clear);
		for (char digit : digits.toCharArray()) {
			key(KEYS[digit - '0']);
		}
		// OK writes the number back into the row. Without it the row keeps its old text, as the
		// cancel step in keypadTakesTenDigitsAtMost shows.
		key(R.id.button_input_ok);
	}

	private String save(Activity form, String name) {
		((EditText) form.findViewById(R.id.edit_call_name)).setText(name);
		click(form.findViewById(R.id.button_save));
		// Returns the message of the last showing alert dialog, or null when saving showed none.
		return dialogText(R.id.text_alert_message);
	}

	private void manage(CallActivity calls, int... rows) {
		// Manage mode must be on before the item_check boxes exist to click. Rows are child
		// indexes, so they must be on screen.
		click(calls.findViewById(R.id.img_call_manage));
		for (int row : rows) {
			click(calls.getListView().getChildAt(row).findViewById(R.id.item_check));
		}
	}

	private static String dialled() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Confirms the tap placed a call rather than only opening a dialler. The result is the
		// tel: URI, such as "tel:112".
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void listsTheCallsWithFormattedPhones() throws Exception {
		CallActivity calls = open(0);
		// Emergency's calls appear in stored order, with their phones formatted and joined by ",
		// ".
		assertEquals("Police|Fire Station", rows(calls.getListView(), R.id.item_name));
		assertEquals("112|021-234-5678, 029-876-5432", rows(calls.getListView(), R.id.item_phone));
	}

	@Test
	public void formatsNineAndTenDigitsAndClearsDashes() {
		// Nine digits split 2-3-4 and ten digits split 3-3-4. Other lengths, such as five digits,
		// pass through unchanged.
		assertEquals("01-012-3456", FormatUtils.formatPhone("010123456"));
		assertEquals("031-111-2222", FormatUtils.formatPhone("0311112222"));
		assertEquals("12345", FormatUtils.formatPhone("12345"));
		assertEquals("112, 01-012-3456", FormatUtils.formatPhoneList("112,010123456"));
		// formatClear drops both the dashes and the trailing space.
		assertEquals("0311112222", FormatUtils.formatClear("031-111-2222 "));
	}

	@Test
	public void tapDialsOnePhoneOrChoosesAmongSeveral() throws Exception {
		CallActivity calls = open(0);
		tapRow(calls.getListView(), 0);
		// A call with a single phone dials straight away, without a chooser.
		assertEquals("tel:112", dialled());

		tapRow(calls.getListView(), 1);
		ListView phones = (ListView) popup().getContentView().findViewById(R.id.listview_phone);
		assertTrue(popup().isShowing());
		assertEquals("021-234-5678|029-876-5432", rows(phones, R.id.item_phone));
		tapRow(phones, 1);
		// The chooser dials the tapped number without dashes, then closes.
		assertEquals("tel:0298765432", dialled());
		assertFalse(popup().isShowing());

		tapRow(calls.getListView(), 1);
		key(R.id.button_cancel);
		assertFalse(popup().isShowing());
		// Cancel closes the chooser and starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void keypadTakesTenDigitsAtMost() throws Exception {
		CallActivity calls = open(0);
		click(calls.findViewById(R.id.img_call_add));
		CallAddActivity add = follow(CallAddActivity.class);
		click(add.findViewById(R.id.img_call_add));
		click(add.getListView().getChildAt(0).findViewById(R.id.item_name));
		TextView input = (TextView) popup().getContentView().findViewById(R.id.text_input);
		// The eleventh press is ignored. Input stops at ten digits, and the digit keys stay
		// disabled until a digit is deleted.
		for (int i = 0; i < 11; i++) {
			key(R.id.button_input_1);
		}
		assertEquals("1111111111", input.getText().toString());
		assertFalse(popup().getContentView().findViewById(R.id.button_input_5).isEnabled());
		key(R.id.button_input_del);
		assertEquals("111111111", input.getText().toString());
		assertTrue(popup().getContentView().findViewById(R.id.button_input_5).isEnabled());
		key(R.id.button_input_ok);
		assertEquals("11-111-1111", ((TextView) add.getListView().getChildAt(0).findViewById(R.id.item_name)).getText().toString());

		click(add.getListView().getChildAt(0).findViewById(R.id.item_name));
		// Reopening the keypad loads the row's number without its dashes.
		assertEquals("111111111", input.getText().toString());
		key(R.id.button_input_clear);
		key(R.id.button_input_7);
		key(R.id.button_input_cancel);
		assertFalse(popup().isShowing());
		// Cancel discards both the clear and the 7, so the row is unchanged.
		assertEquals("11-111-1111", ((TextView) add.getListView().getChildAt(0).findViewById(R.id.item_name)).getText().toString());
	}

	@Test
	public void addChecksTheFormThenSavesAndListsTheCall() throws Exception {
		CallActivity calls = open(0);
		click(calls.findViewById(R.id.img_call_add));
		CallAddActivity add = follow(CallAddActivity.class);
		assertEquals("Emergency", ((TextView) add.findViewById(R.id.text_call_group)).getText().toString());
		// A blank name is refused before the phones are checked. A name with no phone rows is
		// refused next.
		assertEquals(add.getString(R.string.dialog_error_msg_no_name), save(add, " "));
		assertEquals(add.getString(R.string.dialog_error_msg_no_phone), save(add, "Taxi"));

		for (int i = 0; i < 5; i++) {
			click(add.findViewById(R.id.img_call_add));
		}
		// The sixth add is refused because five rows is the limit. Five empty rows still count as
		// no phone.
		click(add.findViewById(R.id.img_call_add));
		assertEquals(add.getString(R.string.dialog_error_msg_max_phone), dialogText(R.id.text_alert_message));
		assertEquals(5, add.getListView().getChildCount());
		assertEquals(add.getString(R.string.dialog_error_msg_no_phone), save(add, "Taxi"));

		// Rows are filled from the bottom up. The row at index 3 is then removed.
		typePhone(add, 4, "0211112222");
		typePhone(add, 3, "0233334444");
		typePhone(add, 2, "0255556666");
		// a removed row leaves the others in order; a new one comes at the top
		click(add.getListView().getChildAt(3).findViewById(R.id.item_image));
		assertEquals("||025-555-6666|021-111-2222", rows(add.getListView(), R.id.item_name));
		click(add.findViewById(R.id.img_call_add));
		assertEquals("|||025-555-6666|021-111-2222", rows(add.getListView(), R.id.item_name));

		// Police already names a call in this group, so the name is refused.
		assertEquals(add.getString(R.string.dialog_error_msg_existing_name), save(add, "Police"));
		// The name is trimmed, and the empty rows are dropped. The call is saved with its two
		// numbers in row order.
		assertEquals(add.getString(R.string.dialog_alert_msg_add), save(add, " Taxi "));
		clickDialog(R.id.button_ok);
		// OK on the alert finishes the form. back() then resumes the call list, which reloads with
		// Taxi last.
		assertTrue(add.isFinishing());
		back();
		assertEquals("Police|Fire Station|Taxi", rows(calls.getListView(), R.id.item_name));
		assertEquals("025-555-6666, 021-111-2222", ((TextView) calls.getListView().getChildAt(2).findViewById(R.id.item_phone)).getText().toString());
	}

	@Test
	public void editLoadsTheCallAndSavesItInThePickedGroup() throws Exception {
		CallActivity calls = open(0);
		manage(calls, 1);
		// Edit shows only when exactly one call is checked. With two checked it is hidden, as the
		// delete test shows.
		assertEquals(View.VISIBLE, calls.findViewById(R.id.img_call_edit).getVisibility());
		click(calls.findViewById(R.id.img_call_edit));
		CallEditActivity edit = follow(CallEditActivity.class);
		assertEquals("Fire Station", ((EditText) edit.findViewById(R.id.edit_call_name)).getText().toString());
		// The edit form shows the stored numbers without dashes.
		assertEquals("0212345678|0298765432", rows(edit.getListView(), R.id.item_name));
		assertEquals(edit.getString(R.string.dialog_error_msg_existing_name), save(edit, "Police"));

		TextView group = (TextView) edit.findViewById(R.id.text_call_group);
		assertEquals("Emergency", group.getText().toString());
		click(group);
		// Picks Family, row 1 of the group picker. Save closes the picker and shows the new group
		// name.
		click(((ListView) popup().getContentView().findViewById(R.id.list_group)).getChildAt(1).findViewById(R.id.item_name));
		key(R.id.button_save);
		assertEquals("Family", group.getText().toString());

		typePhone(edit, 0, "0200001111");
		assertEquals(edit.getString(R.string.dialog_alert_msg_update), save(edit, "Fire Brigade"));
		clickDialog(R.id.button_ok);
		back();
		// Once moved to Family, the call leaves Emergency's list.
		assertEquals("Police", rows(calls.getListView(), R.id.item_name));
		DataManager data = DataManager.getInstance(edit);
		CallItem moved = data.getActiveCallsByGroup(data.getGroupByCode("G002").getId()).get(0);
		assertEquals("Fire Brigade", moved.getName());
		// The retyped first phone is stored formatted and the untouched second one as loaded,
		// joined by a bare comma.
		assertEquals("020-000-1111,0298765432", moved.getPhone());
		assertEquals(data.getGroupByCode("G002").getId(), moved.getGroupId());
	}

	/**
	 * A 300dp-high screen makes the five phone rows scroll. Row 4 is brought into view with
	 * setSelection and found at its position minus the first visible position.
	 */
	@Test
	@Config(qualifiers = "h300dp")
	public void editKeepsPhoneRowsScrolledOutOfViewAndTrimsTheName() throws Exception {
		CallActivity calls = open(0);
		manage(calls, 1);
		click(calls.findViewById(R.id.img_call_edit));
		CallEditActivity edit = follow(CallEditActivity.class);
		for (int i = 0; i < 3; i++) {
			click(edit.findViewById(R.id.img_call_add));
		}
		typePhone(edit, 0, "0211112222");
		ListView phones = edit.getListView();
		phones.setSelection(4);
		settle();
		assertTrue(phones.getFirstVisiblePosition() > 0);
		click(phones.getChildAt(4 - phones.getFirstVisiblePosition()).findViewById(R.id.item_image));
		assertEquals(edit.getString(R.string.dialog_alert_msg_update), save(edit, " Fire Brigade "));
		DataManager data = DataManager.getInstance(edit);
		CallItem saved = data.getActiveCallsByGroup(data.getGroupByCode("G001").getId()).get(1);
		assertEquals("Fire Brigade", saved.getName());
		// The three added rows went on top, row 0 was retyped, and row 4, the second old number,
		// was removed. The empty rows are dropped, leaving the retyped number and the first old
		// one.
		assertEquals("021-111-2222,0212345678", saved.getPhone());
	}

	@Test
	public void anEditedCallKeepsTheUsersChangeOnAnAutoUpdate() throws Exception {
		CallActivity calls = open(0);
		// Auto update is turned on before the edit, so the next start checks the server.
		PreferenceManager.getInstance(calls).setData(Constants.PREFER_AUTO_UPDATE, "true");
		manage(calls, 0);
		click(calls.findViewById(R.id.img_call_edit));
		CallEditActivity edit = follow(CallEditActivity.class);
		typePhone(edit, 0, "0200001111");
		assertEquals(edit.getString(R.string.dialog_alert_msg_update), save(edit, "Police HQ"));
		clickDialog(R.id.button_ok);

		// The server now publishes a changed Police at time 2000, later than the initial 1000, so
		// the next start has an update to apply.
		publish("[{'code': 'G001', 'name': 'Emergency', 'call': [{'code': 'C001', 'name': 'Police', 'phone': '113'}]}]", 2000);
		calls = open(0);
		// The user's edited name and phone survive the update.
		assertEquals("Police HQ", rows(calls.getListView(), R.id.item_name));
		assertEquals("020-000-1111", rows(calls.getListView(), R.id.item_phone));
	}

	@Test
	public void deleteConfirmsThenRemovesTheCheckedCalls() throws Exception {
		CallActivity calls = open(0);
		manage(calls, 0, 1);
		// With two calls checked, the edit button is hidden.
		assertEquals(View.GONE, calls.findViewById(R.id.img_call_edit).getVisibility());
		click(calls.findViewById(R.id.img_call_delete));
		assertEquals(calls.getString(R.string.dialog_confirm_msg_delete), dialogText(R.id.text_confirm_message));
		clickDialog(R.id.button_yes);
		assertEquals(calls.getString(R.string.dialog_alert_msg_delete), dialogText(R.id.text_alert_message));
		clickDialog(R.id.button_ok);
		// Both Emergency calls are gone, so the list has no rows.
		assertEquals("", rows(calls.getListView(), R.id.item_name));
	}

	@Test
	public void favoriteAddsTheCheckedCallsToTheFavoritesPage() throws Exception {
		CallActivity calls = open(0);
		manage(calls, 1);
		click(calls.findViewById(R.id.img_call_favorite));
		assertEquals(calls.getString(R.string.dialog_alert_msg_favorite_add), dialogText(R.id.text_alert_message));
		clickDialog(R.id.button_ok);
		// The back button finishes CallActivity. back() then resumes the main activity so the
		// Favorites tab can be read.
		click(calls.findViewById(R.id.button_back));
		assertTrue(calls.isFinishing());
		back();
		openTab(1);
		assertEquals("Fire Station", rows(page(), R.id.item_name));
	}
}
