/*
 * Runs one cooperative multiplayer extermination level on AndEngine with Box2D physics. Settings
 * come from the launching intent and shared preferences, and a TMX map is parsed into static
 * walls, pickups and characters. The scene's update handler calls updateScene once per frame,
 * which polls each player's game controller, moves the camera target, refreshes the HUD, checks
 * win and loss, spawns queued bullets, advances contamination and removes dead entities. Box2D
 * beginContact hands each touching pair to physicsContact, which routes it by the ids stored in
 * each body's EntitiesData. Entity creation and removal are queued with runOnUpdateThread, and the
 * public static collections are how this class and the entity classes share state.
 */
package com.selvovel.cloud.zombie.survivor.activities.game;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.FloatMath;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.google.analytics.tracking.android.EasyTracker;
import com.selvovel.cloud.zombie.outbreak.R;
import com.selvovel.cloud.zombie.survivor.activities.ui.GameOverActivity;
import com.selvovel.cloud.zombie.survivor.constants.DebugConstants;
import com.selvovel.cloud.zombie.survivor.constants.GameConstants;
import com.selvovel.cloud.zombie.survivor.constants.UIConstants;
import com.selvovel.cloud.zombie.survivor.entities.Antidote;
import com.selvovel.cloud.zombie.survivor.entities.Bullet;
import com.selvovel.cloud.zombie.survivor.entities.Bullet.BulletType;
import com.selvovel.cloud.zombie.survivor.entities.EntitiesData;
import com.selvovel.cloud.zombie.survivor.entities.Weapon;
import com.selvovel.cloud.zombie.survivor.entities.multiextermination.Citizen;
import com.selvovel.cloud.zombie.survivor.entities.multiextermination.Player;
import com.selvovel.cloud.zombie.survivor.entities.multiextermination.Zombie;
import com.selvovel.cloud.zombie.survivor.utils.ActionButton;
import com.selvovel.cloud.zombie.survivor.utils.ActionButton.ActionButtonType;
import com.selvovel.cloud.zombie.survivor.utils.ProgressBar;
import com.selvovel.cloud.zombie.survivor.utils.ShakeCamera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.util.FPSLogger;
import org.andengine.extension.physics.box2d.FixedStepPhysicsWorld;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXLoader;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.extension.tmx.TMXObjectGroup;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.input.touch.controller.MultiTouch;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;
import org.andengine.util.math.MathUtils;

import tv.ouya.console.api.OuyaController;

public class MultiExterminationGameModeActivity extends SimpleBaseGameActivity {
	// ===========================================================
	// Fields
	// ===========================================================
	public static final int DEFAULT_PLAYER = 0;
	
	/**
	 * Player count, replaced in onCreateEngineOptions by the intent value, which defaults to 1
	 * there. It sizes every per-player array, scales the zombie count in initMap and is passed to
	 * each Weapon so a map weapon can be collected once per player.
	 */
	private int PLAYER_NUM = 2;
	
	/**
	 * Indexed by player number starting at 0. Slots are filled only when the Runnable queued by
	 * initPlayers runs, so they are null until then. A player who turns into a zombie stays in the
	 * array with isDead set, so code that loops over the array checks both null and isDead.
	 */
	public static Player players[];

	/**
	 * Attached to the scene in this order, so each one draws over the previous. The background
	 * layer holds ground TMX layers, pickups and blood; the objects layer holds characters and
	 * bullets; the top layer holds TMX layers marked top or buildings, which therefore cover
	 * characters.
	 */
	private Entity backgroundLayer, objectsLayer, topLayer;
	/**
	 * An invisible entity that the camera chases. updateCameraPosition moves it every frame to the
	 * middle of the living players, and initPlayers creates it at the spawn point.
	 */
	private Entity cameraChaseEntity;

	/**
	 * Kept so that onDestroy can clear the map's tile sets, properties, layers and object groups.
	 */
	private TMXTiledMap mTMXTiledMap;
	
	private Text fpsText;
	/**
	 * Frames per second formatted with two decimals, rewritten every time the FPSLogger registered
	 * in onCreateScene logs.
	 */
	private String displayedFPS;

	/**
	 * heartBeatsMusic loops while a player is contaminated and replaces the background music until
	 * a cure, a turn into a zombie, or a pause.
	 */
	private Music backgroundMusic, heartBeatsMusic;
	private Sound pistolShotSound, smgShotSound, zombieBiteSound, zombieMoan1Sound, zombieMoan2Sound, ammoSound;
	private boolean vibrate;
	
	/**
	 * Zero-gravity fixed-step world built in onCreateScene. Every character, bullet, pickup and
	 * wall has a body in it.
	 */
	private PhysicsWorld mPhysicsWorld;

	private Scene gameScene;

	private ITextureRegion mOnScreenControlBaseTextureRegion;
	private ITextureRegion mOnScreenControlKnobTextureRegion;
	private TiledTextureRegion mOnScreenActionButtonTextureRegion;
	private TiledTextureRegion weaponIconTexture;

	private TiledTextureRegion player1Texture, player2Texture, player3Texture, player4Texture;
	private TiledTextureRegion zombie1Texture, zombie2Texture, zombie3Texture;
	private TiledTextureRegion citizen1Texture, citizen2Texture, citizen3Texture;

	private HUD hud;
	private ITextureRegion weaponPistolTextureRegion;
	private ITextureRegion weaponSMGTextureRegion;
	private ITextureRegion antidoteTextureRegion;

	private ITextureRegion bloodBiteTextureRegion;
	private ITextureRegion bloodDeath1TextureRegion;
	private ITextureRegion bloodDeath2TextureRegion;
	
	/**
	 * Camera passed to the engine options. It also carries the HUD and is told to unshake and
	 * reset its zoom when a player is cured.
	 */
	private ShakeCamera gameCamera;
	
	/**
	 * Zombies keyed by the zombieIndex counter. Removal stores null under the key instead of
	 * deleting it, so size() counts every zombie ever spawned, and size() minus deadZombie gives
	 * the zombies still alive.
	 */
	public static SparseArray<Zombie> zombiesArray;
	/**
	 * Citizens keyed by the citizenIndex counter. As with zombies, removed entries stay as null so
	 * keys remain stable and size() is the total ever added, which the alive-citizen percentage
	 * uses as its denominator.
	 */
	public static SparseArray<Citizen> citizensArray;
	/**
	 * Bullets keyed by bullets.size() at the moment of creation. Because removal only nulls the
	 * entry, size() grows by one per bullet and each new key is unused.
	 */
	public static SparseArray<Bullet> bullets;
	/**
	 * Weapons and antidotes are appended under key size(), and removal nulls the entry, so keys
	 * are never reused within a level.
	 */
	public static SparseArray<Weapon> weapons;
	public static SparseArray<Antidote> antidotes;
	
	/**
	 * Keys of citizens that are currently contaminated. A level can only end in victory once this
	 * list is empty, and each entry is dropped on a cure, on turning into a zombie, or on removal.
	 */
	public static ArrayList<Integer> contaminatedCitizenIndexArray;
	/**
	 * Keys of zombies waiting to be removed. This class only reads and clears the list in
	 * updateDeadEntities. Because the field is public and static, code outside this class can add
	 * to it.
	 */
	public static ArrayList<Integer> deadZombiesIndexArray;
	public static ArrayList<Integer> deadCitizenIndexArray;
	/**
	 * Keys of citizens that should fire this frame. updateBullets turns each entry into a bullet
	 * and then clears the list.
	 */
	public static ArrayList<Integer> citizenShootIndexArray;
	public static ArrayList<Integer> deadContaminatedIndexArray;

	/**
	 * Once true, updateScene does nothing. gameOver, gameWin and showErrorDialog all set it, so
	 * the end of the game is triggered only once.
	 */
	private boolean isGameOver = false;
	/**
	 * startLevelTime is set in onGameCreated. pauseLevelTime first holds a timestamp and then the
	 * total time spent paused, which is subtracted from the duration reported to the game-over
	 * screen.
	 */
	private long startLevelTime = 0, pauseLevelTime = 0;

	private Text zombieText;
	private Text citizenText;
	private Text contaminatedText;
	private ITextureRegion antidoteIconTextureRegion;
	private ITextureRegion lastZombieArrowTextureRegion;
	
	/**
	 * Level number from the intent, defaulting to 1. It selects the map asset, the alive-citizen
	 * threshold and the background track.
	 */
	private int level;
	private float volumeMusic;
	/**
	 * Static because the static playSound methods read it. A value of 0 silences every effect.
	 */
	private static float volumeSound;
	/**
	 * Difficulty from preferences, defaulting to 2. Case 1 applies the easy multipliers, 2 uses
	 * map values unchanged, and 3 applies the hard multipliers; it also controls when the zombie
	 * arrow appears.
	 */
	private int difficulty;
	/**
	 * Minimum percentage of citizens that must survive to win. It comes from a per-level constant
	 * or, for user levels, a default, and the player entity's civilians property in the map
	 * overrides either.
	 */
	private int aliveCitizenPercentNeeded;
	/**
	 * zombieIndex and citizenIndex are the next keys to use. lastZombieIndex is the key chosen by
	 * chooseZombieArrow, with -1 hiding the arrow. deadCitizen and deadZombie count removals so
	 * the remaining counts can be derived.
	 */
	private int zombieIndex = 0, lastZombieIndex = -1, citizenIndex = 0, deadCitizen = 0, deadZombie = 0;
	private Font mFont;
	/**
	 * The per-player HUD arrays are indexed by player number, allocated in onCreateEngineOptions
	 * and filled in initHUD.
	 */
	private Text remainingBulletsTexts[];
	private Text remainingAntidotesTexts[];
	private Sprite antidoteInventories[];
	private Sprite lastZombieArrow;
	private TiledSprite weaponInventories[];
	private ProgressBar energyBars[];
	private ActionButton actionButtons[];
	
	/**
	 * Set to true when a player aims and may fire, then reset by updateBullets when it spawns the
	 * bullet. Entries are Boolean objects and stay null until the player first aims.
	 */
	private Boolean playerShootingStatus[];
	/**
	 * True while the right stick is aiming, and passed to movePlayer. The entry stays null until
	 * the right stick is first read, so the left-stick movement of that first frame is skipped.
	 */
	private Boolean playerInManualRotationStatus[];

	/**
	 * Set by initMap when a user map path is given. It switches the level name in toasts from the
	 * level number to the file name and is passed to the game-over screen.
	 */
	private boolean isUserLevel;
	/**
	 * Each tutorial flag is loaded from preferences and, the first time its event happens, set to
	 * true, saved and followed by a dialog that pauses the engine.
	 */
	private boolean hasSeenTutorialBeginning = false;
	private boolean hasSeenTutorialWeapon = false;
	private boolean hasSeenTutorialEnergy = false;
	private boolean hasSeenTutorialAntidote = false;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public Engine onCreateEngine(final EngineOptions pEngineOptions) {
		// Caps the engine at GameConstants.TARGET_FPS updates per second.
		return new LimitedFPSEngine(pEngineOptions, GameConstants.TARGET_FPS);
	}

	/**
	 * Called before resources and the scene are created, so the per-player arrays it allocates
	 * exist by the time initHUD and initPlayers index them.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public EngineOptions onCreateEngineOptions() {
		// Main game settings
		level = this.getIntent().getIntExtra(UIConstants.INTENT_EXTRA_LEVEL, 1);
		SharedPreferences prefs = getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		// A missing preference means difficulty 2, which uses the map's bullet and zombie counts
		// with the medium multiplier.
		difficulty = prefs.getInt(UIConstants.SHARED_PREFERENCES_ELEMENT_DIFFICULTY, 2);
		hasSeenTutorialBeginning = prefs.getBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_EXTERMINATION_TUTORIAL_BEGINNING, false);
		hasSeenTutorialWeapon = prefs.getBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_WEAPON, false);
		hasSeenTutorialEnergy = prefs.getBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_ENERGY, false);
		hasSeenTutorialAntidote = prefs.getBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_ANTIDOTE, false);

		// Ouya controllers
		OuyaController.init(this);

		// Initiate number of players
		PLAYER_NUM = this.getIntent().getIntExtra(UIConstants.INTENT_EXTRA_PLAYER_NUM, 1);
		// Every per-player array is sized to the intent's player count. initHUD lays out positions
		// for player numbers 0 to 3 only, and contact routing knows four player ids.
		players = new Player[PLAYER_NUM];
		playerShootingStatus = new Boolean[PLAYER_NUM];
		playerInManualRotationStatus = new Boolean[PLAYER_NUM];
		actionButtons = new ActionButton[PLAYER_NUM];
		energyBars = new ProgressBar[PLAYER_NUM];
		remainingBulletsTexts = new Text[PLAYER_NUM];
		remainingAntidotesTexts = new Text[PLAYER_NUM];
		weaponInventories = new TiledSprite[PLAYER_NUM];
		antidoteInventories = new Sprite[PLAYER_NUM];

		// Camera settings
		final Display display = getWindowManager().getDefaultDisplay();
		final Point displayResolution = new Point();

		// Display.getSize exists from API 13. Older devices use the deprecated width and height
		// getters instead.
		if(android.os.Build.VERSION.SDK_INT > 12){
			display.getSize(displayResolution);
		}else{
			displayResolution.x = display.getWidth();
			displayResolution.y = display.getHeight();
		}

		// The camera height keeps the display's aspect ratio at a fixed width. For example, a
		// width of 800 on a 1280x720 display gives (int)(800 * 720 / 1280) = 450.
		GameConstants.CAMERA_HEIGHT = (int) (GameConstants.CAMERA_WIDTH * ((float)displayResolution.y / (float)displayResolution.x));
		// The camera starts centred on the map at the beginning zoom. initPlayers later jumps it
		// to the spawn point and animates the zoom to CAMERA_ZOOM.
		gameCamera = new ShakeCamera(GameConstants.MAP_WIDTH / 2, GameConstants.MAP_HEIGHT / 2, GameConstants.CAMERA_WIDTH, GameConstants.CAMERA_HEIGHT, GameConstants.CAMERA_SPEED, GameConstants.CAMERA_SPEED, 0.5f);
		gameCamera.setZoomFactorDirect(GameConstants.CAMERA_ZOOM_BEGINING);
		final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(GameConstants.CAMERA_WIDTH, GameConstants.CAMERA_HEIGHT), gameCamera);

		// Multitouch, sound and music must be requested in the options before the engine is
		// created, or the touch controller and audio managers are not set up.
		engineOptions.getTouchOptions().setNeedsMultiTouch(true);
		engineOptions.getAudioOptions().setNeedsSound(true);
		engineOptions.getAudioOptions().setNeedsMusic(true);

		// If multitouch is missing or cannot track separate pointers, an error dialog is shown
		// that sets isGameOver and finishes the activity when dismissed.
		if (MultiTouch.isSupported(this)) {
			if (MultiTouch.isSupportedDistinct(this)) {
			} else {
				showErrorDialog(getString(R.string.error_multitouch));
			}
		} else {
			showErrorDialog(getString(R.string.error_multitouch));
		}
		return engineOptions;
	}

	/**
	 * Loads every texture, sound, music track and font, and creates the static collections. It
	 * must finish before onCreateScene, which plays the music and creates entities with these
	 * regions.
	 */
	@Override
	public void onCreateResources() {

		// Get sounds setting
		SharedPreferences prefs = getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		// Effect and music volumes are read separately. The heartbeat track uses the effect
		// volume, not the music volume.
		volumeMusic = prefs.getFloat(UIConstants.SHARED_PREFERENCES_ELEMENT_MUSIC_VOLUME, UIConstants.MUSIC_DEFAULT_VOLUME);
		volumeSound = prefs.getFloat(UIConstants.SHARED_PREFERENCES_ELEMENT_SOUND_VOLUME, UIConstants.SOUND_DEFAULT_VOLUME);
		vibrate = prefs.getBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_VIBRATE, false);

		/* Load the gfx. */
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath(GameConstants.TEXTURE_PATH);

