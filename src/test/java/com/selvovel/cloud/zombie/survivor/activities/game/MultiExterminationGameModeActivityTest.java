/*
 * Tests the multiplayer extermination activity, where each controller device id drives its own
 * player, under Robolectric. start builds the activity and sends neutral sticks from devices 1 and
 * 2, so that device 1 becomes player 0 and device 2 player 1. Tests move bodies directly, tick the
 * main looper to run frames, and read the activity's static arrays and private HUD fields through
 * reflection. Some tests load the level 1 map; others write the ARENA user map, whose rooms keep
 * players, zombies and citizens apart until a test moves them together.
 */
package com.selvovel.cloud.zombie.survivor.activities.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.physics.box2d.Body;
import com.selvovel.cloud.zombie.outbreak.R;
import com.selvovel.cloud.zombie.survivor.activities.ui.GameOverActivity;
import com.selvovel.cloud.zombie.survivor.constants.GameConstants;
import com.selvovel.cloud.zombie.survivor.entities.Bullet;
import com.selvovel.cloud.zombie.survivor.entities.multiextermination.Player;
import com.selvovel.cloud.zombie.survivor.entities.multiextermination.Zombie;
import com.selvovel.cloud.zombie.survivor.utils.ActionButton;
import com.selvovel.cloud.zombie.survivor.utils.ActionButton.ActionButtonType;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.andengine.engine.Engine;
import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.andengine.ui.activity.SimpleBaseGameActivity;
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
public class MultiExterminationGameModeActivityTest {

	// A user map: players' room (pistol, SMG, antidote) top left, zombies' room on the right behind water
	// (bullets cross it, nobody walks through), citizens' room (one unarmed, one armed) bottom left.
	private static final String ARENA = "<map width=\"40\" height=\"40\" tilewidth=\"32\" tileheight=\"32\">"
			+ "<objectgroup><properties><property name=\"walls\" value=\"true\"/></properties>"
			+ "<object x=\"0\" y=\"0\" width=\"1280\" height=\"32\"/><object x=\"0\" y=\"1248\" width=\"1280\" height=\"32\"/>"
			+ "<object x=\"0\" y=\"32\" width=\"32\" height=\"1216\"/><object x=\"1248\" y=\"32\" width=\"32\" height=\"1216\"/>"
			+ "<object x=\"640\" y=\"640\" width=\"32\" height=\"608\"/><object x=\"32\" y=\"640\" width=\"608\" height=\"32\"/></objectgroup>"
			+ "<objectgroup><properties><property name=\"water\" value=\"true\"/></properties><object x=\"640\" y=\"32\" width=\"32\" height=\"608\"/></objectgroup>"
			+ "<objectgroup><properties><property name=\"objects\" value=\"true\"/></properties>"
			+ "<object x=\"224\" y=\"144\" width=\"32\" height=\"32\"><properties><property name=\"weapon\" value=\"0\"/><property name=\"bullets\" value=\"45\"/></properties></object>"
			+ "<object x=\"224\" y=\"304\" width=\"32\" height=\"32\"><properties><property name=\"weapon\" value=\"1\"/><property name=\"bullets\" value=\"40\"/></properties></object>"
			+ "<object x=\"128\" y=\"224\" width=\"32\" height=\"32\"><properties><property name=\"antidote\" value=\"true\"/></properties></object></objectgroup>"
			+ "<objectgroup><properties><property name=\"entities\" value=\"true\"/></properties>"
			+ "<object x=\"128\" y=\"128\" width=\"32\" height=\"32\"><properties><property name=\"entity\" value=\"0\"/><property name=\"civilians\" value=\"40\"/></properties></object>"
			+ "<object x=\"928\" y=\"144\" width=\"32\" height=\"32\"><properties><property name=\"entity\" value=\"1\"/><property name=\"number\" value=\"1\"/></properties></object>"
			+ "<object x=\"128\" y=\"928\" width=\"32\" height=\"32\"><properties><property name=\"entity\" value=\"2\"/><property name=\"number\" value=\"1\"/></properties></object>"
			+ "<object x=\"448\" y=\"928\" width=\"32\" height=\"32\"><properties><property name=\"entity\" value=\"3\"/><property name=\"number\" value=\"1\"/>"
			+ "<property name=\"weapon\" value=\"0\"/><property name=\"bullets\" value=\"20\"/></properties></object></objectgroup></map>";

	/**
	 * Not torn down after each test; tests that must free their activity destroy it themselves.
	 */
	private ActivityController<MultiExterminationGameModeActivity> controller;
	private MultiExterminationGameModeActivity activity;

