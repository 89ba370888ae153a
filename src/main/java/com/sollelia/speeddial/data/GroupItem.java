/*
 * Mutable holder for one call group: its id, code and name, the same four flags as a call, and an
 * optional list of its calls. It has plain getters and setters with no checks.
 */
package com.sollelia.speeddial.data;

import java.util.List;

/**
 * A group of calls. Remote groups carry their call list; local ones read calls through the
 * DataManager.
 */
public class GroupItem {

	private int id;
	private String code;
	private String name;
	private boolean modified;
	private boolean deleted;
	private boolean checked;
	private boolean showCheckbox;
	/**
	 * Stays null unless setCallList is called, because none of the constructors set it.
	 */
	private List<CallItem> callList;

	/**
	 * Every field left unset keeps its default: id 0, code and name null, all flags false.
	 */
	public GroupItem() {
	}

	/**
	 * A name-only group starts with id 0 and no code, so both must be set before it can match a
	 * stored group.
	 */
	public GroupItem(String name) {
		this.name = name;
	}

	public GroupItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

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

	public List<CallItem> getCallList() {
		return callList;
	}

	public void setCallList(List<CallItem> callList) {
		this.callList = callList;
	}
}
