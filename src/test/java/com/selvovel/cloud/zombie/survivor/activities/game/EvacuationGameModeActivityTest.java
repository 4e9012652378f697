/*
 * Plays the evacuation mode headlessly: start builds and resumes the activity, and tick advances
 * the main looper. The helpers inject synthetic pad motion and key events, or a touch on the HUD
 * action button, and place and centre convert between pixels and physics units. Tests then read
 * the activity's static game lists and the GameOverActivity intent that results captures. setUp
 * clears the process-wide controller list so the pad is player 0, and tearDown destroys any
 * activity a test left alive.
 */
package com.selvovel.cloud.zombie.survivor.activities.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selvovel.cloud.zombie.outbreak.R;
import com.selvovel.cloud.zombie.survivor.activities.ui.GameOverActivity;
import com.selvovel.cloud.zombie.survivor.constants.GameConstants;
import com.selvovel.cloud.zombie.survivor.entities.Bullet;
import com.selvovel.cloud.zombie.survivor.entities.GeneralEntities;
import com.selvovel.cloud.zombie.survivor.entities.evacuation.Citizen;
import com.selvovel.cloud.zombie.survivor.entities.evacuation.Player;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tv.ouya.console.api.OuyaController;

@RunWith(RobolectricTestRunner.class)
public class EvacuationGameModeActivityTest {

	/**
	 * Every synthetic event carries this device id, so all of them come from the same pad.
	 */
	private static final int DEVICE = 5;

	private ActivityController<EvacuationGameModeActivity> controller;