		/* Players, Zombies, Citizens. */
		final BuildableBitmapTextureAtlas mBitmapTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Characters, buttons and weapon icons share one buildable 512x512 atlas. The last two
		// numbers are the tile columns and rows, so a player sheet is cut into 6 by 3 frames and a
		// zombie sheet into 1 by 7.
		player1Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "char_player1_tiled.png", 6, 3);
		player2Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "char_player2_tiled.png", 6, 3);
		player3Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "char_player3_tiled.png", 6, 3);
		player4Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "char_player4_tiled.png", 6, 3);
		zombie1Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "char_zombie1_tiled.png", 1, 7);
		zombie2Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "char_zombie2_tiled.png", 1, 7);
		zombie3Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "char_zombie3_tiled.png", 1, 7);
		citizen1Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "char_citizen1_tiled.png", 2, 7);
		citizen2Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "char_citizen2_tiled.png", 2, 7);
		citizen3Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "char_citizen3_tiled.png", 2, 7);
		mOnScreenActionButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "button_action.png", 1, 3);
		weaponIconTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "icon_weapons.png", 1, 2);

		try {
			// The atlas must be built, which packs the regions with one pixel of padding, before
			// it can be loaded. A failure is only logged, and loading carries on.
			mBitmapTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 1));
			mBitmapTextureAtlas.load();
		} catch (final Exception e) {
			Debug.e(e);
		}

		/* Video Controls. */
		final BitmapTextureAtlas mOnScreenControlTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 128, TextureOptions.BILINEAR);
		// This atlas is placed by hand: the base sits at x 0 and the knob at x 128 of the 256x128
		// texture.
		mOnScreenControlBaseTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mOnScreenControlTexture, this, "onscreen_control_base.png", 0, 0);
		mOnScreenControlKnobTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mOnScreenControlTexture, this, "onscreen_control_knob.png", 128, 0);
		mOnScreenControlTexture.load();

		/* Objects. */
		final BitmapTextureAtlas objectsTexture = new BitmapTextureAtlas(this.getTextureManager(), 96, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Three 32-pixel-wide images sit side by side at x 0, 32 and 64 of a 96x32 atlas. The
		// blood and icon atlases below use the same scheme.
		weaponPistolTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(objectsTexture, this, "object_weapon_pistol.png", 0, 0);
		weaponSMGTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(objectsTexture, this, "object_weapon_smg.png", 32, 0);
		antidoteTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(objectsTexture, this, "object_antidote.png", 64, 0);
		objectsTexture.load();

		/* Blood gfx. */
		final BitmapTextureAtlas bloodTexture = new BitmapTextureAtlas(this.getTextureManager(), 96, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		bloodBiteTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bloodTexture, this, "blood_bite.png", 0, 0);
		bloodDeath1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bloodTexture, this, "blood_death1.png", 32, 0);
		bloodDeath2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bloodTexture, this, "blood_death2.png", 64, 0);
		bloodTexture.load();

		/* Icons. */
		final BitmapTextureAtlas iconTexture = new BitmapTextureAtlas(this.getTextureManager(), 64, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		antidoteIconTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(iconTexture, this, "icon_antidote.png", 0, 0);
		lastZombieArrowTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(iconTexture, this, "arrow_last_zombie.png", 32, 0);
		iconTexture.load();

		/* Zombies and Citizens Arrays. */
		zombiesArray = new SparseArray<Zombie>();
		// These static collections are recreated every time resources load, so entities and queues
		// from a previous level are dropped.
		citizensArray = new SparseArray<Citizen>();

		/* Bullets Array. */
		bullets = new SparseArray<Bullet>();

		/* Weapons Array. */
		weapons = new SparseArray<Weapon>();

		/* Antidotes Array. */
		antidotes = new SparseArray<Antidote>();

		/* Contaminated Citizens Array. */
		contaminatedCitizenIndexArray = new ArrayList<Integer>();

		/* deadZombies Array. */
		deadZombiesIndexArray = new ArrayList<Integer>();

		/* deadContaminated Array. */
		deadContaminatedIndexArray = new ArrayList<Integer>();

		/* deadCitizen Array. */
		deadCitizenIndexArray = new ArrayList<Integer>();

		/* citizenShoot Array. */
		citizenShootIndexArray = new ArrayList<Integer>();

		/* Load the sounds. */
		SoundFactory.setAssetBasePath(GameConstants.SOUND_PATH);
		// Sounds and music load from the same asset folder. An IOException while loading is only
		// logged.
		MusicFactory.setAssetBasePath(GameConstants.SOUND_PATH);

		try {
			/* Create the sound objects. */
			pistolShotSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "sound_pistol_shot.ogg");
			smgShotSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "sound_smg_shot.ogg");
			ammoSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "sound_weapon_reload.ogg");
			zombieBiteSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "sound_zombie_bite.ogg");
			zombieMoan1Sound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "sound_zombie_moan_1.ogg");
			zombieMoan2Sound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "sound_zombie_moan_2.ogg");

			heartBeatsMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), this, "sound_heart_beats.ogg");
			// The heartbeat loops at the effect volume until it is paused by a cure, a turn into a
			// zombie or an activity pause.
			heartBeatsMusic.setVolume(volumeSound);
			heartBeatsMusic.setLooping(true);

			// Choose the background music
			if (level % 3 == 0) {
				// Level 3 and every multiple of 3 get the first track. Other even levels get the
				// second, and the remaining odd levels get the third: level 6 gives music_1, level
				// 4 gives music_2, and level 5 gives music_3.
				backgroundMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), this, "music_1.ogg");
			} else if (level % 2 == 0) {
				backgroundMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), this, "music_2.ogg");
			} else {
				backgroundMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), this, "music_3.ogg");
			}
			backgroundMusic.setVolume(volumeMusic);
			backgroundMusic.setLooping(true);

		} catch (final IOException e) {
			Debug.e(e);
		}

		// Load fonts
		final BitmapTextureAtlas mFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		// A single white font at TEXT_FONT_SIZE serves every HUD counter. initHUD uses that size
		// to place counters against the bottom edge of their icons.
		mFont = new Font(this.getFontManager(), mFontTexture, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), GameConstants.TEXT_FONT_SIZE, true, Color.WHITE);
		mFont.load();
	}

	@Override
	public Scene onCreateScene() {
		this.mEngine.registerUpdateHandler(new FPSLogger() {
			@Override
			protected void onLogFPS() {
				// mFrames and mSecondsElapsed are the logger's counters for the interval being
				// reported, so the value is the average frame rate over that interval.
				MultiExterminationGameModeActivity.this.displayedFPS = String.format("%.2f", mFrames / mSecondsElapsed);
				super.onLogFPS();
			}
		});

		// The vibrator must be enabled on the engine before any of the mEngine.vibrate calls used
		// for shots, bites and pickups.
		this.mEngine.enableVibrator(this);

		this.gameScene = new Scene() {
		};
		// The three layers are attached before the map loads so that initMap and the add methods
		// can attach TMX layers and entities to them.
		backgroundLayer = new Entity();
		objectsLayer = new Entity();
		topLayer = new Entity();

		this.gameScene.attachChild(backgroundLayer);
		this.gameScene.attachChild(objectsLayer);
		this.gameScene.attachChild(topLayer);

		// Runs 60 fixed physics steps per second with zero gravity, since the game is seen from
		// above. The false argument turns off body sleeping.
		this.mPhysicsWorld = new FixedStepPhysicsWorld(60, new Vector2(0, 0), false);
		// Only beginContact does any work. It forwards every new contact to physicsContact, which
		// runs inside the world step.
		mPhysicsWorld.setContactListener(new ContactListener() {

			@Override
			public void preSolve(final Contact contact, final Manifold pOldManifold) {
			}

			@Override
			public void postSolve(final Contact contact, final ContactImpulse pImpulse) {
			}

			@Override
			public void endContact(final Contact contact) {
			}

			@Override
			public void beginContact(final Contact contact) {
				MultiExterminationGameModeActivity.this.physicsContact(contact);
			}
		});

		// initMap queues wall and entity creation with runOnUpdateThread, so bodies and sprites
		// appear only once the engine starts updating, not during this call.
		this.initMap();

		// The per-frame game logic runs from this handler, and the physics world is registered on
		// the same scene as another handler.
		this.gameScene.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void onUpdate(final float pSecondsElapsed) {
				MultiExterminationGameModeActivity.this.updateScene();
			}

			@Override
			public void reset() {
			}
		});

		// A black clear colour shows wherever no TMX layer covers the map.
		this.gameScene.setBackground(new Background(0, 0, 0));

		// Controls
		this.initAnalogsControls();

		this.gameScene.registerUpdateHandler(mPhysicsWorld);

		// Sound: Start background music
		this.backgroundMusic.play();

		// The HUD is built after initMap so that the per-player arrays are filled for the player
		// count. The players themselves may not exist yet, because their creation is still queued.
		this.initHUD();

		return this.gameScene;
	}

	/**
	 * Marks the level start once the engine has created the game. Level duration is measured from
	 * here minus pauses.
	 */
	@Override
	public void onGameCreated() {
		super.onGameCreated();

		startLevelTime = System.currentTimeMillis();
	}

	/**
	 * Loads the level map and turns its layers and object groups into scene layers, walls, pickups
	 * and characters. Any exception during parsing is caught at the end and shown as a map error
	 * dialog.
	 */
	private void initMap() {
		try {
			// The loader builds tile textures with the same premultiplied bilinear options as the
			// entity atlas.
			final TMXLoader tmxLoader = new TMXLoader(this.getAssets(), this.mEngine.getTextureManager(), TextureOptions.BILINEAR_PREMULTIPLYALPHA, this.getVertexBufferObjectManager());

			// A non-empty user map path loads a map file from storage. Otherwise the bundled asset
			// for the current level number is loaded.
			String userPathLevel = this.getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH);
			if (userPathLevel != null && userPathLevel.length() > 0) {
				this.isUserLevel = true;
				// Default threshold for user maps. The civilians property of the player entity
				// below can still replace it.
				this.aliveCitizenPercentNeeded = GameConstants.MULTI_EXTERMINATION_MODE_ALIVE_CITIZEN_PERCENT_DEFAULT;
				File fXmlFile = new File(userPathLevel);
				// The stream is closed automatically. If the file is missing, the exception is
				// printed and the map stays unset, so the layer loop below throws and the outer
				// catch shows the map error dialog.
				try (FileInputStream fIn = new FileInputStream(fXmlFile)) {
					this.mTMXTiledMap = tmxLoader.load(fIn);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				this.isUserLevel = false;
				// The constants array is indexed from 0, so level 1 reads the first element. A
				// level outside the array throws and ends up in the outer catch.
				this.aliveCitizenPercentNeeded = GameConstants.EXTERMINATION_MODE_ALIVE_CITIZEN_PERCENT[this.level - 1];
				this.mTMXTiledMap = tmxLoader.loadFromAsset(GameConstants.EXTERMINATION_LEVEL_PATH + this.level + ".tmx");
			}

			TMXLayer tmxLayer;
			for (int i = 0; i < this.mTMXTiledMap.getTMXLayers().size(); i++) {
				tmxLayer = this.mTMXTiledMap.getTMXLayers().get(i);
				// A layer whose properties include top=true or buildings=true goes to the top
				// layer so it draws over characters. Every other layer is ground.
				if (tmxLayer.getTMXLayerProperties().containsTMXProperty("top", "true") || tmxLayer.getTMXLayerProperties().containsTMXProperty("buildings", "true")) {
					topLayer.attachChild(tmxLayer);
				} else {
					backgroundLayer.attachChild(tmxLayer);
				}
			}

			boolean isWater = false;
			int bullets;
			/* Iterate objectGroups and create walls, objects and entities. */
			for (final TMXObjectGroup group : this.mTMXTiledMap.getTMXObjectGroups()) {
				// Each object group is classified by a property: walls, water, objects or
				// entities. A group carrying none of them is skipped. Walls and water both become
				// static boxes that differ only in collision filter bits.
				if (group.getTMXObjectGroupProperties().containsTMXProperty("walls", "true")) {
					isWater = false;

					for (final TMXObject object : group.getTMXObjects()) {
						addWall(object.getX(), object.getY(), object.getWidth(), object.getHeight(), isWater, this.getVertexBufferObjectManager());
					}
				} else if (group.getTMXObjectGroupProperties().containsTMXProperty("water", "true")) {
					isWater = true;

					for (final TMXObject object : group.getTMXObjects()) {
						addWall(object.getX(), object.getY(), object.getWidth(), object.getHeight(), isWater, this.getVertexBufferObjectManager());
					}
				} else if (group.getTMXObjectGroupProperties().containsTMXProperty("objects", "true")) {
					for (final TMXObject object : group.getTMXObjects()) {
						// The map's weapon property is compared as text with the BulletType
						// ordinal, so renumbering the enum changes which map value means pistol or
						// SMG.
						if (object.getTMXObjectProperties().containsTMXProperty("weapon", Integer.toString(BulletType.PISTOL.ordinal()))) {
							bullets = 0;
							for (int i = 0; i < object.getTMXObjectProperties().size(); i++) {
								if (object.getTMXObjectProperties().get(i).getName().equals("bullets")) {
									// Easy and hard scale the bullets value by a multiplier and
									// truncate, while medium parses it as a whole number. For
									// example, 20 bullets with a multiplier of 1.5 gives 30. An
									// unknown difficulty leaves 0.
									switch (difficulty) {
									case 1:
										bullets = (int) (Float.parseFloat(object.getTMXObjectProperties().get(i).getValue()) * GameConstants.EASY_BULLETS_MULTIPLIER);
										break;
									case 2:
										bullets = Integer.parseInt(object.getTMXObjectProperties().get(i).getValue());
										break;
									case 3:
										bullets = (int) (Float.parseFloat(object.getTMXObjectProperties().get(i).getValue()) * GameConstants.HARD_BULLETS_MULTIPLIER);
										break;
									default:
										break;
									}
								}
							}
							// Pickups are placed at the centre of the TMX object, and addWeapon
							// moves the sprite a further 10 units up and left.
							addWeapon(object.getX() + object.getWidth() / 2, object.getY() + object.getHeight() / 2, BulletType.PISTOL, bullets, true);
						} else if (object.getTMXObjectProperties().containsTMXProperty("weapon", Integer.toString(BulletType.SMG.ordinal()))) {
							bullets = 0;
							for (int i = 0; i < object.getTMXObjectProperties().size(); i++) {
								if (object.getTMXObjectProperties().get(i).getName().equals("bullets")) {
									switch (difficulty) {
									case 1:
										bullets = (int) (Float.parseFloat(object.getTMXObjectProperties().get(i).getValue()) * GameConstants.EASY_BULLETS_MULTIPLIER);
										break;
									case 2:
										bullets = Integer.parseInt(object.getTMXObjectProperties().get(i).getValue());
										break;
									case 3:
										bullets = (int) (Float.parseFloat(object.getTMXObjectProperties().get(i).getValue()) * GameConstants.HARD_BULLETS_MULTIPLIER);
										break;
									default:
										break;
									}
								}
							}
							addWeapon(object.getX() + object.getWidth() / 2, object.getY() + object.getHeight() / 2, BulletType.SMG, bullets, true);
						} else if (object.getTMXObjectProperties().containsTMXProperty("antidote", "true")) {
							// Antidotes go to the background layer at the object's centre. They
							// have no count or difficulty scaling.
							addAntidote(object.getX() + object.getWidth() / 2, object.getY() + object.getHeight() / 2);
						}
					}
				} else if (group.getTMXObjectGroupProperties().containsTMXProperty("entities", "true")) {
					for (final TMXObject object : group.getTMXObjects()) {
						int number = 0;
						// One entity object of PLAYER_ID spawns every player at its centre. Its
						// civilians property, when present, sets the percentage of citizens that
						// must survive.
						if (object.getTMXObjectProperties().containsTMXProperty("entity", Integer.toString(GameConstants.PLAYER_ID))) {
							for (int i = 0; i < object.getTMXObjectProperties().size(); i++) {
								if (object.getTMXObjectProperties().get(i).getName().equals("civilians")) {
									this.aliveCitizenPercentNeeded = Integer.parseInt(object.getTMXObjectProperties().get(i).getValue());

								}
							}
							this.initPlayers(object.getX() + object.getWidth() / 2, object.getY() + object.getHeight() / 2, PLAYER_NUM);
						} else if (object.getTMXObjectProperties().containsTMXProperty("entity", Integer.toString(GameConstants.ZOMBIE_ID))) {
							for (int i = 0; i < object.getTMXObjectProperties().size(); i++) {
								if (object.getTMXObjectProperties().get(i).getName().equals("number")) {
									switch (difficulty) {
									case 1:
										// The zombie count scales with difficulty and player
										// count, truncated to a whole number. Only easy keeps at
										// least one: a value of 1 with a multiplier of 0.5 and one
										// player gives (int)0.5 = 0, which Math.max raises to 1.
										number = Math.max(1,(int) (Integer.parseInt(object.getTMXObjectProperties().get(i).getValue()) * GameConstants.EASY_MULTI_ZOMBIES_MULTIPLIER * PLAYER_NUM));
										break;
									case 2:
										number = (int) (Integer.parseInt(object.getTMXObjectProperties().get(i).getValue()) * GameConstants.MEDIUM_MULTI_ZOMBIES_MULTIPLIER * PLAYER_NUM);
										break;
									case 3:
										number = (int) (Integer.parseInt(object.getTMXObjectProperties().get(i).getValue()) * GameConstants.HARD_MULTI_ZOMBIES_MULTIPLIER * PLAYER_NUM);
										break;
									default:
										break;
									}
								}
							}
							// Every zombie of this object spawns at the same centre point. Each
							// addZombie call queues its own Runnable, so they are created in order
							// on the update thread.
							for (int i = 0; i < number; i++) {
								this.addZombie(object.getX() + object.getWidth() / 2, object.getY() + object.getHeight() / 2);
							}
						} else if (object.getTMXObjectProperties().containsTMXProperty("entity", Integer.toString(GameConstants.CITIZEN_ID))) {
							for (int i = 0; i < object.getTMXObjectProperties().size(); i++) {
								if (object.getTMXObjectProperties().get(i).getName().equals("number")) {
									// The citizen count comes straight from the map, with no
									// difficulty or player-count scaling.
									number = Integer.parseInt(object.getTMXObjectProperties().get(i).getValue());
								}
							}
							for (int i = 0; i < number; i++) {
								this.addCitizen(object.getX() + object.getWidth() / 2, object.getY() + object.getHeight() / 2);
							}
						} else if (object.getTMXObjectProperties().containsTMXProperty("entity", Integer.toString(GameConstants.CITIZEN_WITH_WEAPON_ID))) {
							// The counters are reset because bullets is shared by every object in
							// the group, and a missing property must not inherit the previous
							// object's value.
							number = 0;
							bullets = 0;
							for (int i = 0; i < object.getTMXObjectProperties().size(); i++) {
								if (object.getTMXObjectProperties().get(i).getName().equals("number")) {
									number = Integer.parseInt(object.getTMXObjectProperties().get(i).getValue());
								} else if (object.getTMXObjectProperties().get(i).getName().equals("bullets")) {
									bullets = Integer.parseInt(object.getTMXObjectProperties().get(i).getValue());
								}
							}
							// The weapon type is read per citizen. If the weapon property matches
							// neither pistol nor SMG, none of the citizens for this object is
							// created.
							for (int i = 0; i < number; i++) {
								if (object.getTMXObjectProperties().containsTMXProperty("weapon", Integer.toString(BulletType.PISTOL.ordinal()))) {
									this.addCitizenWithWeapon(object.getX() + object.getWidth() / 2, object.getY() + object.getHeight() / 2, bullets, BulletType.PISTOL);
								} else if (object.getTMXObjectProperties().containsTMXProperty("weapon", Integer.toString(BulletType.SMG.ordinal()))) {
									this.addCitizenWithWeapon(object.getX() + object.getWidth() / 2, object.getY() + object.getHeight() / 2, bullets, BulletType.SMG);
								}
							}
						}
					}
				}
			}
		} catch (final Exception e) {
			// Whatever entities were queued before the failure are still created, but the error
			// dialog finishes the activity once dismissed.
			e.printStackTrace();
			showErrorDialog(getString(R.string.error_map_parser));
		}
	}
	
	public static Player getPlayer(int playerNb) {
		// A player number past the end of the array falls back to DEFAULT_PLAYER, so with two
		// players getPlayer(3) returns players[0]. An empty array gives null, and a slot not yet
		// filled by initPlayers also gives null.
		return playerNb < players.length ? players[playerNb] : players.length > 0 ? players[DEFAULT_PLAYER] : null;
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The menu key opens the pause dialog, and the event is still passed to the controller
			// library afterwards.
			pauseMenu();
			break;
		}

		// Key events must reach OuyaController so that its per-controller button state, polled in
		// updateControllerButtons, stays current. The activity's own handling runs only when the
		// library does not claim the event.
		boolean handled = OuyaController.onKeyDown(keyCode, event);
		return handled || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Releases are forwarded too, so getButton stops reporting a button once it is let go.
		boolean handled = OuyaController.onKeyUp(keyCode, event);
		return handled || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(final MotionEvent event) {
		// Analog stick motion arrives as generic motion events. Forwarding them keeps the axis
		// values read in updateControllerAxis up to date.
		boolean handled = OuyaController.onGenericMotionEvent(event);
		return handled || super.onGenericMotionEvent(event);
	}
	
	private void updateControllers(){
		// Controllers are looked up by player number. A player with no controller, or a dead one,
		// is skipped.
		for (int i = 0; i < players.length; i++) {
			if(getPlayer(i) != null && !getPlayer(i).isDead()){
				// Controllers are matched to players by number through the library. A player with
				// no assigned controller gets no movement or actions that frame.
				OuyaController controllerPlayer = OuyaController.getControllerByPlayer(i);
				// Check if player is on controller
				if (controllerPlayer != null) {
					updateControllerAxis(controllerPlayer, i);
					updateControllerButtons(controllerPlayer, i);
				}
			}
		}
		
		// The camera target is moved every frame even when no controller is attached, so it keeps
		// tracking players moved by physics.
		this.updateCameraPosition();
	}
	
	private void updateCameraPosition(){
		// Builds the bounding box of all living players and puts the camera target at its centre.
		// Players at (100,50) and (300,250) give a box from 100 to 300 and 50 to 250, so the
		// target goes to (200,150). With no living player every bound stays 0 and the target goes
		// to (0,0).
		float minX = 0, minY = 0, maxX = 0, maxY = 0;
		boolean boxStarted = false;
		for (int i = 0; i < players.length; i++) {
			if(getPlayer(i) != null && !getPlayer(i).isDead()){
				if(!boxStarted){
					boxStarted = true;
					minX = getPlayer(i).getX();
					minY = getPlayer(i).getY();
					maxX = getPlayer(i).getX();
					maxY = getPlayer(i).getY();
				}else{
					if(getPlayer(i).getX() < minX){
						minX = getPlayer(i).getX();
					}
					if(getPlayer(i).getX() > maxX){
						maxX = getPlayer(i).getX();
					}
					if(getPlayer(i).getY() < minY){
						minY = getPlayer(i).getY();
					}
					if(getPlayer(i).getY() > maxY){
						maxY = getPlayer(i).getY();
					}
				}
			}
		}

		// Camera
		final float cameraX = maxX - ((maxX - minX) * 0.5f);
		final float cameraY = maxY - ((maxY - minY) * 0.5f);
		this.cameraChaseEntity.setX(cameraX);
		this.cameraChaseEntity.setY(cameraY);
	}

	private void updateControllerAxis(OuyaController controllerPlayer, int playerNb){
		float x, y;

		// Left stick (axes 0, 1): movement
		x = controllerPlayer.getAxisValue(OuyaController.AXIS_LS_X);
		// Stick values run from -1 to 1 on each axis, and y grows downward, as on the screen.
		y = controllerPlayer.getAxisValue(OuyaController.AXIS_LS_Y);

		// Dead zone of radius 0.25, compared on squared values to avoid a square root. For
		// example, x=0.2 and y=0.1 give 0.05, which is under 0.0625, so both become zero.
		if (((x) * (x) + (y) * (y)) < 0.25 * 0.25f) {
			x = 0f;
			y = 0f;
		}
		// Movement waits until the right stick has been read once, because that is what first sets
		// the manual rotation flag passed to movePlayer.
		if(playerInManualRotationStatus[playerNb] != null){
			getPlayer(playerNb).movePlayer(x, y, playerInManualRotationStatus[playerNb]);	
		}

		// Right stick (axes 11, 14): aiming
		x = controllerPlayer.getAxisValue(OuyaController.AXIS_RS_X);
		// The right stick gets the same dead zone, so a small drift neither rotates nor fires.
		y = controllerPlayer.getAxisValue(OuyaController.AXIS_RS_Y);

		if (((x) * (x) + (y) * (y)) < 0.25 * 0.25f) {
			x = 0f;
			y = 0f;
		}

		// Rotate/shoot at a determined direction
		if (((y != 0f) || (x != 0f)) && (getPlayer(playerNb).getRemainingBullets() > 0)) {
			// Aiming needs a deflected stick and at least one bullet. Without bullets the flag is
			// cleared and the player is not turned by the right stick.
			playerInManualRotationStatus[playerNb] = true;
			// atan2(-x, y) gives the body angle in radians with 0 facing down the screen. A stick
			// pushed right (x=1, y=0) gives -π/2, or -90 degrees, which addPlayerBullet turns back
			// into a rightward direction.
			final float rotareTo = (float) Math.atan2(-x, y);
			// The body is rotated about its world centre and the sprite is given the same angle in
			// degrees. The player's physics connector does not copy rotation, so both must be set
			// here.
			getPlayer(playerNb).getBody().setTransform(getPlayer(playerNb).getBody().getWorldCenter(), rotareTo);
			getPlayer(playerNb).setRotation(MathUtils.radToDeg(rotareTo));

			// Firing is only queued here when the player's own canFire allows it. updateBullets
			// creates the bullet later in the same updateScene pass.
			if (getPlayer(playerNb).canFire()) {
				getPlayer(playerNb).setBulletRotation(rotareTo);
				playerShootingStatus[playerNb] = true;
			}
		} else {
			playerInManualRotationStatus[playerNb] = false;
		}
	}
	
	private void updateControllerButtons(OuyaController controllerPlayer, int playerNb){
		// Any face button or shoulder button triggers the action
		if (controllerPlayer.getButton(OuyaController.BUTTON_O) || controllerPlayer.getButton(OuyaController.BUTTON_U) || controllerPlayer.getButton(OuyaController.BUTTON_Y)
				|| controllerPlayer.getButton(OuyaController.BUTTON_A) || controllerPlayer.getButton(OuyaController.BUTTON_R1) || controllerPlayer.getButton(OuyaController.BUTTON_L1)) {
			// The action depends on the type last given to this player's button by contamination,
			// an antidote pickup or an interaction. NONE does nothing.
			switch(actionButtons[playerNb].getButtonType()){
			case ANTIDOTE:
				// Self-cure. The ANTIDOTE type is only given to a contaminated player who has at
				// least one antidote, so the count does not go below zero through this path.
				if(getPlayer(playerNb).isContaminated()){
					uncontaminatePlayer(playerNb);
					getPlayer(playerNb).setRemainingAntidotes(getPlayer(playerNb).getRemainingAntidotes() - 1);
				}
				break;
			
			case SHARE_AMMO:
				if(getPlayer(playerNb).getInteractPlayerIndex() >= 0){
					// Ammo is pooled and split evenly with integer division. For example, 7 and 2
					// bullets give (7 + 2) / 2 = 4 to each side.
					final int totalBullets = (getPlayer(getPlayer(playerNb).getInteractPlayerIndex()).getRemainingBullets() + getPlayer(playerNb).getRemainingBullets()) / 2;
					getPlayer(getPlayer(playerNb).getInteractPlayerIndex()).setRemainingBullets(totalBullets);
					getPlayer(playerNb).setRemainingBullets(totalBullets);
					this.playSound(ammoSound, false);
				}else if(getPlayer(playerNb).getInteractCitizenIndex() >= 0){
					// The citizen path uses the citizen key stored by interactWithCivilians and
					// splits bullets the same way.
					final int totalBullets = (citizensArray.get(getPlayer(playerNb).getInteractCitizenIndex()).getRemainingBullets() + getPlayer(playerNb).getRemainingBullets()) / 2;
					citizensArray.get(getPlayer(playerNb).getInteractCitizenIndex()).setRemainingBullets(totalBullets);
					getPlayer(playerNb).setRemainingBullets(totalBullets);
					this.playSound(ammoSound, false);
				}
				break;
				
			case SHARE_ANTIDOTE:
				if(getPlayer(playerNb).getInteractPlayerIndex() >= 0){
					// Curing the partner costs one antidote and needs both a contaminated partner
					// and a stock above zero. The partner's tint is reset to white at once.
					if(getPlayer(getPlayer(playerNb).getInteractPlayerIndex()).isContaminated() && getPlayer(playerNb).getRemainingAntidotes() > 0){
						this.uncontaminatePlayer(getPlayer(playerNb).getInteractPlayerIndex());
						getPlayer(getPlayer(playerNb).getInteractPlayerIndex()).setColor(1f, 1f, 1f, 1f);
						getPlayer(playerNb).setRemainingAntidotes(getPlayer(playerNb).getRemainingAntidotes() - 1);
					}
				}else if(getPlayer(playerNb).getInteractCitizenIndex() >= 0){
					// The same cure applies to a citizen, which also removes it from the
					// contaminated list through uncontaminateCitizen.
					if(citizensArray.get(getPlayer(playerNb).getInteractCitizenIndex()).isContaminated() && getPlayer(playerNb).getRemainingAntidotes() > 0){
						this.uncontaminateCitizen(getPlayer(playerNb).getInteractCitizenIndex());
						citizensArray.get(getPlayer(playerNb).getInteractCitizenIndex()).setColor(1f, 1f, 1f, 1f);
						getPlayer(playerNb).setRemainingAntidotes(getPlayer(playerNb).getRemainingAntidotes() - 1);
					}
				}
				break;

			default:
				break;
			}

			// After any press the button is hidden, taken out of the touch areas and reset to
			// NONE. A button that is still held then does nothing until an event gives the button
			// a new type.
			actionButtons[playerNb].setVisible(false);
			hud.unregisterTouchArea(actionButtons[playerNb]);
			actionButtons[playerNb].setButtonType(ActionButtonType.NONE);
		}

		// Pause Game (menu button)
		if (controllerPlayer.getButton(OuyaController.BUTTON_MENU)) {
			// The pause dialog stops the engine, so update handlers stop running until the player
			// resumes.
			pauseMenu();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void initAnalogsControls() {
	}

	/**
	 * Builds one set of counters, icons, energy bar and action button per player in that player's
	 * screen corner: player 0 top left, 1 top right, 2 bottom left and 3 bottom right. It then
	 * adds the shared nearest-zombie arrow and attaches the HUD to the camera.
	 */
	private void initHUD() {
		this.hud = new HUD();
		for(int playerNb = 0; playerNb < players.length; playerNb++){
			float remainingBulletsX = 0, remainingBulletsY = 0, remainingAntidotesX = 0, remainingAntidotesY = 0, energyBarX = 0, energyBarY = 0, actionButtonX = 0, actionButtonY = 0;
			float weaponInventoryX = 0, weaponInventoryY = 0, antidoteInventoryX = 0, antidoteInventoryY = 0;
			// In each corner the antidote icon sits at the edge and the weapon icon next to it
			// toward the centre. The energy bar sits below the icons for top corners and above
			// them for bottom corners, and the action button sits beyond the bar. Player numbers
			// above 3 keep every position at 0.
			switch(playerNb){
			case 0:
				antidoteInventoryX = GameConstants.CONTROLS_SCREEN_SPACE;
				antidoteInventoryY = GameConstants.CONTROLS_SCREEN_SPACE;
				// The weapon icon starts one gap after the antidote icon. For example, with a gap
				// of 10 and a 32-wide icon it is at 32 + 10 + 10 = 52.
				weaponInventoryX = antidoteIconTextureRegion.getWidth() + antidoteInventoryX + GameConstants.CONTROLS_SCREEN_SPACE;
				weaponInventoryY = GameConstants.CONTROLS_SCREEN_SPACE;
				remainingBulletsX = weaponInventoryX + 1;
				// Counters are placed so their baseline sits one unit inside the bottom of their
				// icon: the icon top, plus the icon height, minus the font size, minus 1.
				remainingBulletsY = GameConstants.CONTROLS_SCREEN_SPACE + this.weaponIconTexture.getHeight() - GameConstants.TEXT_FONT_SIZE - 1;
				remainingAntidotesX = antidoteIconTextureRegion.getWidth() + antidoteInventoryX - 6 - 1;
				remainingAntidotesY = GameConstants.CONTROLS_SCREEN_SPACE + antidoteIconTextureRegion.getHeight() - GameConstants.TEXT_FONT_SIZE - 1;
				energyBarX = GameConstants.CONTROLS_SCREEN_SPACE;
				energyBarY = weaponIconTexture.getHeight() + weaponInventoryY + GameConstants.CONTROLS_SCREEN_SPACE;
				actionButtonX = GameConstants.CONTROLS_SCREEN_SPACE;
				actionButtonY = GameConstants.ENERGY_BAR_HEIGHT + energyBarY + GameConstants.CONTROLS_SCREEN_SPACE;
				break;
			case 1:
				antidoteInventoryX = GameConstants.CAMERA_WIDTH - antidoteIconTextureRegion.getWidth() - GameConstants.CONTROLS_SCREEN_SPACE;
				antidoteInventoryY = GameConstants.CONTROLS_SCREEN_SPACE;
				weaponInventoryX = antidoteInventoryX - GameConstants.CONTROLS_SCREEN_SPACE - this.weaponIconTexture.getWidth();
				weaponInventoryY = GameConstants.CONTROLS_SCREEN_SPACE;
				remainingBulletsX = weaponInventoryX + 1;
				remainingBulletsY = GameConstants.CONTROLS_SCREEN_SPACE + this.weaponIconTexture.getHeight() - GameConstants.TEXT_FONT_SIZE - 1;
				remainingAntidotesX = antidoteIconTextureRegion.getWidth() + antidoteInventoryX - 6 - 1;
				remainingAntidotesY = GameConstants.CONTROLS_SCREEN_SPACE + antidoteIconTextureRegion.getHeight() - GameConstants.TEXT_FONT_SIZE - 1;
				energyBarX = GameConstants.CAMERA_WIDTH - GameConstants.ENERGY_BAR_WIDTH - GameConstants.CONTROLS_SCREEN_SPACE;
				energyBarY = weaponIconTexture.getHeight() + weaponInventoryY + GameConstants.CONTROLS_SCREEN_SPACE;
				// Right-hand corners subtract the element's own width from the camera width, so
				// the element's right edge stays one gap inside the screen.
				actionButtonX = GameConstants.CAMERA_WIDTH - this.mOnScreenActionButtonTextureRegion.getWidth() - GameConstants.CONTROLS_SCREEN_SPACE;
				actionButtonY = GameConstants.ENERGY_BAR_HEIGHT + energyBarY + GameConstants.CONTROLS_SCREEN_SPACE;
				break;
			case 2:
				antidoteInventoryX = GameConstants.CONTROLS_SCREEN_SPACE;
				antidoteInventoryY = GameConstants.CAMERA_HEIGHT - antidoteIconTextureRegion.getHeight() - GameConstants.CONTROLS_SCREEN_SPACE;
				weaponInventoryX = antidoteIconTextureRegion.getWidth() + antidoteInventoryX + GameConstants.CONTROLS_SCREEN_SPACE;
				weaponInventoryY = GameConstants.CAMERA_HEIGHT - this.weaponIconTexture.getHeight() - GameConstants.CONTROLS_SCREEN_SPACE;
				remainingBulletsX = weaponInventoryX + 1;
				remainingBulletsY = GameConstants.CAMERA_HEIGHT - GameConstants.CONTROLS_SCREEN_SPACE - GameConstants.TEXT_FONT_SIZE - 1;
				remainingAntidotesX = antidoteIconTextureRegion.getWidth() + antidoteInventoryX - 6 - 1;
				remainingAntidotesY = GameConstants.CAMERA_HEIGHT - GameConstants.CONTROLS_SCREEN_SPACE - GameConstants.TEXT_FONT_SIZE - 1;
				energyBarX = GameConstants.CONTROLS_SCREEN_SPACE;
				energyBarY = weaponInventoryY - GameConstants.ENERGY_BAR_HEIGHT - GameConstants.CONTROLS_SCREEN_SPACE;
				actionButtonX = GameConstants.CONTROLS_SCREEN_SPACE;
				// For bottom corners the button stacks upward above the energy bar, with an extra
				// 10 units of space.
				actionButtonY = energyBarY - 10 - this.mOnScreenActionButtonTextureRegion.getHeight() - GameConstants.CONTROLS_SCREEN_SPACE;
				break;
			case 3:
				antidoteInventoryX = GameConstants.CAMERA_WIDTH - antidoteIconTextureRegion.getWidth() - GameConstants.CONTROLS_SCREEN_SPACE;
				antidoteInventoryY = GameConstants.CAMERA_HEIGHT - antidoteIconTextureRegion.getHeight() - GameConstants.CONTROLS_SCREEN_SPACE;
				weaponInventoryX = antidoteInventoryX - GameConstants.CONTROLS_SCREEN_SPACE - this.weaponIconTexture.getWidth();
				weaponInventoryY = GameConstants.CAMERA_HEIGHT - this.weaponIconTexture.getHeight() - GameConstants.CONTROLS_SCREEN_SPACE;
				remainingBulletsX = weaponInventoryX + 1;
				remainingBulletsY = GameConstants.CAMERA_HEIGHT - GameConstants.CONTROLS_SCREEN_SPACE - GameConstants.TEXT_FONT_SIZE - 1;
				remainingAntidotesX = antidoteIconTextureRegion.getWidth() + antidoteInventoryX - 6 - 1;
				remainingAntidotesY = GameConstants.CAMERA_HEIGHT - GameConstants.CONTROLS_SCREEN_SPACE - GameConstants.TEXT_FONT_SIZE - 1;
				energyBarX = GameConstants.CAMERA_WIDTH - GameConstants.ENERGY_BAR_WIDTH - GameConstants.CONTROLS_SCREEN_SPACE;
				energyBarY = weaponInventoryY - GameConstants.ENERGY_BAR_HEIGHT - GameConstants.CONTROLS_SCREEN_SPACE;
				actionButtonX = GameConstants.CAMERA_WIDTH - this.mOnScreenActionButtonTextureRegion.getWidth() - GameConstants.CONTROLS_SCREEN_SPACE;
				actionButtonY = energyBarY - 10 - this.mOnScreenActionButtonTextureRegion.getHeight() - GameConstants.CONTROLS_SCREEN_SPACE;
				break;
			}

			this.weaponInventories[playerNb] = new TiledSprite(weaponInventoryX, weaponInventoryY, this.weaponIconTexture, this.getVertexBufferObjectManager());
			this.antidoteInventories[playerNb] = new Sprite(antidoteInventoryX, antidoteInventoryY, antidoteIconTextureRegion, this.getVertexBufferObjectManager());
			// The bullet counter has room for four characters (up to 9999) and the antidote
			// counter for one.
			this.remainingBulletsTexts[playerNb] = new Text(remainingBulletsX, remainingBulletsY, this.mFont, "", "XXXX".length(), this.getVertexBufferObjectManager());
			this.remainingAntidotesTexts[playerNb] = new Text(remainingAntidotesX, remainingAntidotesY, this.mFont, "", "X".length(), this.getVertexBufferObjectManager());
			this.energyBars[playerNb] = new ProgressBar(gameCamera, energyBarX, energyBarY, GameConstants.ENERGY_BAR_WIDTH, GameConstants.ENERGY_BAR_HEIGHT, this.getVertexBufferObjectManager());
			this.actionButtons[playerNb] = new ActionButton(actionButtonX, actionButtonY, this.mOnScreenActionButtonTextureRegion, this.getVertexBufferObjectManager());

			// The action button stays hidden and out of the touch areas until an event gives it a
			// type. The weapon icon and bullet count stay hidden until the first weapon pickup.
			this.actionButtons[playerNb].setVisible(false);
			this.hud.unregisterTouchArea(this.actionButtons[playerNb]);
			this.remainingBulletsTexts[playerNb].setVisible(false);
			this.weaponInventories[playerNb].setVisible(false);

			this.hud.attachChild(this.actionButtons[playerNb]);
			this.hud.attachChild(this.weaponInventories[playerNb]);
			this.hud.attachChild(this.antidoteInventories[playerNb]);
			this.hud.attachChild(this.remainingBulletsTexts[playerNb]);
			this.hud.attachChild(this.remainingAntidotesTexts[playerNb]);
			this.hud.attachChild(this.energyBars[playerNb]);
		}
		
		float lastZombieArrowX, lastZombieArrowY;
		// The arrow is centred horizontally near the bottom of the screen, raised above the ad
		// height.
		lastZombieArrowY = GameConstants.CAMERA_HEIGHT - this.lastZombieArrowTextureRegion.getHeight() - GameConstants.CONTROLS_SCREEN_SPACE - GameConstants.getAdsHeight();
		lastZombieArrowX = GameConstants.CAMERA_WIDTH * 0.5f - this.lastZombieArrowTextureRegion.getWidth() * 0.5f;
		this.lastZombieArrow = new Sprite(lastZombieArrowX, lastZombieArrowY, this.lastZombieArrowTextureRegion, this.getVertexBufferObjectManager());
		this.lastZombieArrow.setVisible(false);
		this.hud.attachChild(this.lastZombieArrow);

		// Attaching the HUD to the camera keeps these elements fixed on screen while the camera
		// moves.
		this.gameCamera.setHUD(this.hud);
	}

	private void initPlayers(final int x, final int y, final int playerQuantity) {
		// Runs on the update thread, like every other entity creation. All players share the map's
		// spawn point.
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Player player;
				TiledTextureRegion playerTexture;
				for (int i = 0; i < playerQuantity; i++) {
					// Textures follow the player number, and numbers beyond 3 reuse the first
					// player's sheet.
					switch(i){
					case 0:
						playerTexture = player1Texture;
						break;
					case 1:
						playerTexture = player2Texture;
						break;
					case 2:
						playerTexture = player3Texture;
						break;
					case 3:
						playerTexture = player4Texture;
						break;
					default:
						playerTexture = player1Texture;
					}
					player = new Player(x, y, GameConstants.PLAYER_SIZE, GameConstants.PLAYER_SIZE, playerTexture, MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld, i);
					// The connector copies body position to the sprite but not rotation. Player
					// rotation is set directly in updateControllerAxis instead.
					player.setPhysicsConnector(new PhysicsConnector(player, player.getBody(), true, false));
					MultiExterminationGameModeActivity.this.mPhysicsWorld.registerPhysicsConnector(player.getPhysicsConnector());
					objectsLayer.attachChild(player);
					// lastZombieIndex is shared, so when several players are created the call for
					// the last one decides the arrow target.
					chooseZombieArrow(i);

					// The slot is filled only after the body and sprite exist, so the per-frame
					// loops that null-check getPlayer ignore a half-built player.
					players[i] = player;
				}

				/* The camera follows an entity placed between the players. */
				MultiExterminationGameModeActivity.this.cameraChaseEntity = new Entity(x, y);
				// The chase entity starts at the spawn point, so the first frames follow the
				// players and not the map centre.
				objectsLayer.attachChild(MultiExterminationGameModeActivity.this.cameraChaseEntity);
				// setCenterDirect jumps without easing, while setZoomFactor animates from the
				// starting zoom to CAMERA_ZOOM.
				gameCamera.setCenterDirect(x, y);
				gameCamera.setZoomFactor(GameConstants.CAMERA_ZOOM);
				gameCamera.setChaseEntity(MultiExterminationGameModeActivity.this.cameraChaseEntity);

				// The beginning tutorial shows once and only while the engine runs. The flag is
				// saved first so it never shows again, and the toast with the survival target
				// follows when the dialog is dismissed.
				if(!hasSeenTutorialBeginning && mEngine.isRunning()){
					hasSeenTutorialBeginning = true;
					SharedPreferences prefs = getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
					Editor editor = prefs.edit();
					editor.putBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_EXTERMINATION_TUTORIAL_BEGINNING, hasSeenTutorialBeginning);
					editor.commit();
					showTutorialDialog(getString(R.string.tutorial_extermination_beginning), true);
				}else if(isUserLevel){
					String levelName = getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH);
					// Drops the directory and the last four characters, the file extension. For
					// example, "maps/park.tmx" becomes "park".
					levelName = levelName.substring(levelName.lastIndexOf("/") + 1, levelName.length() - 4);
					showToast(String.format(getString(R.string.toast_citizen_save_percent), levelName, aliveCitizenPercentNeeded + "%"));
				}else{
					// The toast shows the level and the percentage of citizens that must survive.
					showToast(String.format(getString(R.string.toast_citizen_save_percent), level, aliveCitizenPercentNeeded + "%"));
				}
			}
		});
	}

	private void addZombie(final float pX, final float pY) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Zombie zombie;
				// The texture cycles on the count of zombies ever added: a count divisible by 3
				// gets the first sheet, other even counts the second, and the rest the third. For
				// counts 0 to 5 this gives 1, 3, 2, 1, 2, 3. The first sheet gets the first moan
				// sound and the others the second.
				if (MultiExterminationGameModeActivity.zombiesArray.size() % 3 == 0) {
					// The index passed to the zombie is size(), which equals zombieIndex because
					// keys are added without gaps and removed entries stay. The body's index
					// therefore matches the key used in zombiesArray.
					zombie = new Zombie(pX, pY, GameConstants.ZOMBIE_SIZE, GameConstants.ZOMBIE_SIZE, zombie1Texture, MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld,
							MultiExterminationGameModeActivity.zombiesArray.size(), difficulty);
					zombie.setZombieSound(zombieMoan1Sound);
				} else if (MultiExterminationGameModeActivity.zombiesArray.size() % 2 == 0) {
					zombie = new Zombie(pX, pY, GameConstants.ZOMBIE_SIZE, GameConstants.ZOMBIE_SIZE, zombie2Texture, MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld,
							MultiExterminationGameModeActivity.zombiesArray.size(), difficulty);
					zombie.setZombieSound(zombieMoan2Sound);
				} else {
					zombie = new Zombie(pX, pY, GameConstants.ZOMBIE_SIZE, GameConstants.ZOMBIE_SIZE, zombie3Texture, MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld,
							MultiExterminationGameModeActivity.zombiesArray.size(), difficulty);
					zombie.setZombieSound(zombieMoan2Sound);
				}
				// Unlike players, zombies let the connector copy both position and rotation from
				// the body.
				zombie.setPhysicsConnector(new PhysicsConnector(zombie, zombie.getBody(), true, true));
				zombiesArray.put(zombieIndex, zombie);
				zombieIndex++;
				mPhysicsWorld.registerPhysicsConnector(zombie.getPhysicsConnector());
				objectsLayer.attachChild(zombie);

				// A new zombie can change which zombie is nearest, so the arrow target is
				// recomputed for player 0.
				chooseZombieArrow(DEFAULT_PLAYER);
			}
		});
	}

	private void removePlayer(final int playerNb) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if(getPlayer(playerNb) != null){
					// The engine lock stops the update and draw passes from using the player while
					// its body is destroyed and its sprite detached.
					final Engine.EngineLock engineLock = MultiExterminationGameModeActivity.this.mEngine.getEngineLock();
					engineLock.lock();

					Player player = getPlayer(playerNb);
					// The connector is unregistered before the body is destroyed, so the world
					// never syncs a sprite to a freed body.
					MultiExterminationGameModeActivity.this.mPhysicsWorld.unregisterPhysicsConnector(player.getPhysicsConnector());
					MultiExterminationGameModeActivity.this.mPhysicsWorld.destroyBody(player.getBody());
					objectsLayer.detachChild(player);
					// The player stays in the array marked dead, so controllers, camera and
					// contamination skip it while its counters remain.
					MultiExterminationGameModeActivity.players[playerNb].setDead(true);

					chooseZombieArrow(DEFAULT_PLAYER);

					engineLock.unlock();
				}
			}
		});
	}

	private void removeZombie(final int zombieIndex) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// The null check makes a second removal request for the same zombie do nothing,
				// for example when a zombie is queued twice in one frame.
				if (MultiExterminationGameModeActivity.zombiesArray.get(zombieIndex) != null) {
					final Engine.EngineLock engineLock = MultiExterminationGameModeActivity.this.mEngine.getEngineLock();
					engineLock.lock();

					final Zombie zombie = MultiExterminationGameModeActivity.zombiesArray.get(zombieIndex);
					MultiExterminationGameModeActivity.this.mPhysicsWorld.unregisterPhysicsConnector(zombie.getPhysicsConnector());
					MultiExterminationGameModeActivity.this.mPhysicsWorld.destroyBody(zombie.getBody());
					MultiExterminationGameModeActivity.this.objectsLayer.detachChild(zombie);
					zombie.dispose();
					// The entry is set to null instead of removed so the key stays used and size()
					// still counts the zombie in the total.
					MultiExterminationGameModeActivity.zombiesArray.put(zombieIndex, null);

					chooseZombieArrow(DEFAULT_PLAYER);

					engineLock.unlock();
				}
			}
		});
	}

	private void addCitizen(final float pX, final float pY) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Citizen citizen;
				// Same texture cycle as zombies: the first sheet for counts divisible by 3, the
				// second for other even counts, and the third for the rest.
				if (MultiExterminationGameModeActivity.citizensArray.size() % 3 == 0) {
					citizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, citizen1Texture, MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld, MultiExterminationGameModeActivity.citizensArray.size());
				} else if (MultiExterminationGameModeActivity.citizensArray.size() % 2 == 0) {
					citizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, citizen2Texture, MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld, MultiExterminationGameModeActivity.citizensArray.size());
				} else {
					citizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, citizen3Texture, MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld, MultiExterminationGameModeActivity.citizensArray.size());
				}
				citizen.setPhysicsConnector(new PhysicsConnector(citizen, citizen.getBody(), true, true));
				// The key is citizenIndex while the constructor receives size(). The two match
				// because entries are never deleted, only nulled.
				citizensArray.put(citizenIndex, citizen);
				citizenIndex++;
				mPhysicsWorld.registerPhysicsConnector(citizen.getPhysicsConnector());
				objectsLayer.attachChild(citizen);
			}
		});
	}

	private void addCitizenWithWeapon(final float pX, final float pY, final int bullets, final BulletType weaponType) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Citizen citizen;
				// Armed citizens test evenness before divisibility by 3, so counts 0 to 5 give
				// sheets 1, 3, 1, 2, 1, 3.
				if (MultiExterminationGameModeActivity.citizensArray.size() % 2 == 0) {
					citizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, citizen1Texture, MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld, MultiExterminationGameModeActivity.citizensArray.size());
				} else if (MultiExterminationGameModeActivity.citizensArray.size() % 3 == 0) {
					citizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, citizen2Texture, MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld, MultiExterminationGameModeActivity.citizensArray.size());
				} else {
					citizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, citizen3Texture, MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld, MultiExterminationGameModeActivity.citizensArray.size());
				}
				citizen.setPhysicsConnector(new PhysicsConnector(citizen, citizen.getBody(), true, true));
				citizensArray.put(citizenIndex, citizen);
				// Ammo and weapon type are set on the stored citizen before the index moves on.
				// The citizen can then shoot through citizenShootIndexArray and drop its weapon on
				// death.
				citizensArray.get(citizenIndex).setRemainingBullets(bullets);
				citizensArray.get(citizenIndex).setWeaponType(weaponType);
				citizenIndex++;
				mPhysicsWorld.registerPhysicsConnector(citizen.getPhysicsConnector());
				objectsLayer.attachChild(citizen);
			}
		});
	}

	private void removeCitizen(final int citizenIndex) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (MultiExterminationGameModeActivity.citizensArray.get(citizenIndex) != null) {
					final Engine.EngineLock engineLock = MultiExterminationGameModeActivity.this.mEngine.getEngineLock();
					engineLock.lock();

					final Citizen citizen = MultiExterminationGameModeActivity.citizensArray.get(citizenIndex);

					// A contaminated citizen's key is also removed from the contaminated list, so
					// a removed citizen cannot block victory. The stored Integer is unboxed for
					// the comparison with the int key.
					if (citizen.isContaminated()) {
						for (int i = 0; i < MultiExterminationGameModeActivity.contaminatedCitizenIndexArray.size(); i++) {
							if (MultiExterminationGameModeActivity.contaminatedCitizenIndexArray.get(i) == citizenIndex) {
								MultiExterminationGameModeActivity.contaminatedCitizenIndexArray.remove(i);
							}
						}
					}

					// The same teardown order as for the other entities: unregister the connector,
					// destroy the body, detach and dispose the sprite, then null the entry.
					MultiExterminationGameModeActivity.this.mPhysicsWorld.unregisterPhysicsConnector(citizen.getPhysicsConnector());
					MultiExterminationGameModeActivity.this.mPhysicsWorld.destroyBody(citizen.getBody());
					MultiExterminationGameModeActivity.this.objectsLayer.detachChild(citizen);
					citizen.dispose();
					MultiExterminationGameModeActivity.citizensArray.put(citizenIndex, null);

					engineLock.unlock();
				}
			}
		});
	}

	private void addPlayerBullet(final int playerNb) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// The bullet direction is the body angle plus π/2 as a unit vector. An angle of 0
				// gives (0,1), straight down the screen, and -π/2 gives (1,0), to the right.
				final float cosinus = FloatMath.cos((float) (getPlayer(playerNb).getBulletRotation() + Math.PI / 2));
				final float sinus = FloatMath.sin((float) (getPlayer(playerNb).getBulletRotation() + Math.PI / 2));
				final float playerHalfSize = GameConstants.PLAYER_SIZE / 2f;

				// Player coordinates are the sprite's top-left corner, so adding half the size
				// finds the centre. The bullet then starts half a player size further along its
				// direction, at the player's edge.
				final Bullet bullet = new Bullet(getPlayer(playerNb).getX() + playerHalfSize + cosinus * playerHalfSize, getPlayer(playerNb).getY() + playerHalfSize + sinus * playerHalfSize, cosinus, sinus, getPlayer(playerNb).getBulletRotation(), MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld,
						getPlayer(playerNb).getWeaponType(), MultiExterminationGameModeActivity.bullets.size());
				// Bullets copy position but not rotation from their body. Their angle is fixed
				// when created.
				bullet.setPhysicsConnector(new PhysicsConnector(bullet, bullet.getBody(), true, false));
				bullet.setPlayerNb(playerNb);
				// The key comes from size(), which grows by one per bullet because removed entries
				// stay as null, so each bullet key is new.
				bullets.put(MultiExterminationGameModeActivity.bullets.size(), bullet);
				// One bullet is spent per shot. The aim code only queues a shot while the count is
				// above zero.
				getPlayer(playerNb).setRemainingBullets(getPlayer(playerNb).getRemainingBullets() - 1);
				mPhysicsWorld.registerPhysicsConnector(bullet.getPhysicsConnector());
				objectsLayer.attachChild(bullet);

				/* Sound effects. */
				switch (bullet.getBulletType()) {
				// Any bullet type other than SMG plays the pistol shot.
				default:
				case PISTOL:
					MultiExterminationGameModeActivity.playSound(pistolShotSound, false);
					break;
				case SMG:
					MultiExterminationGameModeActivity.playSound(smgShotSound, false);
					break;
				}

				// Vibrate
				if (vibrate) {
					// A 5 ms pulse per shot, only when vibration is enabled in the settings.
					MultiExterminationGameModeActivity.this.mEngine.vibrate(5);
				}
			}
		});
	}

	private void addCitizenBullet(final int citizenIndex) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				final Citizen citizen = citizensArray.get(citizenIndex);
				// The citizen may have been removed between being queued to shoot and this
				// Runnable running, in which case nothing is fired.
				if (citizen != null) {
					citizen.setRemainingBullets(citizen.getRemainingBullets() - 1);
					final float cosinus = FloatMath.cos((float) (citizen.getBulletRotation() + Math.PI / 2));
					final float sinus = FloatMath.sin((float) (citizen.getBulletRotation() + Math.PI / 2));
					final float citizenHalfSize = GameConstants.CITIZEN_SIZE / 2f;

					// Citizen bullets start a full citizen size from the centre, twice the
					// player's offset, along the citizen's aim direction.
					final Bullet bullet = new Bullet(citizen.getX() + citizenHalfSize + cosinus * GameConstants.CITIZEN_SIZE, citizen.getY() + citizenHalfSize + sinus * GameConstants.CITIZEN_SIZE, cosinus, sinus, citizen.getBulletRotation(), MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld, citizen.getWeaponType(),
							MultiExterminationGameModeActivity.bullets.size());
					bullet.setPhysicsConnector(new PhysicsConnector(bullet, bullet.getBody(), true, false));
					// Storing the shooter's citizen key lets the hit handlers credit the citizen
					// and not a player.
					bullet.setCitizenIndex(citizenIndex);
					bullets.put(MultiExterminationGameModeActivity.bullets.size(), bullet);
					mPhysicsWorld.registerPhysicsConnector(bullet.getPhysicsConnector());
					objectsLayer.attachChild(bullet);

					/* Sound effects. */
					switch (bullet.getBulletType()) {
					default:
					case PISTOL:
						// Citizen shots are positional: their volume falls with the distance to
						// player 0.
						MultiExterminationGameModeActivity.playSound(pistolShotSound, bullet.getX(), bullet.getY(), false, DEFAULT_PLAYER);
						break;
					case SMG:
						MultiExterminationGameModeActivity.playSound(smgShotSound, bullet.getX(), bullet.getY(), false, DEFAULT_PLAYER);
						break;
					}
				}
			}
		});
	}

	private void removeBullet(final int bulletIndex) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// A bullet can touch several bodies in one step and so be queued for removal more
				// than once. The null check makes the extra requests do nothing.
				if (bullets.get(bulletIndex) != null) {
					final Engine.EngineLock engineLock = mEngine.getEngineLock();
					engineLock.lock();

					final Bullet bullet = bullets.get(bulletIndex);
					mPhysicsWorld.unregisterPhysicsConnector(bullet.getPhysicsConnector());
					mPhysicsWorld.destroyBody(bullet.getBody());
					objectsLayer.detachChild(bullet);
					bullet.dispose();
					bullets.put(bulletIndex, null);

					engineLock.unlock();
				}
			}
		});
	}

	private void addAntidote(final float pX, final float pY) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Antidotes have static-style pickup bodies and are drawn on the background layer
				// beneath characters.
				final Antidote antidote = new Antidote(pX, pY, GameConstants.ANTIDOTE_SIZE, GameConstants.ANTIDOTE_SIZE, antidoteTextureRegion, MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld, antidotes.size());
				antidote.setPhysicsConnector(new PhysicsConnector(antidote, antidote.getBody(), true, true));
				// append is given key size(), which is larger than every key in use because
				// removed antidotes remain as null.
				antidotes.append(antidotes.size(), antidote);
				mPhysicsWorld.registerPhysicsConnector(antidote.getPhysicsConnector());
				backgroundLayer.attachChild(antidote);
			}
		});
	}

	private void removeAntidote(final int antidoteIndex) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (antidotes.get(antidoteIndex) != null) {
					final Engine.EngineLock engineLock = MultiExterminationGameModeActivity.this.mEngine.getEngineLock();
					engineLock.lock();

					final Antidote antidote = antidotes.get(antidoteIndex);
					MultiExterminationGameModeActivity.this.mPhysicsWorld.unregisterPhysicsConnector(antidote.getPhysicsConnector());
					MultiExterminationGameModeActivity.this.mPhysicsWorld.destroyBody(antidote.getBody());
					MultiExterminationGameModeActivity.this.backgroundLayer.detachChild(antidote);
					antidote.dispose();
					antidotes.put(antidoteIndex, null);

					engineLock.unlock();
				}
			}
		});
	}

	private void addWeapon(final float pX, final float pY, final BulletType weaponType, final int bullets, final boolean isMapSpawn) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Weapon weapon;

				if (weaponType == BulletType.PISTOL) {
					// The sprite is moved 10 units up and left of the given point. The weapon
					// receives the player count so a map weapon can remember which players have
					// collected it.
					weapon = new Weapon(pX - 10, pY - 10, GameConstants.WEAPON_SIZE, GameConstants.WEAPON_SIZE, weaponPistolTextureRegion, MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld, weaponType, weapons.size(), PLAYER_NUM, isMapSpawn);

				} else {
					weapon = new Weapon(pX - 10, pY - 10, GameConstants.WEAPON_SIZE, GameConstants.WEAPON_SIZE, weaponSMGTextureRegion, MultiExterminationGameModeActivity.this.getVertexBufferObjectManager(), mPhysicsWorld, weaponType, weapons.size(), PLAYER_NUM, isMapSpawn);
				}
				// Weapons copy both position and rotation from their body.
				weapon.setPhysicsConnector(new PhysicsConnector(weapon, weapon.getBody(), true, true));
				weapon.setBullets(bullets);
				// The key is size(), unique for the same reason as antidotes and bullets.
				weapons.append(weapons.size(), weapon);
				mPhysicsWorld.registerPhysicsConnector(weapon.getPhysicsConnector());
				backgroundLayer.attachChild(weapon);
			}
		});
	}

	private void removeWeapon(final int weaponIndex) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// The null check makes repeated removal requests for one weapon do nothing.
				if (weapons.get(weaponIndex) != null) {
					final Engine.EngineLock engineLock = MultiExterminationGameModeActivity.this.mEngine.getEngineLock();
					engineLock.lock();

					final Weapon weapon = weapons.get(weaponIndex);
					MultiExterminationGameModeActivity.this.mPhysicsWorld.unregisterPhysicsConnector(weapon.getPhysicsConnector());
					MultiExterminationGameModeActivity.this.mPhysicsWorld.destroyBody(weapon.getBody());
					MultiExterminationGameModeActivity.this.backgroundLayer.detachChild(weapon);
					weapon.dispose();
					weapons.put(weaponIndex, null);

					engineLock.unlock();
				}
			}
		});
	}

	private void addWall(final int x, final int y, final int width, final int height, final boolean isWater, final VertexBufferObjectManager vertexBufferObjectManager) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// The rectangle is never attached to the scene. It only supplies the position and
				// size of the static box body.
				final Rectangle wall = new Rectangle(x, y, width, height, vertexBufferObjectManager);

				// Density 0, elasticity 0 and friction 1. Static bodies ignore density, and zero
				// elasticity means nothing bounces off walls.
				final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 1);
				// Water and walls use separate collision category and mask pairs, so each can
				// block a different set of bodies.
				if (isWater) {
					wallFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_WATER;
					wallFixtureDef.filter.maskBits = GameConstants.MASKBITS_WATER;
				} else {
					wallFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_WALL;
					wallFixtureDef.filter.maskBits = GameConstants.MASKBITS_WALL;
				}
				// Walls carry WALL_ID with index 0. The index is never used for walls, but
				// physicsContact needs the id to route zombie, citizen and bullet hits.
				PhysicsFactory.createBoxBody(mPhysicsWorld, wall, BodyType.StaticBody, wallFixtureDef).setUserData(new EntitiesData(0, GameConstants.WALL_ID));
			}
		});
	}

	private void contaminatePlayer(final int zombieIndex, final int playerNb) {
		// A zombie already marked as contaminating cannot bite, and the same zombie is then marked
		// after this bite. A player who is already contaminated is skipped, so repeated contact
		// does not restart the effects.
		if(zombiesArray.get(zombieIndex) != null && !zombiesArray.get(zombieIndex).isContaminating()){
			if (!getPlayer(playerNb).isContaminated()) {
				if (this.vibrate) {
					// A 2000 ms pulse marks the bite.
					this.mEngine.vibrate(2000);
				}

				// The background track pauses and the heartbeat plays until the player is cured or
				// turns into a zombie.
				backgroundMusic.pause();
				heartBeatsMusic.play();
				// The bite mark is placed at the player's top-left coordinates with the player's
				// rotation, under the characters.
				final Sprite blood = new Sprite(getPlayer(playerNb).getX(), getPlayer(playerNb).getY(), bloodBiteTextureRegion, this.getVertexBufferObjectManager());
				blood.setRotation(getPlayer(playerNb).getRotation());
				this.backgroundLayer.attachChild(blood);
				
				zombiesArray.get(zombieIndex).setContaminating(true);

				// The antidote button appears only if the player already holds an antidote.
				// Picking one up later shows it through giveAntidoteToPlayer.
				if(getPlayer(playerNb).getRemainingAntidotes() > 0){
					actionButtons[playerNb].setButtonType(ActionButtonType.ANTIDOTE);
					actionButtons[playerNb].setVisible(true);
					hud.registerTouchArea(actionButtons[playerNb]);
				}

				/* Sound effects. */
				this.playSound(zombieBiteSound, false);

				// Set player contaminated
				this.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						// The contaminated flag is set on the update thread, after the current
						// physics step finishes.
						getPlayer(playerNb).setContaminated(true);
					}
				});
			}
		}
	}

	private void uncontaminatePlayer(final int playerNb) {
		// Does nothing for a healthy player. Otherwise it stops the camera shake, restores the
		// normal zoom and swaps the heartbeat back to the background music.
		if (getPlayer(playerNb).isContaminated()) {
			gameCamera.unshake();
			gameCamera.setZoomFactor(GameConstants.CAMERA_ZOOM);
			heartBeatsMusic.pause();
			backgroundMusic.play();
			// The flag and tint reset are queued to the update thread, in the same way
			// contamination is set.
			this.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					getPlayer(playerNb).setContaminated(false);
					getPlayer(playerNb).setColor(1f, 1f, 1f, 1f);
				}
			});
		}
	}

	private void giveWeaponToPlayer(final int weaponIndex, final int playerNb) {
		Weapon weapon = weapons.get(weaponIndex);

		// A map weapon gives ammo once per player, tracked in playersRemainings. A dropped weapon
		// can be taken by anyone once.
		if((weapon.isMapSpawn() && weapon.playersRemainings[playerNb]) || !weapon.isMapSpawn()){
			// A player holding bullets of a different type drops the old weapon with its bullets
			// and starts from zero. A player with the same type keeps the bullets and adds the new
			// ones.
			if (getPlayer(playerNb).getRemainingBullets() > 0 && getPlayer(playerNb).getWeaponType() != weapon.getBulletType()) {
				final float playerHalfSize = GameConstants.PLAYER_SIZE / 2f;
				// The angle points opposite to the player's velocity. Moving down at (0,5) gives
				// atan2(0,-5) = π, so sin is 0 and cos is -1, and the dropped weapon lands above,
				// behind the player.
				final float rotareToSpawnWeapon = (float) Math.atan2(-getPlayer(playerNb).getBody().getLinearVelocity().x, -getPlayer(playerNb).getBody().getLinearVelocity().y);
				// The drop sits 20 units beyond half a player size from the centre. The sine goes
				// to x and the cosine to y to match the atan2(x, y) order above.
				final float cosinusSpawnWeapon = FloatMath.cos(rotareToSpawnWeapon) * (20 + playerHalfSize);
				final float sinusSpawnWeapon = FloatMath.sin(rotareToSpawnWeapon) * (20 + playerHalfSize);
				addWeapon(getPlayer(playerNb).getX() + playerHalfSize + sinusSpawnWeapon, getPlayer(playerNb).getY() + playerHalfSize + cosinusSpawnWeapon, getPlayer(playerNb).getWeaponType(),
						getPlayer(playerNb).getRemainingBullets(), false);
				getPlayer(playerNb).setRemainingBullets(0);
			}

			// For example, a player with 5 pistol bullets who touches an SMG with 30 drops the
			// pistol with 5 and ends with 30 SMG bullets. Touching another pistol with 30 gives
			// 35.
			getPlayer(playerNb).setRemainingBullets(weapon.getBullets() + getPlayer(playerNb).getRemainingBullets());
			getPlayer(playerNb).setWeaponType(weapon.getBulletType());

			// Tile 0 of the weapon icon sheet is the pistol and tile 1 the SMG.
			if (weapon.getBulletType() == BulletType.PISTOL) {
				this.weaponInventories[playerNb].setCurrentTileIndex(0);
			} else {
				this.weaponInventories[playerNb].setCurrentTileIndex(1);
			}

			// These stay visible for the rest of the level once a weapon has been picked up.
			this.weaponInventories[playerNb].setVisible(true);
			this.remainingBulletsTexts[playerNb].setVisible(true);

			this.playSound(ammoSound, false);

			// Vibrate
			if (this.vibrate) {
				this.mEngine.vibrate(50);
			}
			
			// The first pickup in any level shows the weapon tutorial once and saves the flag.
			if(!this.hasSeenTutorialWeapon){
				this.hasSeenTutorialWeapon = true;
				SharedPreferences prefs = getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
				Editor editor = prefs.edit();
				editor.putBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_WEAPON, hasSeenTutorialWeapon);	
				editor.commit();
				showTutorialDialog(getString(R.string.tutorial_weapon), false);
			}
			
			// The player is marked as having taken this map weapon, so touching it again gives
			// nothing.
			weapon.playersRemainings[playerNb] = false;
		}

		// A dropped weapon is removed on first contact even if the player could not take it, while
		// a map weapon stays until every player has collected it.
		if((weapon.isMapSpawn() && !weapon.isPlayerRemaining()) || !weapon.isMapSpawn()){
			removeWeapon(weaponIndex);
		}
	}

	private void giveAntidoteToPlayer(final int antidoteIndex, final int playerNb) {

		// The antidote is counted before the button check, so a contaminated player picking up a
		// first antidote gets the cure button at once.
		getPlayer(playerNb).setRemainingAntidotes(getPlayer(playerNb).getRemainingAntidotes() + 1);
		if (getPlayer(playerNb).isContaminated()) {
			this.actionButtons[playerNb].setVisible(true);
			this.actionButtons[playerNb].setButtonType(ActionButtonType.ANTIDOTE);
			this.hud.registerTouchArea(actionButtons[playerNb]);
		}

		// Removal is queued, so a second contact in the same step can give one more antidote
		// before the entry becomes null.
		removeAntidote(antidoteIndex);

		// Vibrate
		if (this.vibrate) {
			this.mEngine.vibrate(50);
		}

		// The first antidote pickup shows the antidote tutorial once and saves the flag.
		if(!this.hasSeenTutorialAntidote){
			this.hasSeenTutorialAntidote = true;
			SharedPreferences prefs = getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_ANTIDOTE, hasSeenTutorialAntidote);	
			editor.commit();
			showTutorialDialog(getString(R.string.tutorial_antidote), false);
		}
	}

	private void contaminateCitizen(final int citizenIndex, final int zombieIndex) {
		// The zombie must exist and not already be marked as contaminating, the same rule as for
		// players. The zombie is marked after a successful bite.
		if(zombiesArray.get(zombieIndex) != null && !zombiesArray.get(zombieIndex).isContaminating()){
			final Citizen citizen = citizensArray.get(citizenIndex);
			/* Check that is not already contaminated. */
			if (!citizen.isContaminated()) {
				/* Mark as contaminated. */
				citizen.setContaminated(true);
				// The citizen key is added so updateContamination fades the citizen and turns it
				// after CONTAMINATION_TIME, and so victory waits until the list is empty.
				contaminatedCitizenIndexArray.add(citizenIndex);
				
				zombiesArray.get(zombieIndex).setContaminating(true);
	
				/* Sound effects. */
				this.playSound(zombieBiteSound, citizen.getX(), citizen.getY(), false, DEFAULT_PLAYER);
	
				// The bite sound is positional relative to player 0, and the bite mark uses the
				// citizen's position and rotation.
				final Sprite blood = new Sprite(citizensArray.get(citizenIndex).getX(), citizensArray.get(citizenIndex).getY(), bloodBiteTextureRegion, this.getVertexBufferObjectManager());
				blood.setRotation(citizensArray.get(citizenIndex).getRotation());
				this.backgroundLayer.attachChild(blood);
			}
		}
	}
	
	private void uncontaminateCitizen(int citizenIndex) {
		Citizen citizen = citizensArray.get(citizenIndex);
		if (citizen.isContaminated()) {
			// indexOf finds the list position of the key, and remove(int) removes that position.
			// The citizen is always in the list while its contaminated flag is set.
			final int contaminatedArrayIndex = contaminatedCitizenIndexArray.indexOf(citizenIndex);
			contaminatedCitizenIndexArray.remove(contaminatedArrayIndex);
			citizen.setContaminated(false);
		}
	}
	
	private void turnPlayerIntoZombie(final int playerNb) {
		// A player whose contamination has run out is replaced by a new zombie at the player's
		// position, which raises the zombie total and so also the remaining count.
		final Player player = getPlayer(playerNb);
		addZombie(player.getX(), player.getY());
		// Any remaining bullets are dropped as a one-time weapon next to the player so others can
		// collect them.
		if (player.getRemainingBullets() > 0) {
			final float playerHalfSize = GameConstants.PLAYER_SIZE / 2f;
			addWeapon(player.getX() + playerHalfSize, player.getY() + playerHalfSize, player.getWeaponType(), player.getRemainingBullets(), false);
			player.setRemainingBullets(0);
		}

		// The player is marked dead and removed from physics. Because the contaminated flag is
		// never cleared, updateWinConditions keeps counting this player as lost.
		removePlayer(playerNb);
		
		heartBeatsMusic.pause();
		backgroundMusic.play();
	}

	private void turnContaminatedIntoZombie(final int contaminatedIndex) {
		final Citizen contaminated = citizensArray.get(contaminatedIndex);
		// A citizen whose contamination has run out becomes a new zombie at its position. Any ammo
		// it carried is dropped as a one-time weapon.
		addZombie(contaminated.getX(), contaminated.getY());
		if (contaminated.getRemainingBullets() > 0) {
			final float contaminatedHalfSize = GameConstants.CITIZEN_SIZE / 2f;
			addWeapon(contaminated.getX() + contaminatedHalfSize, contaminated.getY() + contaminatedHalfSize, contaminated.getWeaponType(), contaminated.getRemainingBullets(), false);
			contaminated.setRemainingBullets(0);
		}

		removeCitizen(contaminatedIndex);
		// Turned citizens count as dead for the alive-citizen percentage.
		deadCitizen++;
	}
	
	private void chooseZombieArrow(final int playerNb){
		// Picks the living zombie nearest to the given player and stores its key in
		// lastZombieIndex, or -1 when the arrow should be hidden.
		if(getPlayer(playerNb) != null){
			// Difficulty 1: always, 2: half of the zombies left, 3: only the last zombie
			if(difficulty == 1 || (difficulty == 2 && zombiesArray.size() - deadZombie <= zombiesArray.size() / 2) || (difficulty == 3 && zombiesArray.size() - deadZombie == 1)){
				// The loop skips null entries and walks the keys in order. A distance of 0 means
				// nothing has been found yet, so the first living zombie is always taken and later
				// ones only when closer.
				float distance = 0;
				float tempDistance;
				int key;
				for(int z = 0; z < zombiesArray.size(); z++){
					key = zombiesArray.keyAt(z);
					if(zombiesArray.get(key) != null){
						tempDistance = GameConstants.distanceBetweenTwoPoints(zombiesArray.get(key).getX(), zombiesArray.get(key).getY(), getPlayer(playerNb).getX(), getPlayer(playerNb).getY());
						if(distance == 0 || tempDistance < distance){
							lastZombieIndex = key;
							distance = tempDistance;
						}
					}
				}
				// If every zombie is removed, no distance is recorded and the arrow is hidden.
				if(distance == 0){
					lastZombieIndex = -1;
				}
			}else{
				lastZombieIndex = -1;
			}
		}
	}

	private void updateScene() {
		// After the game has ended, nothing more is updated, so the end screen starts only once.
		if (!this.isGameOver) {
			// Controller input runs first, so a shot aimed this frame is spawned by updateBullets
			// in the same pass.
			this.updateControllers();
			
			// HUD Stats
			int citizenPercent = 0;
			if (citizensArray.size() > 0) {
				// Integer percentage of citizens ever spawned who are not dead. For example, 20
				// citizens with 3 dead give (17 * 100) / 20 = 85. With no citizens the value stays
				// 0.
				citizenPercent = ((citizensArray.size() - deadCitizen) * 100) / citizensArray.size();
			}
			// Zombies spawned minus zombies killed. Zombies made from players or citizens are
			// included because they are added to the same array.
			final int remainingZombie = zombiesArray.size() - deadZombie;
			this.updateHUDElements(citizenPercent, remainingZombie);
			
			// Win condition?
			this.updateWinConditions(citizenPercent, remainingZombie, deadZombie, zombiesArray.size());
			
			// Check for bullets
			this.updateBullets();

			// Check for contamination
			this.updateContamination();
			
			// Dead entities are removed after contamination. A citizen turned into a zombie this
			// frame is therefore already queued for removal.
			this.updateDeadEntities();
			
			// The interaction check runs last and hides share buttons whose partner is gone.
			this.updateInteractions();
		}
	}
	
	private void updateHUDElements(int citizenPercent, int remainingZombie){
		// Every existing player has its counters, energy bar and arrow updated each frame,
		// including dead players.
		for(int playerNb = 0; playerNb < players.length; playerNb++){
			if(getPlayer(playerNb) != null){
				remainingBulletsTexts[playerNb].setText(Integer.toString(getPlayer(playerNb).getRemainingBullets()));
				// Logs the antidote count for every player every frame through the debug helper.
				DebugConstants.logInfo("RemainingAntidote: "+Integer.toString(getPlayer(playerNb).getRemainingAntidotes()));
				this.remainingAntidotesTexts[playerNb].setText(Integer.toString(getPlayer(playerNb).getRemainingAntidotes()));
				this.energyBars[playerNb].setProgress(getPlayer(playerNb).getEnergy());
				// The first time any player's energy reaches exactly 0, the energy tutorial shows
				// once and the flag is saved.
				if(getPlayer(playerNb).getEnergy() == 0.0f && !this.hasSeenTutorialEnergy){
					this.hasSeenTutorialEnergy = true;
					SharedPreferences prefs = getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
					Editor editor = prefs.edit();
					editor.putBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_ENERGY, hasSeenTutorialEnergy);	
					editor.commit();
					showTutorialDialog(getString(R.string.tutorial_energy), false);
				}
				
				// One arrow is shared by every player, so the angle set for the highest-numbered
				// player is the one shown.
				if(lastZombieIndex != -1){
					this.lastZombieArrow.setVisible(true);
					if(zombiesArray.valueAt(lastZombieIndex) != null && lastZombieIndex != -1){
						float velocity_x = getPlayer(playerNb).getX() - zombiesArray.valueAt(lastZombieIndex).getX();
						float velocity_y = getPlayer(playerNb).getY() - zombiesArray.valueAt(lastZombieIndex).getY();
						// The vector from the zombie to the player is normalised by its length,
						// and atan2 of the unit vector gives the arrow angle in degrees.
						float divider = FloatMath.sqrt(velocity_x*velocity_x + velocity_y*velocity_y);
						float vX = velocity_x / divider;
						float vY = velocity_y / divider;
						
						lastZombieArrow.setRotation(MathUtils.radToDeg((float) Math.atan2(vY, vX)));
					}
				}else{
					lastZombieArrow.setVisible(false);
				}
			}
		}
	}
	
	private void updateWinConditions(int citizenPercent, int remainingZombie, int deadZombie, int totalZombies){
		// Game over when no player is left that is healthy or contaminated for less than 25 seconds
		boolean allPlayersContaminated = false;
		// A player blocks the loss if healthy or contaminated for no longer than
		// CONTAMINATION_TIME. The loop breaks at the first such player. Otherwise the flag ends
		// true only if at least one player slot was checked, so an empty array never triggers a
		// loss.
		for(int i = 0; i < players.length; i++){
			if(getPlayer(i) != null && (!getPlayer(i).isContaminated() || (System.currentTimeMillis() - getPlayer(i).getContaminationTime() <= GameConstants.CONTAMINATION_TIME))){
				allPlayersContaminated = false;
				break;
			}
			allPlayersContaminated = true;
		}
		// When every player is lost, the game ends as a player loss even if zombies remain.
		if(allPlayersContaminated){
			gameOver(citizenPercent, deadZombie, totalZombies, true);
		}else{
			// Check if all zombies are killed and there is no more contaminated citizens (cure)
			if(remainingZombie < 1 && (contaminatedCitizenIndexArray.size() < 1)){
				// Enough citizens are alive => game won!
				if(citizenPercent >= aliveCitizenPercentNeeded){
					// For example, 85% alive against a threshold of 80 is a win, while 75% ends
					// the game as a citizen loss.
					this.gameWin(citizenPercent, deadZombie, totalZombies);
				}else{
					// Not enough alive citizens => game over
					this.gameOver(citizenPercent, deadZombie, totalZombies, false);
				}
			}
		}
	}
	
	private void updateBullets(){
		// Each flag is cleared before its bullet is queued, so one aim produces one bullet until
		// the controller sets the flag again.
		for(int i = 0; i < playerShootingStatus.length; i++){
			if(playerShootingStatus[i] != null && playerShootingStatus[i]){
				playerShootingStatus[i] = false;
				addPlayerBullet(i);
			}
		}

		if (citizenShootIndexArray.size() > 0) {
			// The count is read once and the list cleared after the loop, so entries added while
			// the loop runs are also cleared without firing.
			final int citizenNb = citizenShootIndexArray.size();
			for (int i = 0; i < citizenNb; i++) {
				this.addCitizenBullet(citizenShootIndexArray.get(i));
			}
			citizenShootIndexArray.clear();
		}
	}
	
	private void updateContamination(){
		float oneContamination;
		for (int i = 0; i < players.length; i++) {
			// Dead players are skipped, so a player can turn into a zombie only once.
			if (getPlayer(i) != null && !getPlayer(i).isDead() && getPlayer(i).isContaminated()) {
				if (System.currentTimeMillis() - getPlayer(i).getContaminationTime() < GameConstants.CONTAMINATION_TIME) {
					// The red channel fades from 1 toward 0 over 25000 ms, while green and blue
					// stay at the contamination constants. For example, 5000 ms after a bite the
					// red channel is 1 - 5000 / 25000 = 0.8.
					oneContamination = 1.0f - (System.currentTimeMillis() - getPlayer(i).getContaminationTime()) / 25000.0f;
					getPlayer(i).setColor(oneContamination, GameConstants.CONTAMINATE_GREEN_COLOR, GameConstants.CONTAMINATE_BLUE_COLOR);
				} else {
					turnPlayerIntoZombie(i);
				}
			}
		}
		
		if (contaminatedCitizenIndexArray.size() > 0) {
			// A copy is walked because turning a citizen removes entries from the real list during
			// the loop.
			final ArrayList<Integer> copyList = new ArrayList<Integer>(contaminatedCitizenIndexArray);
			for (int i = 0; i < copyList.size(); i++) {
				if(citizensArray.get(copyList.get(i)) != null){
					// Citizens are turned only once strictly past CONTAMINATION_TIME, while
					// players turn once the time is reached.
					if (System.currentTimeMillis() - citizensArray.get(copyList.get(i)).getContaminationTime() > GameConstants.CONTAMINATION_TIME) {
						turnContaminatedIntoZombie(copyList.get(i));
						// copyList.get returns an Integer, so this remove matches the key by value
						// and does not remove by position.
						contaminatedCitizenIndexArray.remove(copyList.get(i));
					} else {
						oneContamination = 1.0f - (System.currentTimeMillis() - citizensArray.get(copyList.get(i)).getContaminationTime()) / 25000.0f;
						citizensArray.get(copyList.get(i)).setColor(oneContamination, GameConstants.CONTAMINATE_GREEN_COLOR, GameConstants.CONTAMINATE_BLUE_COLOR);
					}
				}
			}
		}
	}
	
	private void updateDeadEntities(){
		Sprite blood;
		if (deadZombiesIndexArray.size() > 0) {
			for (int i = 0; i < deadZombiesIndexArray.size(); i++) {
				// Even keys leave the first death stain and odd keys the second. The zombie is
				// still in the array because its removal is only queued below.
				if (deadZombiesIndexArray.get(i) % 2 == 0) {
					blood = new Sprite(zombiesArray.get(deadZombiesIndexArray.get(i)).getX(), zombiesArray.get(deadZombiesIndexArray.get(i)).getY(), bloodDeath1TextureRegion, this.getVertexBufferObjectManager());
				} else {
					blood = new Sprite(zombiesArray.get(deadZombiesIndexArray.get(i)).getX(), zombiesArray.get(deadZombiesIndexArray.get(i)).getY(), bloodDeath2TextureRegion, this.getVertexBufferObjectManager());
				}
				blood.setRotation(zombiesArray.get(deadZombiesIndexArray.get(i)).getRotation());
				this.backgroundLayer.attachChild(blood);

				// One random value decides the drop. Below 0.05 the zombie drops an SMG with 1000
				// times the value in bullets, so 0.03 gives 30. From 0.05 to below 0.2 it drops a
				// pistol with 100 times the value, so 0.12 gives 12. Otherwise nothing is dropped.
				double weaponProbability = Math.random();
				if (weaponProbability < 0.2) {
					float zombienHalfSize = GameConstants.ZOMBIE_SIZE / 2f;
					if (weaponProbability < 0.05) {
						addWeapon(zombiesArray.get(deadZombiesIndexArray.get(i)).getX() + zombienHalfSize, zombiesArray.get(deadZombiesIndexArray.get(i)).getY() + zombienHalfSize, BulletType.SMG, (int) (1000 * weaponProbability), false);
					} else {
						addWeapon(zombiesArray.get(deadZombiesIndexArray.get(i)).getX() + zombienHalfSize, zombiesArray.get(deadZombiesIndexArray.get(i)).getY() + zombienHalfSize, BulletType.PISTOL, (int) (100 * weaponProbability), false);
					}
				}

				removeZombie(deadZombiesIndexArray.get(i));
				// The kill is counted now, before the queued removal runs, so the remaining count
				// and the arrow condition update this frame.
				deadZombie++;
			}
			deadZombiesIndexArray.clear();
		}

		if (deadCitizenIndexArray.size() > 0) {
			for (int i = 0; i < deadCitizenIndexArray.size(); i++) {
				// Dead citizens leave a stain chosen by key parity, drop any weapon they carry
				// with its ammo, and count toward deadCitizen.
				final Citizen citizen = citizensArray.get(deadCitizenIndexArray.get(i));
				if (deadCitizenIndexArray.get(i) % 2 == 0) {
					blood = new Sprite(citizen.getX(), citizen.getY(), bloodDeath1TextureRegion, this.getVertexBufferObjectManager());
				} else {
					blood = new Sprite(citizen.getX(), citizen.getY(), bloodDeath2TextureRegion, this.getVertexBufferObjectManager());
				}
				blood.setRotation(citizen.getRotation());
				this.backgroundLayer.attachChild(blood);

				if (citizen.getRemainingBullets() > 0) {
					final float citizenHalfSize = GameConstants.CITIZEN_SIZE / 2f;
					addWeapon(citizen.getX() + citizenHalfSize, citizen.getY() + citizenHalfSize, citizen.getWeaponType(), citizen.getRemainingBullets(), false);
					citizen.setRemainingBullets(0);
				}

				removeCitizen(deadCitizenIndexArray.get(i));
				deadCitizen++;
			}
			// The queues are cleared after processing. Each key is handled once per entry, and
			// removeCitizen's null check covers a key listed twice.
			deadCitizenIndexArray.clear();
		}
	}
			
	private void updateInteractions(){
		
		/* Hide interactions if not needed anymore. */
		for(int i = 0; i < players.length; i++){
			if(getPlayer(i) != null){
				// A share button is hidden once the player has neither a player nor a citizen
				// interaction index. Antidote buttons for self-cure are never hidden here.
				if (actionButtons[i].isVisible() && getPlayer(i).getInteractCitizenIndex() < 0 && getPlayer(i).getInteractPlayerIndex() < 0 && (actionButtons[i].getButtonType() == ActionButtonType.SHARE_AMMO || actionButtons[i].getButtonType() == ActionButtonType.SHARE_ANTIDOTE)) {
					actionButtons[i].setVisible(false);
					actionButtons[i].setButtonType(ActionButtonType.NONE);
					this.hud.unregisterTouchArea(actionButtons[i]);
				}
			}
		}
		
	}

	
	private void interactWithPlayers(final int targetPlayerIndex, final int playerNb) {
		// Checks both directions of a touch between two players, because beginContact fires only
		// once per pair. A contaminated player cannot offer anything. Giving an antidote comes
		// before sharing ammo, and ammo needs the same weapon type, not NONE.
		if(!getPlayer(playerNb).isContaminated()){
			if(getPlayer(targetPlayerIndex).isContaminated() && getPlayer(playerNb).getRemainingAntidotes() > 0){
				this.actionButtons[playerNb].setVisible(true);
				this.actionButtons[playerNb].setButtonType(ActionButtonType.SHARE_ANTIDOTE);
				this.hud.registerTouchArea(actionButtons[playerNb]);
				
				// The partner's number is stored so the action button knows whom to cure or share
				// with when pressed.
				getPlayer(playerNb).setInteractPlayerIndex(targetPlayerIndex);
			}else if (getPlayer(targetPlayerIndex).getWeaponType() == getPlayer(playerNb).getWeaponType() && getPlayer(playerNb).getWeaponType() != BulletType.NONE) {
				this.actionButtons[playerNb].setVisible(true);
				this.actionButtons[playerNb].setButtonType(ActionButtonType.SHARE_AMMO);
				this.hud.registerTouchArea(actionButtons[playerNb]);
				
				getPlayer(playerNb).setInteractPlayerIndex(targetPlayerIndex);
			}
		}
		
		// The same checks run with the roles swapped, giving the other player the matching button.
		if(!getPlayer(targetPlayerIndex).isContaminated()){
			if(getPlayer(playerNb).isContaminated() && getPlayer(targetPlayerIndex).getRemainingAntidotes() > 0){
				this.actionButtons[targetPlayerIndex].setVisible(true);
				this.actionButtons[targetPlayerIndex].setButtonType(ActionButtonType.SHARE_ANTIDOTE);
				this.hud.registerTouchArea(actionButtons[targetPlayerIndex]);
				
				getPlayer(targetPlayerIndex).setInteractPlayerIndex(playerNb);
			}else if (getPlayer(playerNb).getWeaponType() == getPlayer(targetPlayerIndex).getWeaponType() && getPlayer(targetPlayerIndex).getWeaponType() != BulletType.NONE) {
				this.actionButtons[targetPlayerIndex].setVisible(true);
				this.actionButtons[targetPlayerIndex].setButtonType(ActionButtonType.SHARE_AMMO);
				this.hud.registerTouchArea(actionButtons[targetPlayerIndex]);
				
				getPlayer(targetPlayerIndex).setInteractPlayerIndex(playerNb);
			}
		}
	}
	
	private void interactWithCivilians(final int citizenIndex, final int playerNb) {
		// Only the player side gets a button. A healthy player with an antidote is offered a cure
		// for a contaminated citizen, or else ammo sharing when both carry the same weapon type.
		if(!getPlayer(playerNb).isContaminated()){
			if(citizensArray.get(citizenIndex).isContaminated() && getPlayer(playerNb).getRemainingAntidotes() > 0){
				this.actionButtons[playerNb].setVisible(true);
				this.actionButtons[playerNb].setButtonType(ActionButtonType.SHARE_ANTIDOTE);
				this.hud.registerTouchArea(actionButtons[playerNb]);
				
				getPlayer(playerNb).setInteractCitizenIndex(citizenIndex);
			}else if (citizensArray.get(citizenIndex).getWeaponType() == getPlayer(playerNb).getWeaponType() && getPlayer(playerNb).getWeaponType() != BulletType.NONE) {
				this.actionButtons[playerNb].setVisible(true);
				this.actionButtons[playerNb].setButtonType(ActionButtonType.SHARE_AMMO);
				this.hud.registerTouchArea(actionButtons[playerNb]);
				
				getPlayer(playerNb).setInteractCitizenIndex(citizenIndex);
			}
		}
	}

	// Entity ids: 1 zombie, 2 citizen, 4 wall, 5 bullet, 6 weapon, 7 antidote, 10-13 players
	private void physicsContact(final Contact contact) {
		// Runs inside the Box2D step, where bodies cannot be created or destroyed. Every handler
		// therefore only changes flags and counts, or queues the change through runOnUpdateThread.
		try {
			// Each body's user data is an EntitiesData holding the entity id and its key in the
			// matching collection. A body without one makes getId throw, and the catch below
			// discards that contact.
			final EntitiesData contactA = (EntitiesData) contact.getFixtureA().getBody().getUserData();
			final EntitiesData contactB = (EntitiesData) contact.getFixtureB().getBody().getUserData();
			// Fixture order in a contact is arbitrary, so each case checks the other body's id and
			// passes the indices in the order the handler expects.
			switch (contactA.getId()) {
			case GameConstants.ZOMBIE_ID:
				if (contactB.getId() == GameConstants.PLAYER_1_ID || contactB.getId() == GameConstants.PLAYER_2_ID || contactB.getId() == GameConstants.PLAYER_3_ID || contactB.getId() == GameConstants.PLAYER_4_ID) {
					this.contactBetweenPlayerAndZombie(contactA.getIndex(), contactB.getId());
				}else if (contactB.getId() == GameConstants.CITIZEN_ID) {
					this.contactBetweenCitizenAndZombie(contactB.getIndex(), contactA.getIndex());
				}else if (contactB.getId() == GameConstants.WALL_ID) {
					this.contactBetweenZombieAndWall(contactA.getIndex());
				}else if (contactB.getId() == GameConstants.BULLET_ID) {
					this.contactBetweenZombieAndBullet(contactA.getIndex(), contactB.getIndex());
				}
				break;

			case GameConstants.PLAYER_1_ID:
			case GameConstants.PLAYER_2_ID:
			case GameConstants.PLAYER_3_ID:
			case GameConstants.PLAYER_4_ID:
				if (contactB.getId() == GameConstants.ZOMBIE_ID) {
					this.contactBetweenPlayerAndZombie(contactB.getIndex(), contactA.getId());
				}else if (contactB.getId() == GameConstants.CITIZEN_ID) {
					this.contactBetweenPlayerAndCitizen(contactB.getIndex(), contactA.getId());
				}else if (contactB.getId() == GameConstants.BULLET_ID) {
					this.contactBetweenPlayerAndBullet(contactB.getIndex());
				}else if (contactB.getId() == GameConstants.WEAPON_ID) {
					this.contactBetweenPlayerAndWeapon(contactB.getIndex(), contactA.getId());
				}else if (contactB.getId() == GameConstants.ANTIDOTE_ID) {
					this.contactBetweenPlayerAndAntidote(contactB.getIndex(), contactA.getId());
				} else if (contactB.getId() == GameConstants.PLAYER_1_ID || contactB.getId() == GameConstants.PLAYER_2_ID || contactB.getId() == GameConstants.PLAYER_3_ID || contactB.getId() == GameConstants.PLAYER_4_ID) {
					// Both player ids are passed on, and contactBetweenPlayers turns them into
					// player numbers.
					this.contactBetweenPlayers(contactB.getId(), contactA.getId());
				}
				break;

			case GameConstants.CITIZEN_ID:
				if (contactB.getId() == GameConstants.PLAYER_1_ID || contactB.getId() == GameConstants.PLAYER_2_ID || contactB.getId() == GameConstants.PLAYER_3_ID || contactB.getId() == GameConstants.PLAYER_4_ID) {
					this.contactBetweenPlayerAndCitizen(contactA.getIndex(), contactB.getId());
				}else if (contactB.getId() == GameConstants.ZOMBIE_ID) {
					this.contactBetweenCitizenAndZombie(contactA.getIndex(), contactB.getIndex());
				}else if (contactB.getId() == GameConstants.WALL_ID) {
					this.contactBetweenCitizenAndWall(contactA.getIndex());
				}else if (contactB.getId() == GameConstants.BULLET_ID) {
					this.contactBetweenCitizenAndBullet(contactA.getIndex(), contactB.getIndex());
				}
				break;

			case GameConstants.ANTIDOTE_ID:
				if (contactB.getId() == GameConstants.PLAYER_1_ID || contactB.getId() == GameConstants.PLAYER_2_ID || contactB.getId() == GameConstants.PLAYER_3_ID || contactB.getId() == GameConstants.PLAYER_4_ID) {
					this.contactBetweenPlayerAndAntidote(contactA.getIndex(), contactB.getId());
				}
				break;

			case GameConstants.WEAPON_ID:
				if (contactB.getId() == GameConstants.PLAYER_1_ID || contactB.getId() == GameConstants.PLAYER_2_ID || contactB.getId() == GameConstants.PLAYER_3_ID || contactB.getId() == GameConstants.PLAYER_4_ID) {
					this.contactBetweenPlayerAndWeapon(contactA.getIndex(), contactB.getId());
				}
				break;

			case GameConstants.BULLET_ID:
				if (contactB.getId() == GameConstants.PLAYER_1_ID || contactB.getId() == GameConstants.PLAYER_2_ID || contactB.getId() == GameConstants.PLAYER_3_ID || contactB.getId() == GameConstants.PLAYER_4_ID) {
					this.contactBetweenPlayerAndBullet(contactA.getIndex());
				}else if (contactB.getId() == GameConstants.CITIZEN_ID) {
					this.contactBetweenCitizenAndBullet(contactB.getIndex(), contactA.getIndex());
				}else if (contactB.getId() == GameConstants.WALL_ID) {
					this.contactBetweenWallAndBullet(contactA.getIndex());
				}else if (contactB.getId() == GameConstants.ZOMBIE_ID) {
					this.contactBetweenZombieAndBullet(contactB.getIndex(), contactA.getIndex());
				}else if (contactB.getId() == GameConstants.BULLET_ID) {
					this.contactBetweenBulletAndBullet(contactA.getIndex(), contactB.getIndex());
				}
				break;

			case GameConstants.WALL_ID:
				if (contactB.getId() == GameConstants.ZOMBIE_ID) {
					this.contactBetweenZombieAndWall(contactB.getIndex());
				}else if (contactB.getId() == GameConstants.CITIZEN_ID) {
					this.contactBetweenCitizenAndWall(contactB.getIndex());
				}else if (contactB.getId() == GameConstants.BULLET_ID) {
					this.contactBetweenWallAndBullet(contactB.getIndex());
				}
				break;

			// PLAYER_ID is only the map's spawn marker and never a body id, so it falls through
			// with unknown ids and nothing happens.
			case GameConstants.PLAYER_ID:
			default:
				break;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a player body id to its player number so a zombie touch can contaminate that player.
	 */
	private void contactBetweenPlayerAndZombie(final int zombieIndex, final int playerId) {
		switch (playerId) {
		case GameConstants.PLAYER_1_ID:
			this.contaminatePlayer(zombieIndex, 0);
			break;
		case GameConstants.PLAYER_2_ID:
			this.contaminatePlayer(zombieIndex, 1);
			break;
		case GameConstants.PLAYER_3_ID:
			this.contaminatePlayer(zombieIndex, 2);
			break;
		case GameConstants.PLAYER_4_ID:
			this.contaminatePlayer(zombieIndex, 3);
		}
	}
	
	/**
	 * The first id is the other player and the second the one whose fixture came first. Each pair
	 * becomes interactWithPlayers(target, player), and identical ids are ignored.
	 */
	private void contactBetweenPlayers(final int playerId1, final int playerId2) {
		switch (playerId1) {
		case GameConstants.PLAYER_1_ID:
			switch (playerId2) {
			case GameConstants.PLAYER_2_ID:
				this.interactWithPlayers(1, 0);
				break;
			case GameConstants.PLAYER_3_ID:
				this.interactWithPlayers(2, 0);
				break;
			case GameConstants.PLAYER_4_ID:
				this.interactWithPlayers(3, 0);
				break;
			}
			break;
		case GameConstants.PLAYER_2_ID:
			switch (playerId2) {
			case GameConstants.PLAYER_1_ID:
				this.interactWithPlayers(0, 1);
				break;
			case GameConstants.PLAYER_3_ID:
				this.interactWithPlayers(2, 1);
				break;
			case GameConstants.PLAYER_4_ID:
				this.interactWithPlayers(3, 1);
				break;
			}
			break;
		case GameConstants.PLAYER_3_ID:
			switch (playerId2) {
			case GameConstants.PLAYER_1_ID:
				this.interactWithPlayers(0, 2);
				break;
			case GameConstants.PLAYER_2_ID:
				this.interactWithPlayers(1, 2);
				break;
			case GameConstants.PLAYER_4_ID:
				this.interactWithPlayers(3, 2);
				break;
			}
			break;
		case GameConstants.PLAYER_4_ID:
			switch (playerId2) {
			case GameConstants.PLAYER_1_ID:
				this.interactWithPlayers(0, 3);
				break;
			case GameConstants.PLAYER_2_ID:
				this.interactWithPlayers(1, 3);
				break;
			case GameConstants.PLAYER_3_ID:
				this.interactWithPlayers(2, 3);
				break;
			}
			break;
		}
	}

	/**
	 * Maps the player id to a number so only that player is offered a cure or ammo share with the
	 * citizen.
	 */
	private void contactBetweenPlayerAndCitizen(final int citizenIndex, final int playerId) {
		switch (playerId) {
		case GameConstants.PLAYER_1_ID:
			this.interactWithCivilians(citizenIndex, 0);
			break;
		case GameConstants.PLAYER_2_ID:
			this.interactWithCivilians(citizenIndex, 1);
			break;
		case GameConstants.PLAYER_3_ID:
			this.interactWithCivilians(citizenIndex, 2);
			break;
		case GameConstants.PLAYER_4_ID:
			this.interactWithCivilians(citizenIndex, 3);
			break;
		}
	}

	/**
	 * A bullet that touches any player is removed without harming the player.
	 */
	private void contactBetweenPlayerAndBullet(final int bulletIndex) {
		this.removeBullet(bulletIndex);
	}

	/**
	 * Weapon and antidote touches are mapped from player id to player number and handled by the
	 * give methods.
	 */
	private void contactBetweenPlayerAndWeapon(final int weaponIndex, final int playerId) {
		switch (playerId) {
		case GameConstants.PLAYER_1_ID:
			giveWeaponToPlayer(weaponIndex, 0);
			break;
		case GameConstants.PLAYER_2_ID:
			giveWeaponToPlayer(weaponIndex, 1);
			break;
		case GameConstants.PLAYER_3_ID:
			giveWeaponToPlayer(weaponIndex, 2);
			break;
		case GameConstants.PLAYER_4_ID:
			giveWeaponToPlayer(weaponIndex, 3);
			break;
		}
	}

	private void contactBetweenPlayerAndAntidote(final int antidoteIndex, final int playerId) {
		switch (playerId) {
		case GameConstants.PLAYER_1_ID:
			giveAntidoteToPlayer(antidoteIndex, 0);
			break;
		case GameConstants.PLAYER_2_ID:
			giveAntidoteToPlayer(antidoteIndex, 1);
			break;
		case GameConstants.PLAYER_3_ID:
			giveAntidoteToPlayer(antidoteIndex, 2);
			break;
		case GameConstants.PLAYER_4_ID:
			giveAntidoteToPlayer(antidoteIndex, 3);
			break;
		}
	}

	private void contactBetweenCitizenAndZombie(final int citizenIndex, final int zombieIndex) {
		this.contaminateCitizen(citizenIndex, zombieIndex);
	}

	/**
	 * Clearing the walking direction on a wall hit lets the citizen or zombie choose a new one.
	 */
	private void contactBetweenCitizenAndWall(final int citizenIndex) {
		citizensArray.get(citizenIndex).setWalkingDirection(null);
	}

	private void contactBetweenZombieAndWall(final int zombieIndex) {
		zombiesArray.get(zombieIndex).setWalkingDirection(null);
	}

	/**
	 * Damage depends on the bullet type. A bullet fired by a citizen has a citizen key of 0 or
	 * more and credits that citizen; otherwise the hit goes to the player number stored on the
	 * bullet. A bullet of any other type does no damage but is still removed.
	 */
	private void contactBetweenCitizenAndBullet(final int citizenIndex, final int bulletIndex) {
		if (bullets.get(bulletIndex).getBulletType() == BulletType.PISTOL) {
			if(bullets.get(bulletIndex).getCitizenIndex() > -1){
				citizensArray.get(citizenIndex).hit(GameConstants.BULLET_PISTOL_POWER, bullets.get(bulletIndex).getCitizenIndex());
			}else{
				citizensArray.get(citizenIndex).hitByPlayer(GameConstants.BULLET_PISTOL_POWER, bullets.get(bulletIndex).getPlayerNb());
			}
		} else if (bullets.get(bulletIndex).getBulletType() == BulletType.SMG) {
			if(bullets.get(bulletIndex).getCitizenIndex() > -1){
				citizensArray.get(citizenIndex).hit(GameConstants.BULLET_SMG_POWER, bullets.get(bulletIndex).getCitizenIndex());
			}else{
				citizensArray.get(citizenIndex).hitByPlayer(GameConstants.BULLET_SMG_POWER, bullets.get(bulletIndex).getPlayerNb());
			}
		}
		this.removeBullet(bulletIndex);
	}

	/**
	 * Same damage and credit rules as for citizens, applied to the zombie under the given key.
	 */
	private void contactBetweenZombieAndBullet(final int zombiendex, final int bulletIndex) {
		if (bullets.get(bulletIndex).getBulletType() == BulletType.PISTOL) {
			if(bullets.get(bulletIndex).getCitizenIndex() > -1){
				zombiesArray.get(zombiendex).hit(GameConstants.BULLET_PISTOL_POWER, bullets.get(bulletIndex).getCitizenIndex());
			}else{
				zombiesArray.get(zombiendex).hitByPlayer(GameConstants.BULLET_PISTOL_POWER, bullets.get(bulletIndex).getPlayerNb());
			}
		} else if (bullets.get(bulletIndex).getBulletType() == BulletType.SMG) {
			if(bullets.get(bulletIndex).getCitizenIndex() > -1){
				zombiesArray.get(zombiendex).hit(GameConstants.BULLET_SMG_POWER, bullets.get(bulletIndex).getCitizenIndex());
			}else{
				zombiesArray.get(zombiendex).hitByPlayer(GameConstants.BULLET_SMG_POWER, bullets.get(bulletIndex).getPlayerNb());
			}
		}
		this.removeBullet(bulletIndex);
	}

	private void contactBetweenWallAndBullet(final int bulletIndex) {
		this.removeBullet(bulletIndex);
	}

	/**
	 * When two bullets touch, both are removed.
	 */
	private void contactBetweenBulletAndBullet(final int bulletIndex1, final int bulletIndex2) {
		this.removeBullet(bulletIndex1);
		this.removeBullet(bulletIndex2);
	}

	/**
	 * isGameOver is set at once so later updates stop, and the screen change is queued on the
	 * update thread. The level duration is elapsed time minus total pause; for example, ending
	 * 90000 ms after the start with 10000 ms paused reports 80000.
	 */
	private void gameOver(final int citizenPercent, final int zombieDeaths, final int zombieTotal, final boolean isPlayerKilled) {
		this.isGameOver = true;
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				final Intent i = new Intent(MultiExterminationGameModeActivity.this, GameOverActivity.class);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL_CLEARED, false);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL, level);
				i.putExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT, 0);
				i.putExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT_NEEDED, aliveCitizenPercentNeeded);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL_DURATION, (System.currentTimeMillis() - startLevelTime) - pauseLevelTime);
				i.putExtra(UIConstants.INTENT_EXTRA_ZOMBIE_KILLED, zombieDeaths);
				i.putExtra(UIConstants.INTENT_EXTRA_ZOMBIE_TOTAL, zombieTotal);
				i.putExtra(UIConstants.INTENT_EXTRA_PLAYER_KILLED, isPlayerKilled);
				i.putExtra(UIConstants.INTENT_EXTRA_IS_USER_LEVEL, isUserLevel);
				i.putExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH, getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH));
				i.putExtra(UIConstants.INTENT_EXTRA_USER_GFX_PATH, getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_GFX_PATH));
				// Game mode 2 and the player count let the game-over screen relaunch this
				// multiplayer mode.
				i.putExtra(UIConstants.INTENT_EXTRA_GAME_MODE, 2);
				i.putExtra(UIConstants.INTENT_EXTRA_GAME_DIFFICULTY, difficulty);
				i.putExtra(UIConstants.INTENT_EXTRA_PLAYER_NUM, PLAYER_NUM);

				MultiExterminationGameModeActivity.this.startActivity(i);
				MultiExterminationGameModeActivity.this.overridePendingTransition(R.anim.anim_alpha_fade_in, R.anim.anim_alpha_fade_out);
				// finish after startActivity closes this level, so back navigation does not return
				// to it.
				MultiExterminationGameModeActivity.this.finish();
			}
		});
	}

	/**
	 * Reports a cleared level with the real alive percentage, the kills and the total. Apart from
	 * that it follows the same path as gameOver.
	 */
	private void gameWin(final int citizenPercent, final int zombieDeaths, final int zombieTotal) {
		this.isGameOver = true;
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				final Intent i = new Intent(MultiExterminationGameModeActivity.this, GameOverActivity.class);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL_CLEARED, true);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL, level);
				i.putExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT, citizenPercent);
				i.putExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT_NEEDED, aliveCitizenPercentNeeded);
				i.putExtra(UIConstants.INTENT_EXTRA_ZOMBIE_KILLED, zombieDeaths);
				i.putExtra(UIConstants.INTENT_EXTRA_ZOMBIE_TOTAL, zombieTotal);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL_DURATION, (System.currentTimeMillis() - startLevelTime) - pauseLevelTime);
				i.putExtra(UIConstants.INTENT_EXTRA_PLAYER_KILLED, false);
				i.putExtra(UIConstants.INTENT_EXTRA_IS_USER_LEVEL, isUserLevel);
				i.putExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH, getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH));
				i.putExtra(UIConstants.INTENT_EXTRA_USER_GFX_PATH, getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_GFX_PATH));
				i.putExtra(UIConstants.INTENT_EXTRA_GAME_MODE, 2);
				i.putExtra(UIConstants.INTENT_EXTRA_GAME_DIFFICULTY, difficulty);
				i.putExtra(UIConstants.INTENT_EXTRA_PLAYER_NUM, PLAYER_NUM);

				MultiExterminationGameModeActivity.this.startActivity(i);
				MultiExterminationGameModeActivity.this.overridePendingTransition(R.anim.anim_alpha_fade_in, R.anim.anim_alpha_fade_out);
				MultiExterminationGameModeActivity.this.finish();
			}
		});
	}

	/**
	 * Volume falls linearly with distance to the given player and the sound is not played at all
	 * when the result is 0. For example, with an effect volume of 1 and a maximum distance of 500,
	 * a sound 250 away plays at 0.5 and one 500 or more away is skipped.
	 */
	public static void playSound(final Sound sound, final float soundX, final float soundY, final boolean isLooping, int playerNb) {
		final float distance = GameConstants.distanceBetweenTwoPoints(soundX, soundY, getPlayer(playerNb).getX(), getPlayer(playerNb).getY());
		final float volume = Math.max(volumeSound - distance / GameConstants.SOUND_LISTEN_MAX_DISTANCE, 0.0f);
		if (volume > 0) {
			sound.setVolume(volume, volume);
			sound.setLooping(isLooping);
			sound.play();
		}
	}

	/**
	 * Plays at the full effect volume on both channels, or not at all when that volume is 0.
	 */
	public static void playSound(final Sound sound, final boolean isLooping) {
		if (volumeSound > 0) {
			sound.setVolume(volumeSound, volumeSound);
			sound.setLooping(isLooping);
			sound.play();
		}
	}

	/**
	 * Stops the engine so the game freezes behind the dialog. The dialog cannot be cancelled, and
	 * its OK button restarts the engine and, if requested, shows the level's survival target
	 * toast.
	 */
	public void showTutorialDialog(final String s, final boolean showToast) {
		if (this.mEngine != null) {
			this.mEngine.stop();
		}

		// Dialogs must be created on the UI thread, while this method is called from the update
		// thread.
		MultiExterminationGameModeActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog d = new AlertDialog.Builder(MultiExterminationGameModeActivity.this).setIcon(android.R.drawable.ic_dialog_info).setTitle(MultiExterminationGameModeActivity.this.getString(R.string.dialog_tutorial_title)).setMessage(s).setCancelable(false).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface pDialog, final int pWhich) {
						MultiExterminationGameModeActivity.this.mEngine.start();
						// Controls
						MultiExterminationGameModeActivity.this.initAnalogsControls();
						if (showToast) {
							if (isUserLevel) {
								String levelName = getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH);
								levelName = levelName.substring(levelName.lastIndexOf("/") + 1, levelName.length() - 4);
								showToast(String.format(getString(R.string.toast_citizen_save_percent), levelName, aliveCitizenPercentNeeded + "%"));
							} else {
								showToast(String.format(getString(R.string.toast_citizen_save_percent), level, aliveCitizenPercentNeeded + "%"));
							}
						}
					}
				}).create();

				d.show();
			}
		});
	}

	/**
	 * Shows a long toast on the UI thread with its text centred. Any child that is not a TextView,
	 * or a view that is not a LinearLayout, only prints an exception, and the toast is still
	 * shown.
	 */
	public void showToast(final String s) {
		MultiExterminationGameModeActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast t = Toast.makeText(MultiExterminationGameModeActivity.this, s, Toast.LENGTH_LONG);
				try {

					final LinearLayout view = (LinearLayout) t.getView();
					for (int i = 0; i < view.getChildCount(); i++) {
						try {
							((TextView) view.getChildAt(i)).setGravity(Gravity.CENTER);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					view.setGravity(Gravity.CENTER);
					t.setView(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
				t.show();
			}
		});
	}

	/**
	 * Used for multitouch and map errors. It ends the game, stops the engine, and closes the
	 * activity when the player presses OK.
	 */
	public void showErrorDialog(final String s) {
		this.isGameOver = true;
		if (this.mEngine != null) {
			this.mEngine.stop();
		}

		MultiExterminationGameModeActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog d = new AlertDialog.Builder(MultiExterminationGameModeActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(MultiExterminationGameModeActivity.this.getString(R.string.dialog_error_title)).setMessage(s).setCancelable(false).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface pDialog, final int pWhich) {
						MultiExterminationGameModeActivity.this.finish();
					}
				}).create();

				d.show();
			}
		});
	}

	@Override
	protected void onPause() {
		// Both tracks are paused with the activity. Null checks cover a pause that arrives before
		// the tracks are loaded.
		super.onPause();
		
		if (heartBeatsMusic != null) {
			this.heartBeatsMusic.pause();
		}
		
		if (backgroundMusic != null) {
			this.backgroundMusic.pause();
		}
	}

	@Override
	public synchronized void onPauseGame() {
		// The base class pauses the engine first.
		super.onPauseGame();
		// Holds the pause start time less the earlier pauses until onResume converts it to the
		// total paused duration.
		pauseLevelTime = System.currentTimeMillis() - pauseLevelTime;
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		// On return the background music restarts, and then gives way to the heartbeat if any
		// player is contaminated.
		if (this.backgroundMusic != null) {
			this.backgroundMusic.play();
		}
		// Dead players keep their contaminated flag, so they also bring the heartbeat back here.
		if(this.players != null){
			for(int i = 0; i < players.length; i++){
				if(getPlayer(i) != null){
					if (getPlayer(i).isContaminated() && heartBeatsMusic != null) {
						this.heartBeatsMusic.play();
						this.backgroundMusic.pause();
						
						break;
					}
				}
			}	
		}

		// onPauseGame stored a timestamp here, and this turns it into the total paused duration.
		// Pausing at 10000 ms and resuming at 13000 ms leaves 3000, which is then subtracted from
		// levelDuration.
		if (pauseLevelTime != 0) {
			pauseLevelTime = System.currentTimeMillis() - pauseLevelTime;
		}
	}

	@Override
	protected void onStart() {
		// Analytics tracking starts with the activity only when enabled in the constants. onStop
		// ends it the same way.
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

	@Override
	public synchronized void onResumeGame() {
		// Only the base class's resume runs here. Music and pause-time handling are in onResume.
		super.onResumeGame();
	}

	@Override
	protected void onDestroy() {
		// Map collections are cleared and the scene is detached after the base class has released
		// the engine.
		super.onDestroy();
		
		if (mTMXTiledMap != null) {
			mTMXTiledMap.getTMXTileSets().clear();
			mTMXTiledMap.getTMXTiledMapProperties().clear();
			mTMXTiledMap.getTMXLayers().clear();
			mTMXTiledMap.getTMXObjectGroups().clear();
		}
		
		this.gameScene.clearEntityModifiers();
		this.gameScene.detachChildren();
	}

	@Override
	protected void onSetContentView() {
		// The render surface is placed in a full-screen FrameLayout, which leaves room for other
		// views to be layered over the game.
		final FrameLayout frameLayout = new FrameLayout(this);

		final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.mRenderSurfaceView = new RenderSurfaceView(this);
		this.mRenderSurfaceView.setRenderer(this.mEngine, this);
		this.mRenderSurfaceView.setBackgroundColor(android.R.color.black);
		frameLayout.addView(this.mRenderSurfaceView, SimpleBaseGameActivity.createSurfaceViewLayoutParams());
		this.setContentView(frameLayout, frameLayoutLayoutParams);
	}

	@Override
	public void onBackPressed() {
		// Back key is ignored
	}

	/**
	 * Stops the engine and shows a dialog that cannot be cancelled. Resume restarts the engine,
	 * Restart relaunches this activity with the same intent and closes this one, and Exit only
	 * closes this one.
	 */
	public void pauseMenu() {
		this.mEngine.stop();

		MultiExterminationGameModeActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog d = new AlertDialog.Builder(MultiExterminationGameModeActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(MultiExterminationGameModeActivity.this.getString(R.string.dialog_pause_title)).setMessage(MultiExterminationGameModeActivity.this.getString(R.string.dialog_pause_game)).setCancelable(false).setPositiveButton(MultiExterminationGameModeActivity.this.getString(R.string.dialog_button_back_game), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface pDialog, final int pWhich) {
						MultiExterminationGameModeActivity.this.mEngine.start();
					}
				}).setNeutralButton(MultiExterminationGameModeActivity.this.getString(R.string.dialog_button_restart_game), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(getIntent());
						MultiExterminationGameModeActivity.this.overridePendingTransition(R.anim.anim_alpha_fade_in, R.anim.anim_alpha_fade_out);
						MultiExterminationGameModeActivity.this.finish();
					}
				}).setNegativeButton(MultiExterminationGameModeActivity.this.getString(R.string.dialog_button_exit_game), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface pDialog, final int pWhich) {
						MultiExterminationGameModeActivity.this.finish();
					}
				}).create();

				d.show();
			}
		});
	}
}
