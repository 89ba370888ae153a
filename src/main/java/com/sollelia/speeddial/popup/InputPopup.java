/*
 * A numeric keypad in a full-screen PopupWindow for editing a number shown in a TextView. show
 * takes that view, seeds the entry field from its text through FormatUtils.formatClear, and opens
 * the window. Digit keys append up to ten characters, and del and clear edit the entry. OK passes
 * the entry through FormatUtils.formatPhone and gives it to the InputPopupCallback together with
 * the same TextView, then closes the window. One instance can be reused, because each show resets
 * the entry and re-enables the keys.
 */
package com.sollelia.speeddial.popup;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollelia.speeddial.R;
import com.sollelia.speeddial.common.FormatUtils;

public class InputPopup implements View.OnClickListener {

	private Context context;
	private InputPopupCallback callback;
	private PopupWindow popup;
	private View popupView;
	/**
	 * The view being edited. Only show sets it, and OK hands it back, so show must come before any
	 * OK tap.
	 */
	private TextView textOutput;
	/**
	 * Holds the cleared form of textOutput's text at the time of show; it only seeds the entry
	 * field.
	 */
	private String value;

	private TextView textInput;

	private Button button0;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;

	private Button buttonDel;
	private Button buttonClear;
	private Button buttonOk;
	private Button buttonCancel;

	private SparseIntArray numPads = null;

	public InputPopup(Context context, InputPopupCallback callback) {
		this.context = context;
		popupView = LayoutInflater.from(this.context).inflate(R.layout.inflate_input_popup, null);
		this.callback = callback;
		this.value = "";
		popup = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popup.setFocusable(true);

		textInput = (TextView) popupView.findViewById(R.id.text_input);
		button0 = (Button) popupView.findViewById(R.id.button_input_0);
		button1 = (Button) popupView.findViewById(R.id.button_input_1);
		button2 = (Button) popupView.findViewById(R.id.button_input_2);
		button3 = (Button) popupView.findViewById(R.id.button_input_3);
		button4 = (Button) popupView.findViewById(R.id.button_input_4);
		button5 = (Button) popupView.findViewById(R.id.button_input_5);
		button6 = (Button) popupView.findViewById(R.id.button_input_6);
		button7 = (Button) popupView.findViewById(R.id.button_input_7);
		button8 = (Button) popupView.findViewById(R.id.button_input_8);
		button9 = (Button) popupView.findViewById(R.id.button_input_9);

		buttonDel = (Button) popupView.findViewById(R.id.button_input_del);
		buttonClear = (Button) popupView.findViewById(R.id.button_input_clear);
		buttonOk = (Button) popupView.findViewById(R.id.button_input_ok);
		buttonCancel = (Button) popupView.findViewById(R.id.button_input_cancel);

		button0.setOnClickListener(this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		button7.setOnClickListener(this);
		button8.setOnClickListener(this);
		button9.setOnClickListener(this);

		buttonDel.setOnClickListener(this);
		buttonClear.setOnClickListener(this);
		buttonOk.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);

		numPads = new SparseIntArray();
		numPads.put(0, R.id.button_input_0);
		numPads.put(1, R.id.button_input_1);
		numPads.put(2, R.id.button_input_2);
		numPads.put(3, R.id.button_input_3);
		numPads.put(4, R.id.button_input_4);
		numPads.put(5, R.id.button_input_5);
		numPads.put(6, R.id.button_input_6);
		numPads.put(7, R.id.button_input_7);
		numPads.put(8, R.id.button_input_8);
		numPads.put(9, R.id.button_input_9);

	}

	public void dismiss() {
		popup.dismiss();
	}

	public void show(View v, TextView textOutput) {
		this.textOutput = textOutput;
		// Each show starts again from the target view's current text and drops any entry left from
		// an earlier session.
		value = FormatUtils.formatClear(textOutput.getText().toString());
		textInput.setText(getValue());
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
		// An earlier session may have ended with ten digits and the keys disabled, so they are
		// re-enabled here.
		enableAll(true);
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	private String getValue() {
		return value;
	}

	private String getText() {
		return textInput.getText().toString();
	}

	/**
	 * Colour, background and the enabled flag change together, so a disabled key both looks
	 * inactive and ignores taps.
	 */
	private void enable(Button button, boolean enabled) {
		if (enabled) {
			button.setTextColor(context.getResources().getColor(R.color.black));
			button.setBackgroundResource(R.drawable.bg_numeric);
		} else {
			button.setTextColor(context.getResources().getColor(R.color.darkGray));
			button.setBackgroundResource(R.drawable.bg_numeric_disable);
		}
		button.setEnabled(enabled);
	}

	/**
	 * Only the ten digit keys change here; del, clear, OK and cancel stay usable, so a full entry
	 * can still be shortened or submitted.
	 */
	private void enableAll(boolean enabled) {
		enable(button0, enabled);
		enable(button1, enabled);
		enable(button2, enabled);
		enable(button3, enabled);
		enable(button4, enabled);
		enable(button5, enabled);
		enable(button6, enabled);
		enable(button7, enabled);
		enable(button8, enabled);
		enable(button9, enabled);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.button_input_ok) {
			// OK submits the entry field's text rather than value, so the edits made in the popup
			// reach the callback. The callback runs before the window closes.
			callback.setPopupAction(textOutput, FormatUtils.formatPhone(getText()));
			dismiss();
		} else if (v.getId() == R.id.button_input_cancel) {
			dismiss();
		} else if (v.getId() == R.id.button_input_del) {
			// Removing a character always leaves room for another digit, so the digit keys are
			// re-enabled.
			enableAll(true);
			if (getText().length() > 0) {
				// A one-character entry becomes empty, and a longer one loses its last character;
				// for example "0312" becomes "031".
				if (getText().length() == 1) {
					textInput.setText("");
				} else {
					textInput.setText(getText().substring(0, getText().length() - 1));
				}
			}
		} else if (v.getId() == R.id.button_input_clear) {
			enableAll(true);
			textInput.setText("");
		} else if (v.getId() == R.id.button_input_0) {
			// Each digit key passes its own id, and setInput reads the digit from that key's
			// label.
			setInput(v.getId());
		} else if (v.getId() == R.id.button_input_1) {
			setInput(v.getId());
		} else if (v.getId() == R.id.button_input_2) {
			setInput(v.getId());
		} else if (v.getId() == R.id.button_input_3) {
			setInput(v.getId());
		} else if (v.getId() == R.id.button_input_4) {
			setInput(v.getId());
		} else if (v.getId() == R.id.button_input_5) {
			setInput(v.getId());
		} else if (v.getId() == R.id.button_input_6) {
			setInput(v.getId());
		} else if (v.getId() == R.id.button_input_7) {
			setInput(v.getId());
		} else if (v.getId() == R.id.button_input_8) {
			setInput(v.getId());
		} else if (v.getId() == R.id.button_input_9) {
			setInput(v.getId());
		}
	}

	/**
	 * Appends the pressed key's label text, then disables every digit key once the entry reaches
	 * ten characters. For example, with nine characters entered, a tap brings the length to 10 and
	 * the keys turn grey. At 10 the length check also blocks any further append.
	 */
	private void setInput(int id) {
		TextView text = (TextView) popupView.findViewById(id);
		if (getText().length() < 10) {
			textInput.setText(getText() + text.getText().toString());
		}
		if (textInput.getText().length() < 10) {
			enableAll(true);
		} else {
			enableAll(false);
		}
	}
}