	@Before
	public void setUp() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
		// Controllers are numbered process-wide in the order first seen: make this test's pad player 0.
		final Field controllers = OuyaController.class.getDeclaredField("controllers");
		// The field is private and static, hence setAccessible and get(null).
		controllers.setAccessible(true);
		((List<?>) controllers.get(null)).clear();
	}

	@After
	public void tearDown() {
		// Skips tests that already destroyed their activity themselves.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private EvacuationGameModeActivity start(final Intent intent, final boolean tutorialsSeen) {
		if (tutorialsSeen) {
			// Marks every tutorial as seen, so no dialog interrupts play and the goal toast shows
			// at once.
			RuntimeEnvironment.getApplication().getSharedPreferences("Zombdroid", Context.MODE_PRIVATE).edit().putBoolean("tutorial_evacuation_beginning", true)
					.putBoolean("tutorial_weapon", true).putBoolean("tutorial_antidote", true).putBoolean("tutorial_energy", true).commit();
		}
		controller = Robolectric.buildActivity(EvacuationGameModeActivity.class, intent).setup();
		// Lets the first 100 ms of frames run, so the level is loaded before the test inspects it.
		tick(100);
		return controller.get();
	}

	private static void tick(final long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Moves an entity's body centre to a map position in pixels. */
	private static void place(final GeneralEntities entity, final float x, final float y) {
		// The physics world uses 32 pixels per unit. For example, 159 px becomes about 4.97 units.
		entity.getBody().setTransform(x / 32f, y / 32f, 0);
	}

	private static float[] centre(final GeneralEntities entity) {
		// The inverse of place, giving the body centre in pixels.
		return new float[] { entity.getBody().getPosition().x * 32f, entity.getBody().getPosition().y * 32f };
	}

	/** The OUYA pad: left stick moves, right stick aims. */
	private static void sticks(final EvacuationGameModeActivity a, final float lx, final float ly, final float rx, final float ry) {
		final MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		properties.id = 0;
		final MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, lx);
		coords.setAxisValue(MotionEvent.AXIS_Y, ly);
		coords.setAxisValue(MotionEvent.AXIS_Z, rx);
		coords.setAxisValue(MotionEvent.AXIS_RZ, ry);
		final long now = SystemClock.uptimeMillis();
		// SOURCE_JOYSTICK routes the event through generic motion handling, where OuyaController
		// reads the sticks.
		a.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { properties },
				new MotionEvent.PointerCoords[] { coords }, 0, 0, 1f, 1f, DEVICE, 0, InputDevice.SOURCE_JOYSTICK, 0));
	}

	private static void move(final EvacuationGameModeActivity a, final float lx, final float ly, final long ms) {
		// Holds the left stick for ms, then centres both sticks so the player stops.
		sticks(a, lx, ly, 0, 0);
		tick(ms);
		sticks(a, 0, 0, 0, 0);
	}

	private static void press(final EvacuationGameModeActivity a, final int keyCode) {
		final long now = SystemClock.uptimeMillis();
		// Down and up reuse one timestamp; the 50 ms tick between them lets the game see the
		// button held.
		a.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, DEVICE, 0, 0, InputDevice.SOURCE_GAMEPAD));
		tick(50);
		a.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, 0, DEVICE, 0, 0, InputDevice.SOURCE_GAMEPAD));
	}

	/** Touches the centre of the HUD action button (64 px, bottom right above the 128 px stick base). */
	private static void touchActionButton(final EvacuationGameModeActivity a) {
		final View render = ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// Converts camera coordinates to view pixels: the button centre sits half a button plus
		// the controls margin in from the right edge, scaled by view width over camera width.
		final float x = (GameConstants.CAMERA_WIDTH - 64 / 2 - GameConstants.CONTROLS_SCREEN_SPACE) * render.getWidth() / (float) GameConstants.CAMERA_WIDTH;
		// Vertically, the stick base, half the button and two margins up from the bottom, scaled
		// the same way.
		final float y = (GameConstants.CAMERA_HEIGHT - 128 - 64 / 2 - GameConstants.CONTROLS_SCREEN_SPACE * 2) * render.getHeight() / (float) GameConstants.CAMERA_HEIGHT;
		final long now = SystemClock.uptimeMillis();
		render.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		render.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void click(final AlertDialog dialog, final int which) {
		// Idling runs the button's click and dismissal callbacks before the test reads their
		// effects.
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private Intent results(final EvacuationGameModeActivity a) {
		// Every ending opens GameOverActivity with gameMode 1 and finishes the game activity.
		final Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GameOverActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("gameMode", -1));
		assertTrue(a.isFinishing());
		return next;
	}

	private static String goal(final Context c, final Object level, final int percent) {
		// The level argument is a number for built-in levels or the map name for user levels, and
		// the percent gets a % sign, for example 25%.
		return String.format(c.getString(R.string.toast_citizen_save_percent), level, percent + "%");
	}

	// Level 1 loads; the beginning tutorial shows the first time only, then the goal toast.
	@Test
	public void levelOneLoadsWithTutorialOnlyTheFirstTime() {
		EvacuationGameModeActivity a = start(new Intent().putExtra("level", 1), false);
		assertNotNull(EvacuationGameModeActivity.player);
		// The player's body centre is expected within 1 px of x = 159.
		assertEquals(159, centre(EvacuationGameModeActivity.player)[0], 1);
		assertEquals(3, EvacuationGameModeActivity.citizensArray.size());
		// Citizen 2 is armed and starts with 20 bullets.
		assertEquals(20, EvacuationGameModeActivity.citizensArray.get(2).getRemainingBullets());
		assertEquals(40, EvacuationGameModeActivity.weapons.get(0).getBullets());
		assertEquals(1, EvacuationGameModeActivity.antidotes.size());
		assertEquals(704, EvacuationGameModeActivity.evacuationArea.getY(), 0);
		final AlertDialog tutorial = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.tutorial_evacuation_beginning), shadowOf(tutorial).getMessage());
		assertTrue(a.getSharedPreferences("Zombdroid", Context.MODE_PRIVATE).getBoolean("tutorial_evacuation_beginning", false));
		// The goal toast only appears once the tutorial is dismissed.
		click(tutorial, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(goal(a, 1, 25), ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();

		// Counts toasts before the second run, which should add exactly one.
		final int toasts = ShadowToast.shownToastCount();
		a = start(new Intent().putExtra("level", 1), false);
		// The latest dialog is still the first run's, so no tutorial opened this time.
		assertSame(tutorial, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(goal(a, 1, 25), ShadowToast.getTextOfLatestToast());
	}

	// A zombie comes from the spawn point at once, then each time 15 s have passed, up to the difficulty's cap (10 on difficulty 1).
	@Test
	public void zombiesSpawnEveryFifteenSecondsUpToTheCap() throws Exception {
		// Difficulty 1, whose zombie cap is 10.
		RuntimeEnvironment.getApplication().getSharedPreferences("Zombdroid", Context.MODE_PRIVATE).edit().putInt("Difficulty", 1).commit();
		final EvacuationGameModeActivity a = start(new Intent().putExtra("level", 1), true);
		assertEquals(1, EvacuationGameModeActivity.zombiesArray.size());
		// The first zombie is expected within 10 px of x = 1104, the spawn point.
		assertEquals(1104, centre(EvacuationGameModeActivity.zombiesArray.get(0))[0], 10);
		tick(1000);
		// After 1 s the count is unchanged, because 15 s have not passed.
		assertEquals(1, EvacuationGameModeActivity.zombiesArray.size());
		// Game timers read the wall clock, not the looper's: the last spawn is set 15 s back instead of waiting.
		final Field lastSpawn = EvacuationGameModeActivity.class.getDeclaredField("lastZombieSpawn");
		lastSpawn.setAccessible(true);
		// Each pass backdates the spawn time and expects one more zombie, so pass i gives 2 + i.
		// From pass 8 the count reaches 10 and stays there.
		for (int i = 0; i < 12; i++) {
			lastSpawn.setLong(a, System.currentTimeMillis() - 15001);
			tick(50);
			assertEquals(Math.min(2 + i, 10), EvacuationGameModeActivity.zombiesArray.size());
		}
	}

	// A citizen asked to follow (action button FOLLOW on contact) follows the player into the evacuation area, is saved and walks to its centre.
	@Test
	public void citizenFollowsThePlayerAndIsSavedInTheEvacuationArea() {
		final EvacuationGameModeActivity a = start(new Intent().putExtra("level", 1), true);
		final Citizen citizen = EvacuationGameModeActivity.citizensArray.get(0);
		// Puts the citizen 14 px right of the player's start at 159, close enough to touch.
		place(citizen, 159 + 14, 159);
		tick(50);
		// The action button, while touching the citizen, makes it follow.
		touchActionButton(a);
		assertTrue(citizen.isFollowingPlayer());
		// Down the left side to the bottom of the area (centre 160, 800); the citizen keeps 70 px behind.
		move(a, 0, 1, 8500);
		assertTrue(citizen.isSafe());
		// The saved citizen's index is recorded once.
		assertEquals(1, EvacuationGameModeActivity.savedCitizenIndexArray.size());
		tick(4000);
		// After 4 s the citizen is within 51 px of the area centre (160, 800).
		assertTrue(GameConstants.distanceBetweenTwoPoints(citizen.getX(), citizen.getY(), 160, 800) <= 51);
		assertFalse(a.isFinishing());
	}

	// As in the other modes: the pad moves the player onto the antidote and the pistol, aims and fires; a bite contaminates, an action button cures.
	@Test
	public void playerPicksUpFiresIsBittenAndCured() {
		final EvacuationGameModeActivity a = start(new Intent().putExtra("level", 1), true);
		final Player player = EvacuationGameModeActivity.player;
		// Down for 1 s reaches the antidote, then up and right for 1 s each reaches the pistol.
		move(a, 0, 1, 1000);
		assertEquals(1, player.getRemainingAntidotes());
		move(a, 0, -1, 1000);
		move(a, 1, 0, 1000);
		assertEquals(Bullet.BulletType.PISTOL, player.getWeaponType());
		assertEquals(40, player.getRemainingBullets());
		// Right stick left for one frame: the player faces left and one bullet flies into the left wall.
		sticks(a, 0, 0, -1, 0);
		tick(16);
		sticks(a, 0, 0, 0, 0);
		tick(1000);
		// A rotation of 90 degrees is the heading for facing left.
		assertEquals(90, player.getRotation(), 0.1);
		assertEquals(39, player.getRemainingBullets());
		assertEquals(1, EvacuationGameModeActivity.bullets.size());
		// The hit bullet's slot is kept but set to null, so the size stays 1.
		assertNull(EvacuationGameModeActivity.bullets.get(0));
		// A zombie 15 px to the right bites the player.
		place(EvacuationGameModeActivity.zombiesArray.get(0), centre(player)[0] + 15, centre(player)[1]);
		tick(100);
		assertTrue(player.isContaminated());
		// BUTTON_O uses the antidote.
		press(a, OuyaController.BUTTON_O);
		tick(50);
		assertFalse(player.isContaminated());
		assertEquals(0, player.getRemainingAntidotes());
	}

	// The level is won once every living citizen is saved and the saved share meets the level's need; the results get the outcome.
	@Test
	public void savingEveryCitizenWinsTheLevel() {
		final EvacuationGameModeActivity a = start(new Intent().putExtra("level", 1), true);
		for (int i = 0; i < 3; i++) {
			// The citizens are set down at x 110, 150 and 190 on y 800, inside the evacuation
			// area.
			place(EvacuationGameModeActivity.citizensArray.get(i), 110 + 40 * i, 800);
		}
		tick(300);
		final Intent results = results(a);
		assertTrue(results.getBooleanExtra("isLevelCleared", false));
		assertEquals(1, results.getIntExtra("level", 0));
		// All 3 of 3 citizens saved gives 100, against the 25 that level 1 needs.
		assertEquals(100, results.getIntExtra("citizenPercent", 0));
		assertEquals(25, results.getIntExtra("citizenPercentNeeded", 0));
		// No difficulty is written in this test, and the results report 2.
		assertEquals(2, results.getIntExtra("gameDifficulty", 0));
		assertFalse(results.getBooleanExtra("playerKilled", true));
		assertFalse(results.getBooleanExtra("isUserLevel", true));
	}

	// A player contaminated for more than 25 s dies and loses.
	@Test
	public void contaminationPastTwentyFiveSecondsLoses() {
		final EvacuationGameModeActivity a = start(new Intent().putExtra("level", 1), true);
		final Player player = EvacuationGameModeActivity.player;
		place(EvacuationGameModeActivity.zombiesArray.get(0), centre(player)[0] + 15, centre(player)[1]);
		tick(100);
		assertTrue(player.isContaminated());
		assertFalse(a.isFinishing());
		// Backdates the contamination start 25001 ms, just past the 25 s limit, instead of
		// waiting.
		player.setContaminationTime(System.currentTimeMillis() - 25001);
		tick(100);
		final Intent results = results(a);
		assertFalse(results.getBooleanExtra("isLevelCleared", true));
		assertTrue(results.getBooleanExtra("playerKilled", false));
		// Only the first spawned zombie existed by then.
		assertEquals(1, results.getIntExtra("zombieTotal", 0));
	}

	// A user level by path: its goal toast, and too few citizens saved (the only one turned into a zombie) loses.
	@Test
	public void userLevelLostWhenTooFewCitizensAreSaved() throws Exception {
		// The citizen's body (spawn centre + 15) starts on the zombie spawn point (656, 656).
		final String path = writeUserLevel("room.tmx", "<map><objectgroup><properties><property name=\"entities\" value=\"true\"/></properties>"
				+ "<object x=\"128\" y=\"128\" width=\"32\" height=\"32\"><properties><property name=\"entity\" value=\"0\"/></properties></object>"
				+ "<object x=\"640\" y=\"640\" width=\"32\" height=\"32\"><properties><property name=\"entity\" value=\"1\"/></properties></object>"
				+ "<object x=\"625\" y=\"625\" width=\"32\" height=\"32\"><properties><property name=\"entity\" value=\"2\"/><property name=\"number\" value=\"1\"/></properties></object>"
				+ "</objectgroup></map>");
		// Map entity 0 is the player start, 1 the zombie spawn, and 2 a group of one citizen.
		final EvacuationGameModeActivity a = start(new Intent().putExtra("userLevelPath", path), true);
		// A user level's goal uses the map name without .tmx and needs 50%.
		assertEquals(goal(a, "room", 50), ShadowToast.getTextOfLatestToast());
		final Citizen citizen = EvacuationGameModeActivity.citizensArray.get(0);
		// Contaminated at once, because the citizen starts on the zombie spawn point.
		assertTrue(citizen.isContaminated());
		citizen.setContaminationTime(System.currentTimeMillis() - 25001);
		tick(100);
		final Intent results = results(a);
		assertFalse(results.getBooleanExtra("isLevelCleared", true));
		// The loss comes from the saved share, not from the player's death.
		assertFalse(results.getBooleanExtra("playerKilled", true));
		assertTrue(results.getBooleanExtra("isUserLevel", false));
		// The path is handed on, so the results screen can relaunch the same map.
		assertEquals(path, results.getStringExtra("userLevelPath"));
		assertEquals(50, results.getIntExtra("citizenPercentNeeded", 0));
	}

	// The menu key pauses the game; back to game resumes it, restart relaunches the same level, exit leaves.
	@Test
	public void pauseMenuBackRestartAndExit() {
		// Level 2, so the restart check below can tell the level number was passed on.
		EvacuationGameModeActivity a = start(new Intent().putExtra("level", 2), true);
		final float x = centre(EvacuationGameModeActivity.player)[0];
		press(a, KeyEvent.KEYCODE_MENU);
		AlertDialog pause = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.dialog_pause_game), shadowOf(pause).getMessage());
		move(a, 1, 0, 300);
		// While paused, stick input leaves the player where it was.
		assertEquals(x, centre(EvacuationGameModeActivity.player)[0], 0.01);
		click(pause, DialogInterface.BUTTON_POSITIVE);
		move(a, 1, 0, 300);
		// Once resumed, the same 300 ms push moves the player more than 10 px.
		assertTrue(centre(EvacuationGameModeActivity.player)[0] > x + 10);
		press(a, KeyEvent.KEYCODE_MENU);
		// NEUTRAL is restart, which relaunches this activity with the same level.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		final Intent restart = shadowOf(a).getNextStartedActivity();
		assertEquals(EvacuationGameModeActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(2, restart.getIntExtra("level", 0));
		assertTrue(a.isFinishing());
		controller.pause().stop().destroy();

		a = start(new Intent().putExtra("level", 2), true);
		press(a, KeyEvent.KEYCODE_MENU);
		// NEGATIVE is exit, which finishes without starting anything.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// A map that can't be read shows the error dialog; the resumed engine leaves the game alone and OK ends the activity cleanly.
	@Test
	public void unreadableMapShowsErrorDialogAndOkEndsTheActivity() throws Exception {
		// Truncated XML, so parsing the map fails.
		final String path = writeUserLevel("broken.tmx", "<map><objectgroup");
		// As in a fresh process: no player left from an earlier game.
		EvacuationGameModeActivity.player = null;
		final EvacuationGameModeActivity a = start(new Intent().putExtra("userLevelPath", path), true);
		final AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.error_map_parser), shadowOf(error).getMessage());
		// Lets 500 ms of frames run with the error shown, so the engine resumes with nothing
		// loaded.
		tick(500);
		click(error, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(a.isFinishing());
		controller.pause().stop().destroy();
	}

	// A zombie chasing a citizen goes on checking the others in turn, past the end of the list, and switches to one that comes closer.
	@Test
	public void zombieChasingACitizenSwitchesToACloserOne() throws Exception {
		start(new Intent().putExtra("level", 1), true);
		final GeneralEntities zombie = EvacuationGameModeActivity.zombiesArray.get(0);
		// Moves the player far off, so the zombie chases citizens instead.
		place(EvacuationGameModeActivity.player, 1100, 1100);
		place(zombie, 700, 600);
		place(EvacuationGameModeActivity.citizensArray.get(0), 850, 600);
		place(EvacuationGameModeActivity.citizensArray.get(1), 400, 1100);
		place(EvacuationGameModeActivity.citizensArray.get(2), 1100, 200);
		tick(200);
		final Field target = zombie.getClass().getDeclaredField("citizenTargetIndex");
		target.setAccessible(true);
		// Citizen 0 is 150 px from the zombie, against about 583 px and 566 px for the others.
		assertEquals(0, target.get(zombie));
		// Citizen 1 now sits 80 px below the zombie, nearer than citizen 0.
		place(EvacuationGameModeActivity.citizensArray.get(1), centre(zombie)[0], centre(zombie)[1] + 80);
		tick(200);
		assertEquals(1, target.get(zombie));
	}

	// The mended faults: a citizen's bullet counts as that citizen's, so a citizen it hits flees from the shooter without throwing.
	@Test
	public void citizenHitByAnotherCitizensBulletFleesFromTheShooter() {
		start(new Intent().putExtra("level", 1), true);
		final Citizen shooter = EvacuationGameModeActivity.citizensArray.get(2);
		final Citizen victim = EvacuationGameModeActivity.citizensArray.get(0);
		// The victim is bitten first, so it stands still (contaminated) and keeps the flight direction the hit gives it.
		place(shooter, 500, 600);
		place(victim, 600, 600);
		place(EvacuationGameModeActivity.zombiesArray.get(0), 615, 600);
		tick(300);
		assertTrue(victim.isContaminated());
		// The shooter fired one shot from its 20.
		assertEquals(19, shooter.getRemainingBullets());
		assertEquals(40, victim.getHealth());
		// Flight points along +x, away from the shooter standing to the left.
		assertEquals(2.3f, victim.getWalkingDirection().x, 0.1f);
		assertEquals(0, victim.getWalkingDirection().y, 0.1f);
		// Every bullet slot is null, so the hit bullet is gone and none is left flying.
		for (int i = 0; i < EvacuationGameModeActivity.bullets.size(); i++) {
			assertNull(EvacuationGameModeActivity.bullets.valueAt(i));
		}
	}

	private static String writeUserLevel(final String name, final String tmx) throws Exception {
		// Marks external storage as mounted before its paths are used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Folder 1 is the evacuation user level folder, the one MainMenuActivity lists for mode 1.
		final File dir = new File(GameConstants.getUserLevelPath(1));
		dir.mkdirs();
		final File file = new File(dir, name);
		// try-with-resources closes the file, so the whole map is written before the game reads
		// it.
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(tmx);
		}
		return file.getPath();
	}
}
