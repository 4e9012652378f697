/*
 * Starts whatever activity the manifest names as launcher and compares the visible button texts,
 * in layout order, with the three game mode labels and settings. Hidden buttons, such as those on
 * the level panel, are skipped.
 */
package com.selvovel.cloud.zombie.survivor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.selvovel.cloud.zombie.outbreak.R;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	// The manifest's launcher activity starts as on a device and shows the mode buttons and settings.
	@Test
	public void launcherShowsMainMenu() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Multitouch features are declared before launch, as a device would report them.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
		// The launch intent resolves the launcher class from the manifest, so a change of launcher
		// activity is covered without editing this test.
		Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup drives the activity through create, start and resume, as on a device.
		Activity a = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		List<String> shown = new ArrayList<String>();
		collectButtons(a.getWindow().getDecorView(), shown);
		for (String text : shown) {
			System.out.println(text);
		}
		List<String> expected = new ArrayList<String>();
		for (int id : new int[] { R.string.main_menu_game_mode_1, R.string.main_menu_game_mode_2, R.string.main_menu_game_mode_3, R.string.main_menu_settings }) {
			expected.add(a.getString(id));
		}
		// The list comparison checks both the set of buttons and their order.
		assertEquals(expected, shown);
	}

	private void collectButtons(View v, List<String> texts) {
		// Hidden buttons and their subtrees are skipped. A visible button is not searched further.
		if (v instanceof Button && v.isShown()) {
			texts.add(((Button) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectButtons(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
