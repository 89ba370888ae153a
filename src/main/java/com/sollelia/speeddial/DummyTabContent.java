package com.sollelia.speeddial;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty view; the real pages are fragments placed in realtabcontent.
 */
public class DummyTabContent implements TabHost.TabContentFactory {

	private Context context;

	public DummyTabContent(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(context);
	}
}
