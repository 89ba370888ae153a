/*
 * Starts the app against the shipped directory data file instead of the test setup's server, and
 * reports what the first screen shows, both as text on standard output and as a PNG image.
 */
package com.sollelia.speeddial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import directory.DirectoryServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, left out of the default test run: serves stubs/directory/groups.json, starts
 * the launcher activity, prints what the screen shows and saves it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void run() throws Exception {
		// The setup's server is stopped and replaced by one that serves the shipped data at a free
		// port, and useProxy points the tunnel at that new port so the app's unchanged URLs reach
		// it.
		server.stop(0);
		server = DirectoryServer.start(0, DirectoryServer.DATA);
		DirectoryServer.useProxy(server);
		MainActivity activity = start();

		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		int[] titles = { R.string.title_home, R.string.title_favorite, R.string.title_setting, R.string.title_about };
		StringBuilder screen = new StringBuilder("Tabs:");
		for (int i = 0; i < titles.length; i++) {
			// Each tab is listed by its title and the entry name of its current icon, which shows
			// whether that icon is on or off.
			screen.append(" [").append(activity.getString(titles[i])).append(": ")
					.append(activity.getResources().getResourceEntryName(icon(tabs, i))).append("]");
		}
		screen.append("\nPage: ").append(activity.getString(titles[tabs.getCurrentTab()]));
		screen.append("\nRows: ").append(rows(page(), R.id.item_name).replace("|", " | "));

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing the decor view captures the whole window, and the class's native graphics mode
		// is what makes this draw produce real pixels.
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(screen + "\nScreenshot: " + png.getAbsolutePath());
	}
}
