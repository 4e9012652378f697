package com.selvovel.cloud.zombie.survivor.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.facebook.android.Facebook;
import com.selvovel.cloud.zombie.outbreak.R;
import com.selvovel.cloud.zombie.survivor.activities.game.EvacuationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.activities.game.ExterminationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.activities.game.MultiExterminationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.utils.OuyaUtils;

import tv.ouya.console.api.OuyaController;
import tv.ouya.console.api.OuyaFacade;

@RunWith(RobolectricTestRunner.class)
public class GameOverActivityTest {

	// The outcome texts, and the statistics line per mode with percentages, zombies and minutes and seconds.
	@Test
	public void showsOutcomeAndStatistics() {
		// Mode 0 with the fixed extras gives 50 and 25 as percentages and 3 of 4 zombies, and
		// 125000 ms is 125 s, shown as 2 min, 5 s.
		Activity a = show(result(0, true, 3));
		assertEquals("Level 3 cleared!", text(a, R.id.text_results));
		assertEquals("Citizens alive: 50% (needed: 25%)\nZombies killed: 3 / 4\nTime: 2 min, 5 s", text(a, R.id.text_statistics));
		// A failed mode 1 run with playerKilled set shows the death text, not the plain failure
		// text that mode 2 gets below, and mode 1 words citizens as evacuated rather than alive.
		a = show(result(1, false, 2).putExtra("playerKilled", true));
		assertEquals(a.getString(R.string.game_over_player_killed), text(a, R.id.text_results));
		assertEquals("Citizens evacuated: 50% (needed: 25%)\nZombies killed: 3 / 4\nTime: 2 min, 5 s", text(a, R.id.text_statistics));
		// Mode 2, failed without playerKilled, gets the failure text and the same "alive" wording
		// as mode 0.
		a = show(result(2, false, 2));
		assertEquals(a.getString(R.string.game_over_level_failed), text(a, R.id.text_results));
		assertTrue(text(a, R.id.text_statistics).startsWith("Citizens alive: 50%"));
		// A cleared user map gets its own text instead of a level number.
		a = show(result(1, true, 2).putExtra("isUserLevel", true));
		assertEquals(a.getString(R.string.game_over_user_level_cleared), text(a, R.id.text_results));
	}

	// A cleared built-in level raises the mode's stored last level, never lowers it; the menu then offers the next level.
	@Test
	public void clearedLevelRaisesProgress() {
		// Stored progress 5 is above the level 3 cleared below, so it has to stay 5.
		prefs().edit().putInt("ExterminationLastLevel", 5).commit();
		// The menu is set up with Evacuation chosen and then stopped, so that restarting it at the
		// end shows what it reads back after the results screens have run.
		ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
		menu.get().findViewById(R.id.button_main_menu_2).performClick();
		menu.pause().stop();
		// Trace: Extermination 3 < 5 keeps 5, Evacuation cleared 1 sets 1, the failed 2 and the
		// cleared user map 2 change nothing, and Multi cleared 2 sets 2.
		show(result(0, true, 3));
		show(result(1, true, 1));
		show(result(1, false, 2));
		show(result(1, true, 2).putExtra("isUserLevel", true));
		show(result(2, true, 2));
		assertEquals(5, prefs().getInt("ExterminationLastLevel", 0));
		assertEquals(1, prefs().getInt("EvacuationLastLevel", 0));
		assertEquals(2, prefs().getInt("MultiExterminationLastLevel", 0));
		// Evacuation progress 1 puts the chooser at level 2, one past the last level cleared.
		menu.restart().resume();
		assertEquals(menu.get().getString(R.string.main_menu_level, 2), text(menu.get(), R.id.button_main_menu_level));
	}

