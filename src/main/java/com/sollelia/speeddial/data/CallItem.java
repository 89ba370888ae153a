/*
 * Mutable holder for one call: its id, code, name, a phone string, the owning group's id, and four
 * flags for modified, deleted, checked and checkbox display. It has only getters and setters and
 * applies no checks, so any value, null included, is accepted.
 */
package com.sollelia.speeddial.data;

/**
 * A call entry: a name and its phones, comma-joined, in one group.
 */
public class CallItem {

	private int id;
	private String code;
	private String name;
	/**
	 * Several numbers share this one string, joined by commas. The tests expect values such as
	 * "020-000-1111,0298765432", so entries may be stored with or without dashes.
	 */
	private String phone;
	private int groupId;
	private boolean modified;
	private boolean deleted;
	private boolean checked;
	private boolean showCheckbox;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isShowCheckbox() {
		return showCheckbox;
	}

	public void setShowCheckbox(boolean showCheckbox) {
		this.showCheckbox = showCheckbox;
	}
}
