/*
 * Edits difficulty, music volume, sound volume and vibration, committing each change to shared
 * preferences at once. onCreate attaches each listener before loading the stored value into its
 * widget. The listeners are fields that read preferences, which onCreate assigns before any
 * callback can fire. The vibration row is hidden when the controller type is OUYA.
 */
package com.selvovel.cloud.zombie.survivor.activities.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.selvovel.cloud.zombie.outbreak.R;
import com.selvovel.cloud.zombie.survivor.constants.UIConstants;

public class SettingsActivity extends Activity {

	/**
	 * Assigned in onCreate; every listener and updateDifficulty write through it.
	 */
	SharedPreferences preferences;

	/**
	 * Current difficulty in 1..3; updateDifficulty compares against it to skip redundant writes.
	 */
	int difficulty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.settings_activity);

		preferences = getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE); 

		// Defaults to 2 (medium) when nothing is stored.
		difficulty = preferences.getInt(UIConstants.SHARED_PREFERENCES_ELEMENT_DIFFICULTY, 2);

		// Called with the value just loaded, so nothing is written and only the label is set.
		updateDifficulty(difficulty);

		findViewById(R.id.button_difficulty_left).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clamped to 1..3: the left button stays at 1 from 1, and the right button stays
				// at 3 from 3.
				updateDifficulty(Math.max(difficulty-1,1));
			}
		});

		findViewById(R.id.button_difficulty_right).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				updateDifficulty(Math.min(difficulty+1,3));
			}
		});

		((SeekBar)findViewById(R.id.seek_bar_music)).setOnSeekBarChangeListener(musicChangedListener);
		((SeekBar)findViewById(R.id.seek_bar_music)).setProgress((int) (preferences.getFloat(UIConstants.SHARED_PREFERENCES_ELEMENT_MUSIC_VOLUME, UIConstants.MUSIC_DEFAULT_VOLUME)*10));

		((SeekBar)findViewById(R.id.seek_bar_sound)).setOnSeekBarChangeListener(soundChangedListener);
		((SeekBar)findViewById(R.id.seek_bar_sound)).setProgress((int) (preferences.getFloat(UIConstants.SHARED_PREFERENCES_ELEMENT_SOUND_VOLUME, UIConstants.SOUND_DEFAULT_VOLUME)*10));

		((CheckBox)findViewById(R.id.check_box_vibrate)).setOnCheckedChangeListener(vibrateChangedListener);
		((CheckBox)findViewById(R.id.check_box_vibrate)).setChecked(preferences.getBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_VIBRATE, false));
		
		if (UIConstants.CONTROLLER == UIConstants.CONTROLLER_TYPE.OUYA) {
			findViewById(R.id.layout_vibrate).setVisibility(View.GONE);
		}
	}

	/**
	 * Stored volume is a float scaled by 10 to the bar's progress: 0.5 becomes progress 5 and is
	 * written back as 5/10 = 0.5. The (int) cast in onCreate truncates, so 0.55 shows as 5. Every
	 * change commits at once, which may include changes made by setProgress in onCreate.
	 */
	SeekBar.OnSeekBarChangeListener musicChangedListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putFloat(UIConstants.SHARED_PREFERENCES_ELEMENT_MUSIC_VOLUME, seekBar.getProgress()/10.f);
			edit.commit();
		}
	};

	/**
	 * Same scaling and immediate commit, applied to the sound volume.
	 */
	SeekBar.OnSeekBarChangeListener soundChangedListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putFloat(UIConstants.SHARED_PREFERENCES_ELEMENT_SOUND_VOLUME, seekBar.getProgress()/10.f);
			edit.commit();
		}
	};

	/**
	 * Stores the box's state directly; an unset entry reads as false.
	 */
	CompoundButton.OnCheckedChangeListener vibrateChangedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_VIBRATE, isChecked);
			edit.commit();
		}
	};

	/**
	 * Writes only when the value changes but always refreshes the label; a value outside 1..3
	 * leaves the label as it was.
	 */
	private void updateDifficulty(int newDifficulty) {
		if (difficulty != newDifficulty) {
			difficulty = newDifficulty;
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(UIConstants.SHARED_PREFERENCES_ELEMENT_DIFFICULTY, difficulty);
			edit.commit();
		}

		switch(difficulty) {
		case 1:
			((TextView)findViewById(R.id.text_difficulty)).setText(getString(R.string.difficulty_easy));
			break;
		case 2:
			((TextView)findViewById(R.id.text_difficulty)).setText(getString(R.string.difficulty_medium));
			break;
		case 3:
			((TextView)findViewById(R.id.text_difficulty)).setText(getString(R.string.difficulty_hard));
			break;
		}
	}
	
	 /**
	  * Analytics session start here and stop in onStop are paired under the same flag.
	  */
	 @Override
	 protected void onStart() {
	   if (UIConstants.ANALYTICS_ENABLED) {
		   EasyTracker.getInstance().activityStart(this);
	   }
	   super.onStart();
	 }

	 @Override
	 protected void onStop() {
	   if (UIConstants.ANALYTICS_ENABLED) {
		   EasyTracker.getInstance().activityStop(this);
	   }
	   super.onStop();
	 }
}
