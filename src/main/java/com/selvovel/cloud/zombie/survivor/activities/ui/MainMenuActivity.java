/*
 * Runs the launcher menu as two panels in one layout. A mode button calls selectGameMode, which
 * records the mode (and, for multi extermination, the controller count), sets the level to the
 * highest playable one and swaps in the level panel. The arrow buttons move level within 1 to
 * getMaxLevel. The level button, or a map picked from the user level list, builds the mode's
 * intent in getGameModeIntent and launches it through startGameMode. gameMode indexes the three
 * parallel tables, so the level panel handlers rely on selectGameMode having set it first. Back
 * leaves the level panel before it finishes the activity, and pad input goes to OuyaController
 * before the default handling.
 */
package com.selvovel.cloud.zombie.survivor.activities.ui;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.selvovel.cloud.zombie.outbreak.R;
import com.selvovel.cloud.zombie.survivor.activities.game.EvacuationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.activities.game.ExterminationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.activities.game.MultiExterminationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.constants.GameConstants;
import com.selvovel.cloud.zombie.survivor.constants.UIConstants;
import com.selvovel.cloud.zombie.survivor.utils.OuyaUtils;

import tv.ouya.console.api.OuyaController;

/**
 * Launcher. The first panel chooses a game mode (or the settings), the second a built-in level
 * between 1 and the highest playable one, or a user level.
 */
public class MainMenuActivity extends Activity {

	/**
	 * Indexed by game mode, as in the gameMode extra: 0 extermination, 1 evacuation, 2 multi
	 * extermination. The level tables' lengths are the level counts.
	 */
	private static final Class<?>[] GAME_MODE_ACTIVITIES = { ExterminationGameModeActivity.class,
			EvacuationGameModeActivity.class, MultiExterminationGameModeActivity.class };
	/**
	 * Parallel to GAME_MODE_ACTIVITIES: the preferences key that holds the last level cleared in
	 * each mode.
	 */
	private static final String[] LAST_LEVEL_KEYS = { UIConstants.SHARED_PREFERENCES_ELEMENT_EXTERMINATION_LAST_LEVEL, UIConstants.SHARED_PREFERENCES_ELEMENT_EVACUATION_LAST_LEVEL,
			UIConstants.SHARED_PREFERENCES_ELEMENT_MULTI_EXTERMINATION_LAST_LEVEL };
	/**
	 * The built-in level count for each mode, taken from the length of that mode's per-level
	 * citizen percentage table.
	 */
	private static final int[] LEVEL_COUNTS = { GameConstants.EXTERMINATION_MODE_ALIVE_CITIZEN_PERCENT.length,
			GameConstants.EVACUATION_MODE_ALIVE_CITIZEN_PERCENT.length,
			GameConstants.MULTI_EXTERMINATION_MODE_ALIVE_CITIZEN_PERCENT.length };

