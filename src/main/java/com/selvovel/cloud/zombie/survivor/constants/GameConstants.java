/*
 * Holds the game's shared tuning values (camera, map, speeds, radii, health, timings, colours,
 * entity IDs and collision bits) as static fields, plus three helpers used with them.
 * distanceBetweenTwoPoints measures straight-line distance, and generateNewWalkDirection turns a
 * speed into a random velocity. getUserLevelPath builds the custom-level folder from external
 * storage state. The camera, map, controls-space and sound-distance fields are not final, so any
 * code can change them at runtime and every reader then sees the new value.
 */
package com.selvovel.cloud.zombie.survivor.constants;

import android.os.Environment;
import android.util.FloatMath;

import com.badlogic.gdx.math.Vector2;

import org.andengine.util.color.Color;
import org.andengine.util.math.MathUtils;

/**
 * Holds only static members; no instance state is used.
 */
public class GameConstants {

	// Relative path to game img resources
	public static final String TEXTURE_PATH = "gfx/";
	public static final String SOUND_PATH = "mfx/";

	// Camera dimensions
	public static int CAMERA_WIDTH = 900;
	/**
	 * With CAMERA_WIDTH this gives a 900 by 320 view.
	 */
	public static int CAMERA_HEIGHT = 320;

	public static int CAMERA_SPEED = 100;
	public static int CAMERA_SPEED_CONTAMINATED = 20;
	public static float CAMERA_ZOOM = 1f;
	public static float CAMERA_ZOOM_CONTAMINATED = 1.1f;
	/**
	 * The start-of-level zoom of 0.25 is a quarter of the normal zoom of 1 and below the
	 * contaminated zoom of 1.1.
	 */
	public static float CAMERA_ZOOM_BEGINING = 0.25f;

	public static int MAP_WIDTH = 1280; // Default map width in pixels
	public static int MAP_HEIGHT = 1280; // Default map height in pixels

	public static int CONTROLS_SCREEN_SPACE = 30;

	// Path for user custom level
	public static final String USER_LEVELS_EXTERMINATION_PATH = "/ZombieSurvivor/maps/extermination";
	public static final String USER_LEVELS_EVACUATION_PATH = "/ZombieSurvivor/maps/evacuation";

	// Path to default levels
	public static final String EXTERMINATION_LEVEL_PATH = "tmx/extermination/level"; // to
																						// which
																						// we
																						// add
																						// the
																						// index
																						// and
																						// the
																						// .tmx
																						// suffix
	public static final String EVACUATION_LEVEL_PATH = "tmx/evacuation/level"; // to
																			// which
																			// we
																			// add
																			// the
																			// index
																			// and
																			// the
																			// .tmx
																			// suffix

	/**
	 * Game constant
	 */

	// Target FPS
	public static final int TARGET_FPS = 60;

	// Font
	public static final int TEXT_FONT_SIZE = 12;

	// Obj Character size
	public static final int PLAYER_SIZE = 31;
	public static final int ZOMBIE_SIZE = 31;
	public static final int CITIZEN_SIZE = 31;

	// Obj Bullet size
	public static final int BULLET_HEIGHT = 5;
	public static final int BULLET_WIDTH = 1;

	// Inter actions
	public static final int INTERACTION_MAX_DISTANCE = 40;

	// Obj Weapon & Antidote
	public static final int WEAPON_SIZE = 20;
	public static final int ANTIDOTE_SIZE = 20;

	// Player Constants
	public static final float PLAYER_MAX_SPEED_NORMAL = 3.3f;
	public static final float PLAYER_MAX_SPEED_CONTAMINATED = 1.5f;
	/**
	 * Tired and contaminated players share one cap of 1.5, so changing the contaminated speed also
	 * changes the tired speed.
	 */
	public static final float PLAYER_MAX_SPEED_TIRED = PLAYER_MAX_SPEED_CONTAMINATED;

	public static final float PLAYER_DRAINED_ENERGY_SPEED = 2.5f;

	public static final float BULLET_SPEED = 15f;

	// Global Citizen constants
	public static final float CITIZEN_SPEED_ESCAPING = 2.3f;
	public static final float CITIZEN_SPEED_WALKING = 1f;

	public static final int CITIZEN_AWARE_RADIUS = 210;
	public static final int CITIZEN_SECURE_RADIUS = 260;

