package com.sollelia.speeddial.data;

/**
 * A row of the settings list: a button row, or a checkbox row with its state.
 */
public class SettingItem {

	private int id;
	private String name;
	private boolean showCheckbox;
	private boolean checked;

	public SettingItem(int id, String name, boolean showCheckbox, boolean checked) {
		this.id = id;
		this.name = name;
		this.showCheckbox = showCheckbox;
		this.checked = checked;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isShowCheckbox() {
		return showCheckbox;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
