/*
 * Drives the Groups page of the main activity and checks both the screen and the stored data after
 * each step. Each test begins with start(), after which the list reads Emergency, Family and
 * Office in rows 0 to 2, and the row numbers below rely on that order. Manage mode is turned on
 * with img_group_manage before any row checkbox is used. The add and edit forms are followed to
 * their own activity, filled in and saved, and the alert's OK button then closes them.
 */
package com.sollelia.speeddial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollelia.speeddial.common.DataManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Groups page lists, opens, adds, edits and deletes groups. */
public class GroupTest extends AppTest {

	/**
	 * Clicks the checkbox of a visible row, so the index is a child position on the page; it is
	 * used only once manage mode shows the boxes.
	 */
	private void check(int row) {
		click(page().getChildAt(row).findViewById(R.id.item_check));
	}

	/**
	 * Reads visibility on the main activity, which holds the manage toolbar icons.
	 */
	private int visibility(int id) {
		return main.get().findViewById(id).getVisibility();
	}

	/** Types the name and saves; returns the alert shown. */
	private String save(Activity form, String name) {
		((EditText) form.findViewById(R.id.edit_group_name)).setText(name);
		// The alert's message is read back whether it reports an error or a success, so the same
		// form can be saved again with another name after an error.
		click(form.findViewById(R.id.button_save));
		return dialogText(R.id.text_alert_message);
	}

	@Test
	public void tapOpensTheGroupsCalls() throws Exception {
		start();
		// Row 1 is Family, so the call screen opens with that group's calls.
		tapRow(page(), 1);
		CallActivity calls = follow(CallActivity.class);
		assertEquals("Family", ((TextView) calls.findViewById(R.id.text_header)).getText().toString());
		assertEquals("Home|Mother", rows(calls.getListView(), R.id.item_name));
	}

	@Test
	public void addChecksTheNameThenSavesAndListsTheGroup() throws Exception {
		MainActivity activity = start();
		click(activity.findViewById(R.id.img_group_add));
		GroupAddActivity add = follow(GroupAddActivity.class);
		// A name made only of spaces counts as no name.
		assertEquals(activity.getString(R.string.dialog_error_msg_no_group), save(add, "  "));
		// The trailing space is ignored, so this name clashes with the stored Family.
		assertEquals(activity.getString(R.string.dialog_error_msg_existing_name), save(add, "Family "));
		assertEquals(activity.getString(R.string.dialog_alert_msg_add), save(add, "Friends"));
		clickDialog(R.id.button_ok);
		// The form finishes only after OK is pressed on the success alert.
		assertTrue(add.isFinishing());
		back();
		// The new group comes after the three loaded ones.
		assertEquals("Emergency|Family|Office|Friends", rows(page(), R.id.item_name));
	}

	@Test
	public void manageModeOffersEditForOneAndDeleteForAny() throws Exception {
		start();
		click(main.get().findViewById(R.id.img_group_manage));
		assertEquals(View.VISIBLE, page().getChildAt(0).findViewById(R.id.item_check).getVisibility());
		// With nothing checked, edit is hidden.
		assertEquals(View.GONE, visibility(R.id.img_group_edit));
		check(0);
		assertEquals(View.VISIBLE, visibility(R.id.img_group_edit));
		assertEquals(View.VISIBLE, visibility(R.id.img_group_delete));
		// Two checked rows hide edit again but keep delete.
		check(2);
		assertEquals(View.GONE, visibility(R.id.img_group_edit));
		assertEquals(View.VISIBLE, visibility(R.id.img_group_delete));
		check(0);
		check(2);
		// Unchecking both rows leaves nothing checked, which hides delete too.
		assertEquals(View.GONE, visibility(R.id.img_group_delete));
		click(main.get().findViewById(R.id.img_group_return));
		// Return leaves manage mode and hides the row checkboxes.
		assertEquals(View.GONE, page().getChildAt(0).findViewById(R.id.item_check).getVisibility());
	}

	@Test
	public void editRenamesTheCheckedGroup() throws Exception {
		MainActivity activity = start();
		click(activity.findViewById(R.id.img_group_manage));
		check(1);
		click(activity.findViewById(R.id.img_group_edit));
		GroupEditActivity edit = follow(GroupEditActivity.class);
		// The form opens with the checked group's current name.
		assertEquals("Family", ((EditText) edit.findViewById(R.id.edit_group_name)).getText().toString());
		assertEquals(activity.getString(R.string.dialog_error_msg_no_group), save(edit, ""));
		assertEquals(activity.getString(R.string.dialog_error_msg_existing_name), save(edit, "Office"));
		// its own name is no clash
		assertEquals(activity.getString(R.string.dialog_alert_msg_update), save(edit, "Family"));
		assertEquals(activity.getString(R.string.dialog_alert_msg_update), save(edit, "Relatives"));
		clickDialog(R.id.button_ok);
		back();
		// The renamed group keeps its place in the list.
		assertEquals("Emergency|Relatives|Office", rows(page(), R.id.item_name));
		// Editing marks the group as modified, the flag SyncTest sets by hand before it expects a
		// renamed group to keep its name through an auto update.
		assertTrue(DataManager.getInstance(activity).getGroupByCode("G002").isModified());
	}

	@Test
	public void deleteConfirmsThenRemovesTheGroupsAndTheirCalls() throws Exception {
		MainActivity activity = start();
		click(activity.findViewById(R.id.img_group_manage));
		// Rows 0 and 2 are Emergency and Office, so only Family should remain.
		check(0);
		check(2);
		click(activity.findViewById(R.id.img_group_delete));
		assertEquals(activity.getString(R.string.dialog_confirm_msg_delete), dialogText(R.id.text_confirm_message));
		clickDialog(R.id.button_yes);
		assertEquals(activity.getString(R.string.dialog_alert_msg_delete), dialogText(R.id.text_alert_message));
		clickDialog(R.id.button_ok);
		assertEquals("Family", rows(page(), R.id.item_name));
		DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
		// The deleted group is still found by its code, but its active calls come back as null.
		assertNull(data.getActiveCallsByGroup(data.getGroupByCode("G001").getId()));

		// a deleted group's name is free again
		click(activity.findViewById(R.id.img_group_add));
		assertEquals(activity.getString(R.string.dialog_alert_msg_add), save(follow(GroupAddActivity.class), "Office"));
	}
}
