/*
 * Robolectric harness for end-to-end tests: it launches MainFrame through a real intent, then
 * reaches the reader, issue and views through the ReaderActivity singleton and view ids. Work
 * posted to the main looper runs only when idle is called, so launch, turn and touch all idle.
 * Settings are changed by editing the bundled plist text and writing the parsed result into
 * SettingsReader's cache. resetSettings must run between tests, or the edits carry over.
 */
package com.telsator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.telsator.apis.DMExternal;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.plist.SettingsReader;
import com.telsator.reader.ReaderActivity;
import com.telsator.reader.issue.Issue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts MainFrame as the program does and drives it the way a user would.
 */
public final class TestSupport {
	private static String settingsText;

	/**
	 * Public and static so that turn can send configuration changes to the activity the last
	 * launch built.
	 */
	public static ActivityController<MainFrame> controller;

	/** Starts MainFrame from the launcher: the bundled magazine at the saved place. */
	public static MainFrame launch() {
		return launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainFrame.class));
	}

	public static MainFrame launch(Intent intent) {
		controller = Robolectric.buildActivity(MainFrame.class, intent).setup();
		idle();
		return controller.get();
	}

	/** Starts MainFrame on an issue folder, as the library app does. */
	public static MainFrame open(File issueFolder) {
		return launch(DMExternal.buildReaderIntent(RuntimeEnvironment.getApplication(), issueFolder.getPath(), 7));
	}

	public static File writeIssue(File folder, String magazineXml) throws Exception {
		Files.write(new File(folder, "magazine.xml").toPath(), magazineXml.getBytes(StandardCharsets.UTF_8));
		return folder;
	}

	public static ReaderActivity reader() {
		return ReaderActivity.getInstance();
	}

	public static Issue issue() {
		return reader().getIssue();
	}

	public static View readerView() {
		return reader().findViewById(R.id.readerView);
	}

	public static ViewGroup pageHolder() {
		return reader().findViewById(R.id.pageHolder);
	}

	/** Turns the device as Android does: the qualifiers change, then the configuration change arrives. */
	public static void turn(String qualifiers) {
		// The qualifiers change first, so the configuration passed below already holds the new
		// orientation.
		RuntimeEnvironment.setQualifiers(qualifiers);
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		idle();
	}

	public static void idle() {
		// Runs every task queued on the main looper, including posted runnables such as Issue's
		// layout rebuild.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives a DMSettings.plist value (in plist XML, e.g. "<true/>") to the key of this name. */
	public static void setting(String name, String value) throws Exception {
		// Edits accumulate: the bundled file is read once, and later calls edit the already edited
		// text.
		if (settingsText == null) {
			settingsText = new String(Files.readAllBytes(Paths.get("src/main/assets/DMSettings.plist")), StandardCharsets.UTF_8);
		}
		// Replaces the first value after the key. The value is either a self-closing element such
		// as <false/> or an element with text, whose closing tag must match its opening tag
		// through the \3 backreference. Example: <false/> after that key becomes <true/>.
		settingsText = settingsText.replaceFirst("(<key>" + name + "</key>\\s*)(<\\w+/>|<(\\w+)>[^<]*</\\3>)", "$1" + value);
		PListXMLParser parser = new PListXMLParser();
		parser.setHandler(new PListXMLHandler());
		parser.parse(new ByteArrayInputStream(settingsText.getBytes(StandardCharsets.UTF_8)));
		// Writes SettingsReader's private cache by reflection, so later reads see the edited
		// plist; values read earlier, such as ReaderView's navigation flag, stay as they were.
		ReflectionHelpers.setStaticField(SettingsReader.class, "cachedPlist", ((PListXMLHandler) parser.getHandler()).getPlist());
	}

	/** Back to the bundled DMSettings.plist. */
	public static void resetSettings() {
		settingsText = null;
		ReflectionHelpers.setStaticField(SettingsReader.class, "cachedPlist", null);
	}

	/** A finger down at (x, y) on the view, moved by (dx, dy) and lifted after the given time. */
	public static void touch(View view, float x, float y, float dx, float dy, long millis) {
		idle();
		long down = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(event);
		if (dx != 0 || dy != 0) {
			// The move is split into two events, halfway at half the time, so views that track
			// ACTION_MOVE see the drag pass the slop before the up.
			event = MotionEvent.obtain(down, down + millis / 2, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0);
			view.dispatchTouchEvent(event);
			event = MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0);
			view.dispatchTouchEvent(event);
		}
		// The up comes at down plus millis, the time ReaderView compares with the long-press
		// timeout.
		event = MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x + dx, y + dy, 0);
		view.dispatchTouchEvent(event);
		idle();
	}

	public static void tap(View view, float x, float y) {
		// A 50 ms touch in place, meant to stay below the long-press timeout.
		touch(view, x, y, 0, 0, 50);
	}

	/** Every view of this class under root, in drawing order. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(find(group.getChildAt(i), type));
			}
		}
		return found;
	}

	public static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