	// Replay starts the same mode at the same level (playerNum back for Multi), or the same user map by path.
	@Test
	public void replayStartsSameLevelOrMap() {
		// Multi level 4 failed: replay keeps the class, the level and the playerNum 2 that
		// result() adds for mode 2.
		Intent i = click(show(result(2, false, 4)), R.id.button_replay);
		assertEquals(MultiExterminationGameModeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(4, i.getIntExtra("level", 0));
		assertEquals(2, i.getIntExtra("playerNum", 0));
		// For a user map only the path is carried, so the Intent has no level extra.
		i = click(show(result(1, true, 3).putExtra("isUserLevel", true).putExtra("userLevelPath", "/maps/a.tmx")), R.id.button_replay);
		assertEquals(EvacuationGameModeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("/maps/a.tmx", i.getStringExtra("userLevelPath"));
		assertFalse(i.hasExtra("level"));
	}

	// Continue is enabled only after a cleared built-in level that has a next one, and starts it; the last level shows its dialog.
	@Test
	public void continueStartsNextLevelOrShowsLastLevel() {
		// Multi level 1 cleared: Continue opens level 2 with the same player count.
		Activity a = show(result(2, true, 1));
		assertTrue(a.findViewById(R.id.button_continue).isEnabled());
		Intent i = click(a, R.id.button_continue);
		assertEquals(MultiExterminationGameModeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("level", 0));
		assertEquals(2, i.getIntExtra("playerNum", 0));
		assertFalse(show(result(0, false, 1)).findViewById(R.id.button_continue).isEnabled());
		assertFalse(show(result(0, true, 1).putExtra("isUserLevel", true)).findViewById(R.id.button_continue).isEnabled());

		// Unlocking first keeps the demo gate out of the way, so Evacuation level 10, its last,
		// reaches the last-level dialog.
		prefs().edit().putBoolean("unlock_status", true).commit();
		a = show(result(1, true, 10));
		assertFalse(a.findViewById(R.id.button_continue).isEnabled());
		assertEquals(a.getString(R.string.game_over_last_level), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	// Demo gate and purchase screen: Continue past level 2 opens the purchase screen, the unpaid store refuses; a paid purchase unlocks and Continue goes on.
	@Test
	public void demoGateOpensPurchaseScreen() {
		// Extermination level 2 cleared with nothing unlocked: Continue is relabelled with the
		// unlock text and leads to the purchase screen.
		Activity a = show(result(0, true, 2));
		assertEquals(a.getString(R.string.purchase_unlock_full_game_button), text(a, R.id.button_continue));
		Intent i = click(a, R.id.button_continue);
		Activity p = Robolectric.buildActivity(OuyaPurchaseActivity.class, i).setup().get();
		assertTrue(text(p, R.id.text_purchase).startsWith(p.getString(R.string.purchase_product_not_purchased)));
		// With the store's paid flag off, the purchase fails and the game stays locked.
		p.findViewById(R.id.button_purchase).performClick();
		assertEquals(p.getString(R.string.error_purchase_product), text(p, R.id.text_purchase));
		assertFalse(OuyaUtils.checkGameUnlock(p));
		// The static paid flag is turned off again in finally, so a failing click cannot leave
		// later tests paid.
		OuyaFacade.setPaidForTest(true);
		try {
			p.findViewById(R.id.button_purchase).performClick();
		} finally {
			OuyaFacade.setPaidForTest(false);
		}
		assertEquals(p.getString(R.string.purchase_product_just_purchased), text(p, R.id.text_purchase));
		assertTrue(OuyaUtils.checkGameUnlock(p));

		// The same result after the unlock now continues to level 3 instead of the purchase
		// screen.
		i = click(show(result(0, true, 2)), R.id.button_continue);
		assertEquals(ExterminationGameModeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("level", 0));
		// Opened without an Intent, the screen reads the stored unlock and reports it.
		p = Robolectric.buildActivity(OuyaPurchaseActivity.class).setup().get();
		assertEquals(p.getString(R.string.purchase_product_already_purchased), text(p, R.id.text_purchase));
	}

	// Without a stored session it authorizes and stores the token, then posts; with a stored one it posts at once.
	@Test
	public void facebookShareAuthorizesThenPosts() throws Exception {
		Activity a = show(result(1, true, 3));
		assertEquals(View.VISIBLE, a.findViewById(R.id.facebook_share_layout).getVisibility());
		Bundle post = share(a);
		String token = prefs().getString("access_token", null);
		assertNotNull(token);
		assertTrue(prefs().getLong("access_expires", 0) > System.currentTimeMillis());
		// The title is filled with the level as text, the mode name (mode 1 maps to game_mode_2),
		// the name for difficulty 3 and the statistics text as shown.
		assertEquals(String.format(a.getString(R.string.facebook_title), "3", a.getString(R.string.main_menu_game_mode_2),
				a.getString(R.string.difficulty_hard), text(a, R.id.text_statistics)), post.getString("message"));
		assertEquals("/me/feed", Facebook.getLastPostPath());
		assertEquals(a.getString(R.string.facebook_post_submitted), ShadowToast.getTextOfLatestToast());

		// The token is unchanged, and because each authorize makes a new random one, this share
		// reused the stored session.
		post = share(show(result(0, true, 1)));
		assertEquals(token, prefs().getString("access_token", null));
		assertTrue(post.getString("message").contains(a.getString(R.string.main_menu_game_mode_1)));
	}

	// Whole path: menu with two controllers -> Multi game -> results -> Continue builds the next level's game.
	@Test
	public void menuToGameToResultsAndOn() throws Exception {
		// Declares both multitouch features on the shadow package manager before any game is built
		// below.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
		// The controller list is static and private, so reflection empties it; devices 7 and 8
		// below are then the only controllers.
		Field f = OuyaController.class.getDeclaredField("controllers");
		f.setAccessible(true);
		((List<?>) f.get(null)).clear();
		Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Each device presses and releases A, which registers two controllers and so two players.
		for (int device : new int[] { 7, 8 }) {
			menu.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, device, 0));
			menu.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, device, 0));
		}
		menu.findViewById(R.id.button_main_menu_3).performClick();
		runGame(click(menu, R.id.button_main_menu_level));
		// Continue from a cleared Multi level 1 builds level 2, and it is checked the same way.
		runGame(click(show(result(2, true, 1)), R.id.button_continue));
		((List<?>) f.get(null)).clear();
	}

