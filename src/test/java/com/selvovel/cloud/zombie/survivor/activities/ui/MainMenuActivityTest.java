/*
 * Checks the main menu under Robolectric: a mode button opens the level chooser, the level button
 * starts that mode's game activity with a level, a user-map dialog starts it with a file path, and
 * the settings button opens settings. Which levels can be chosen depends on the progress and
 * unlock flag seeded in the "Zombdroid" preferences before the menu is built. Multi mode depends
 * on the static OUYA controller list, which is emptied before and after each test, so only the key
 * and stick events sent here count as controllers.
 */
package com.selvovel.cloud.zombie.survivor.activities.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.selvovel.cloud.zombie.outbreak.R;
import com.selvovel.cloud.zombie.survivor.activities.game.EvacuationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.activities.game.ExterminationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.activities.game.MultiExterminationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.constants.GameConstants;

import tv.ouya.console.api.OuyaController;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	// The stand-in's controllers live as long as the JVM: start and leave with none known.
	@Before
	@After
	public void forgetControllers() throws Exception {
		Field f = OuyaController.class.getDeclaredField("controllers");
		f.setAccessible(true);
		((List<?>) f.get(null)).clear();
	}

	// Each mode button then the level button starts its mode with the chosen level; Multi needs a controller and takes one player per controller (key or stick events); settings opens.
	@Test
	public void modeButtonsStartTheirModes() {
		// Progress 1 means level 1 was cleared, so the chooser opens at level 2.
		prefs().edit().putInt("ExterminationLastLevel", 1).commit();
		MainMenuActivity a = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Intent i = play(a, R.id.button_main_menu_1);
		assertEquals(ExterminationGameModeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("level", 0));
		// Back leaves the chooser, so the next mode button is pressed from the mode list.
		a.onBackPressed();
		i = play(a, R.id.button_main_menu_2);
		assertEquals(EvacuationGameModeActivity.class.getName(), i.getComponent().getClassName());
		// No Evacuation progress is stored, so it opens at level 1.
		assertEquals(1, i.getIntExtra("level", 0));
		a.onBackPressed();

		// With no controllers known, Multi is refused with a toast and the chooser stays hidden.
		a.findViewById(R.id.button_main_menu_3).performClick();
		assertEquals(a.getString(R.string.error_no_controllers), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.layout_level_select).getVisibility());
		// Device 7 registers by pressing and releasing A.
		a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0));
		a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0));
		// Device 8 registers by a joystick move: deviceId 8 and SOURCE_JOYSTICK are the 11th and
		// 13th arguments of obtain.
		PointerProperties[] finger = { new PointerProperties() };
		a.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, finger, new PointerCoords[] { new PointerCoords() },
				0, 0, 1f, 1f, 8, 0, InputDevice.SOURCE_JOYSTICK, 0));
		i = play(a, R.id.button_main_menu_3);
		assertEquals(MultiExterminationGameModeActivity.class.getName(), i.getComponent().getClassName());
		// Multi has no stored progress, so it opens at level 1, with one player per controller,
		// here 2.
		assertEquals(1, i.getIntExtra("level", 0));
		assertEquals(2, i.getIntExtra("playerNum", 0));
		a.onBackPressed();

		a.findViewById(R.id.button_settings).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// The level chooser stays within the stored progress + 1, the mode's level table and the demo limit.
	@Test
	public void levelChooserStaysWithinProgressTableAndDemo() {
		// Extermination progress 5 would open level 6, and Evacuation progress 10 would open level
		// 11.
		prefs().edit().putInt("ExterminationLastLevel", 5).putInt("EvacuationLastLevel", 10).commit();
		MainMenuActivity a = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		a.findViewById(R.id.button_main_menu_1).performClick();
		// Without unlock_status the demo limit holds the level at 2, even after pressing right.
		a.findViewById(R.id.button_main_menu_level_right).performClick();
		assertEquals(a.getString(R.string.main_menu_level, 2), levelText(a));

		// After unlocking, the mode is chosen again so that the chooser is set up anew.
		prefs().edit().putBoolean("unlock_status", true).commit();
		a.onBackPressed();
		a.findViewById(R.id.button_main_menu_1).performClick();
		a.findViewById(R.id.button_main_menu_level_right).performClick();
		// Unlocked, Extermination opens at 5 + 1 = 6, and pressing right goes no higher.
		assertEquals(a.getString(R.string.main_menu_level, 6), levelText(a));
		// Five presses take 6 down to 1, and the sixth shows that it stays there.
		for (int n = 0; n < 6; n++) {
			a.findViewById(R.id.button_main_menu_level_left).performClick();
		}
		assertEquals(a.getString(R.string.main_menu_level, 1), levelText(a));

		a.onBackPressed();
		a.findViewById(R.id.button_main_menu_2).performClick();
		a.findViewById(R.id.button_main_menu_level_right).performClick();
		// Evacuation's 10 + 1 = 11 is cut to 10, the last level in its table.
		assertEquals(a.getString(R.string.main_menu_level, 10), levelText(a));
	}

	// The user-levels choice lists the mode folder's .tmx files and starts the mode with userLevelPath; an empty folder says so.
	@Test
	public void userLevelsListMapsAndStartByPath() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mode 0's folder (Extermination) gets b.tmx, a.tmx and notes.txt, while mode 1's folder
		// stays empty.
		File dir = new File(GameConstants.getUserLevelPath(0));
		dir.mkdirs();
		new File(GameConstants.getUserLevelPath(1)).mkdirs();
		for (String name : new String[] { "b.tmx", "a.tmx", "notes.txt" }) {
			new File(dir, name).createNewFile();
		}
		MainMenuActivity a = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Evacuation's empty folder gives the not-found toast and no dialog.
		a.findViewById(R.id.button_main_menu_2).performClick();
		a.findViewById(R.id.layout_user_level_select).performClick();
		assertEquals(a.getString(R.string.main_menu_maps_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		a.onBackPressed();
		a.findViewById(R.id.button_main_menu_1).performClick();
		a.findViewById(R.id.layout_user_level_select).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Only .tmx files are listed, sorted by name even though b was created first.
		assertArrayEquals(new CharSequence[] { "a.tmx", "b.tmx" }, dialog.getItems());
		// Item 1 is b.tmx, and the game receives its full path.
		dialog.clickOnItem(1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ExterminationGameModeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(new File(dir, "b.tmx").getPath(), i.getStringExtra("userLevelPath"));
	}

	private Intent play(MainMenuActivity a, int modeButton) {
		a.findViewById(modeButton).performClick();
		a.findViewById(R.id.button_main_menu_level).performClick();
		// Mode button, then level button; gives the started Intent, or null if none was started.
		return shadowOf(a).getNextStartedActivity();
	}

	private String levelText(MainMenuActivity a) {
		return ((TextView) a.findViewById(R.id.button_main_menu_level)).getText().toString();
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Zombdroid", Context.MODE_PRIVATE);
	}
}
