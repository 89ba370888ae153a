/*
 * Shows the about screen as a fragment whose three clickable views each hand off to another app
 * through an intent: a feedback mail prefilled with device details, a store search for the
 * publisher's apps, and a web page. Creating the view also starts the shared ad manager's loading
 * and builds the alert popup that onClick later uses when no store app can open the search.
 */
package com.sollelia.speeddial;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollelia.speeddial.common.AdmobManager;
import com.sollelia.speeddial.popup.AlertPopup;

public class AboutActivity extends Fragment implements View.OnClickListener {
	
	private AlertPopup alertPopup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_about, container, false);
		
		// init AdMob
		AdmobManager.getInstance().loading();
		
		// init dialog
		alertPopup = new AlertPopup(view.getContext());
		
		view.findViewById(R.id.button_feedback).setOnClickListener(this);
		view.findViewById(R.id.button_moreapp).setOnClickListener(this);
		view.findViewById(R.id.textView_copyright).setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_feedback) {
			// The mail body opens with four empty lines and then the device block, whose OS line
			// reads like "-os: <os.version> (API<sdk>)" followed by a device line with the device
			// and model names.
			String content = "\n\n\n\n";
			
			/* device information appended to the feedback mail */
			content += "Device information:";
			content += "\n-os: " + System.getProperty("os.version") + " (API" + android.os.Build.VERSION.SDK + ")";
			content += "\n-device: " + android.os.Build.DEVICE + " (" + android.os.Build.MODEL + ")";
			
			Intent intentEmail = new Intent(Intent.ACTION_SEND);
			intentEmail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The message/rfc822 type limits the chooser to apps that handle mail messages.
			intentEmail.setType("message/rfc822");
			intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.about_email) });
			intentEmail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.about_email_title));
			intentEmail.putExtra(Intent.EXTRA_TEXT, content);
			
			// When no app can take the chooser, the exception is swallowed and the tap has no
			// visible effect; the store branch below reports the same case through the alert popup
			// instead.
			try {
				startActivity(Intent.createChooser(intentEmail, getResources().getString(R.string.about_email_info)));
			} catch (ActivityNotFoundException e) {
			}
		} else if (v.getId() == R.id.textView_copyright) {
			Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.about_web)));
			startActivity(intentWeb);
		} else if (v.getId() == R.id.button_moreapp) {
			// The market scheme opens a store search for the publisher name read from resources;
			// with no store app installed, startActivity throws ActivityNotFoundException, which
			// is shown as an error popup.
			Uri uri = Uri.parse("market://search?q=pub:" + getResources().getString(R.string.about_sollelia));
			Intent intentCompany = new Intent(Intent.ACTION_VIEW, uri);
			
			try {
				startActivity(intentCompany);
			} catch (ActivityNotFoundException e) {
				alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_no_play_store));
				alertPopup.show();
			}
		}
		
	}
}