	public static final int CITIZEN_FOLLOW_DISTANCE = 70;
	/**
	 * A follow-speed multiplier of 1.3 scaled onto the 1.0 walking speed would give 1.3.
	 */
	public static final float CITIZEN_SPEED_FOLLOWING_MULTIPLIER = 1.3f;
	public static final int CITIZEN_FOLLOW_RADIUS = 50;

	public static final int CITIZEN_EVACUATION_AREA_RADIUS = 50;

	public static final int CITIZEN_HEALTH = 60;

	/**
	 * Random moving speed
	 */
	public static final float CITIZEN_CONTAMINATED_SPEED_WALKING = 0.45f;

	// Global Zombie constants
	public static final float ZOMBIE_SPEED_FOLLOWING = 2.3f;
	public static final float ZOMBIE_SPEED_WALKING = 1f;

	/**
	 * Health depend on level diffiulty
	 */
	public static final int ZOMBIE_EASY_HEALTH = 50;
	public static final int ZOMBIE_MEDIUM_HEALTH = 65;
	/**
	 * Zombie health rises with difficulty: 50, 65, then 80.
	 */
	public static final int ZOMBIE_HARD_HEALTH = 80;

	public static final int ZOMBIE_AWARE_RADIUS = 230;

	// Global Weapon constants
	public static final int BULLET_PISTOL_FIRE_RATE = 600;
	public static final int BULLET_SMG_FIRE_RATE = 100;
	public static final int BULLET_PISTOL_POWER = 10;
	public static final int BULLET_SMG_POWER = 5;

	// Contamination
	// Duration
	public static final long CONTAMINATION_TIME = 25000; // in millisec
	/**
	 * 25000 ms of contamination is 25 seconds; its 2000 ms animation time is 2 seconds.
	 */
	public static final long CONTAMINATION_ANIMATION_TIME = 2000; // in
																	// millisec
	public static final int CONTAMINATED_HEALTH = 50;
	public static final float CONTAMINATE_GREEN_COLOR = 0.7f;
	public static final float CONTAMINATE_BLUE_COLOR = 0.9f;

	// Energy Bar
	public static final int ENERGY_BAR_WIDTH = 100;
	public static final int ENERGY_BAR_HEIGHT = 10;
	public static final int ENERGY_MAX = 100;
	public static final float ENERGY_RECUP_RATE = 1f;
	/**
	 * The drain rate of 0.075 is far below the recovery rate of 1.
	 */
	public static final float ENERGY_DRAINED_RATE = 0.075f;

	// Colors
	public static final Color BULLET_PISTOL_COLOR = new Color(1, 1, 0, 1);
	/**
	 * Pistol and SMG bullets share the same opaque yellow; AndEngine Color takes red, green, blue
	 * and alpha in 0 to 1.
	 */
	public static final Color BULLET_SMG_COLOR = new Color(1, 1, 0, 1);

	public static final Color ENERGY_BAR_FRAME_COLOR = new Color(0, 0, 0, 1);
	/**
	 * Alpha 0 makes the bar background fully transparent.
	 */
	public static final Color ENERGY_BAR_BACK_COLOR = new Color(1, 1, 1, 0);
	public static final Color ENERGY_BAR_PROGRESS_COLOR = new Color(0, 0.7f,
			0, 1);
	public static final Color ENERGY_BAR_BAD_PROGRESS_COLOR = new Color(0.7f,
			0.7f, 0, 1);
	public static final Color ENERGY_BAR_CRITICAL_PROGRESS_COLOR = new Color(
			0.7f, 0, 0, 1);

	// IDs Sprite
	public static final int PLAYER_1_ID = 10;
	/**
	 * Player sprite IDs 10 to 13 do not overlap the entity IDs 0 to 8 below.
	 */
	public static final int PLAYER_2_ID = 11;
	public static final int PLAYER_3_ID = 12;
	public static final int PLAYER_4_ID = 13;

	/**
	 * Zombie spawn rate in evacuation mode
	 */
	public static final int EVACUATION_MODE_ZOMBIE_SPAWN_RATE = 15000;

	// IDs Entities & Physics engine
	public static final int PLAYER_ID = 0;
	public static final int ZOMBIE_ID = 1;
	public static final int CITIZEN_ID = 2;
	public static final int CITIZEN_WITH_WEAPON_ID = 3;
	public static final int WALL_ID = 4;
	public static final int BULLET_ID = 5;
	public static final int WEAPON_ID = 6;
	public static final int ANTIDOTE_ID = 7;
	/**
	 * Entity type codes run from 0 to 8, each used once.
	 */
	public static final int EVACUATION_AREA_ID = 8;
	
