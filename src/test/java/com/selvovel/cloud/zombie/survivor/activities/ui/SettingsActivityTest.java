/*
 * Changes each settings control and checks both the stored preference and, in a second instance,
 * that the stored values are shown again.
 */
package com.selvovel.cloud.zombie.survivor.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.selvovel.cloud.zombie.outbreak.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	// Difficulty clamps to 1..3 and is stored, volumes in tenths, vibrate stored, its row hidden for OUYA; reopening shows the stored values.
	@Test
	public void settingsAreStoredAndShownAgain() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SharedPreferences prefs = a.getSharedPreferences("Zombdroid", Context.MODE_PRIVATE);
		// No Difficulty is stored yet, so medium is shown.
		assertEquals(a.getString(R.string.difficulty_medium), difficultyText(a));
		// From medium the first press reaches hard (3), and the second is clamped there.
		for (int n = 0; n < 2; n++) {
			a.findViewById(R.id.button_difficulty_right).performClick();
		}
		assertEquals(a.getString(R.string.difficulty_hard), difficultyText(a));
		assertEquals(3, prefs.getInt("Difficulty", 0));
		// Three presses left go 3, 2, 1 and then stay at 1.
		for (int n = 0; n < 3; n++) {
			a.findViewById(R.id.button_difficulty_left).performClick();
		}
		assertEquals(1, prefs.getInt("Difficulty", 0));

		((SeekBar) a.findViewById(R.id.seek_bar_music)).setProgress(7);
		((SeekBar) a.findViewById(R.id.seek_bar_sound)).setProgress(3);
		// Progress 7 and 3 are stored as 0.7 and 0.3, and the click checks the box, so vibrate
		// becomes true.
		a.findViewById(R.id.check_box_vibrate).performClick();
		assertEquals(0.7f, prefs.getFloat("musicVolume", 0), 0.001f);
		assertEquals(0.3f, prefs.getFloat("soundVolume", 0), 0.001f);
		assertTrue(prefs.getBoolean("vibrate", false));
		// The vibrate row is hidden in this run, yet its box still takes the click and stores the
		// value.
		assertEquals(View.GONE, a.findViewById(R.id.layout_vibrate).getVisibility());

		// A new instance reads back difficulty 1 as easy, along with the stored volumes and
		// vibrate.
		a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(a.getString(R.string.difficulty_easy), difficultyText(a));
		assertEquals(7, ((SeekBar) a.findViewById(R.id.seek_bar_music)).getProgress());
		assertEquals(3, ((SeekBar) a.findViewById(R.id.seek_bar_sound)).getProgress());
		assertTrue(((CheckBox) a.findViewById(R.id.check_box_vibrate)).isChecked());
	}

	private String difficultyText(SettingsActivity a) {
		return ((TextView) a.findViewById(R.id.text_difficulty)).getText().toString();
	}
}