	@Before
	public void setUp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
		// Every tutorial is marked seen, so no dialog blocks the game.
		RuntimeEnvironment.getApplication().getSharedPreferences("Zombdroid", 0).edit().putBoolean("tutorial_extermination_beginning", true)
				.putBoolean("tutorial_weapon", true).putBoolean("tutorial_antidote", true).putBoolean("tutorial_energy", true).commit();
		// Players are numbered by device in the order first seen, process-wide: start from none.
		((List<?>) field(null, OuyaController.class, "controllers")).clear();
	}

	// Two controllers: each moves, aims and fires its own player, and each HUD corner shows its own player.
	@Test
	public void twoControllersDriveTheirOwnPlayersAndHudCorners() throws Exception {
		start(new Intent().putExtra("level", 1).putExtra("playerNum", 2));
		final Player p0 = MultiExterminationGameModeActivity.players[0], p1 = MultiExterminationGameModeActivity.players[1];
		// Starts player 1 50 px above the antidote in level 1, so its move down picks it up.
		place(p1.getBody(), 144, 200);
		tick(16);
		final float x0 = p0.getX(), y1 = p1.getY();
		stick(1, 1, 0, 0, 0);
		stick(2, 0, 1, 0, 0);
		tick(1000);
		// Device 1 holds the right stick for one frame only, so exactly one shot is fired.
		stick(1, 0, 0, 1, 0);
		stick(2, 0, 0, 0, 0);
		tick(16);
		stick(1, 0, 0, 0, 0);
		tick(100);

		assertTrue(p0.getX() > x0 + 50 && p1.getY() > y1 + 20);
		// Aiming right turns player 0 to -90 degrees.
		assertEquals(-90f, p0.getRotation(), 0.01f);
		assertEquals(44, p0.getRemainingBullets());
		// Player 1 never crossed a weapon, so it has no bullets.
		assertEquals(0, p1.getRemainingBullets());
		assertEquals(1, p1.getRemainingAntidotes());
		final Text bullets0 = (Text) hud("remainingBulletsTexts", 0), antidotes1 = (Text) hud("remainingAntidotesTexts", 1);
		assertEquals("44", bullets0.getText().toString());
		assertEquals("0", ((Text) hud("remainingAntidotesTexts", 0)).getText().toString());
		assertEquals("1", antidotes1.getText().toString());
		// A player with no bullets has its bullet count hidden, while its antidote count still
		// shows.
		assertTrue(bullets0.isVisible() && !((Text) hud("remainingBulletsTexts", 1)).isVisible());
		// Player 0's counts are drawn on the left half of the camera, player 1's on the right.
		assertTrue(bullets0.getX() < GameConstants.CAMERA_WIDTH / 2 && antidotes1.getX() > GameConstants.CAMERA_WIDTH / 2);
	}

	// Zombie counts: the map number times 0.5 (at least 1), 1 or 2 by difficulty, times the players.
	@Test
	public void zombieCountsScaleWithPlayersAndDifficulty() throws Exception {
		// Each case is difficulty, players and zombies expected. Difficulty 1 halves level 1's
		// count of 1 to 0.5, and 4 players give 2. With 1 player, 0.5 is raised to the minimum of
		// 1. Difficulty 3 doubles it to 2, and 3 players give 6.
		final int[][] cases = { { 1, 1, 1 }, { 1, 4, 2 }, { 3, 3, 6 } };
		for (int[] c : cases) {
			RuntimeEnvironment.getApplication().getSharedPreferences("Zombdroid", 0).edit().putInt("Difficulty", c[0]).commit();
			start(new Intent().putExtra("level", 1).putExtra("playerNum", c[1]));
			assertEquals(c[1], MultiExterminationGameModeActivity.players.length);
			assertEquals(c[2], MultiExterminationGameModeActivity.zombiesArray.size());
			controller.pause().stop().destroy();
		}
	}

	// Sharing: two players with the same weapon touch; one press of the action button evens their ammo.
	@Test
	public void playersInContactShareAmmoWithTheActionButton() throws Exception {
		startArena(2);
		final Player p0 = MultiExterminationGameModeActivity.players[0], p1 = MultiExterminationGameModeActivity.players[1];
		// The pistol's centre in ARENA: 224 + 16, 144 + 16.
		place(p0.getBody(), 240, 160);
		tick(50);
		// Moved away before firing, so that player 1's pickup afterwards starts from a full 45.
		place(p0.getBody(), 300, 450);
		stick(1, 0, 0, 1, 0);
		tick(16);
		stick(1, 0, 0, 0, 0);
		place(p1.getBody(), 240, 160);
		tick(50);
		assertEquals(44, p0.getRemainingBullets());
		assertEquals(45, p1.getRemainingBullets());

		// 12 px from player 0, so the two bodies touch.
		place(p1.getBody(), 312, 450);
		tick(50);
		final ActionButton button1 = (ActionButton) hud("actionButtons", 1);
		assertTrue(button1.isVisible());
		assertEquals(ActionButtonType.SHARE_AMMO, button1.getButtonType());
		// 44 + 45 = 89, which is split as 44 each.
		press(2, KeyEvent.KEYCODE_BUTTON_B);
		assertEquals(44, p0.getRemainingBullets());
		assertEquals(44, p1.getRemainingBullets());
		assertFalse(button1.isVisible());
	}

	// Mended fault: player 0 (id 10) as fixture B of a player contact was ignored, so it could not share.
	@Test
	public void playerZeroOnSideBOfAContactSharesItsAntidote() throws Exception {
		startArena(2);
		final Player p0 = MultiExterminationGameModeActivity.players[0], p1 = MultiExterminationGameModeActivity.players[1];
		// The antidote's centre, 128 + 16, 224 + 16, so player 0 picks it up.
		place(p0.getBody(), 144, 240);
		// On top of the zombie, so player 1 is bitten.
		place(p1.getBody(), zombie(0).getBody().getPosition().x * 32, zombie(0).getBody().getPosition().y * 32);
		tick(50);
		assertEquals(1, p0.getRemainingAntidotes());
		assertTrue(p1.isContaminated());

		place(p0.getBody(), 300, 450);
		place(p1.getBody(), 312, 450);
		// Box2D puts the fixture with the lower broad-phase id on side A: player 0's, made first. Switching both
		// off and on reuses the freed ids last-freed first, which swaps them and puts player 0 on side B.
		p0.getBody().setActive(false);
		p1.getBody().setActive(false);
		p0.getBody().setActive(true);
		p1.getBody().setActive(true);
		tick(50);
		final ActionButton button0 = (ActionButton) hud("actionButtons", 0);
		assertEquals(ActionButtonType.SHARE_ANTIDOTE, button0.getButtonType());
		// Player 0, on device 1, gives its antidote and cures player 1.
		press(1, KeyEvent.KEYCODE_BUTTON_A);
		assertFalse(p1.isContaminated());
		assertEquals(0, p0.getRemainingAntidotes());
	}

	// Contamination: past 25 s a player turns into a zombie; the game goes on until every player is lost.
	@Test
	public void contaminatedPlayersTurnAndTheGameIsLostWhenAllAreLost() throws Exception {
		startArena(2);
		// Player 1 turns into a third zombie, after the arena's 1 zombie times 2 players, and the
		// game goes on.
		turnIntoZombie(1, 0);
		assertTrue(MultiExterminationGameModeActivity.players[1].isDead());
		assertEquals(3, MultiExterminationGameModeActivity.zombiesArray.size());
		assertFalse(activity.isFinishing());

		// The turned player is index 2; its bite ends the game once player 0 turns too.
		turnIntoZombie(0, 2);
		assertTrue(activity.isFinishing());
		final Intent results = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameOverActivity.class.getName(), results.getComponent().getClassName());
		assertFalse(results.getBooleanExtra("isLevelCleared", true));
		assertTrue(results.getBooleanExtra("playerKilled", false));
		assertEquals(2, results.getIntExtra("gameMode", 0));
		assertEquals(2, results.getIntExtra("playerNum", 0));
		assertEquals(2, results.getIntExtra("gameDifficulty", 0));
	}

	// Mended fault: a lost player's stick drove its destroyed body, a Body object that the next body made (a bullet) reuses.
	@Test
	public void aLostPlayersControllerNoLongerDrivesAnyBody() throws Exception {
		startArena(2);
		final Player p0 = MultiExterminationGameModeActivity.players[0];
		// Picks up the pistol before moving away, so player 0 can fire.
		place(p0.getBody(), 240, 160);
		tick(50);
		place(p0.getBody(), 300, 450);
		turnIntoZombie(1, 0);
		stick(1, 0, 0, 1, 0);
		tick(16);
		stick(1, 0, 0, 0, 0);
		// Device 2 belongs to the lost player; pushing up must leave the bullet flying right at 15
		// units per second.
		stick(2, 0, -1, 0, 0);
		tick(50);
		final Bullet bullet = MultiExterminationGameModeActivity.bullets.get(0);
		assertNotNull(bullet);
		assertEquals(15f, bullet.getBody().getLinearVelocity().x, 0.1f);
	}

	// Mended fault: with player 1 lost, the camera's box kept (0, 0) as a corner and showed half of player 2's position.
	@Test
	public void cameraFollowsTheLivingPlayerOncePlayerOneIsLost() throws Exception {
		startArena(2);
		// Loses player 1, so the camera must follow player 2 alone.
		turnIntoZombie(0, 0);
		final Player p1 = MultiExterminationGameModeActivity.players[1];
		place(p1.getBody(), 300, 450);
		tick(50);
		// Private field declared on the activity, read through reflection.
		final Entity chase = (Entity) field(activity, MultiExterminationGameModeActivity.class, "cameraChaseEntity");
		assertEquals(p1.getX(), chase.getX(), 0.01f);
		assertEquals(p1.getY(), chase.getY(), 0.01f);
	}

	// A zombie chasing a citizen goes on checking the others in turn, past the end of the list, and switches to one that comes closer.
	@Test
	public void zombieChasingACitizenSwitchesToACloserOne() throws Exception {
		start(new Intent().putExtra("level", 1).putExtra("playerNum", 1));
		place(MultiExterminationGameModeActivity.players[0].getBody(), 1100, 1100);
		place(zombie(0).getBody(), 600, 600);
		place(MultiExterminationGameModeActivity.citizensArray.get(0).getBody(), 750, 600);
		place(MultiExterminationGameModeActivity.citizensArray.get(1).getBody(), 150, 1100);
		place(MultiExterminationGameModeActivity.citizensArray.get(2).getBody(), 300, 1150);
		tick(200);
		assertEquals(0, field(zombie(0), Zombie.class, "citizenTargetIndex"));
		// 80 px under the zombie, nearer than citizen 0's 150 px, so the target switches to index
		// 1.
		place(MultiExterminationGameModeActivity.citizensArray.get(1).getBody(), zombie(0).getBody().getPosition().x * 32, zombie(0).getBody().getPosition().y * 32 + 80);
		tick(200);
		assertEquals(1, field(zombie(0), Zombie.class, "citizenTargetIndex"));
	}

	// A user level by path shows its goal, and killing every zombie with enough citizens alive wins it.
	@Test
	public void userLevelIsWonWhenEveryZombieIsDead() throws Exception {
		startArena(1);
		// The goal toast joins the map's file name and its 40% civilians value.
		assertEquals(activity.getString(R.string.toast_citizen_save_percent, "arena", "40%"), ShadowToast.getTextOfLatestToast());
		final Player p0 = MultiExterminationGameModeActivity.players[0];
		// The SMG's centre in ARENA, 224 + 16, 304 + 16.
		place(p0.getBody(), 240, 320);
		tick(50);
		place(p0.getBody(), 600, 160);
		// 120 px to the right, beyond the water, which bullets cross but bodies can't.
		place(zombie(0).getBody(), 720, 160);
		// The SMG fires every 100 ms of real time: aim at the zombie across the water until it is dead.
		final long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			final Zombie z = zombie(0);
			if (z != null) {
				// Aims a unit vector at the zombie's current place every frame, since it moves.
				final float dx = z.getX() - p0.getX(), dy = z.getY() - p0.getY(), d = (float) Math.hypot(dx, dy);
				stick(1, 0, 0, dx / d, dy / d);
			}
			tick(16);
		}
		final Intent results = shadowOf(activity).getNextStartedActivity();
		assertTrue(results.getBooleanExtra("isLevelCleared", false));
		assertEquals(1, results.getIntExtra("zombieKilled", 0));
		assertEquals(40, results.getIntExtra("citizenPercentNeeded", 0));
		assertTrue(results.getBooleanExtra("isUserLevel", false));
		assertEquals(2, results.getIntExtra("gameMode", 0));
		assertEquals(1, results.getIntExtra("playerNum", 0));
		assertEquals(2, results.getIntExtra("gameDifficulty", 0));
	}

	// Mended fault: a citizen's bullet counted as player -1's, so hitting a citizen threw and the bullet stayed.
	@Test
	public void aCitizensBulletHitsAndIsRemoved() throws Exception {
		startArena(1);
		// The armed citizen, the zombie and the unarmed citizen between them stand in one row 90
		// px apart, so the armed one's shot at the zombie hits the citizen.
		place(MultiExterminationGameModeActivity.citizensArray.get(1).getBody(), 200, 944);
		place(MultiExterminationGameModeActivity.citizensArray.get(0).getBody(), 290, 944);
		place(zombie(0).getBody(), 380, 944);
		tick(300);
		assertTrue(MultiExterminationGameModeActivity.citizensArray.get(0).getHealth() < 60);
		// The bullet's slot is cleared after the hit.
		assertNull(MultiExterminationGameModeActivity.bullets.get(0));
	}

	// Pause menu: the controller's menu button pauses; back to game resumes; restart starts the same game again.
	@Test
	public void controllerMenuButtonOpensThePauseMenu() throws Exception {
		start(new Intent().putExtra("level", 1).putExtra("playerNum", 2));
		// The engine lives in a private field of the AndEngine base activity.
		final Engine engine = (Engine) field(activity, SimpleBaseGameActivity.class, "mEngine");
		press(1, KeyEvent.KEYCODE_MENU);
		assertFalse(engine.isRunning());
		AlertDialog pause = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_pause_game), shadowOf(pause).getMessage());
		pause.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tick(16);
		assertTrue(engine.isRunning());

		press(1, KeyEvent.KEYCODE_MENU);
		// The neutral button restarts with the same intent, which keeps playerNum 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		tick(16);
		assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("playerNum", 0));
		assertTrue(activity.isFinishing());
	}

	// Map error: a map that can't be read shows the error dialog, whose OK ends the activity without a crash.
	@Test
	public void unreadableMapShowsTheErrorDialogAndOkEndsTheActivity() throws Exception {
		// A path that doesn't exist at all, so the map parser fails.
		start(new Intent().putExtra("userLevelPath", "/nowhere/missing.tmx").putExtra("playerNum", 2));
		final AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.error_map_parser), shadowOf(error).getMessage());
		// Ticks to check that frames keep running under the dialog without a crash.
		tick(500);
		error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		tick(16);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
	}

	private void start(Intent intent) {
		controller = Robolectric.buildActivity(MultiExterminationGameModeActivity.class, intent).setup();
		activity = controller.get();
		// Registers devices 1 and 2 in this order, which fixes which player each drives.
		stick(1, 0, 0, 0, 0);
		stick(2, 0, 0, 0, 0);
		tick(50);
	}

	private void startArena(int playerNum) throws Exception {
		// External storage must be mounted for the user level folder to be written and read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File map = new File(GameConstants.getUserLevelPath(0), "arena.tmx");
		map.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(map)) {
			writer.write(ARENA);
		}
		start(new Intent().putExtra("userLevelPath", map.getPath()).putExtra("playerNum", playerNum));
	}

	/** Brings the player onto a zombie, lets it bite, then moves its contamination 25 s back. */
	private void turnIntoZombie(int playerNb, int zombieIndex) {
		// Puts the player near the zombie's position so the two bodies overlap and the zombie
		// bites.
		final Player player = MultiExterminationGameModeActivity.players[playerNb];
		place(player.getBody(), zombie(zombieIndex).getX() + 15.5f, zombie(zombieIndex).getY() + 15.5f);
		tick(50);
		assertTrue(player.isContaminated());
		// Puts the bite 25001 ms before the real clock, past the 25 s limit, and the next frames
		// turn the player.
		player.setContaminationTime(System.currentTimeMillis() - 25001);
		tick(50);
	}

	private static Zombie zombie(int index) {
		return MultiExterminationGameModeActivity.zombiesArray.get(index);
	}

	private static void place(Body body, float x, float y) {
		// Pixels to physics units at 32 px each, keeping the body's angle.
		body.setTransform(x / 32f, y / 32f, body.getAngle());
	}

	private void stick(int device, float lx, float ly, float rx, float ry) {
		final MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		final MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, lx);
		coords.setAxisValue(MotionEvent.AXIS_Y, ly);
		coords.setAxisValue(MotionEvent.AXIS_Z, rx);
		coords.setAxisValue(MotionEvent.AXIS_RZ, ry);
		// Unlike the single-player test, the result isn't checked, and events from any device id
		// can be sent.
		activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { properties },
				new MotionEvent.PointerCoords[] { coords }, 0, 0, 1f, 1f, device, 0, InputDevice.SOURCE_JOYSTICK, 0));
	}

	/** Presses a controller button for one frame. */
	private void press(int device, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, 0, device, 0));
		tick(16);
		// The release is sent only after one frame, so the game sees the button held during that
		// frame.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, 0, device, 0));
		tick(16);
	}

	private Object hud(String name, int playerNb) throws Exception {
		// Reads a private per-player array of HUD items and returns player playerNb's entry.
		return ((Object[]) field(activity, MultiExterminationGameModeActivity.class, name))[playerNb];
	}

	private static Object field(Object target, Class<?> type, String name) throws Exception {
		// The field is looked up on the given class, so fields of a superclass like
		// SimpleBaseGameActivity can be read.
		final Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static void tick(long ms) {
		// Moves Robolectric's clock and runs the tasks due, which includes the engine's frames.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}
}