	// Collision filtering
	final public static short CATEGORYBIT_PLAYER = 2;
	final public static short CATEGORYBIT_ZOMBIE = 4;
	final public static short CATEGORYBIT_CITIZEN = 8;
	/**
	 * After the shifts the categories are single distinct bits: wall 1, player 2, zombie 4,
	 * citizen 8, bullets 16, weapons 32, water 64, evacuation area 128.
	 */
	final public static short CATEGORYBIT_WALL = 16 >> 4;
	final public static short CATEGORYBIT_BULLETS = 32 >> 1;
	final public static short CATEGORYBIT_WEAPONS = 64 >> 1;
	final public static short CATEGORYBIT_WATER = 128 >> 1;
	final public static short CATEGORYBIT_EVACUATION_AREA = 256 >> 1;

	/**
	 * Each mask is an OR of the category bits it may touch; for the player it is 8|1|2|4|32|64 =
	 * 111, which leaves out bullets and the evacuation area.
	 */
	final public static short MASKBITS_PLAYER = CATEGORYBIT_CITIZEN
			| CATEGORYBIT_WALL | CATEGORYBIT_PLAYER | CATEGORYBIT_ZOMBIE
			| CATEGORYBIT_WEAPONS | CATEGORYBIT_WATER;
	final public static short MASKBITS_ZOMBIE = CATEGORYBIT_CITIZEN
			| CATEGORYBIT_WALL | CATEGORYBIT_BULLETS | CATEGORYBIT_PLAYER
			| CATEGORYBIT_ZOMBIE | CATEGORYBIT_WATER;
	final public static short MASKBITS_CITIZEN = CATEGORYBIT_ZOMBIE
			| CATEGORYBIT_WALL | CATEGORYBIT_BULLETS | CATEGORYBIT_PLAYER
			| CATEGORYBIT_CITIZEN | CATEGORYBIT_WATER
			| CATEGORYBIT_EVACUATION_AREA;
	/**
	 * This is the citizen mask without the evacuation-area bit: 223 minus 128 gives 95.
	 */
	final public static short MASKBITS_SAFE_CITIZEN = CATEGORYBIT_ZOMBIE
			| CATEGORYBIT_WALL | CATEGORYBIT_WATER | CATEGORYBIT_BULLETS
			| CATEGORYBIT_PLAYER | CATEGORYBIT_CITIZEN;
	final public static short MASKBITS_WALL = CATEGORYBIT_PLAYER
			| CATEGORYBIT_ZOMBIE | CATEGORYBIT_CITIZEN | CATEGORYBIT_BULLETS
			| CATEGORYBIT_WEAPONS;
	final public static short MASKBITS_BULLETS = CATEGORYBIT_ZOMBIE
			| CATEGORYBIT_BULLETS | CATEGORYBIT_WALL | CATEGORYBIT_CITIZEN;
	final public static short MASKBITS_WEAPONS = CATEGORYBIT_PLAYER
			| CATEGORYBIT_WALL | CATEGORYBIT_WATER;
	final public static short MASKBITS_WATER = CATEGORYBIT_PLAYER
			| CATEGORYBIT_ZOMBIE | CATEGORYBIT_CITIZEN | CATEGORYBIT_WEAPONS;
	final public static short MASKBITS_EVACUATION_AREA = CATEGORYBIT_CITIZEN;

	// Mode constants
	public static final int EXTERMINATION_MODE_ALIVE_CITIZEN_PERCENT_DEFAULT = 50;
	public static final int EVACUATION_MODE_ALIVE_CITIZEN_PERCENT_DEFAULT = 50;
	public static final int MULTI_EXTERMINATION_MODE_ALIVE_CITIZEN_PERCENT_DEFAULT = 50;

