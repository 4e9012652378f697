/*
 * Drives the single-player extermination activity under Robolectric. Each test builds the activity
 * through an ActivityController, advances the main looper to run game frames, and feeds it
 * joystick, key and touch events from one device id. Game state is read and moved through the
 * activity's static lists and Box2D bodies, converting at 32 pixels per physics unit. Shot and
 * bite timers read the wall clock, which looper ticks don't move, so tests age those timestamps
 * instead of waiting. Outcomes are checked through dialogs, toasts and the intent started for the
 * results screen, after setUp has reset preferences and the controller list.
 */
package com.selvovel.cloud.zombie.survivor.activities.game;

import static com.selvovel.cloud.zombie.survivor.activities.game.ExterminationGameModeActivity.citizensArray;
import static com.selvovel.cloud.zombie.survivor.activities.game.ExterminationGameModeActivity.zombiesArray;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.selvovel.cloud.zombie.outbreak.R;
import com.selvovel.cloud.zombie.survivor.activities.ui.GameOverActivity;
import com.selvovel.cloud.zombie.survivor.constants.GameConstants;
import com.selvovel.cloud.zombie.survivor.entities.Antidote;
import com.selvovel.cloud.zombie.survivor.entities.Bullet;
import com.selvovel.cloud.zombie.survivor.entities.Weapon;
import com.selvovel.cloud.zombie.survivor.entities.extermination.Citizen;
import com.selvovel.cloud.zombie.survivor.entities.extermination.Player;
import com.selvovel.cloud.zombie.survivor.utils.ActionButton;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tv.ouya.console.api.OuyaController;

@RunWith(RobolectricTestRunner.class)
public class ExterminationGameModeActivityTest
{
	/**
	 * Device id put on every joystick and key event, so after setUp empties the controller list it
	 * is the only controller the game sees.
	 */
	private static final int DEVICE = 7;
	/**
	 * Each start wraps this in new Intent(LEVEL_1), so the activity never holds the shared
	 * instance.
	 */
	private static final Intent LEVEL_1 = new Intent().putExtra("level", 1);

	/**
	 * Set by start and destroyed in tearDown; tests that destroy it themselves set it to null so
	 * tearDown skips it.
	 */
	private ActivityController<ExterminationGameModeActivity> controller;

	@Before
	public void setUp() throws Exception
	{
		// Both multitouch features are switched on so the game shows no multitouch error;
		// errorDialogOkEndsTheActivity turns the distinct one off to get that error.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
		// A mounted external storage lets the user level folders be written and read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The controller list is process-wide: this test's device must be player 0.
		Field f = OuyaController.class.getDeclaredField("controllers");
		f.setAccessible(true);
		((List<?>) f.get(null)).clear();
		// Difficulty 2 with every tutorial marked seen, so no dialog interrupts a test unless it
		// resets a flag.
		prefs(2, true);
	}