	/**
	 * Index into the three tables. It stays 0 until a mode is chosen.
	 */
	private int gameMode;
	/**
	 * Sent only with multi extermination, and recounted from the controllers each time that mode
	 * is selected.
	 */
	private int playerNum = 1;
	/**
	 * The level shown on the level button and sent to the game. The arrow handlers keep it between
	 * 1 and getMaxLevel.
	 */
	private int level = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main_menu_activity);

		// Initialised before the key and motion overrides forward events to it and before
		// selectGameMode queries players.
		OuyaController.init(this);

		findViewById(R.id.button_main_menu_1).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectGameMode(0);
			}
		});

		findViewById(R.id.button_main_menu_2).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectGameMode(1);
			}
		});

		findViewById(R.id.button_main_menu_3).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectGameMode(2);
			}
		});

		findViewById(R.id.button_settings).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainMenuActivity.this, SettingsActivity.class));
			}
		});

		findViewById(R.id.button_main_menu_level_left).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clamped at the low end: pressing at level 1 leaves it at 1.
				updateLevel(Math.max(level - 1, 1));
			}
		});

		findViewById(R.id.button_main_menu_level_right).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The cap is re-read on each press: with a maximum of 3, pressing at 3 stays at 3.
				updateLevel(Math.min(level + 1, getMaxLevel()));
			}
		});

		findViewById(R.id.button_main_menu_level).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The intent already carries playerNum in multi mode; a built-in level adds only
				// its number.
				Intent i = getGameModeIntent();
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL, level);
				startGameMode(i);
			}
		});

		findViewById(R.id.layout_user_level_select).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This layout is only visible while the level panel is shown, so gameMode is
				// already chosen.
				chooseUserLevel();
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Progress or the unlock may have changed while a level was played.
		if (findViewById(R.id.layout_level_select).getVisibility() == View.VISIBLE) {
			// Resets the selection to the new maximum, dropping a lower level the player had
			// stepped back to.
			updateLevel(getMaxLevel());
		}
	}

	/**
	 * Multi extermination needs at least one controller, and takes one player per controller.
	 */
	private void selectGameMode(int mode) {
		if (mode == 2) {
			// With no controller for player 0, a toast is shown and the menu stays on the mode
			// panel with gameMode unchanged.
			if (OuyaController.getControllerByPlayer(0) == null) {
				Toast.makeText(this, getString(R.string.error_no_controllers), Toast.LENGTH_SHORT).show();
				return;
			}
			// Counts players 0 to 3 that have a controller. For example, players 0 and 2 connected
			// gives 2.
			playerNum = 0;
			for (int i = 0; i < 4; i++) {
				if (OuyaController.getControllerByPlayer(i) != null) {
					playerNum++;
				}
			}
		}
		// Must be set before getMaxLevel, which indexes the tables with it.
		gameMode = mode;
		updateLevel(getMaxLevel());
		showLevelSelect(true);
	}

	private void showLevelSelect(boolean show) {
		// The panels swap, and the user level row follows the level panel.
		findViewById(R.id.layout_game_mode).setVisibility(show ? View.GONE : View.VISIBLE);
		findViewById(R.id.layout_level_select).setVisibility(show ? View.VISIBLE : View.GONE);
		findViewById(R.id.layout_user_level_select).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The level after the last one cleared, within the mode's levels and, without the unlock, the
	 * demo levels.
	 */
	private int getMaxLevel() {
		// Defaults to 0 when nothing has been cleared, which makes level 1 the maximum.
		int lastLevel = getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(LAST_LEVEL_KEYS[gameMode], 0);
		// The next level, capped by the level count. For example, last cleared 4 of 10 gives 5,
		// and last cleared 10 gives 10.
		int maxLevel = Math.min(lastLevel + 1, LEVEL_COUNTS[gameMode]);
		if (!OuyaUtils.checkGameUnlock(this)) {
			// Without the stored unlock, the demo level count caps the result as well.
			maxLevel = Math.min(maxLevel, UIConstants.OUYA_DEMO_LEVEL_NUM);
		}
		return maxLevel;
	}

	private void updateLevel(int newLevel) {
		level = newLevel;
		((Button) findViewById(R.id.button_main_menu_level)).setText(getString(R.string.main_menu_level, level));
	}

	/**
	 * Lists the .tmx files of the mode's user level folder. Multi extermination uses the
	 * extermination maps.
	 */
	private void chooseUserLevel() {
		// Evacuation (1) reads folder 1; extermination and multi extermination both read folder 0.
		final File folder = new File(GameConstants.getUserLevelPath(gameMode == 1 ? 1 : 0));
		// File.list returns null when the folder is missing or unreadable, hence the null check
		// below.
		final String[] maps = folder.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".tmx");
			}
		});
		if (maps == null || maps.length == 0) {
			Toast.makeText(this, getString(R.string.main_menu_maps_not_found), Toast.LENGTH_SHORT).show();
			return;
		}
		// Sorting by name orders the dialog, and which then indexes this same sorted array.
		Arrays.sort(maps);
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.main_menu_user_levels))
		.setItems(maps, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = getGameModeIntent();
				// A user level sends its full path and no level number.
				i.putExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH, new File(folder, maps[which]).getPath());
				startGameMode(i);
			}
		})
		.show();
	}

	private Intent getGameModeIntent() {
		Intent i = new Intent(this, GAME_MODE_ACTIVITIES[gameMode]);
		if (gameMode == 2) {
			i.putExtra(UIConstants.INTENT_EXTRA_PLAYER_NUM, playerNum);
		}
		return i;
	}

	private void startGameMode(Intent i) {
		startActivity(i);
		// Must follow startActivity so that the fade applies to this transition.
		overridePendingTransition(R.anim.anim_alpha_fade_in, R.anim.anim_alpha_fade_out);
	}

	@Override
	public void onBackPressed() {
		// Back from the mode panel finishes; from the level panel it returns to the mode panel.
		if (findViewById(R.id.layout_game_mode).getVisibility() == View.VISIBLE) {
			finish();
		} else {
			showLevelSelect(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller API sees each event first, and the default handling runs only when it
		// declines.
		boolean handled = OuyaController.onKeyDown(keyCode, event);
		return handled || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = OuyaController.onKeyUp(keyCode, event);
		return handled || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		boolean handled = OuyaController.onGenericMotionEvent(event);
		return handled || super.onGenericMotionEvent(event);
	}
}
