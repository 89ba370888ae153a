package com.sollelia.speeddial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.sollelia.speeddial.common.AdmobManager;
import com.sollelia.speeddial.common.DataManager;
import com.sollelia.speeddial.common.PreferenceManager;
import com.sun.net.httpserver.HttpServer;

import directory.DirectoryServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as its launcher does, against the directory server stand-in serving a copy of the
 * shipped data file, with AsyncTasks run to the end on demand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected File data;
	protected HttpServer server;
	protected PausedExecutorService background = new PausedExecutorService();
	protected ActivityController<? extends Activity> main;
	/** The activities started, the one on top first. */
	protected Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();

	@Before
	public void startServer() throws Exception {
		// the app's singletons outlive a test's application
		for (Class<?> type : new Class<?>[] { DataManager.class, PreferenceManager.class, AdmobManager.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		data = File.createTempFile("groups", ".json");
		Files.copy(DirectoryServer.DATA.toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		setServerTime(1000);
		server = DirectoryServer.start(0, data);
		DirectoryServer.useProxy(server);
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void stopServer() {
		server.stop(0);
		background.shutdownNow();
		data.delete();
	}

	/** Sets the data file's time, which the server sends as last_update, in seconds since 1970. */
	protected void setServerTime(long seconds) throws Exception {
		Files.setLastModifiedTime(data.toPath(), FileTime.fromMillis(seconds * 1000));
	}

	/** The server now publishes these groups (quotes written as '), changed at the given time. */
	protected void publish(String groups, long seconds) throws Exception {
		Files.write(data.toPath(), groups.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		setServerTime(seconds);
	}

	/** Starts the activity that the manifest's launcher intent names and lets its start-up end. */
	protected MainActivity start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launch);
		ComponentName component = launch.getComponent();
		Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
		main = Robolectric.buildActivity(type, launch).setup();
		stack.push(main);
		settle();
		return (MainActivity) main.get();
	}

	/** Starts the activity that the app started last, which must be of the given type. */
	protected <T extends Activity> T follow(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		stack.push(controller);
		settle();
		return controller.get();
	}

	/** Leaves the activity on top, which has finished, for the one under it. */
	protected void back() {
		stack.pop();
		stack.peek().pause().resume();
		settle();
	}

	/** Chooses a tab of the main activity, as a person would. */
	protected void openTab(int tab) {
		((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		settle();
	}

	/** The resource that the icon of tab i was made from. */
	protected static int icon(TabHost tabs, int i) {
		Drawable drawable = ((ImageView) tabs.getTabWidget().getChildAt(i).findViewById(R.id.tab_icon)).getDrawable();
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** The list of the page that the main activity shows. */
	protected ListView page() {
		return (ListView) main.get().findViewById(R.id.realtabcontent).findViewById(android.R.id.list);
	}

	/** Runs the background tasks and the main looper until nothing is left. */
	protected void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The popup window shown last. */
	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	protected void click(View view) {
		view.performClick();
		settle();
	}

	/** The dialog shown last of those still showing that hold the view, or null. */
	protected static Dialog dialogWith(int id) {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The text of a showing dialog's view. */
	protected static String dialogText(int id) {
		Dialog dialog = dialogWith(id);
		return dialog == null ? null : ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected void clickDialog(int id) {
		click(dialogWith(id).findViewById(id));
	}

	/** Taps row i of a list as a person would. */
	protected void tapRow(ListView list, int i) {
		list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
		settle();
	}

	/** The texts of view id in each row of the list. */
	protected static String rows(ListView list, int id) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.append(i > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
		}
		return texts.toString();
	}
}