	private void runGame(Intent i) throws Exception {
		// The class is looked up from the Intent's component, so any game mode's Intent can be
		// run.
		ActivityController<? extends Activity> game = Robolectric.buildActivity(
				Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		// Lets the main looper run 500 ms of posted work, so the game's startup steps happen
		// before the checks.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertFalse(game.get().isFinishing());
		// players is a static array of the Multi activity; two entries, the second filled, match
		// the two controllers.
		assertEquals(2, MultiExterminationGameModeActivity.players.length);
		assertNotNull(MultiExterminationGameModeActivity.players[1]);
		game.pause().stop().destroy();
	}

	private Bundle share(Activity a) throws InterruptedException {
		// A new toast marks the end of the share, whose post is made on another thread.
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.button_facebook).performClick();
		// Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so
		// callbacks posted back to it run, and stops as soon as the toast count rises.
		for (int n = 0; n < 500 && ShadowToast.shownToastCount() == toasts; n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return Facebook.getLastPostParams();
	}

	private Intent result(int mode, boolean cleared, int level) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GameOverActivity.class)
				.putExtra("isLevelCleared", cleared).putExtra("level", level)
				.putExtra("citizenPercent", 50).putExtra("citizenPercentNeeded", 25)
				.putExtra("zombieKilled", 3).putExtra("zombieTotal", 4).putExtra("levelDuration", 125000L)
				.putExtra("playerKilled", false).putExtra("isUserLevel", false).putExtra("userLevelPath", (String) null)
				.putExtra("gameMode", mode).putExtra("gameDifficulty", 3);
		// Only mode 2, Multi, carries a player count, fixed at 2.
		return mode == 2 ? i.putExtra("playerNum", 2) : i;
	}

	private Activity show(Intent i) {
		// setup() runs create, start and resume, so the screen has read its extras before the test
		// looks at it.
		return Robolectric.buildActivity(GameOverActivity.class, i).setup().get();
	}

	private Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Robolectric hands back the next started Intent, or null when the click started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Zombdroid", Context.MODE_PRIVATE);
	}
}