	@After
	public void tearDown()
	{
		// Null when the test already tore its activity down, which avoids destroying it twice.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	// Level 1 puts everything where the map says, scaled by difficulty; the beginning
	// tutorial shows the first time only, then the goal toast.
	@Test
	public void levelOneLoadsAsTheMapSaysScaledByDifficulty()
	{
		// Both arrays are indexed by difficulty minus one; for example, difficulty 3 expects 2
		// zombies and a 67-bullet pistol.
		int[] zombies = { 1, 1, 2 };
		int[] bullets = { 67, 45, 67 };
		for (int d = 1; d <= 3; d++)
		{
			// Only difficulty 1 runs with the beginning tutorial unseen, so only the first pass
			// shows its dialog.
			prefs(d, d > 1);
			start(new Intent(LEVEL_1));
			tick(20);

			assertBodyAt(ExterminationGameModeActivity.player.getBody(), 159, 159, 1);
			assertEquals(zombies[d - 1], zombiesArray.size());
			for (int i = 0; i < zombiesArray.size(); i++)
				assertBodyAt(zombiesArray.get(i).getBody(), 944, 160, 8);
			assertEquals(3, citizensArray.size());
			assertBodyAt(citizensArray.get(0).getBody(), 159, 479, 8);
			assertBodyAt(citizensArray.get(1).getBody(), 159, 479, 8);
			Citizen armed = citizensArray.get(2);
			assertBodyAt(armed.getBody(), 479, 479, 8);
			assertEquals(Bullet.BulletType.PISTOL, armed.getWeaponType());
			assertEquals(20, armed.getRemainingBullets());
			Weapon pistol = ExterminationGameModeActivity.weapons.get(0);
			assertEquals(Bullet.BulletType.PISTOL, pistol.getBulletType());
			assertEquals(bullets[d - 1], pistol.getBullets());
			assertBodyAt(pistol.getBody(), 240, 160, 1);
			Antidote antidote = ExterminationGameModeActivity.antidotes.get(0);
			assertBodyAt(antidote.getBody(), 154, 250, 1);

			String goal = "Level 1: save at least 25% of the citizens!";
			if (d == 1)
			{
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(string(R.string.tutorial_extermination_beginning),
						shadowOf(dialog).getMessage().toString());
				// Showing the tutorial marks it as seen, which is why later passes skip it.
				assertTrue(prefs().getBoolean("tutorial_extermination_beginning", false));
				// The goal toast waits until the tutorial dialog is closed.
				assertEquals(0, ShadowToast.shownToastCount());
				click(dialog, DialogInterface.BUTTON_NEUTRAL);
			}
			// Dialogs and toasts accumulate over the loop: the first pass's tutorial stays the
			// only dialog shown, and each start adds one goal toast, so pass d has seen d toasts.
			assertEquals(1, ShadowDialog.getShownDialogs().size());
			assertEquals(d, ShadowToast.shownToastCount());
			assertEquals(goal, ShadowToast.getTextOfLatestToast());
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	// The left stick moves the player through physics until a wall stops it, and over the
	// pistol; the right stick fires only with bullets, 600 ms apart; shots kill the zombie, and the
	// cleared level opens the results screen with its outcome.
	@Test
	public void controllerMovesAimsAndShootsTheLastZombieToWin()
	{
		ExterminationGameModeActivity a = start(new Intent(LEVEL_1));
		tick(100);
		Player player = ExterminationGameModeActivity.player;

		// The right stick is held too, yet no bullet appears, because the player has no weapon
		// yet.
		stick(a, -1, 0, 1, 0);
		tick(1500);
		// About 1.5 s of pushing left ends against the wall near x 40, not further.
		assertBodyAt(player.getBody(), 40, 159, 1);
		assertEquals(0, ExterminationGameModeActivity.bullets.size());
		// Going right for 3 s crosses the pistol at 240, 160; at difficulty 2 it carries 45
		// bullets.
		stick(a, 1, 0, 0, 0);
		tick(3000);
		assertEquals(45, player.getRemainingBullets());
		assertEquals(Bullet.BulletType.PISTOL, player.getWeaponType());

		stick(a, 0, 0, 0, 0);
		// Player and zombie are put 200 px apart in open space, with the zombie straight to the
		// right of the aim.
		place(player.getBody(), 1000, 1100);
		place(zombiesArray.get(0).getBody(), 1200, 1100);
		stick(a, 0, 0, 1, 0);
		tick(100);
		// The first shot comes on the first frames with the right stick held: 45 to 44.
		assertEquals(44, player.getRemainingBullets());
		tick(300);
		// Ticking 300 ms moves no wall clock, so moving the last shot back 101 ms is still inside
		// the 600 ms gap and nothing fires.
		cooldown(player, 101);
		assertEquals(44, player.getRemainingBullets());
		// Another 500 ms makes 601 ms in all, past the gap: 44 to 43.
		cooldown(player, 500);
		assertEquals(43, player.getRemainingBullets());
		assertTrue(zombiesArray.get(0).getHealth() < 65);
		// At most ten more shots, each aged 601 ms, stopping once the zombie's slot is null.
		for (int i = 0; i < 10 && zombiesArray.get(0) != null; i++)
			cooldown(player, 601);
		tick(100);

		assertNull(zombiesArray.get(0));
		Intent results = shadowOf(a).getNextStartedActivity();
		assertEquals(GameOverActivity.class.getName(), results.getComponent().getClassName());
		assertTrue(results.getBooleanExtra("isLevelCleared", false));
		assertEquals(1, results.getIntExtra("level", 0));
		// No citizen died, so 100% against the 25% goal; the difficulty extra is the 2 set in
		// setUp.
		assertEquals(100, results.getIntExtra("citizenPercent", 0));
		assertEquals(25, results.getIntExtra("citizenPercentNeeded", 0));
		assertEquals(1, results.getIntExtra("zombieKilled", 0));
		assertEquals(1, results.getIntExtra("zombieTotal", 0));
		assertEquals(0, results.getIntExtra("gameMode", -1));
		assertEquals(2, results.getIntExtra("gameDifficulty", 0));
		assertFalse(results.getBooleanExtra("playerKilled", true));
		assertFalse(results.getBooleanExtra("isUserLevel", true));
		assertTrue(a.isFinishing());
	}

	// Pickups (weapon with its first-time tutorial, antidote), a bite cured by touching
	// the HUD action button, and ammo shared with an armed citizen by a controller button.
	@Test
	public void pickupsBiteCureAndSharing() throws Exception
	{
		// Unmarks the weapon tutorial so picking up the pistol shows its dialog.
		prefs().edit().putBoolean("tutorial_weapon", false).commit();
		ExterminationGameModeActivity a = start(new Intent(LEVEL_1));
		tick(100);
		Player player = ExterminationGameModeActivity.player;
		// Read by reflection because the activity keeps the HUD button in a private field.
		ActionButton button = (ActionButton) field(a, "actionButton");

		place(player.getBody(), 240, 160);
		tick(100);
		assertEquals(45, player.getRemainingBullets());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.tutorial_weapon), shadowOf(dialog).getMessage().toString());
		assertTrue(prefs().getBoolean("tutorial_weapon", false));
		click(dialog, DialogInterface.BUTTON_NEUTRAL);

		place(player.getBody(), 154, 250);
		tick(100);
		assertEquals(1, player.getRemainingAntidotes());
		assertNull(ExterminationGameModeActivity.antidotes.get(0));

		// 20 px from the player, close enough for the bodies to touch and the zombie to bite.
		place(zombiesArray.get(0).getBody(), 174, 250);
		tick(100);
		assertTrue(player.isContaminated());
		assertTrue(button.isVisible());
		assertEquals(ActionButton.ActionButtonType.ANTIDOTE, button.getButtonType());
		// Touches the middle of the button in camera coordinates, and touch scales that to the
		// view.
		touch(a, button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
		tick(50);
		assertFalse(player.isContaminated());
		assertEquals(0, player.getRemainingAntidotes());
		assertFalse(button.isVisible());

		Citizen armed = citizensArray.get(2);
		place(armed.getBody(), 800, 800);
		// 12 px apart, so player and armed citizen touch and the button turns to ammo sharing.
		place(player.getBody(), 812, 800);
		tick(50);
		assertEquals(ActionButton.ActionButtonType.SHARE_AMMO, button.getButtonType());
		key(a, OuyaController.BUTTON_O, true);
		tick(50);
		key(a, OuyaController.BUTTON_O, false);
		// 45 + 20 = 65 bullets are split so that each ends with 32.
		assertEquals(32, player.getRemainingBullets());
		assertEquals(32, armed.getRemainingBullets());
		assertFalse(button.isVisible());

		// Seeing a zombie, the armed citizen fires a bullet of its own.
		place(zombiesArray.get(0).getBody(), 800, 900);
		// Ticks one frame at a time, at most ten, until the citizen's first bullet exists.
		for (int i = 0; i < 10 && ExterminationGameModeActivity.bullets.size() == 0; i++)
			tick(16);
		// The bullet records which citizen fired it: index 2, the armed one.
		assertEquals(2, ExterminationGameModeActivity.bullets.get(0).getCitizenIndex());
		assertEquals(31, armed.getRemainingBullets());
	}

	// A zombie chasing a citizen goes on checking the others in turn, past the end of the
	// list, and switches to one that comes closer.
	@Test
	public void zombieChasingACitizenSwitchesToACloserOne() throws Exception
	{
		start(new Intent(LEVEL_1));
		tick(100);
		place(ExterminationGameModeActivity.player.getBody(), 1100, 1100);
		place(zombiesArray.get(0).getBody(), 600, 600);
		// Citizen 0 is 150 px away, by far the nearest, so it becomes the target.
		place(citizensArray.get(0).getBody(), 750, 600);
		place(citizensArray.get(1).getBody(), 150, 1100);
		place(citizensArray.get(2).getBody(), 300, 1150);
		tick(200);
		assertEquals(0, field(zombiesArray.get(0), "citizenTargetIndex"));
		Body zombie = zombiesArray.get(0).getBody();
		// Citizen 1 is put 80 px below the zombie, nearer than citizen 0, so the next check
		// switches to index 1.
		place(citizensArray.get(1).getBody(), zombie.getPosition().x * 32, zombie.getPosition().y * 32 + 80);
		tick(200);
		assertEquals(1, field(zombiesArray.get(0), "citizenTargetIndex"));
	}

	// Contaminated for more than 25 s, the player loses (playerKilled). The game times the
	// bite by System.currentTimeMillis, which ticking the looper does not move here, so the bite is
	// aged instead.
	@Test
	public void contaminatedPast25SecondsLoses() throws Exception
	{
		// The user map keeps the test small: one zombie, which is dragged next to the player.
		ExterminationGameModeActivity a = start(new Intent().putExtra("userLevelPath", userMap("bitten")));
		tick(100);
		Player player = ExterminationGameModeActivity.player;
		// 18 px right of the player's centre, close enough to bite.
		place(zombiesArray.get(0).getBody(), player.getBody().getPosition().x * 32 + 18, 319);
		tick(100);
		assertTrue(player.isContaminated());
		tick(500);
		// Half a second of contamination is far from 25 s, so the game has not ended.
		assertNull(shadowOf(a).getNextStartedActivity());
		// Ages the bite to 25001 ms, just past the 25 s limit.
		player.setContaminationTime(player.getContaminationTime() - 25001);
		tick(50);

		Intent results = shadowOf(a).getNextStartedActivity();
		assertFalse(results.getBooleanExtra("isLevelCleared", true));
		assertTrue(results.getBooleanExtra("playerKilled", false));
		// Losing by the bite ends the game without the zombie killed.
		assertEquals(0, results.getIntExtra("zombieKilled", -1));
	}

	// The pause menu opens from the controller's menu key; back to game runs the engine
	// again, exit finishes, restart relaunches the same intent.
	@Test
	public void pauseMenuBackRestartAndExit()
	{
		ExterminationGameModeActivity a = start(new Intent(LEVEL_1));
		tick(100);
		AlertDialog pause = openPauseMenu(a);
		float zombieX = zombiesArray.get(0).getX();
		tick(500);
		// While paused the engine runs no frames, so the zombie's x stays exactly the same.
		assertEquals(zombieX, zombiesArray.get(0).getX(), 0f);
		// The positive button goes back to the game; its frames then move the zombie toward the
		// player.
		click(pause, DialogInterface.BUTTON_POSITIVE);
		tick(500);
		assertNotEquals(zombieX, zombiesArray.get(0).getX(), 0f);

		// The negative button exits: the activity finishes without starting another.
		click(openPauseMenu(a), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		controller.pause().stop().destroy();

		a = start(new Intent().putExtra("level", 2));
		tick(100);
		// The neutral button restarts, relaunching the same intent, which still carries level 2.
		click(openPauseMenu(a), DialogInterface.BUTTON_NEUTRAL);
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(ExterminationGameModeActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(2, again.getIntExtra("level", 0));
		assertTrue(a.isFinishing());
	}

	// A user level plays the same way (SMG every 100 ms) without being converted; killing
	// its only citizen leaves too few citizens, so killing the zombie loses, reported as a user
	// level.
	@Test
	public void userLevelPlaysAndTooFewCitizensLose() throws Exception
	{
		String path = userMap("tiny");
		// Read before starting, to prove that the user level file is played without being
		// rewritten.
		String before = new String(Files.readAllBytes(new File(path).toPath()));
		ExterminationGameModeActivity a = start(new Intent().putExtra("userLevelPath", path));
		tick(100);
		assertEquals(before, new String(Files.readAllBytes(new File(path).toPath())));
		// The name in the goal comes from the file name "tiny".
		assertEquals("Level tiny: save at least 50% of the citizens!", ShadowToast.getTextOfLatestToast());
		Player player = ExterminationGameModeActivity.player;
		assertEquals(Bullet.BulletType.SMG, player.getWeaponType());
		assertEquals(100, player.getRemainingBullets());

		place(player.getBody(), 100, 320);
		// Puts the only citizen 60 px to the right of the player, in the line of fire.
		place(citizensArray.get(0).getBody(), 160, 320);
		stick(a, 0, 0, 1, 0);
		tick(50);
		assertEquals(99, player.getRemainingBullets());
		// The SMG's gap is 100 ms, so aging the last shot 101 ms fires again: 99 to 98.
		cooldown(player, 101);
		assertEquals(98, player.getRemainingBullets());
		for (int i = 0; i < 30 && citizensArray.get(0) != null; i++)
			cooldown(player, 101);
		assertNull(citizensArray.get(0));

		// With the citizen dead, the zombie is moved into the same line of fire.
		place(zombiesArray.get(0).getBody(), 300, 320);
		for (int i = 0; i < 30 && zombiesArray.get(0) != null; i++)
			cooldown(player, 101);
		tick(100);
		assertNull(zombiesArray.get(0));
		Intent results = shadowOf(a).getNextStartedActivity();
		assertFalse(results.getBooleanExtra("isLevelCleared", true));
		assertFalse(results.getBooleanExtra("playerKilled", true));
		// No citizen is left, 0% against 50%, so clearing every zombie still loses.
		assertEquals(0, results.getIntExtra("citizenPercent", -1));
		assertEquals(50, results.getIntExtra("citizenPercentNeeded", 0));
		assertTrue(results.getBooleanExtra("isUserLevel", false));
		assertEquals(path, results.getStringExtra("userLevelPath"));
	}

	// A user map that is missing or not a map shows the map error dialog, and a device
	// without distinct multitouch its own; OK ends the activity, which then closes without a crash.
	@Test
	public void errorDialogOkEndsTheActivity() throws Exception
	{
		// Gives the garbage file a .tmx name in the user level folder, so only its content is
		// wrong.
		File garbage = new File(GameConstants.getUserLevelPath(0), "garbage.tmx");
		garbage.getParentFile().mkdirs();
		Files.write(garbage.toPath(), "not a map".getBytes());
		String[] paths = { garbage.getPath() + ".missing", garbage.getPath() };
		// As in a fresh process, where no level has made a player yet.
		ExterminationGameModeActivity.player = null;
		for (int i = 0; i < 3; i++)
		{
			// The third pass is level 1 on a device without distinct multitouch, which shows the
			// multitouch error instead.
			if (i == 2)
				shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(
						PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, false);
			ExterminationGameModeActivity a = start(i < 2 ? new Intent().putExtra("userLevelPath", paths[i])
					: new Intent(LEVEL_1));
			// Lets the posted error dialog appear before it is read.
			tick(500);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(string(i < 2 ? R.string.error_map_parser : R.string.error_multitouch),
					shadowOf(dialog).getMessage().toString());
			click(dialog, DialogInterface.BUTTON_NEUTRAL);
			assertTrue(a.isFinishing());
			// Ticks after OK to check that frames still queued after finishing don't crash.
			tick(500);
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	// Starting a built-in level rewrites the .tmx maps in both user folders with
	// modifyFile; other files stay.
	@Test
	public void builtInLevelConvertsUserMaps() throws Exception
	{
		// One object with its four numbers; converting doubles each of them.
		String map = "<map>\n<object x=\"10\" y=\"20\" width=\"32\" height=\"16\"/>\n</map>";
		File[] files = { new File(GameConstants.getUserLevelPath(0), "a.tmx"),
				new File(GameConstants.getUserLevelPath(1), "b.tmx"),
				new File(GameConstants.getUserLevelPath(0), "notes.txt") };
		for (File f : files)
		{
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), map.getBytes());
		}
		// No ticking is needed, because the files are converted while the activity starts.
		start(new Intent(LEVEL_1));
		// The rewritten file ends with a newline that the input lacks.
		String converted = "<map>\n<object x=\"20\" y=\"40\" width=\"64\" height=\"32\"/>\n</map>\n";
		assertEquals(converted, new String(Files.readAllBytes(files[0].toPath())));
		assertEquals(converted, new String(Files.readAllBytes(files[1].toPath())));
		// Only .tmx files are converted: the .txt file keeps the same content.
		assertEquals(map, new String(Files.readAllBytes(files[2].toPath())));
	}

	// modifyFile doubles the first four quoted values after every "<object ".
	@Test
	public void modifyFileDoublesTheFirstFourValuesOfEachObject()
	{
		// In the second object, id counts as one of the four and is doubled, so height (5), the
		// fifth value, stays.
		assertEquals("<o><object x=\"128\" y=\"2\" width=\"64\" height=\"0\" name=\"a\">"
				+ "<object id=\"6\" x=\"1000\" y=\"-4\" width=\"8\" height=\"5\"/>",
				ExterminationGameModeActivity.modifyFile("<o><object x=\"64\" y=\"1\" width=\"32\" height=\"0\" name=\"a\">"
						+ "<object id=\"3\" x=\"500\" y=\"-2\" width=\"4\" height=\"5\"/>"));
		// A string without "<object " comes back unchanged.
		assertEquals("<map/>", ExterminationGameModeActivity.modifyFile("<map/>"));
		// Here the first quoted value is "a", which isn't a number, so converting it throws.
		assertThrows(NumberFormatException.class,
				() -> ExterminationGameModeActivity.modifyFile("<object name=\"a\" x=\"1\" y=\"2\" width=\"3\"/>"));
	}

	private ExterminationGameModeActivity start(Intent intent)
	{
		// setup() runs the activity through create, start, resume and makes it visible.
		controller = Robolectric.buildActivity(ExterminationGameModeActivity.class, intent).setup();
		return controller.get();
	}

	private AlertDialog openPauseMenu(ExterminationGameModeActivity a)
	{
		// A full press and release of the menu key from the test's device.
		key(a, KeyEvent.KEYCODE_MENU, true);
		key(a, KeyEvent.KEYCODE_MENU, false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.dialog_pause_game), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** A 640 x 640 walled map: player with an SMG of 100 bullets, one citizen, one far zombie. */
	private static String userMap(String name) throws Exception
	{
		// Written to the first user level folder, so the test passes the file's path, not a level
		// number.
		File f = new File(GameConstants.getUserLevelPath(0), name + ".tmx");
		f.getParentFile().mkdirs();
		String group = "<objectgroup><properties><property name=\"%s\" value=\"true\"/></properties>";
		// An entity block at the given x, always at y 288, with one of it.
		String entity = "<object x=\"%d\" y=\"288\" width=\"32\" height=\"32\"><properties>"
				+ "<property name=\"entity\" value=\"%d\"/><property name=\"number\" value=\"1\"/></properties></object>";
		try (FileWriter w = new FileWriter(f))
		{
			w.write("<?xml version=\"1.0\"?><map width=\"20\" height=\"20\" tilewidth=\"32\" tileheight=\"32\">"
					+ String.format(group, "walls") + "<object x=\"0\" y=\"0\" width=\"640\" height=\"32\"/>"
					+ "<object x=\"0\" y=\"608\" width=\"640\" height=\"32\"/><object x=\"0\" y=\"32\" width=\"32\" height=\"576\"/>"
					+ "<object x=\"608\" y=\"32\" width=\"32\" height=\"576\"/></objectgroup>"
					+ String.format(group, "objects") + "<object x=\"79\" y=\"303\" width=\"32\" height=\"32\"><properties>"
					+ "<property name=\"weapon\" value=\"1\"/><property name=\"bullets\" value=\"100\"/></properties></object></objectgroup>"
					+ String.format(group, "entities") + String.format(entity, 64, 0) + String.format(entity, 175, 2)
					+ String.format(entity, 560, 1).replace("288", "48") + "</objectgroup></map>");
		}
		return f.getPath();
	}

	private static void prefs(int difficulty, boolean tutorialsSeen)
	{
		// All tutorials but the beginning one are marked seen, so only a test that resets a flag
		// gets their dialogs.
		prefs().edit().putInt("Difficulty", difficulty).putBoolean("tutorial_extermination_beginning", tutorialsSeen)
				.putBoolean("tutorial_weapon", true).putBoolean("tutorial_antidote", true)
				.putBoolean("tutorial_energy", true).commit();
	}

	private static SharedPreferences prefs()
	{
		// The preference file name must match the one the game reads.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Zombdroid", 0);
	}

	private static String string(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * The game times shots by System.currentTimeMillis, which ticking the looper does not move here:
	 * moves the last shot back by ms, then ticks 50 ms.
	 */
	private static void cooldown(Player player, long ms)
	{
		player.setLastFireTime(player.getLastFireTime() - ms);
		tick(50);
	}

	private static void click(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		// Runs the tasks posted by the click, such as closing the dialog and resuming the game.
		ShadowLooper.idleMainLooper();
	}

	private static void tick(long ms)
	{
		// Moves Robolectric's clock and runs the tasks that fall due, which is how game frames
		// run.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static void place(Body body, float x, float y)
	{
		// Pixels to physics units at 32 px each, with the angle reset to 0.
		body.setTransform(new Vector2(x / 32, y / 32), 0);
	}

	private static void assertBodyAt(Body body, float x, float y, float delta)
	{
		// Converts the body's physics position back to pixels before comparing.
		assertEquals(x, body.getPosition().x * 32, delta);
		assertEquals(y, body.getPosition().y * 32, delta);
	}

	private static void stick(ExterminationGameModeActivity a, float lx, float ly, float rx, float ry)
	{
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		// X and Y carry the left stick that moves, Z and RZ the right stick that aims and fires.
		c.setAxisValue(MotionEvent.AXIS_X, lx);
		c.setAxisValue(MotionEvent.AXIS_Y, ly);
		c.setAxisValue(MotionEvent.AXIS_Z, rx);
		c.setAxisValue(MotionEvent.AXIS_RZ, ry);
		// Sent as a joystick event from DEVICE, and it must be consumed.
		assertTrue(a.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] { p }, new MotionEvent.PointerCoords[] { c }, 0, 0, 1f, 1f,
				DEVICE, 0, InputDevice.SOURCE_JOYSTICK, 0)));
	}

	private static void key(ExterminationGameModeActivity a, int code, boolean down)
	{
		a.dispatchKeyEvent(new KeyEvent(0, 0, down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code, 0, 0, DEVICE, 0));
	}

	/** Touches the render view at camera coordinates. */
	private static void touch(ExterminationGameModeActivity a, float x, float y)
	{
		// The render view is the first child of the content view's first child.
		View view = ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// Before layout the view can have zero size, and the scale then falls back to 1.
		float sx = view.getWidth() > 0 ? view.getWidth() / (float) GameConstants.CAMERA_WIDTH : 1;
		float sy = view.getHeight() > 0 ? view.getHeight() / (float) GameConstants.CAMERA_HEIGHT : 1;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * sx, y * sy, 0));
	}

	private static Object field(Object o, String name) throws Exception
	{
		// Only fields declared on the object's own class are found, not inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