	/**
	 * Has 11 entries (indices 0 to 10); the evacuation array has 10 and the multi array 11. An
	 * index past the end throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] EXTERMINATION_MODE_ALIVE_CITIZEN_PERCENT = { 25,
			20, 50, 50, 30, 100, 80, 40, 60, 100, 80 };
	public static final int[] EVACUATION_MODE_ALIVE_CITIZEN_PERCENT = { 25,
			20, 50, 30, 30, 100, 50, 60, 40, 100 };
	public static final int[] MULTI_EXTERMINATION_MODE_ALIVE_CITIZEN_PERCENT = {
			25, 20, 50, 50, 30, 100, 80, 40, 60, 100, 80 };

	// Difficulty mode constants (Extermination & Multi Extermination)
	public static final float EASY_ZOMBIES_MAX_NUMBER = 10;
	public static final float EASY_ZOMBIES_MULTIPLIER = 0.5f;
	/**
	 * The multi-player multipliers equal the single-player ones, so they change together.
	 */
	public static final float EASY_MULTI_ZOMBIES_MULTIPLIER = EASY_ZOMBIES_MULTIPLIER;
	public static final float EASY_BULLETS_MULTIPLIER = 1.5f;

	public static final float HARD_ZOMBIES_MAX_NUMBER = 40;
	public static final float HARD_ZOMBIES_MULTIPLIER = 2f;
	public static final float HARD_MULTI_ZOMBIES_MULTIPLIER = HARD_ZOMBIES_MULTIPLIER;
	public static final float HARD_BULLETS_MULTIPLIER = 1.5f;

	public static final float MEDIUM_ZOMBIES_MAX_NUMBER = 20;
	public static final float MEDIUM_MULTI_ZOMBIES_MULTIPLIER = 1f;

	// Range for sound listening
	public static int SOUND_LISTEN_MAX_DISTANCE = 1000;

	// Static util methods
	public static float distanceBetweenTwoPoints(float x0, float y0, float x1,
			float y1) {
		// Gives the Euclidean distance computed in double by Math.pow, then cast to float before
		// the square root. For example, (0,0) to (3,4) gives sqrt(9+16) = 5.
		return FloatMath.sqrt((float) (Math.pow(x0 - x1, 2)
				+ Math.pow(y0 - y1, 2)));
	}

	/**
	 * Returns a velocity whose length equals walkSpeed, pointing in a random whole-degree
	 * direction.
	 */
	public static Vector2 generateNewWalkDirection(float walkSpeed) {
		// Math.random() * 361 lies in [0, 361), and truncation gives an integer from 0 to 360.
		// Both 0 and 360 point the same way, so that direction is drawn twice as often.
		float degrees = ((int) (Math.random() * 361));
		// Degrees are converted to radians first, because FloatMath's trig functions take radians.
		// For example, 90 degrees at speed 2 gives about (0, 2).
		float walkSpeedX = FloatMath.cos(MathUtils.degToRad(degrees))
				* walkSpeed;
		float walkSpeedY = FloatMath.sin(MathUtils.degToRad(degrees))
				* walkSpeed;

		return new Vector2(walkSpeedX, walkSpeedY);
	}

	/**
	 * Give the ad height for the the current device
	 * 
	 * @return the ad height
	 */
	public static int getAdsHeight() {
		return 0;
	}

	/**
	 * Get dynamic path for user levels
	 * 
	 * @param gameMode game mode (0 for extermination)
	 * @return absolute path of the user levels, or an empty path
	 */
	public static String getUserLevelPath(int gameMode) {
		// The storage state is read once, and both branches compare it against it.
		String state = Environment.getExternalStorageState();
		String relativePath;

		String prefix = "";
		// Only 0 selects the extermination folder; every other value, including negatives, selects
		// the evacuation folder.
		switch (gameMode) {
		case 0:
			// Read-only media still counts, since the folder only has to be readable.
			if (Environment.MEDIA_MOUNTED.equals(state)
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				relativePath = USER_LEVELS_EXTERMINATION_PATH;
				prefix = Environment.getExternalStorageDirectory().getPath();
			} else {
				// If external mem Not available or Not Readable, we set the
				// path to an empty path
				relativePath = "";
			}
			break;
		default:
			if (Environment.MEDIA_MOUNTED.equals(state)
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				relativePath = USER_LEVELS_EVACUATION_PATH;
				prefix = Environment.getExternalStorageDirectory().getPath();
			} else {
				// If external mem Not available or Not Readable, we set the
				// path to an empty path
				relativePath = "";
			}
			break;
		}

		// When storage is mounted, the result is the external storage path followed by the
		// relative folder. Otherwise both parts are empty and the result is the empty string.
		return prefix + relativePath;
	}
}
