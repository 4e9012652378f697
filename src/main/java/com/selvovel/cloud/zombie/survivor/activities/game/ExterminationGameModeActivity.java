/*
 * Runs one level of the extermination mode on AndEngine and Box2D: it reads settings, loads assets
 * and a TMX map, spawns walls, pickups, the player, zombies and citizens, then drives play from a
 * per-frame scene handler. Box2D begin-contact events reach physicsContact, which dispatches on
 * the EntitiesData ids to bite, pickup, hit and wall handlers. Entities sit in static SparseArrays
 * keyed by a running index, and every add and remove method goes through runOnUpdateThread. Each
 * update, updateScene reads the controller, refreshes the HUD, checks win and loss, spawns queued
 * bullets, advances contamination and clears dead entities. The level ends by opening
 * GameOverActivity.
 */
package com.selvovel.cloud.zombie.survivor.activities.game;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.FloatMath;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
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
import com.selvovel.cloud.zombie.survivor.entities.EntitiesData;
import com.selvovel.cloud.zombie.survivor.entities.Weapon;
import com.selvovel.cloud.zombie.survivor.entities.extermination.Citizen;
import com.selvovel.cloud.zombie.survivor.entities.extermination.Player;
import com.selvovel.cloud.zombie.survivor.entities.extermination.Zombie;
import com.selvovel.cloud.zombie.survivor.utils.ActionButton;
import com.selvovel.cloud.zombie.survivor.utils.ActionButton.ActionButtonType;
import com.selvovel.cloud.zombie.survivor.utils.ProgressBar;
import com.selvovel.cloud.zombie.survivor.utils.ShakeCamera;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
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
import org.andengine.extension.tmx.TMXObjectProperty;
import org.andengine.extension.tmx.TMXProperties;
import org.andengine.extension.tmx.TMXTile;
import org.andengine.extension.tmx.TMXTileProperty;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.input.touch.TouchEvent;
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

public class ExterminationGameModeActivity extends SimpleBaseGameActivity
{
	/**
	 * Records one text replacement for modifyFile. The characters from startPos up to, but not
	 * including, endPos are replaced by text, which matches the bounds StringBuilder.replace
	 * expects.
	 */
	public static class StringChanges
	{
		public int startPos;
		public int endPos;
		public String text;

		/**
		 * Builds a change that replaces nothing with an empty string. modifyFile only uses the
		 * three-argument form.
		 */
		public StringChanges()
		{
			this.startPos = 0;
			this.endPos = 0;
			this.text = new String();
		}

		public StringChanges(int _startPos, int _endPos, String _text)
		{
			this.startPos = _startPos;
			this.endPos = _endPos;
			this.text = _text;
		}
	}

	// ===========================================================
	// Fields
	// ===========================================================

	private ShakeCamera gameCamera;
	private Scene gameScene;
	private PhysicsWorld mPhysicsWorld;

	/**
	 * Kept static so the static playSound methods can read it without an activity reference.
	 * onCreateResources loads it from the preferences, so it holds the value set by the most
	 * recently created activity.
	 */
	private static float volumeSound;
	private float volumeMusic;
	private boolean vibrate;
	/**
	 * Set by updateControllerAxis when the player may fire, and consumed by updateBullets, which
	 * clears it and spawns at most one player bullet per scene update.
	 */
	private boolean isPlayerShooting = false;
	private String displayedFPS;
	private boolean isUserLevel;
	private int level;
	private int difficulty;
	private int aliveCitizenPercentNeeded;
	/**
	 * Set in onGameCreated. gameOver and gameWin subtract it and pauseLevelTime from the current
	 * time to get the level duration.
	 */
	private long startLevelTime = 0;
	private long pauseLevelTime = 0;
	/**
	 * Next key for zombiesArray. Keys are handed out in spawn order and never reused, so
	 * zombiesArray.size() minus deadZombie gives the zombies still alive.
	 */
	private int zombieIndex = 0;
	/**
	 * Key of the zombie the HUD arrow tracks. It is -1 when chooseZombieArrow finds no zombie or
	 * the difficulty rule hides the arrow.
	 */
	private int lastZombieIndex = -1;
	/**
	 * Next key for citizensArray. It advances only after a citizen is stored.
	 */
	private int citizenIndex = 0;
	/**
	 * Counts citizens removed by death or by turning into a zombie. updateScene subtracts it from
	 * citizensArray.size() to get the alive percentage.
	 */
	private int deadCitizen = 0;
	private int deadZombie = 0;
	/**
	 * The entity collections are static so other code and the static playSound can reach them, and
	 * onCreateResources replaces them with empty ones for each activity. Removal stores null under
	 * the key instead of deleting the entry, so size() keeps counting every entity ever added.
	 */
	public static Player player;
	public static SparseArray<Zombie> zombiesArray;
	public static SparseArray<Citizen> citizensArray;
	public static SparseArray<Bullet> bullets;
	public static SparseArray<Weapon> weapons;
	public static SparseArray<Antidote> antidotes;
	/**
	 * Index lists for contaminated citizens that are still turning, zombies and citizens that died
	 * this step, and citizens waiting to shoot. updateScene drains the dead and shoot lists once
	 * per frame and then clears them.
	 */
	public static ArrayList<Integer> contaminatedCitizenIndexArray;
	public static ArrayList<Integer> deadZombiesIndexArray;
	public static ArrayList<Integer> deadContaminatedIndexArray;
	public static ArrayList<Integer> deadCitizenIndexArray;
	public static ArrayList<Integer> citizenShootIndexArray;

	/**
	 * These flags mirror shared preferences. Each tutorial dialog is shown at most once; after
	 * that its flag is set and committed.
	 */
	private boolean hasSeenTutorialBeginning = false;
	private boolean hasSeenTutorialWeapon = false;
	private boolean hasSeenTutorialEnergy = false;
	private boolean hasSeenTutorialAntidote = false;

	private TMXTiledMap mTMXTiledMap;
	/**
	 * Once true, updateScene does nothing, so the end-of-level intent is sent only once.
	 */
	private boolean isGameOver = false;

	private Font mFont;
	private Text zombieText, contaminatedText, citizenText,
			remainingBulletsText, remainingAntidotesText, fpsText;
	private HUD hud;
	private ActionButton actionButton;
	private TiledSprite weaponInventory;
	private Sprite antidoteInventory, lastZombieArrow;
	private ProgressBar energyBar;

	private Entity backgroundLayer;
	private Entity objectsLayer;
	private Entity topLayer;

	private ITextureRegion mOnScreenControlBaseTextureRegion;
	private ITextureRegion mOnScreenControlKnobTextureRegion;
	private TiledTextureRegion mOnScreenActionButtonTextureRegion;
	private TiledTextureRegion weaponIconTexture;
	private ITextureRegion antidoteIconTextureRegion;
	private ITextureRegion lastZombieArrowTextureRegion;
	private TiledTextureRegion playerTexture;
	private TiledTextureRegion zombie1Texture, zombie2Texture, zombie3Texture;
	private TiledTextureRegion citizen1Texture, citizen2Texture,
			citizen3Texture;
	private ITextureRegion weaponPistolTextureRegion;
	private ITextureRegion weaponSMGTextureRegion;
	private ITextureRegion antidoteTextureRegion;
	private ITextureRegion bloodBiteTextureRegion;
	private ITextureRegion bloodDeath1TextureRegion;
	private ITextureRegion bloodDeath2TextureRegion;

	private Sound pistolShotSound;
	private Sound smgShotSound;
	private Sound ammoSound;
	private Sound zombieBiteSound;
	private Sound zombieMoan1Sound;
	private Sound zombieMoan2Sound;
	private Music heartBeatsMusic;
	private Music backgroundMusic;

	/**
	 * True while the right stick aims the player. It is passed to movePlayer each frame.
	 */
	private boolean isPlayerInManualRotation;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public Engine onCreateEngine(final EngineOptions pEngineOptions)
	{
		// Caps the update and render rate at GameConstants.TARGET_FPS.
		return new LimitedFPSEngine(pEngineOptions, GameConstants.TARGET_FPS);
	}

	/**
	 * Reads the level and preferences, sizes the camera to the display's aspect ratio, and builds
	 * landscape engine options with multi-touch, sound and music. This runs before the engine
	 * exists, so problems found here can only show a dialog and mark the game over.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public EngineOptions onCreateEngineOptions()
	{
		// Get Level
		this.level = getIntent().getIntExtra(UIConstants.INTENT_EXTRA_LEVEL, 1);

		// Get preferences
		SharedPreferences settings = this.getSharedPreferences(
				UIConstants.SHARED_PREFERENCES_NAME, 0);
		// Difficulty defaults to 2. initMap scales bullets and zombie counts for 1 and 3, and
		// chooseZombieArrow uses it to decide when the arrow shows.
		this.difficulty = settings.getInt(UIConstants.SHARED_PREFERENCES_ELEMENT_DIFFICULTY, 2);
		this.hasSeenTutorialBeginning = settings.getBoolean(
				UIConstants.SHARED_PREFERENCES_ELEMENT_EXTERMINATION_TUTORIAL_BEGINNING, false);
		this.hasSeenTutorialWeapon = settings.getBoolean(
				UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_WEAPON, false);
		this.hasSeenTutorialEnergy = settings.getBoolean(
				UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_ENERGY, false);
		this.hasSeenTutorialAntidote = settings.getBoolean(
				UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_ANTIDOTE, false);

		// Get screen resolution
		Display display = this.getWindowManager().getDefaultDisplay();
		Point displayResolution = new Point();

		// Display.getSize needs API 13, which is why the method carries the HONEYCOMB_MR2 target.
		// Older devices fall back to the deprecated width and height getters.
		if (android.os.Build.VERSION.SDK_INT > 12)
		{
			display.getSize(displayResolution);
		} else
		{
			displayResolution.x = display.getWidth();
			displayResolution.y = display.getHeight();
		}

		// Camera height follows the screen's aspect ratio at a fixed width, so
		// RatioResolutionPolicy fills the screen without bars. For example, a 1280x720 display
		// with a width of 800 gives a height of 450. This writes a shared static, and the HUD
		// layout later reads the updated value.
		GameConstants.CAMERA_HEIGHT = (int) (GameConstants.CAMERA_WIDTH * ((float) displayResolution.y / (float) displayResolution.x));

		// The camera starts centred on the map at the opening zoom. initPlayer later moves it onto
		// the player and sets the playing zoom.
		this.gameCamera = new ShakeCamera(GameConstants.MAP_WIDTH / 2,
				GameConstants.MAP_HEIGHT / 2, GameConstants.CAMERA_WIDTH,
				GameConstants.CAMERA_HEIGHT, GameConstants.CAMERA_SPEED,
				GameConstants.CAMERA_SPEED, 0.5f);
		this.gameCamera
				.setZoomFactorDirect(GameConstants.CAMERA_ZOOM_BEGINING);

		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(
						GameConstants.CAMERA_WIDTH, GameConstants.CAMERA_HEIGHT),
				this.gameCamera);

		engineOptions.getTouchOptions().setNeedsMultiTouch(true);
		engineOptions.getAudioOptions().setNeedsSound(true);
		engineOptions.getAudioOptions().setNeedsMusic(true);

		// Missing multi-touch and multi-touch without distinct pointers both end in the same error
		// dialog, whose OK finishes the activity.
		if (MultiTouch.isSupported(this))
		{
			if (!MultiTouch.isSupportedDistinct(this))
			{
				showErrorDialog(getString(R.string.error_multitouch));
			}
		} else
		{
			showErrorDialog(getString(R.string.error_multitouch));
		}

		return engineOptions;
	}

	/**
	 * Loads the audio settings, all texture atlases, the sounds, the music and the HUD font, and
	 * creates the static entity collections. The engine exists by now, so its sound and music
	 * managers can be used. onCreateScene relies on every region and on the background music built
	 * here.
	 */
	@Override
	public void onCreateResources()
	{
		// Get preferences
		SharedPreferences settings = this.getSharedPreferences(
				UIConstants.SHARED_PREFERENCES_NAME, 0);
		this.volumeMusic = settings.getFloat(UIConstants.SHARED_PREFERENCES_ELEMENT_MUSIC_VOLUME, UIConstants.MUSIC_DEFAULT_VOLUME);
		this.volumeSound = settings.getFloat(UIConstants.SHARED_PREFERENCES_ELEMENT_SOUND_VOLUME, UIConstants.SOUND_DEFAULT_VOLUME);
		this.vibrate = settings.getBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_VIBRATE, false);

		// Every texture asset name below is resolved relative to this base path.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath(GameConstants.TEXTURE_PATH);

		// The tiled character, button and icon regions share one buildable atlas that the
		// black-pawn builder packs. If packing fails, the exception is only logged and the regions
		// stay unloaded.
		final BuildableBitmapTextureAtlas mBitmapTextureAtlas = new BuildableBitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		this.playerTexture = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBitmapTextureAtlas, this,
						"char_player_tiled.png", 6, 3);

		this.zombie1Texture = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBitmapTextureAtlas, this,
						"char_zombie1_tiled.png", 1, 7);
		this.zombie2Texture = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBitmapTextureAtlas, this,
						"char_zombie2_tiled.png", 1, 7);
		this.zombie3Texture = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBitmapTextureAtlas, this,
						"char_zombie3_tiled.png", 1, 7);

		this.citizen1Texture = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBitmapTextureAtlas, this,
						"char_citizen1_tiled.png", 2, 7);
		this.citizen2Texture = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBitmapTextureAtlas, this,
						"char_citizen2_tiled.png", 2, 7);
		this.citizen3Texture = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBitmapTextureAtlas, this,
						"char_citizen3_tiled.png", 2, 7);

		this.mOnScreenActionButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBitmapTextureAtlas, this,
						"button_action.png", 1, 3);

		this.weaponIconTexture = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBitmapTextureAtlas, this,
						"icon_weapons.png", 1, 2);

		try
		{
			mBitmapTextureAtlas
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(
							0, 0, 1));
			mBitmapTextureAtlas.load();
		} catch (final Exception e)
		{
			Debug.e(e);
		}

		// Fixed atlases place each region by hand. Here the control base sits at x 0 and the knob
		// at x 128 in a 256-wide texture.
		final BitmapTextureAtlas mOnScreenControlTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 256, 128, TextureOptions.BILINEAR);
		this.mOnScreenControlBaseTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mOnScreenControlTexture, this,
						"onscreen_control_base.png", 0, 0);
		this.mOnScreenControlKnobTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mOnScreenControlTexture, this,
						"onscreen_control_knob.png", 128, 0);
		mOnScreenControlTexture.load();

		// Three 32-pixel slots at x 0, 32 and 64 fill this 96x32 atlas. The same local is reused
		// for the next two atlases, and each one is loaded before the local is replaced.
		BitmapTextureAtlas mBitmapTextureAtlasObjects = new BitmapTextureAtlas(
				this.getTextureManager(), 96, 32,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.weaponPistolTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasObjects, this,
						"object_weapon_pistol.png", 0, 0);
		this.weaponSMGTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasObjects, this,
						"object_weapon_smg.png", 32, 0);
		this.antidoteTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasObjects, this,
						"object_antidote.png", 64, 0);
		mBitmapTextureAtlasObjects.load();

		mBitmapTextureAtlasObjects = new BitmapTextureAtlas(
				this.getTextureManager(), 96, 32,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.bloodBiteTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasObjects, this,
						"blood_bite.png", 0, 0);
		this.bloodDeath1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasObjects, this,
						"blood_death1.png", 32, 0);
		this.bloodDeath2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasObjects, this,
						"blood_death2.png", 64, 0);
		mBitmapTextureAtlasObjects.load();

		mBitmapTextureAtlasObjects = new BitmapTextureAtlas(
				this.getTextureManager(), 64, 32,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.antidoteIconTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasObjects, this,
						"icon_antidote.png", 0, 0);
		this.lastZombieArrowTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasObjects, this,
						"arrow_last_zombie.png", 32, 0);
		mBitmapTextureAtlasObjects.load();

		// Init arrayLists & sparseArrays
		zombiesArray = new SparseArray<Zombie>();
		// The collections are static, so they are recreated here to drop any entities left from an
		// earlier level before initMap fills them.
		citizensArray = new SparseArray<Citizen>();
		bullets = new SparseArray<Bullet>();
		weapons = new SparseArray<Weapon>();
		antidotes = new SparseArray<Antidote>();
		contaminatedCitizenIndexArray = new ArrayList<Integer>();
		deadZombiesIndexArray = new ArrayList<Integer>();
		deadContaminatedIndexArray = new ArrayList<Integer>();
		deadCitizenIndexArray = new ArrayList<Integer>();
		citizenShootIndexArray = new ArrayList<Integer>();

		// Sounds
		SoundFactory.setAssetBasePath(GameConstants.SOUND_PATH);
		// Sounds and music share the sound folder. An IOException while loading any of them is
		// logged and leaves that field and every later one in the block null.
		MusicFactory.setAssetBasePath(GameConstants.SOUND_PATH);
		try
		{
			this.pistolShotSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this,
					"sound_pistol_shot.ogg");
			this.smgShotSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "sound_smg_shot.ogg");
			this.ammoSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this,
					"sound_weapon_reload.ogg");
			this.zombieBiteSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this,
					"sound_zombie_bite.ogg");
			this.zombieMoan1Sound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this,
					"sound_zombie_moan_1.ogg");
			this.zombieMoan2Sound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this,
					"sound_zombie_moan_2.ogg");

			this.heartBeatsMusic = MusicFactory.createMusicFromAsset(
					this.mEngine.getMusicManager(), this,
					"sound_heart_beats.ogg");
			// The heartbeat loop plays while the player is contaminated. It uses the sound volume,
			// not the music volume.
			this.heartBeatsMusic.setVolume(this.volumeSound);
			this.heartBeatsMusic.setLooping(true);

			// Init background music
			if (this.level % 3 == 0)
			{
				// The track depends on the level: multiples of 3 get music_1, other even levels
				// get music_2, and the rest get music_3. So level 1 plays music_3, level 2
				// music_2, level 3 music_1 and level 4 music_2.
				this.backgroundMusic = MusicFactory.createMusicFromAsset(
						this.mEngine.getMusicManager(), this, "music_1.ogg");
			} else if (this.level % 2 == 0)
			{
				this.backgroundMusic = MusicFactory.createMusicFromAsset(
						this.mEngine.getMusicManager(), this, "music_2.ogg");
			} else
			{
				this.backgroundMusic = MusicFactory.createMusicFromAsset(
						this.mEngine.getMusicManager(), this, "music_3.ogg");
			}
			this.backgroundMusic.setVolume(this.volumeMusic);
			this.backgroundMusic.setLooping(true);

		} catch (final IOException e)
		{
			Debug.e(e);
		}

		// A white default typeface at TEXT_FONT_SIZE, loaded into its own 256x256 atlas, draws
		// every HUD text.
		final BitmapTextureAtlas mFontTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		this.mFont = new Font(this.getFontManager(), mFontTexture, Typeface
				.create(Typeface.DEFAULT, Typeface.NORMAL), GameConstants.TEXT_FONT_SIZE, true,
				Color.WHITE);

		this.mFont.load();

	}

	/**
	 * Builds the scene: three layers, a physics world whose begin-contact events feed
	 * physicsContact, the map and its entities, the per-frame updateScene handler, the music and
	 * the HUD.
	 */
	@Override
	public Scene onCreateScene()
	{
		// The logger's frame count divided by elapsed seconds gives the average FPS. It is
		// formatted with two decimals into displayedFPS before the normal log runs.
		this.mEngine.registerUpdateHandler(new FPSLogger()
		{
			@Override
			protected void onLogFPS()
			{
				displayedFPS = String.format("%.2f", this.mFrames
						/ this.mSecondsElapsed);
				super.onLogFPS();
			}
		});

		this.mEngine.enableVibrator(this);

		this.gameScene = new Scene();

		// Initialize OUYA controller
		OuyaController.init(this);

		// Attach order sets draw order. Background tiles and pickups come first, then the player,
		// zombies, citizens and bullets on the objects layer, and finally the top and building
		// tiles over them.
		this.backgroundLayer = new Entity();
		this.objectsLayer = new Entity();
		this.topLayer = new Entity();

		this.gameScene.attachChild(this.backgroundLayer);
		this.gameScene.attachChild(this.objectsLayer);
		this.gameScene.attachChild(this.topLayer);

		// Steps at a fixed 60 per second with zero gravity. The false argument keeps bodies from
		// sleeping.
		this.mPhysicsWorld = new FixedStepPhysicsWorld(60, new Vector2(0, 0),
				false);
		// Only beginContact does anything. Box2D does not allow bodies to be created or destroyed
		// inside these callbacks, so the handlers reached from physicsContact defer such changes
		// through runOnUpdateThread.
		this.mPhysicsWorld.setContactListener(new ContactListener()
		{
			@Override
			public void preSolve(Contact contact, Manifold oldManifold)
			{

			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse)
			{

			}

			@Override
			public void endContact(Contact contact)
			{

			}

			@Override
			public void beginContact(Contact contact)
			{
				physicsContact(contact);
			}
		});

		// initMap must run after the layers and the physics world exist, because its spawn methods
		// attach to the layers and create bodies. The spawns themselves are queued and run on
		// later update ticks.
		initMap();

		this.gameScene.registerUpdateHandler(new IUpdateHandler()
		{
			@Override
			public void onUpdate(float pSecondsElapsed)
			{
				updateScene();
			}

			@Override
			public void reset()
			{

			}
		});
		this.gameScene.setBackground(new Background(0, 0, 0));

		initAnalogsControls();
		this.gameScene.registerUpdateHandler(this.mPhysicsWorld);

		this.backgroundMusic.play();

		// The HUD is built before the scene is returned, so the HUD fields that updateScene reads
		// already exist when the first update runs.
		initHUD();
		return this.gameScene;
	}

	@Override
	public void onGameCreated()
	{
		super.onGameCreated();
		// Marks the level start once the game is created. The end screens measure the duration
		// from this moment.
		this.startLevelTime = System.currentTimeMillis();
	}

	/**
	 * Reads a text file line by line and adds a newline after each line, so a non-empty result
	 * always ends in one. An IOException while opening or reading is printed, and the text read so
	 * far is returned; that text is empty if the file could not be opened.
	 */
	public static String readFile(String filename) throws IOException
	{
		String fileText = "";

		String sCurrentLine;
		BufferedReader br = null;
		try
		{
			fileText = new String();

			br = new BufferedReader(new FileReader(filename));

			while ((sCurrentLine = br.readLine()) != null)
			{
				fileText += sCurrentLine + "\n";
			}

		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (br != null)
					br.close();
			} catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}

		return fileText;
	}

	/**
	 * Writes data to the file and replaces its contents. IOExceptions from opening, writing or
	 * closing are caught and dropped, so nothing reaches the caller despite the throws clause.
	 */
	public static void writeFile(String filename, String data)
			throws IOException
	{
		BufferedWriter bw = null;
		try
		{
			bw = new BufferedWriter(new FileWriter(filename));
			bw.write(data);
		} catch (IOException io)
		{
		} finally
		{
			if (bw != null)
				try
				{
					bw.close();
				} catch (IOException ioe2)
				{
				}

		}
	}

	/**
	 * Closes a stream and ignores any IOException from close.
	 */
	public static void close(Closeable c)
	{
		try
		{
			c.close();
		} catch (IOException e)
		{
		}
	}

	/**
	 * For every "<object " tag, doubles the first four quoted values after it and returns the
	 * changed text. Each value must parse as an integer, or parseInt throws NumberFormatException
	 * to the caller. For example, <object x="10" y="20" width="32" height="16"/> becomes x="20"
	 * y="40" width="64" height="32".
	 */
	public static String modifyFile(String file)
	{
		StringBuilder result = new StringBuilder(file);
		ArrayList<StringChanges> changeArray = new ArrayList<StringChanges>();

		String objectBegin = "<object ";
		int objectPosition, textPosition, endTextPosition, number;
		int searchPosition = 0;

		while (true)
		{
			if (file.indexOf(objectBegin, searchPosition) == -1)
				break;

			// Each search restarts one character past the previous tag, so every tag is handled
			// once and later tags are found in order.
			objectPosition = file.indexOf(objectBegin, searchPosition);
			// textPosition now points at the opening quote of the tag's first attribute value.
			textPosition = file.indexOf("\"", objectPosition);

			for (int i = 0; i < 4; i++)
			{
				// Each pass reads the text between an opening quote and the next quote, then moves
				// textPosition to the quote that opens the following value. For x="10" y="20", the
				// first pass reads 10 and then jumps to the quote before 20.
				endTextPosition = file.indexOf("\"", textPosition + 1);
				number = Integer.parseInt(file.substring(textPosition + 1,
						endTextPosition));
				number *= 2;
				changeArray.add(new StringChanges(
						textPosition + 1, endTextPosition,
						Integer.toString(number)));
				textPosition = file.indexOf("\"", endTextPosition + 1);
			}

			searchPosition = objectPosition + 1;
		}

		// Replacements are applied from last to first, so a change in length, such as 99 becoming
		// 198, cannot shift the offsets of changes not yet applied. All recorded offsets refer to
		// the unmodified string.
		for (int index = changeArray.size() - 1; index >= 0; index--)
		{
			result.replace(changeArray.get(index).startPos,
					changeArray.get(index).endPos, changeArray.get(index).text);
		}

		return result.toString();
	}

	/**
	 * Loads the level map from the user's file path or from the bundled assets, then sorts its
	 * tile layers onto the background or top layer. Each object group becomes walls, water,
	 * pickups or characters. Any exception from loading or parsing is printed and shown as the
	 * map-parser error dialog, which finishes the activity.
	 */
	private void initMap()
	{
		try
		{
			// The tile property listener is empty, so tile properties are not used by this mode.
			final TMXLoader.ITMXTilePropertiesListener tmxTilePropertyListener = new TMXLoader.ITMXTilePropertiesListener()
			{
				@Override
				public void onTMXTileWithPropertiesCreated(
						final TMXTiledMap pTMXTiledMap, final TMXLayer pTMXLayer,
						final TMXTile pTMXTile,
						final TMXProperties<TMXTileProperty> pTMXTileProperties)
				{

				}
			};

			final TMXLoader tmxLoader = new TMXLoader(this.getAssets(),
					this.mEngine.getTextureManager(),
					TextureOptions.BILINEAR_PREMULTIPLYALPHA,
					getVertexBufferObjectManager(), tmxTilePropertyListener);

			// A non-empty user-level path selects a user map. That map uses the default
			// alive-citizen percentage unless the player object overrides it.
			String userLevelPath = getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH);
			if (userLevelPath != null && userLevelPath.length() > 0)
			{
				// Open user level from path
				this.isUserLevel = true;
				this.aliveCitizenPercentNeeded = GameConstants.EXTERMINATION_MODE_ALIVE_CITIZEN_PERCENT_DEFAULT;

				File f = new File(userLevelPath);

				// try-with-resources closes the stream. A missing file is only printed and leaves
				// mTMXTiledMap null, so the layer loop below throws and lands in the outer catch.
				try (InputStream is = new FileInputStream(f))
				{
					this.mTMXTiledMap = tmxLoader.load(is);
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
			} else
			{
				this.isUserLevel = false;
				// Built-in levels are numbered from 1, so level n reads entry n-1 of the
				// percentage table.
				this.aliveCitizenPercentNeeded = GameConstants.EXTERMINATION_MODE_ALIVE_CITIZEN_PERCENT[this.level - 1];

				// Convert all user gfx tmx files.
				File dirTemp = new File(
						GameConstants.getUserLevelPath(0));
				// Before a built-in level loads, every .tmx file in the two folders from
				// getUserLevelPath(0) and getUserLevelPath(1) is rewritten through modifyFile.
				// mkdirs creates the folders if needed, and a null list skips a folder that cannot
				// be read.
				dirTemp.mkdirs();

				String[] listFiles = dirTemp.list();
				if (listFiles != null)
				{
					for (int i = 0; i < listFiles.length; i++)
					{
						String fileTmp = listFiles[i];
						File tmp = new File(
								GameConstants
										.getUserLevelPath(0)
										+ "/" + fileTmp);

						if (tmp.isFile())
						{
							// The last four characters of the name must be .tmx. A name shorter
							// than four characters makes substring throw, and the outer catch then
							// reports a map error.
							if (fileTmp.substring(fileTmp.length() - 4).equals(
									".tmx"))
							{
								String fileData = readFile(tmp.getPath());

								String newFileData = modifyFile(fileData);

								writeFile(tmp.getPath(), newFileData);
							}
						}
					}
				}

				dirTemp = new File(
						GameConstants
								.getUserLevelPath(1));
				dirTemp.mkdirs();

				listFiles = dirTemp.list();
				if (listFiles != null)
				{
					for (int i = 0; i < listFiles.length; i++)
					{
						String fileTmp = listFiles[i];
						File tmp = new File(
								GameConstants
										.getUserLevelPath(1)
										+ "/" + fileTmp);

						if (tmp.isFile())
						{
							if (fileTmp.substring(fileTmp.length() - 4).equals(
									".tmx"))
							{
								String fileData = readFile(tmp.getPath());

								String newFileData = modifyFile(fileData);

								writeFile(tmp.getPath(), newFileData);
							}
						}
					}
				}

				// Open default level
				this.mTMXTiledMap = tmxLoader.loadFromAsset(GameConstants.EXTERMINATION_LEVEL_PATH
						+ this.level + ".tmx");
			}

			// Layers marked top or buildings go onto topLayer, which is drawn over the characters.
			// All other layers go onto backgroundLayer beneath them.
			for (int i = 0; i < this.mTMXTiledMap.getTMXLayers().size(); i++)
			{
				final TMXLayer mTMXLayer = this.mTMXTiledMap.getTMXLayers()
						.get(i);
				DebugConstants.logInfo("layer: " + mTMXLayer.getName());
				DebugConstants.logInfo("top: "
						+ mTMXLayer.getTMXLayerProperties().containsTMXProperty(
								"top", "true"));
				DebugConstants.logInfo("buildings: "
						+ mTMXLayer.getTMXLayerProperties().containsTMXProperty(
								"buildings", "true"));
				if (mTMXLayer.getTMXLayerProperties().containsTMXProperty(
						"top", "true")
						|| mTMXLayer.getTMXLayerProperties()
								.containsTMXProperty("buildings", "true"))
				{
					this.topLayer.attachChild(mTMXLayer);
				} else
				{
					this.backgroundLayer.attachChild(mTMXLayer);
				}
			}

			DebugConstants.logInfo("topLayer childs: "
					+ this.topLayer.getChildCount());
			DebugConstants.logInfo("backgroundLayer childs: "
					+ this.backgroundLayer.getChildCount());

			// Each object group is read by its first matching flag, checked in the order walls,
			// water, objects, entities. A group with none of these flags is ignored.
			for (final TMXObjectGroup group : this.mTMXTiledMap
					.getTMXObjectGroups())
			{
				// Walls
				if (group.getTMXObjectGroupProperties().containsTMXProperty(
						"walls", "true"))
				{
					// Walls and water both become static box bodies from the object's rectangle.
					// Only their collision filter bits differ.
					for (final TMXObject object : group.getTMXObjects())
					{
						addWall(object.getX(), object.getY(), object.getWidth(),
								object.getHeight(), false,
								getVertexBufferObjectManager());
					}
				}
				// Water
				else if (group.getTMXObjectGroupProperties().containsTMXProperty(
						"water", "true"))
				{
					for (final TMXObject object : group.getTMXObjects())
					{
						addWall(object.getX(), object.getY(), object.getWidth(),
								object.getHeight(), true,
								getVertexBufferObjectManager());
					}
				}
				// Objects
				else if (group.getTMXObjectGroupProperties().containsTMXProperty(
						"objects", "true"))
				{
					// Pickups are placed at the centre of their map rectangle.
					for (final TMXObject object : group.getTMXObjects())
					{
						if (object.getTMXObjectProperties().containsTMXProperty(
								"weapon",
								Integer.toString(Bullet.BulletType.PISTOL
										.ordinal())))
						{
							// The bullets property is scaled by difficulty. Easy multiplies it by
							// EASY_BULLETS_MULTIPLIER, normal uses the integer as written, and
							// hard multiplies it by HARD_BULLETS_MULTIPLIER; the cast truncates
							// toward zero. Any other difficulty, or a missing property, leaves 0.
							// Normal needs an integer value, while easy and hard also accept a
							// decimal.
							int bullets = 0;
							for (int i = 0; i < object.getTMXObjectProperties()
									.size(); i++)
							{
								if (object.getTMXObjectProperties().get(i)
										.getName().equals("bullets"))
								{
									switch (this.difficulty)
									{
										case 1:
											bullets = (int) (Float.parseFloat(object
													.getTMXObjectProperties()
													.get(i).getValue()) * GameConstants.EASY_BULLETS_MULTIPLIER);
											break;

										case 2:
											bullets = Integer
													.parseInt(object
															.getTMXObjectProperties()
															.get(i).getValue());
											break;

										case 3:
											bullets = (int) (Float.parseFloat(object
													.getTMXObjectProperties()
													.get(i).getValue()) * GameConstants.HARD_BULLETS_MULTIPLIER);
											break;
									}
								}
							}

							addWeapon(
									object.getX() + object.getWidth() / 2,
									object.getY() + object.getHeight() / 2,
									Bullet.BulletType.PISTOL, bullets);
						} else if (object.getTMXObjectProperties()
								.containsTMXProperty(
										"weapon",
										Integer.toString(Bullet.BulletType.SMG
												.ordinal())))
						{
							int bullets = 0;
							for (int i = 0; i < object.getTMXObjectProperties()
									.size(); i++)
							{
								if (object.getTMXObjectProperties().get(i)
										.getName().equals("bullets"))
								{
									switch (this.difficulty)
									{
										case 1:
											bullets = (int) (Float.parseFloat(object
													.getTMXObjectProperties()
													.get(i).getValue()) * GameConstants.EASY_BULLETS_MULTIPLIER);
											break;

										case 2:
											bullets = Integer
													.parseInt(object
															.getTMXObjectProperties()
															.get(i).getValue());
											break;

										case 3:
											bullets = (int) (Float.parseFloat(object
													.getTMXObjectProperties()
													.get(i).getValue()) * GameConstants.HARD_BULLETS_MULTIPLIER);
											break;
									}
								}
							}

							addWeapon(
									object.getX() + object.getWidth() / 2,
									object.getY() + object.getHeight() / 2,
									Bullet.BulletType.SMG, bullets);
						} else if (object.getTMXObjectProperties()
								.containsTMXProperty("antidote", "true"))
						{
							addAntidote(
									object.getX() + object.getWidth() / 2,
									object.getY() + object.getHeight() / 2);
						}
					}
				}
				// Entities
				else if (group.getTMXObjectGroupProperties().containsTMXProperty(
						"entities", "true"))
				{
					// Characters spawn at the centre of their object. Zombie and citizen objects
					// may spawn several characters at that same point.
					for (final TMXObject object : group.getTMXObjects())
					{
						if (object.getTMXObjectProperties().containsTMXProperty(
								"entity", Integer.toString(GameConstants.PLAYER_ID)))
						{
							// When present, the player object's civilians property replaces the
							// alive-citizen percentage chosen earlier, for both built-in and user
							// levels.
							for (int i = 0; i < object.getTMXObjectProperties()
									.size(); i++)
							{
								if (object.getTMXObjectProperties().get(i)
										.getName().equals("civilians"))
								{
									this.aliveCitizenPercentNeeded = Integer
											.parseInt(object
													.getTMXObjectProperties()
													.get(i).getValue());
								}
							}

							initPlayer(
									object.getX() + object.getWidth() / 2,
									object.getY() + object.getHeight() / 2);
						} else if (object.getTMXObjectProperties()
								.containsTMXProperty("entity", Integer.toString(GameConstants.ZOMBIE_ID)))
						{
							// Zombie counts scale with difficulty. Easy multiplies and keeps at
							// least 1, normal uses the number as written, and hard multiplies with
							// no floor, so a small count can round down to 0. With an easy
							// multiplier of 0.5, a count of 3 gives 1 and a count of 1 still gives
							// 1.
							int number = 0;

							for (int i = 0; i < object.getTMXObjectProperties()
									.size(); i++)
							{
								if (object.getTMXObjectProperties().get(i)
										.getName().equals("number"))
								{
									switch (this.difficulty)
									{
										case 1:
											number = Math.max(
													1,
													(int) (Integer.parseInt(object
															.getTMXObjectProperties()
															.get(i).getValue()) * GameConstants.EASY_ZOMBIES_MULTIPLIER));
											break;

										case 2:
											number = Integer
													.parseInt(object
															.getTMXObjectProperties()
															.get(i).getValue());
											break;

										case 3:
											number = (int) (Integer
													.parseInt(object
															.getTMXObjectProperties()
															.get(i).getValue()) * GameConstants.HARD_ZOMBIES_MULTIPLIER);
											break;
									}
								}
							}

							for (int i = 0; i < number; i++)
							{
								addZombie(
										object.getX() + object.getWidth() / 2,
										object.getY() + object.getHeight() / 2);
							}
						} else if (object.getTMXObjectProperties()
								.containsTMXProperty("entity", Integer.toString(GameConstants.CITIZEN_ID)))
						{
							// Unarmed citizens need only a number property; without it, none
							// spawn.
							int number = 0;

							for (int i = 0; i < object.getTMXObjectProperties()
									.size(); i++)
							{
								if (object.getTMXObjectProperties().get(i)
										.getName().equals("number"))
								{
									number = Integer.parseInt(object
											.getTMXObjectProperties().get(i)
											.getValue());
								}
							}

							for (int i = 0; i < number; i++)
							{
								addCitizen(
										object.getX() + object.getWidth() / 2,
										object.getY() + object.getHeight() / 2);
							}
						} else if (object.getTMXObjectProperties()
								.containsTMXProperty("entity", Integer.toString(GameConstants.CITIZEN_WITH_WEAPON_ID)))
						{
							// Armed citizens read number and bullets. Each one spawned takes the
							// weapon property's type, and a weapon value that is neither pistol
							// nor SMG spawns none of them.
							int number = 0;
							int bullets = 0;

							for (int i = 0; i < object.getTMXObjectProperties()
									.size(); i++)
							{
								if (object.getTMXObjectProperties().get(i)
										.getName().equals("number"))
								{
									number = Integer.parseInt(object
											.getTMXObjectProperties().get(i)
											.getValue());
								} else if (object.getTMXObjectProperties().get(i)
										.getName().equals("bullets"))
								{
									bullets = Integer.parseInt(object
											.getTMXObjectProperties().get(i)
											.getValue());
								}
							}

							for (int i = 0; i < number; i++)
							{
								if (object.getTMXObjectProperties()
										.containsTMXProperty(
												"weapon",
												Integer.toString(Bullet.BulletType.PISTOL
														.ordinal())))
								{
									addCitizenWithWeapon(
											object.getX() + object.getWidth() / 2,
											object.getY() + object.getHeight() / 2,
											bullets, Bullet.BulletType.PISTOL);
								} else if (object.getTMXObjectProperties()
										.containsTMXProperty(
												"weapon",
												Integer.toString(Bullet.BulletType.SMG
														.ordinal())))
								{
									addCitizenWithWeapon(
											object.getX() + object.getWidth() / 2,
											object.getY() + object.getHeight() / 2,
											bullets, Bullet.BulletType.SMG);
								}
							}
						}
					}
				}
			}
		} catch (final Exception e)
		{
			// showErrorDialog sets isGameOver and stops the engine, so a map that fails here never
			// runs the game loop.
			e.printStackTrace();
			showErrorDialog(getString(R.string.error_map_parser));
		}
	}

	/**
	 * The menu key opens the pause dialog. Every key is also offered to the OUYA controller layer,
	 * and only keys it does not handle reach the default activity handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
			{

				pauseMenu();
				break;
			}
		}
		boolean handled = OuyaController.onKeyDown(keyCode, event);
		if (handled)
		{
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = OuyaController.onKeyUp(keyCode, event);
		if (handled)
		{
			return true;
		} else
		{
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Joystick motion goes to the OUYA controller layer first, so that getAxisValue in
	 * updateControllerAxis can return the current stick positions.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		boolean handled = OuyaController.onGenericMotionEvent(event);

		if (handled)
		{
			return true;
		}
		return super.onGenericMotionEvent(event);
	}

	/**
	 * Polls the first player's controller each frame. With no controller connected, nothing
	 * happens here.
	 */
	private void updateController()
	{
		// read the controller data here...
		OuyaController c = OuyaController.getControllerByPlayer(0);
		if (c != null)
		{
			updateControllerAxis(c);
			updateControllerButtons(c);
		}
	}

	/**
	 * The left stick moves the player, and the right stick aims and fires. Each stick has a dead
	 * zone: when the squared length is under 0.0625, meaning a length under 0.25, both axes are
	 * treated as 0.
	 */
	private void updateControllerAxis(OuyaController c)
	{
		float x = 0;
		float y = 0;

		// Player movement
		x = c.getAxisValue(OuyaController.AXIS_LS_X);
		y = c.getAxisValue(OuyaController.AXIS_LS_Y);
		if (x * x + y * y < 0.0625f)
		{
			x = 0;
			y = 0;
		}

		player.movePlayer(x, y, this.isPlayerInManualRotation);

		// Player rotation (shooting direction)
		x = c.getAxisValue(OuyaController.AXIS_RS_X);
		y = c.getAxisValue(OuyaController.AXIS_RS_Y);
		if (x * x + y * y < 0.0625f)
		{
			x = 0;
			y = 0;
		}

		// Aiming needs bullets. With none, or with the right stick centred, the player leaves
		// manual rotation.
		if ((x != 0 || y != 0) && player.getRemainingBullets() > 0)
		{
			this.isPlayerInManualRotation = true;

			// atan2(-x, y) turns the stick into a body angle; pushing straight right (x 1, y 0)
			// gives -pi/2, shown as -90 degrees. The same angle sets the body transform and the
			// sprite rotation, and also the bullet direction when the weapon can fire.
			final float rotationInRad = (float) Math.atan2(-x, y);
			player.getBody().setTransform(player.getBody().getWorldCenter(),
					rotationInRad);
			player.setRotation(MathUtils.radToDeg(rotationInRad));
			if (player.canFire())
			{
				player.setBulletRotation(rotationInRad);
				this.isPlayerShooting = true;
			}
		} else
		{
			this.isPlayerInManualRotation = false;
		}
	}

	/**
	 * Any of the six face and shoulder buttons performs whatever the action button currently
	 * offers, matching the touch handler in initHUD. The menu button opens the pause dialog.
	 */
	private void updateControllerButtons(OuyaController c)
	{
		// Do game action
		if (c.getButton(OuyaController.BUTTON_O)
				|| c.getButton(OuyaController.BUTTON_U)
				|| c.getButton(OuyaController.BUTTON_Y)
				|| c.getButton(OuyaController.BUTTON_A)
				|| c.getButton(OuyaController.BUTTON_R1)
				|| c.getButton(OuyaController.BUTTON_L1))
		{

			switch (this.actionButton.getButtonType())
			{
				case ANTIDOTE:
					if (player.isContaminated())
					{
						uncontaminatePlayer();
					}
					break;

				// Sharing an antidote needs a chosen citizen who is still contaminated and an
				// antidote in hand. The citizen's tint is reset to white as it is cured.
				case SHARE_ANTIDOTE:
					if (player.getInteractCitizenIndex() >= 0
							&& citizensArray.get(player.getInteractCitizenIndex())
									.isContaminated()
							&& player.getRemainingAntidotes() > 0)
					{
						uncontaminateCitizen(player.getInteractCitizenIndex());

						citizensArray.get(player.getInteractCitizenIndex()).setColor(1,
								1, 1, 1);

						player.setRemainingAntidotes(player.getRemainingAntidotes() - 1);
					}
					break;

				case SHARE_AMMO:
					if (player.getInteractCitizenIndex() >= 0)
					{
						// Ammo is split with integer division, so an odd total loses one bullet.
						// For example, 5 and 8 make 13, and each side ends with 6.
						int sharedBullets = (citizensArray.get(
								player.getInteractCitizenIndex()).getRemainingBullets() + player
								.getRemainingBullets()) / 2;

						citizensArray.get(player.getInteractCitizenIndex())
								.setRemainingBullets(sharedBullets);
						player.setRemainingBullets(sharedBullets);

						playSound(this.ammoSound, false);
					}
					break;
			}

			// After any press, the button is hidden, its touch area is unregistered and its type
			// is cleared, even when the chosen action did nothing.
			this.actionButton.setVisible(false);
			this.hud.unregisterTouchArea(this.actionButton);
			this.actionButton.setButtonType(ActionButtonType.NONE);
		}

		// Pause Game
		if (c.getButton(OuyaController.BUTTON_MENU))
		{
			pauseMenu();
		}
	}

	/**
	 * Empty. It is called from onCreateScene and again after each tutorial dialog.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void initAnalogsControls()
	{
	}

	/**
	 * Builds the HUD: a hidden context action button, weapon and antidote icons with count texts,
	 * the nearest-zombie arrow and the energy bar. Each piece is positioned from the camera size
	 * and GameConstants.CONTROLS_SCREEN_SPACE, and the HUD is then attached to the camera.
	 */
	private void initHUD()
	{
		this.hud = new HUD();

		float actionButtonX = GameConstants.CAMERA_WIDTH
				- this.mOnScreenActionButtonTextureRegion.getWidth()
				- GameConstants.CONTROLS_SCREEN_SPACE;
		// The action button sits in the right corner, raised by the height of the on-screen
		// control base plus two margins.
		float actionButtonY = GameConstants.CAMERA_HEIGHT
				- this.mOnScreenControlBaseTextureRegion.getHeight()
				- this.mOnScreenActionButtonTextureRegion.getHeight()
				- GameConstants.CONTROLS_SCREEN_SPACE * 2;
		this.actionButton = new ActionButton(actionButtonX, actionButtonY,
				this.mOnScreenActionButtonTextureRegion,
				this.getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				// Acts only on the down part of a touch and offers the same three actions as the
				// controller buttons. It returns true, so the touch is consumed either way.
				if (pSceneTouchEvent.isActionDown())
				{
					switch (actionButton.getButtonType())
					{
						case ANTIDOTE:
							if (player.isContaminated())
							{
								uncontaminatePlayer();
							}
							break;

						case SHARE_ANTIDOTE:
							if (player.getInteractCitizenIndex() >= 0
									&& citizensArray.get(
											player.getInteractCitizenIndex())
											.isContaminated()
									&& player.getRemainingAntidotes() > 0)
							{
								uncontaminateCitizen(player
										.getInteractCitizenIndex());

								citizensArray.get(
										player.getInteractCitizenIndex()).setColor(
										1, 1, 1, 1);

								player.setRemainingAntidotes(player
										.getRemainingAntidotes() - 1);
							}
							break;

						case SHARE_AMMO:
							if (player.getInteractCitizenIndex() >= 0)
							{
								int sharedBullets = (citizensArray.get(
										player.getInteractCitizenIndex())
										.getRemainingBullets() + player
										.getRemainingBullets()) / 2;

								citizensArray.get(
										player.getInteractCitizenIndex())
										.setRemainingBullets(sharedBullets);
								player.setRemainingBullets(sharedBullets);

								playSound(ammoSound, false);
							}
							break;
					}

					this.setVisible(false);
					hud.unregisterTouchArea(this);
					this.setButtonType(ActionButtonType.NONE);
				}
				return true;
			}
		};
		// The button starts hidden and cannot be touched. The contact and pickup handlers show it
		// and register its touch area when an action becomes possible.
		this.actionButton.setVisible(false);
		this.hud.unregisterTouchArea(this.actionButton);

		this.weaponInventory = new TiledSprite(
				GameConstants.CONTROLS_SCREEN_SPACE,
				GameConstants.CONTROLS_SCREEN_SPACE, this.weaponIconTexture,
				this.getVertexBufferObjectManager());
		this.weaponInventory.setVisible(false);

		this.antidoteInventory = new Sprite(GameConstants.CAMERA_WIDTH
				- GameConstants.CONTROLS_SCREEN_SPACE
				- this.antidoteIconTextureRegion.getWidth(),
				GameConstants.CONTROLS_SCREEN_SPACE,
				this.antidoteIconTextureRegion, this.getVertexBufferObjectManager());

		// The arrow is centred horizontally and lifted above the bottom edge by one margin plus
		// the ad height from GameConstants.
		float lastZombieArrowY = GameConstants.CAMERA_HEIGHT
				- this.lastZombieArrowTextureRegion.getHeight()
				- GameConstants.CONTROLS_SCREEN_SPACE
				- GameConstants.getAdsHeight();

		this.lastZombieArrow = new Sprite(GameConstants.CAMERA_WIDTH * 0.5f
				- this.lastZombieArrowTextureRegion.getWidth() * 0.5f,
				lastZombieArrowY, this.lastZombieArrowTextureRegion,
				this.getVertexBufferObjectManager());
		this.lastZombieArrow.setVisible(false);

		this.hud.attachChild(this.actionButton);

		// The last size argument sets the longest text each field can hold: four characters for
		// the bullet count and one for the antidote count.
		this.remainingBulletsText = new Text(
				GameConstants.CONTROLS_SCREEN_SPACE + 1,
				GameConstants.CONTROLS_SCREEN_SPACE + this.weaponInventory.getHeight()
						- GameConstants.TEXT_FONT_SIZE - 1.0f, this.mFont, "", "XXXX".length(),
				this.getVertexBufferObjectManager());

		this.remainingAntidotesText = new Text(
				GameConstants.CAMERA_WIDTH - GameConstants.CONTROLS_SCREEN_SPACE - 6
						- 1, GameConstants.CONTROLS_SCREEN_SPACE
						+ this.antidoteInventory.getHeight() - GameConstants.TEXT_FONT_SIZE - 1.0f, this.mFont,
				"", "X".length(), this.getVertexBufferObjectManager());

		// The bullet text and the weapon icon stay hidden until the first weapon pickup in
		// giveWeaponToPlayer.
		this.remainingBulletsText.setVisible(false);

		this.hud.attachChild(this.weaponInventory);
		this.hud.attachChild(this.antidoteInventory);
		this.hud.attachChild(this.lastZombieArrow);
		this.hud.attachChild(this.remainingBulletsText);
		this.hud.attachChild(this.remainingAntidotesText);

		this.energyBar = new ProgressBar(this.gameCamera,
				GameConstants.CAMERA_WIDTH / 2 - 50,
				GameConstants.CONTROLS_SCREEN_SPACE, GameConstants.ENERGY_BAR_WIDTH, GameConstants.ENERGY_BAR_HEIGHT,
				this.getVertexBufferObjectManager());

		this.hud.attachChild(this.energyBar);

		this.gameCamera.setHUD(this.hud);
	}

	/**
	 * Creates the player on the update thread, ties its body to the sprite, and points the camera
	 * at it. On the first run it shows the one-time opening tutorial, whose OK shows the target
	 * toast; otherwise it shows the toast right away.
	 */
	private void initPlayer(final int x, final int y)
	{
		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				player = new Player(x, y, GameConstants.PLAYER_SIZE, GameConstants.PLAYER_SIZE, playerTexture,
						getVertexBufferObjectManager(), mPhysicsWorld);
				// The connector copies the body's position to the sprite but not its rotation.
				// Rotation is set by hand from the right stick.
				player.setPhysicsConnector(new PhysicsConnector(player, player
						.getBody(), true, false));
				mPhysicsWorld.registerPhysicsConnector(player.getPhysicsConnector());
				// The camera jumps to the player, switches to the playing zoom and then follows
				// the player.
				gameCamera.setCenterDirect(x, y);
				gameCamera.setZoomFactor(GameConstants.CAMERA_ZOOM);
				gameCamera.setChaseEntity(player);

				objectsLayer.attachChild(player);

				chooseZombieArrow();

				// The tutorial is shown only while the engine runs, because the dialog stops the
				// engine and its OK restarts it.
				if (!hasSeenTutorialBeginning && mEngine.isRunning())
				{
					hasSeenTutorialBeginning = true;
					SharedPreferences settings = getSharedPreferences(
							UIConstants.SHARED_PREFERENCES_NAME, 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_EXTERMINATION_TUTORIAL_BEGINNING,
							hasSeenTutorialBeginning);
					editor.commit();
					showTutorialDialog(
							getString(R.string.tutorial_extermination_beginning),
							true);
				} else if (isUserLevel)
				{
					String path = getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH);
					// The level name is the file name without its folder and its last four
					// characters, the .tmx extension. For example, levels/city.tmx gives city.
					path = path.substring(path.lastIndexOf("/") + 1,
							path.length() - 4);
					showToast(String.format(
							getString(R.string.toast_citizen_save_percent), path,
							aliveCitizenPercentNeeded + "%"));
				} else
				{
					showToast(String.format(
							getString(R.string.toast_citizen_save_percent), level,
							aliveCitizenPercentNeeded + "%"));
				}
			}
		});
	}

	/**
	 * Queues a new zombie at the point. Its texture depends on how many zombies exist when the
	 * task runs: counts 0 to 5 give textures 1, 3, 2, 1, 2 and 3. Texture 1 zombies use the first
	 * moan sound and all others use the second.
	 */
	private void addZombie(final float pX, final float pY)
	{
		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				Zombie newZombie;
				if (zombiesArray.size() % 3 == 0)
				{
					newZombie = new Zombie(pX, pY, GameConstants.ZOMBIE_SIZE, GameConstants.ZOMBIE_SIZE, zombie1Texture,
							getVertexBufferObjectManager(), mPhysicsWorld,
							zombiesArray.size(), difficulty);
					newZombie.setZombieSound(zombieMoan1Sound);
				} else
				{
					if (zombiesArray.size() % 2 == 0)
					{
						newZombie = new Zombie(pX, pY, GameConstants.ZOMBIE_SIZE, GameConstants.ZOMBIE_SIZE, zombie2Texture,
								getVertexBufferObjectManager(), mPhysicsWorld,
								zombiesArray.size(), difficulty);
					} else
					{
						newZombie = new Zombie(pX, pY, GameConstants.ZOMBIE_SIZE, GameConstants.ZOMBIE_SIZE, zombie3Texture,
								getVertexBufferObjectManager(), mPhysicsWorld,
								zombiesArray.size(), difficulty);
					}
					newZombie.setZombieSound(zombieMoan2Sound);
				}
				newZombie.setPhysicsConnector(new PhysicsConnector(newZombie,
						newZombie.getBody(), true, true));

				// The zombie's own index is the array size at creation, while its key is
				// zombieIndex. The two agree because keys start at 0 and entries are nulled rather
				// than removed.
				zombiesArray.put(zombieIndex, newZombie);
				zombieIndex++;

				mPhysicsWorld.registerPhysicsConnector(newZombie
						.getPhysicsConnector());

				objectsLayer.attachChild(newZombie);

				// The new zombie may be the nearest one, so the arrow target is chosen again.
				chooseZombieArrow();
			}
		});
	}

	/**
	 * Queues removal of one zombie. Under the engine lock it unregisters the connector, destroys
	 * the body, detaches and disposes the sprite, and then nulls the slot. A second request for
	 * the same key finds null and does nothing.
	 */
	private void removeZombie(final int zombieIndex)
	{
		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (zombiesArray.get(zombieIndex) != null)
				{
					Engine.EngineLock engineLock = mEngine.getEngineLock();
					engineLock.lock();
					final Zombie z = zombiesArray.get(zombieIndex);
					mPhysicsWorld.unregisterPhysicsConnector(z.getPhysicsConnector());
					mPhysicsWorld.destroyBody(z.getBody());
					objectsLayer.detachChild(z);
					z.dispose();

					zombiesArray.put(zombieIndex, null);

					// With one zombie fewer, the arrow rule or its target may change.
					chooseZombieArrow();

					engineLock.unlock();
				}
			}
		});
	}

	/**
	 * Queues an unarmed citizen. Textures follow the same count rule as in addZombie.
	 */
	private void addCitizen(final float pX, final float pY)
	{
		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				Citizen newCitizen;
				if (citizensArray.size() % 3 == 0)
				{
					newCitizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, citizen1Texture,
							getVertexBufferObjectManager(), mPhysicsWorld,
							citizensArray.size());
				} else if (citizensArray.size() % 2 == 0)
				{
					newCitizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, citizen2Texture,
							getVertexBufferObjectManager(), mPhysicsWorld,
							citizensArray.size());
				} else
				{
					newCitizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, citizen3Texture,
							getVertexBufferObjectManager(), mPhysicsWorld,
							citizensArray.size());
				}

				newCitizen.setPhysicsConnector(new PhysicsConnector(newCitizen,
						newCitizen.getBody(), true, true));

				citizensArray.put(citizenIndex, newCitizen);
				citizenIndex++;

				mPhysicsWorld.registerPhysicsConnector(newCitizen
						.getPhysicsConnector());

				objectsLayer.attachChild(newCitizen);
			}
		});
	}

	private void addCitizenWithWeapon(final float pX, final float pY,
			final int bullets, final Bullet.BulletType weaponType)
	{
		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				Citizen newCitizen;
				// Armed citizens test parity first, so counts 0 to 5 give textures 1, 3, 1, 2, 1
				// and 3, which differs from addCitizen.
				if (citizensArray.size() % 2 == 0)
				{
					newCitizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, citizen1Texture,
							getVertexBufferObjectManager(), mPhysicsWorld,
							citizensArray.size());
				} else if (citizensArray.size() % 3 == 0)
				{
					newCitizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, citizen2Texture,
							getVertexBufferObjectManager(), mPhysicsWorld,
							citizensArray.size());
				} else
				{
					newCitizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, citizen3Texture,
							getVertexBufferObjectManager(), mPhysicsWorld,
							citizensArray.size());
				}

				newCitizen.setPhysicsConnector(new PhysicsConnector(newCitizen,
						newCitizen.getBody(), true, true));

				citizensArray.put(citizenIndex, newCitizen);

				// Bullets and weapon type are set through the stored entry before citizenIndex
				// advances, so the get uses the key that was just filled.
				citizensArray.get(citizenIndex).setRemainingBullets(bullets);
				citizensArray.get(citizenIndex).setWeaponType(weaponType);

				citizenIndex++;

				mPhysicsWorld.registerPhysicsConnector(newCitizen
						.getPhysicsConnector());

				objectsLayer.attachChild(newCitizen);
			}
		});
	}

	/**
	 * Queues a citizen's removal. A contaminated citizen is also taken off the contamination list,
	 * so updateContamination stops tracking it.
	 */
	private void removeCitizen(final int citizenIndex)
	{
		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (citizensArray.get(citizenIndex) != null)
				{
					Engine.EngineLock engineLock = mEngine.getEngineLock();
					engineLock.lock();
					final Citizen c = citizensArray.get(citizenIndex);

					if (c.isContaminated())
					{
						for (int i = 0; i < contaminatedCitizenIndexArray.size(); i++)
						{
							if (contaminatedCitizenIndexArray.get(i) == citizenIndex)
							{
								contaminatedCitizenIndexArray.remove(i);
							}
						}
					}

					mPhysicsWorld.unregisterPhysicsConnector(c.getPhysicsConnector());
					mPhysicsWorld.destroyBody(c.getBody());
					objectsLayer.detachChild(c);
					c.dispose();

					citizensArray.put(citizenIndex, null);
					engineLock.unlock();
				}
			}
		});
	}

	/**
	 * Queues one player bullet. The direction is the bullet rotation turned by pi/2, so a rotation
	 * of 0 gives cos 0 and sin 1, that is (0, 1). The bullet starts half a player size out from
	 * the player's centre. One bullet is taken off the count, a sound plays and, if enabled, the
	 * device vibrates for 5 ms.
	 */
	private void addPlayerBullet()
	{
		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				float xPos = FloatMath.cos((float) (player.getBulletRotation() + Math.PI / 2));
				float yPos = FloatMath.sin((float) (player.getBulletRotation() + Math.PI / 2));
				final float playerHalfSize = GameConstants.PLAYER_SIZE / 2f;

				final Bullet bullet = new Bullet(player.getX() + playerHalfSize
						+ xPos * playerHalfSize, player.getY() + playerHalfSize + yPos
						* playerHalfSize, xPos, yPos, player.getBulletRotation(),
						getVertexBufferObjectManager(), mPhysicsWorld,
						player.getWeaponType(), bullets.size());
				bullet.setPhysicsConnector(new PhysicsConnector(bullet, bullet
						.getBody(), true, false));

				// Bullet keys are the current size, which matches the index handed to the bullet
				// because removed bullets keep their null slot.
				bullets.put(bullets.size(), bullet);
				player.setRemainingBullets(player.getRemainingBullets() - 1);

				mPhysicsWorld.registerPhysicsConnector(bullet.getPhysicsConnector());

				objectsLayer.attachChild(bullet);

				switch (bullet.getBulletType())
				{
					case PISTOL:
						playSound(pistolShotSound, false);
						break;
					case SMG:
						playSound(smgShotSound, false);
						break;
					default:
						playSound(pistolShotSound, false);
						break;
				}

				if (vibrate)
					mEngine.vibrate(5);
			}
		});
	}

	/**
	 * Queues a shot for a citizen who is still present. One bullet is spent, and the bullet starts
	 * a full citizen size from the centre rather than half a size as for the player. The shot
	 * sound fades with distance from the player.
	 */
	private void addCitizenBullet(final int citizenIndex)
	{
		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				Citizen c = citizensArray.get(citizenIndex);
				if (c != null)
				{
					c.setRemainingBullets(c.getRemainingBullets() - 1);
					float xPos = FloatMath.cos((float) (c.getBulletRotation() + Math.PI / 2));
					float yPos = FloatMath.sin((float) (c.getBulletRotation() + Math.PI / 2));
					final float citizenHalfSize = GameConstants.CITIZEN_SIZE / 2f;

					final Bullet bullet = new Bullet(c.getX() + citizenHalfSize
							+ xPos * GameConstants.CITIZEN_SIZE, c.getY() + citizenHalfSize + yPos * GameConstants.CITIZEN_SIZE, xPos,
							yPos, c.getBulletRotation(), getVertexBufferObjectManager(),
							mPhysicsWorld, c.getWeaponType(), bullets.size());
					bullet.setPhysicsConnector(new PhysicsConnector(bullet, bullet
							.getBody(), true, false));
					// Recording the shooter lets the bullet handlers pass this citizen's index to
					// hit.
					bullet.setCitizenIndex(citizenIndex);

					bullets.put(bullets.size(), bullet);

					mPhysicsWorld.registerPhysicsConnector(bullet
							.getPhysicsConnector());

					objectsLayer.attachChild(bullet);

					switch (bullet.getBulletType())
					{
						case PISTOL:
							playSound(pistolShotSound, bullet.getX(),
									bullet.getY(), false);
							break;
						case SMG:
							playSound(smgShotSound, bullet.getX(), bullet.getY(),
									false);
							break;
						default:
							playSound(pistolShotSound, bullet.getX(),
									bullet.getY(), false);
							break;
					}
				}

			}
		});
	}

	/**
	 * Queues a bullet's removal with the same lock and null-slot pattern as removeZombie. Removing
	 * a bullet that is already gone does nothing.
	 */
	private void removeBullet(final int bulletIndex)
	{
		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (bullets.get(bulletIndex) != null)
				{
					Engine.EngineLock engineLock = mEngine.getEngineLock();
					engineLock.lock();
					final Bullet b = bullets.get(bulletIndex);
					mPhysicsWorld.unregisterPhysicsConnector(b.getPhysicsConnector());
					mPhysicsWorld.destroyBody(b.getBody());
					objectsLayer.detachChild(b);
					b.dispose();

					bullets.put(bulletIndex, null);
					engineLock.unlock();
				}
			}
		});
	}

	/**
	 * Queues an antidote pickup on the background layer, keyed by the current count.
	 */
	private void addAntidote(final float pX, final float pY)
	{
		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				final Antidote newAntidote = new Antidote(pX, pY, GameConstants.ANTIDOTE_SIZE, GameConstants.ANTIDOTE_SIZE,
						antidoteTextureRegion, getVertexBufferObjectManager(),
						mPhysicsWorld, antidotes.size());
				newAntidote.setPhysicsConnector(new PhysicsConnector(newAntidote,
						newAntidote.getBody(), true, true));

				antidotes.append(antidotes.size(), newAntidote);

				mPhysicsWorld.registerPhysicsConnector(newAntidote
						.getPhysicsConnector());

				backgroundLayer.attachChild(newAntidote);
			}
		});
	}

	private void removeAntidote(final int antidoteIndex)
	{
		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (antidotes.get(antidoteIndex) != null)
				{
					Engine.EngineLock engineLock = mEngine.getEngineLock();
					engineLock.lock();
					final Antidote a = antidotes.get(antidoteIndex);
					mPhysicsWorld.unregisterPhysicsConnector(a.getPhysicsConnector());
					mPhysicsWorld.destroyBody(a.getBody());
					backgroundLayer.detachChild(a);
					a.dispose();

					antidotes.put(antidoteIndex, null);
					engineLock.unlock();
				}
			}
		});
	}

	/**
	 * Queues a weapon pickup of the given type that holds the given bullets. The sprite is placed
	 * 10 pixels up and left of the point, and any type other than pistol uses the SMG texture.
	 */
	private void addWeapon(final float pX, final float pY,
			final Bullet.BulletType weaponType, final int bullets)
	{
		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				Weapon newWeapon;
				if (weaponType == Bullet.BulletType.PISTOL)
				{
					newWeapon = new Weapon(pX - 10, pY - 10, GameConstants.WEAPON_SIZE, GameConstants.WEAPON_SIZE,
							weaponPistolTextureRegion,
							getVertexBufferObjectManager(), mPhysicsWorld, weaponType,
							weapons.size(), 1, true);
				} else
				{
					newWeapon = new Weapon(pX - 10, pY - 10, GameConstants.WEAPON_SIZE, GameConstants.WEAPON_SIZE,
							weaponSMGTextureRegion, getVertexBufferObjectManager(),
							mPhysicsWorld, weaponType, weapons.size(), 1, true);
				}

				newWeapon.setPhysicsConnector(new PhysicsConnector(newWeapon,
						newWeapon.getBody(), true, true));

				newWeapon.setBullets(bullets);
				weapons.append(weapons.size(), newWeapon);

				mPhysicsWorld.registerPhysicsConnector(newWeapon
						.getPhysicsConnector());

				backgroundLayer.attachChild(newWeapon);
			}
		});
	}

	private void removeWeapon(final int weaponIndex)
	{
		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (weapons.get(weaponIndex) != null)
				{
					Engine.EngineLock engineLock = mEngine.getEngineLock();
					engineLock.lock();
					final Weapon w = weapons.get(weaponIndex);
					mPhysicsWorld.unregisterPhysicsConnector(w.getPhysicsConnector());
					mPhysicsWorld.destroyBody(w.getBody());
					backgroundLayer.detachChild(w);
					w.dispose();

					weapons.put(weaponIndex, null);
					engineLock.unlock();
				}
			}
		});
	}

	/**
	 * Queues a static box body for a wall or water rectangle. The Rectangle only gives the body
	 * its shape and is never attached to a layer. Every wall body carries index 0 and WALL_ID,
	 * which physicsContact uses to route its contacts.
	 */
	private void addWall(final int x, final int y, final int width,
			final int height, final boolean isWater,
			final VertexBufferObjectManager vertexBufferObjectManager)
	{
		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				final Rectangle wall = new Rectangle(x, y, width, height,
						vertexBufferObjectManager);

				// The fixture has density 0, elasticity 0 and friction 1.
				final FixtureDef wallFixtureDef = PhysicsFactory
						.createFixtureDef(0, 0, 1f);
				// Water gets its own category and mask, so it collides with a different set of
				// bodies than walls do, as set by the GameConstants bit values.
				if (isWater)
				{
					wallFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_WATER;
					wallFixtureDef.filter.maskBits = GameConstants.MASKBITS_WATER;
				} else
				{
					wallFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_WALL;
					wallFixtureDef.filter.maskBits = GameConstants.MASKBITS_WALL;
				}

				final Body body = PhysicsFactory.createBoxBody(mPhysicsWorld,
						wall, BodyDef.BodyType.StaticBody, wallFixtureDef);
				body.setUserData(new EntitiesData(0, GameConstants.WALL_ID));
			}
		});
	}

	/**
	 * Runs from a contact when a zombie touches the player. It acts only if that zombie still
	 * exists and has not bitten yet, and the player is healthy. It then shakes the camera, zooms
	 * in, swaps the music for the heartbeat and leaves a blood mark. If an antidote is held, it
	 * also offers the antidote button.
	 */
	private void contaminatePlayer(final int zombieIndex)
	{
		if (zombiesArray.get(zombieIndex) != null
				&& !zombiesArray.get(zombieIndex).isContaminating()
				&& !player.isContaminated())
		{
			gameCamera.shake(2f);

			if (vibrate)
				mEngine.vibrate(2000);

			gameCamera.setZoomFactor(GameConstants.CAMERA_ZOOM_CONTAMINATED);
			backgroundMusic.pause();
			heartBeatsMusic.play();

			Sprite blood = new Sprite(player.getX(), player.getY(),
					bloodBiteTextureRegion, this.getVertexBufferObjectManager());
			blood.setRotation(player.getRotation());

			backgroundLayer.attachChild(blood);

			// Marking the zombie as contaminating stops it from biting again, here or in
			// contaminateCitizen.
			zombiesArray.get(zombieIndex).setContaminating(true);

			if (player.getRemainingAntidotes() > 0)
			{
				actionButton.setButtonType(ActionButtonType.ANTIDOTE);
				actionButton.setVisible(true);
				hud.registerTouchArea(actionButton);
			}

			playSound(zombieBiteSound, false);

			// The contaminated flag is set on the update thread rather than inside the physics
			// callback.
			runOnUpdateThread(new Runnable()
			{
				@Override
				public void run()
				{
					player.setContaminated(true);
				}
			});
		}
	}

	/**
	 * Cures the player if contaminated. It stops the shake, restores the zoom and the background
	 * music, and spends one antidote. On the update thread it then clears the flag and the green
	 * tint.
	 */
	private void uncontaminatePlayer()
	{
		if (player.isContaminated())
		{
			gameCamera.unshake();

			gameCamera.setZoomFactor(GameConstants.CAMERA_ZOOM);

			heartBeatsMusic.pause();
			backgroundMusic.play();

			player.setRemainingAntidotes(player.getRemainingAntidotes() - 1);
			runOnUpdateThread(new Runnable()
			{
				@Override
				public void run()
				{
					player.setContaminated(false);
					player.setColor(1, 1, 1, 1);
				}
			});
		}
	}

	/**
	 * Hands a touched weapon to the player. If the player holds bullets of another type, the
	 * current weapon is dropped first, so two types are never mixed; bullets of the same type are
	 * added together. With 10 pistol bullets, a pistol holding 12 gives 22. With 10 SMG bullets,
	 * the same pistol drops an SMG pickup holding 10 and leaves 12 pistol bullets.
	 */
	private void giveWeaponToPlayer(final int weaponIndex)
	{
		final Weapon w = weapons.get(weaponIndex);

		if (player.getRemainingBullets() > 0
				&& player.getWeaponType() != w.getBulletType())
		{
			// Drop the current weapon next to the player
			final float playerHalfSize = GameConstants.PLAYER_SIZE / 2f;
			// The drop point lies opposite the current velocity, half a player size plus 20 pixels
			// from the centre. Moving right with velocity (1, 0) gives an angle of -pi/2, so x is
			// minus that distance and y is 0, placing the drop to the player's left.
			final float rotationInRad = (float) Math.atan2(
					-player.getBody().getLinearVelocity().x,
					-player.getBody().getLinearVelocity().y);

			float y = FloatMath.cos(rotationInRad)
					* (playerHalfSize + 20f);
			float x = FloatMath.sin(rotationInRad)
					* (playerHalfSize + 20f);

			addWeapon(player.getX() + playerHalfSize + x, player.getY()
					+ playerHalfSize + y, player.getWeaponType(),
					player.getRemainingBullets());

			player.setRemainingBullets(0);
		}

		player.setRemainingBullets(w.getBullets() + player.getRemainingBullets());
		player.setWeaponType(w.getBulletType());

		// Tile 0 of the weapon icon is the pistol and tile 1 is the SMG.
		if (w.getBulletType() == Bullet.BulletType.PISTOL)
		{
			this.weaponInventory.setCurrentTileIndex(0);
		} else
		{
			this.weaponInventory.setCurrentTileIndex(1);
		}
		this.weaponInventory.setVisible(true);
		this.remainingBulletsText.setVisible(true);

		playSound(this.ammoSound, false);

		// The pickup is removed on the update thread, after its data has been read above.
		removeWeapon(weaponIndex);

		if (vibrate)
			mEngine.vibrate(50);

		if (!hasSeenTutorialWeapon)
		{
			hasSeenTutorialWeapon = true;

			SharedPreferences settings = getSharedPreferences(
					UIConstants.SHARED_PREFERENCES_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_WEAPON, hasSeenTutorialWeapon);
			editor.commit();
			showTutorialDialog(getString(R.string.tutorial_weapon), false);
		}
	}

	/**
	 * Adds one antidote and, if the player is already contaminated, offers the antidote button at
	 * once. It then removes the pickup and shows the antidote tutorial the first time.
	 */
	private void giveAntidoteToPlayer(final int antidoteIndex)
	{
		player.setRemainingAntidotes(player.getRemainingAntidotes() + 1);

		if (player.isContaminated())
		{
			this.actionButton.setVisible(true);
			this.actionButton.setButtonType(ActionButtonType.ANTIDOTE);
			hud.registerTouchArea(this.actionButton);
		}

		removeAntidote(antidoteIndex);

		if (vibrate)
			mEngine.vibrate(50);

		if (!hasSeenTutorialAntidote)
		{
			hasSeenTutorialAntidote = true;

			SharedPreferences settings = getSharedPreferences(
					UIConstants.SHARED_PREFERENCES_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_ANTIDOTE,
					hasSeenTutorialAntidote);
			editor.commit();
			showTutorialDialog(getString(R.string.tutorial_antidote), false);
		}
	}

	/**
	 * A zombie bites a citizen only if the zombie exists, has not bitten yet, and the citizen is
	 * still healthy. The bitten citizen joins the contamination list, which updateContamination
	 * uses to turn it into a zombie after CONTAMINATION_TIME.
	 */
	private void contaminateCitizen(final int citizenIndex, final int zombieIndex)
	{
		if (zombiesArray.get(zombieIndex) != null
				&& !zombiesArray.get(zombieIndex).isContaminating())
		{
			Citizen c = citizensArray.get(citizenIndex);

			if (!c.isContaminated())
			{
				c.setContaminated(true);

				contaminatedCitizenIndexArray.add(citizenIndex);

				zombiesArray.get(zombieIndex).setContaminating(true);

				playSound(zombieBiteSound, c.getX(), c.getY(), false);

				Sprite blood = new Sprite(citizensArray.get(citizenIndex).getX(),
						citizensArray.get(citizenIndex).getY(),
						bloodBiteTextureRegion, this.getVertexBufferObjectManager());
				blood.setRotation(citizensArray.get(citizenIndex).getRotation());

				backgroundLayer.attachChild(blood);
			}
		}
	}

	/**
	 * Clears a citizen's contamination and takes it off the list; a healthy citizen is left alone.
	 * indexOf returns a position, so the removal here is by position.
	 */
	private void uncontaminateCitizen(final int citizenIndex)
	{
		Citizen c = citizensArray.get(citizenIndex);

		if (c.isContaminated())
		{
			contaminatedCitizenIndexArray.remove(contaminatedCitizenIndexArray
					.indexOf(citizenIndex));

			c.setContaminated(false);
		}
	}

	/**
	 * Replaces a contaminated citizen with a zombie at its position. If the citizen still has
	 * bullets, it drops its weapon. The citizen's removal is then queued, and it counts as a dead
	 * citizen.
	 */
	private void turnContaminatedIntoZombie(final int contaminatedIndex)
	{
		Citizen contaminatedCitizen = citizensArray.get(contaminatedIndex);
		addZombie(contaminatedCitizen.getX(), contaminatedCitizen.getY());

		if (contaminatedCitizen.getRemainingBullets() > 0)
		{
			final float citizenHalfSize = GameConstants.CITIZEN_SIZE / 2f;
			addWeapon(contaminatedCitizen.getX() + citizenHalfSize,
					contaminatedCitizen.getY() + citizenHalfSize,
					contaminatedCitizen.getWeaponType(),
					contaminatedCitizen.getRemainingBullets());
			contaminatedCitizen.setRemainingBullets(0);
		}

		removeCitizen(contaminatedIndex);

		this.deadCitizen++;
	}

	/**
	 * Chooses the zombie the HUD arrow points to. Easy always shows the arrow, normal shows it
	 * once at most half of all spawned zombies remain, and hard shows it only when one remains.
	 * With 10 zombies on normal, the arrow appears once 5 are dead, since 10 - 5 is not above 10 /
	 * 2.
	 */
	private void chooseZombieArrow()
	{
		if (player != null)
		{
			if (this.difficulty == 1
					|| (this.difficulty == 2 && zombiesArray.size() - deadZombie <= zombiesArray
							.size() / 2)
					|| (this.difficulty == 3 && zombiesArray.size() - deadZombie == 1))
			{
				// A distance of 0 means no zombie has been seen yet. The first non-null zombie is
				// always taken, and later ones only if they are nearer. If every slot is null, the
				// index goes back to -1.
				float distance = 0;

				for (int i = 0; i < zombiesArray.size(); i++)
				{
					int key = zombiesArray.keyAt(i);
					if (zombiesArray.get(key) != null)
					{
						float tempDistance = GameConstants
								.distanceBetweenTwoPoints(zombiesArray.get(key).getX(),
										zombiesArray.get(key).getY(), player.getX(),
										player.getY());
						if (distance == 0f || tempDistance < distance)
						{
							this.lastZombieIndex = key;
							distance = tempDistance;
						}
					}
				}
				if (distance == 0f)
				{
					this.lastZombieIndex = -1;
				}
			} else
			{
				this.lastZombieIndex = -1;
			}
		}
	}

	/**
	 * Runs once per scene update until the level ends. It handles controller input, the HUD, win
	 * and loss checks, queued bullets, contamination, dead entities and stale share buttons, in
	 * that order.
	 */
	private void updateScene()
	{
		if (!this.isGameOver)
		{
			updateController();
			int aliveCitizenPercent = 0;
			// The alive percentage uses integer division over all citizens ever spawned, since
			// removed citizens keep their slot. For example, 8 citizens with 3 dead give 5 * 100 /
			// 8 = 62. With no citizens, the percentage stays 0.
			if (citizensArray.size() > 0)
				aliveCitizenPercent = (citizensArray.size() - this.deadCitizen)
						* 100 / citizensArray.size();
			// Alive zombies are likewise all spawned zombies minus those removed as dead.
			// Contaminated citizens are not counted yet.
			int aliveZombies = zombiesArray.size() - this.deadZombie;

			updateHUDElements(aliveCitizenPercent, aliveZombies);
			updateWinConditions(aliveCitizenPercent, aliveZombies, this.deadZombie,
					zombiesArray.size());
			updateBullets();
			updateContamination();
			updateDeadEntities();
			updateInteractions();
		}
	}

	/**
	 * Refreshes the counts and the energy bar, and shows the energy tutorial once when energy
	 * first reaches 0. It then turns the arrow toward the tracked zombie, or hides the arrow.
	 */
	private void updateHUDElements(int aliveCitizenPercent, int aliveZombies)
	{
		// Update text from HUD
		this.remainingBulletsText.setText(Integer.toString(player
				.getRemainingBullets()));
		this.remainingAntidotesText.setText(Integer.toString(player
				.getRemainingAntidotes()));

		// Update energy
		this.energyBar.setProgress(player.getEnergy());

		if (player.getEnergy() == 0f && !hasSeenTutorialEnergy)
		{
			hasSeenTutorialEnergy = true;

			SharedPreferences settings = getSharedPreferences(
					UIConstants.SHARED_PREFERENCES_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_ENERGY, hasSeenTutorialEnergy);
			editor.commit();
			showTutorialDialog(getString(R.string.tutorial_energy), false);
		}

		if (this.lastZombieIndex != -1)
		{
			this.lastZombieArrow.setVisible(true);
			if (zombiesArray.valueAt(this.lastZombieIndex) != null
					&& this.lastZombieIndex != -1)
			{
				// The arrow angle is that of the unit vector from the zombie to the player, taken
				// with atan2 and converted to degrees.
				float velocity_x = player.getX()
						- zombiesArray.valueAt(this.lastZombieIndex).getX();
				float velocity_y = player.getY()
						- zombiesArray.valueAt(this.lastZombieIndex).getY();

				float divider = FloatMath.sqrt(velocity_x * velocity_x
						+ velocity_y * velocity_y);

				float vX = velocity_x / divider;
				float vY = velocity_y / divider;
				this.lastZombieArrow.setRotation(MathUtils.radToDeg((float) Math
						.atan2(vY, vX)));
			}
		} else
		{
			this.lastZombieArrow.setVisible(false);
		}
	}

	/**
	 * A player contaminated longer than CONTAMINATION_TIME loses as killed. Otherwise the level
	 * ends once no zombie is alive and no citizen is still turning: it is won if the alive
	 * percentage meets the target, and lost if not. With a target of 60, 62 percent wins.
	 */
	private void updateWinConditions(int aliveCitizenPercent, int aliveZombies,
			int deadZombie, int totalZombies)
	{
		if (player.isContaminated()
				&& System.currentTimeMillis() - player.getContaminationTime() > GameConstants.CONTAMINATION_TIME)
		{
			gameOver(aliveCitizenPercent, deadZombie, totalZombies, true);
		} else if (aliveZombies < 1 && contaminatedCitizenIndexArray.size() < 1)
		{
			if (aliveCitizenPercent >= aliveCitizenPercentNeeded)
			{
				gameWin(aliveCitizenPercent, deadZombie, totalZombies);
			} else
			{
				gameOver(aliveCitizenPercent, deadZombie, totalZombies, false);
			}
		}
	}

	/**
	 * Spawns at most one player bullet per update and one bullet for each queued citizen shot,
	 * then empties the queue.
	 */
	private void updateBullets()
	{
		// Add player bullet
		if (this.isPlayerShooting)
		{
			this.isPlayerShooting = false;
			addPlayerBullet();
		}

		// Add citizen bullets
		if (citizenShootIndexArray.size() > 0)
		{
			for (int i = 0; i < citizenShootIndexArray.size(); i++)
			{
				addCitizenBullet(citizenShootIndexArray.get(i));
			}
			citizenShootIndexArray.clear();
		}
	}

	/**
	 * Tints the player and the turning citizens as contamination progresses, and turns citizens
	 * whose time is up into zombies. The red channel drops by 1 every 25000 ms, so 5000 ms after
	 * the bite it is 0.8.
	 */
	private void updateContamination()
	{
		if (player.isContaminated()
				&& System.currentTimeMillis() - player.getContaminationTime() < GameConstants.CONTAMINATION_TIME)
		{
			float colorIntensity = 1f - (System.currentTimeMillis() - player
					.getContaminationTime())
					/ 25000f;
			player.setColor(colorIntensity, GameConstants.CONTAMINATE_GREEN_COLOR, GameConstants.CONTAMINATE_BLUE_COLOR);
		}

		if (contaminatedCitizenIndexArray.size() > 0)
		{
			// The loop walks a copy because turning a citizen removes it from the original list.
			ArrayList<Integer> copyList = new ArrayList<Integer>(contaminatedCitizenIndexArray);
			for (int i = 0; i < copyList.size(); i++)
			{
				if (citizensArray.get(copyList.get(i)) != null)
				{
					if (System.currentTimeMillis()
							- citizensArray.get(copyList.get(i))
									.getContaminationTime() > GameConstants.CONTAMINATION_TIME)
					{
						turnContaminatedIntoZombie(copyList.get(i));
						// Passing the Integer object selects remove(Object), so the entry is
						// removed by value, not by position.
						contaminatedCitizenIndexArray.remove(copyList.get(i));
					} else
					{
						float colorIntensity = 1f - (System.currentTimeMillis() - citizensArray
								.get(copyList.get(i)).getContaminationTime())
								/ 25000f;
						citizensArray.get(copyList.get(i)).setColor(colorIntensity,
								GameConstants.CONTAMINATE_GREEN_COLOR, GameConstants.CONTAMINATE_BLUE_COLOR);
					}
				}
			}
		}
	}

	/**
	 * Removes zombies and citizens that died since the last update. Each one leaves one of two
	 * blood textures, chosen by index parity, and may leave a weapon. The dead counters rise once
	 * per entry.
	 */
	private void updateDeadEntities()
	{
		Sprite blood;

		// Remove dead zombies
		if (deadZombiesIndexArray.size() > 0)
		{
			for (int i = 0; i < deadZombiesIndexArray.size(); i++)
			{
				if ((deadZombiesIndexArray.get(i).intValue()) % 2 == 0)
				{
					blood = new Sprite(zombiesArray.get(
							deadZombiesIndexArray.get(i)).getX(), zombiesArray.get(
							deadZombiesIndexArray.get(i)).getY(),
							bloodDeath1TextureRegion,
							this.getVertexBufferObjectManager());
				} else
				{
					blood = new Sprite(zombiesArray.get(
							deadZombiesIndexArray.get(i)).getX(), zombiesArray.get(
							deadZombiesIndexArray.get(i)).getY(),
							bloodDeath2TextureRegion,
							this.getVertexBufferObjectManager());
				}

				blood.setRotation(zombiesArray.get(deadZombiesIndexArray.get(i))
						.getRotation());
				backgroundLayer.attachChild(blood);

				// One random draw decides the drop. Below 0.05 it drops an SMG holding 1000 times
				// the draw in bullets, 0 to 49. From 0.05 to under 0.2 it drops a pistol holding
				// 100 times the draw, 5 to 19. Otherwise nothing drops. A draw of 0.03 gives an
				// SMG with 30 bullets, and 0.12 gives a pistol with 12.
				double weaponProbability = Math.random();
				if (weaponProbability < 0.2)
				{
					final float zombienHalfSize = GameConstants.ZOMBIE_SIZE / 2f;
					if (weaponProbability < 0.05)
					{
						addWeapon(
								zombiesArray.get(deadZombiesIndexArray.get(i)).getX()
										+ zombienHalfSize,
								zombiesArray.get(deadZombiesIndexArray.get(i)).getY()
										+ zombienHalfSize, Bullet.BulletType.SMG,
								(int) (1000 * weaponProbability));
					} else
					{
						addWeapon(
								zombiesArray.get(deadZombiesIndexArray.get(i)).getX()
										+ zombienHalfSize,
								zombiesArray.get(deadZombiesIndexArray.get(i)).getY()
										+ zombienHalfSize,
								Bullet.BulletType.PISTOL,
								(int) (100 * weaponProbability));
					}
				}

				// The zombie's removal is queued, so its position was read above while it still
				// existed.
				removeZombie(deadZombiesIndexArray.get(i));
				this.deadZombie++;
			}

			deadZombiesIndexArray.clear();
		}

		// Remove dead citizens
		if (deadCitizenIndexArray.size() > 0)
		{
			for (int i = 0; i < deadCitizenIndexArray.size(); i++)
			{
				Citizen deadCitizen = citizensArray.get(deadCitizenIndexArray
						.get(i));

				if ((deadCitizenIndexArray.get(i).intValue()) % 2 == 0)
				{
					blood = new Sprite(deadCitizen.getX(), deadCitizen.getY(),
							bloodDeath1TextureRegion, this.getVertexBufferObjectManager());
				} else
				{
					blood = new Sprite(deadCitizen.getX(), deadCitizen.getY(),
							bloodDeath2TextureRegion, this.getVertexBufferObjectManager());
				}

				blood.setRotation(deadCitizen.getRotation());
				backgroundLayer.attachChild(blood);

				// A dead citizen's remaining bullets become a weapon pickup at its centre.
				if (deadCitizen.getRemainingBullets() > 0)
				{
					final float citizenHalfSize = GameConstants.CITIZEN_SIZE / 2f;
					addWeapon(deadCitizen.getX() + citizenHalfSize,
							deadCitizen.getY() + citizenHalfSize,
							deadCitizen.getWeaponType(),
							deadCitizen.getRemainingBullets());
					deadCitizen.setRemainingBullets(0);
				}

				removeCitizen(deadCitizenIndexArray.get(i));
				this.deadCitizen++;
			}

			deadCitizenIndexArray.clear();
		}
	}

	/**
	 * Hides a share-ammo or share-antidote button once the player has no citizen to interact with.
	 */
	private void updateInteractions()
	{
		if (this.actionButton.isVisible()
				&& player.getInteractCitizenIndex() < 0
				&& (this.actionButton.getButtonType() == ActionButtonType.SHARE_AMMO || this.actionButton
						.getButtonType() == ActionButtonType.SHARE_ANTIDOTE))
		{
			this.actionButton.setVisible(false);
			this.actionButton.setButtonType(ActionButtonType.NONE);
			hud.unregisterTouchArea(this.actionButton);
		}
	}

	/**
	 * Routes a begin-contact event by the EntitiesData ids on the two bodies. Each pair is handled
	 * whichever body comes first, so most cases appear twice with the arguments swapped. Pairs not
	 * listed, such as a weapon touching a zombie, are ignored. Exceptions, such as one from a body
	 * without EntitiesData, are printed instead of escaping the physics step.
	 */
	private void physicsContact(Contact contact)
	{
		try
		{
			// We'll need some data from the touched bodies:
			final EntitiesData a = (EntitiesData) contact.getFixtureA().getBody()
					.getUserData();
			final EntitiesData b = (EntitiesData) contact.getFixtureB().getBody()
					.getUserData();

			// Ids: 0 player, 1 zombie, 2 citizen, 4 wall, 5 bullet, 6 weapon, 7 antidote
			switch (a.getId())
			{
				case GameConstants.PLAYER_ID:
					if (b.getId() == GameConstants.ZOMBIE_ID)
					{
						contactBetweenPlayerAndZombie(b.getIndex());
					} else if (b.getId() == GameConstants.CITIZEN_ID)
					{
						contactBetweenPlayerAndCitizen(b.getIndex());
					} else if (b.getId() == GameConstants.BULLET_ID)
					{
						contactBetweenPlayerAndBullet(b.getIndex());
					} else if (b.getId() == GameConstants.WEAPON_ID)
					{
						contactBetweenPlayerAndWeapon(b.getIndex());
					} else if (b.getId() == GameConstants.ANTIDOTE_ID)
					{
						contactBetweenPlayerAndAntidote(b.getIndex());
					}

					break;
				case GameConstants.ZOMBIE_ID:
					if (b.getId() == GameConstants.PLAYER_ID)
					{
						contactBetweenPlayerAndZombie(a.getIndex());
					} else if (b.getId() == GameConstants.CITIZEN_ID)
					{
						contactBetweenCitizenAndZombie(b.getIndex(), a.getIndex());
					} else if (b.getId() == GameConstants.WALL_ID)
					{
						contactBetweenZombieAndWall(a.getIndex());
					} else if (b.getId() == GameConstants.BULLET_ID)
					{
						contactBetweenZombieAndBullet(a.getIndex(), b.getIndex());
					}

					break;

				case GameConstants.CITIZEN_ID:
					if (b.getId() == GameConstants.PLAYER_ID)
					{
						contactBetweenPlayerAndCitizen(a.getIndex());
					} else if (b.getId() == GameConstants.ZOMBIE_ID)
					{
						contactBetweenCitizenAndZombie(a.getIndex(), b.getIndex());
					} else if (b.getId() == GameConstants.WALL_ID)
					{
						contactBetweenCitizenAndWall(a.getIndex());
					} else if (b.getId() == GameConstants.BULLET_ID)
					{
						contactBetweenCitizenAndBullet(a.getIndex(), b.getIndex());
					}

					break;

				case GameConstants.WALL_ID:
					if (b.getId() == GameConstants.ZOMBIE_ID)
					{
						contactBetweenZombieAndWall(b.getIndex());
					} else if (b.getId() == GameConstants.CITIZEN_ID)
					{
						contactBetweenCitizenAndWall(b.getIndex());
					} else if (b.getId() == GameConstants.BULLET_ID)
					{
						contactBetweenWallAndBullet(b.getIndex());
					}

					break;

				case GameConstants.BULLET_ID:
					if (b.getId() == GameConstants.PLAYER_ID)
					{
						contactBetweenPlayerAndBullet(a.getIndex());
					} else if (b.getId() == GameConstants.ZOMBIE_ID)
					{
						contactBetweenZombieAndBullet(b.getIndex(), a.getIndex());
					} else if (b.getId() == GameConstants.CITIZEN_ID)
					{
						contactBetweenCitizenAndBullet(b.getIndex(), a.getIndex());
					} else if (b.getId() == GameConstants.WALL_ID)
					{
						contactBetweenWallAndBullet(a.getIndex());
					} else if (b.getId() == GameConstants.BULLET_ID)
					{
						contactBetweenBulletAndBullet(a.getIndex(), b.getIndex());
					}

					break;

				case GameConstants.WEAPON_ID:
					if (b.getId() == GameConstants.PLAYER_ID)
					{
						contactBetweenPlayerAndWeapon(a.getIndex());
					}

					break;

				case GameConstants.ANTIDOTE_ID:
					if (b.getId() == GameConstants.PLAYER_ID)
					{
						contactBetweenPlayerAndAntidote(a.getIndex());
					}

					break;
			}
		} catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A zombie touching the player tries to bite it.
	 */
	private void contactBetweenPlayerAndZombie(int zombieIndex)
	{
		contaminatePlayer(zombieIndex);
	}

	/**
	 * Touching a citizen offers one action, checked in order. If the citizen is contaminated and
	 * the player has an antidote, it offers to share the antidote; otherwise, if both carry the
	 * same weapon type, it offers to share ammo. Nothing is offered while the player is
	 * contaminated.
	 */
	private void contactBetweenPlayerAndCitizen(int citizenIndex)
	{
		if (!player.isContaminated())
		{
			if (citizensArray.get(citizenIndex).isContaminated()
					&& player.getRemainingAntidotes() > 0)
			{
				this.actionButton.setVisible(true);
				this.actionButton.setButtonType(ActionButtonType.SHARE_ANTIDOTE);
				hud.registerTouchArea(this.actionButton);

				player.setInteractCitizenIndex(citizenIndex);
			} else if (citizensArray.get(citizenIndex).getWeaponType() == player
					.getWeaponType()
					&& player.getWeaponType() != Bullet.BulletType.NONE)
			{
				this.actionButton.setVisible(true);
				this.actionButton.setButtonType(ActionButtonType.SHARE_AMMO);
				hud.registerTouchArea(this.actionButton);

				player.setInteractCitizenIndex(citizenIndex);
			}
		}
	}

	/**
	 * A bullet touching the player is removed without doing damage.
	 */
	private void contactBetweenPlayerAndBullet(int bulletIndex)
	{
		removeBullet(bulletIndex);
	}

	private void contactBetweenPlayerAndWeapon(int weaponIndex)
	{
		giveWeaponToPlayer(weaponIndex);
	}

	private void contactBetweenPlayerAndAntidote(int antidoteIndex)
	{
		giveAntidoteToPlayer(antidoteIndex);
	}

	private void contactBetweenCitizenAndZombie(int citizenIndex, int zombieIndex)
	{
		contaminateCitizen(citizenIndex, zombieIndex);
	}

	/**
	 * Wall contact clears the citizen's walking direction.
	 */
	private void contactBetweenCitizenAndWall(int citizenIndex)
	{
		citizensArray.get(citizenIndex).setWalkingDirection(null);
	}

	private void contactBetweenZombieAndWall(int zombieIndex)
	{
		zombiesArray.get(zombieIndex).setWalkingDirection(null);
	}

	/**
	 * Damage depends on the bullet type. A bullet fired by a citizen carries an index of 0 or
	 * more, which is passed to hit, while the player's bullets use the one-argument form. Any
	 * other type does no damage. The bullet is removed in every case.
	 */
	private void contactBetweenCitizenAndBullet(int citizenIndex, int bulletIndex)
	{
		if (bullets.get(bulletIndex).getBulletType() == Bullet.BulletType.PISTOL)
		{
			if (bullets.get(bulletIndex).getCitizenIndex() > -1)
			{
				citizensArray.get(citizenIndex)
						.hit(GameConstants.BULLET_PISTOL_POWER,
								bullets.get(bulletIndex).getCitizenIndex());
			} else
			{
				citizensArray.get(citizenIndex).hit(GameConstants.BULLET_PISTOL_POWER);
			}
		} else if (bullets.get(bulletIndex).getBulletType() == Bullet.BulletType.SMG)
		{
			if (bullets.get(bulletIndex).getCitizenIndex() > -1)
			{
				citizensArray.get(citizenIndex)
						.hit(GameConstants.BULLET_SMG_POWER,
								bullets.get(bulletIndex).getCitizenIndex());
			} else
			{
				citizensArray.get(citizenIndex).hit(GameConstants.BULLET_SMG_POWER);
			}
		}

		removeBullet(bulletIndex);
	}

	/**
	 * Applies the same damage rules as the citizen case, but to a zombie.
	 */
	private void contactBetweenZombieAndBullet(int zombiendex, int bulletIndex)
	{
		if (bullets.get(bulletIndex).getBulletType() == Bullet.BulletType.PISTOL)
		{
			if (bullets.get(bulletIndex).getCitizenIndex() > -1)
			{
				zombiesArray.get(zombiendex)
						.hit(GameConstants.BULLET_PISTOL_POWER,
								bullets.get(bulletIndex).getCitizenIndex());
			} else
			{
				zombiesArray.get(zombiendex).hit(GameConstants.BULLET_PISTOL_POWER);
			}
		} else if (bullets.get(bulletIndex).getBulletType() == Bullet.BulletType.SMG)
		{
			if (bullets.get(bulletIndex).getCitizenIndex() > -1)
			{
				zombiesArray.get(zombiendex)
						.hit(GameConstants.BULLET_SMG_POWER,
								bullets.get(bulletIndex).getCitizenIndex());
			} else
			{
				zombiesArray.get(zombiendex).hit(GameConstants.BULLET_SMG_POWER);
			}
		}

		removeBullet(bulletIndex);
	}

	private void contactBetweenWallAndBullet(int bulletIndex)
	{
		removeBullet(bulletIndex);
	}

	/**
	 * Two bullets that meet remove each other.
	 */
	private void contactBetweenBulletAndBullet(int bulletIndex1, int bulletIndex2)
	{
		removeBullet(bulletIndex1);
		removeBullet(bulletIndex2);
	}

	/**
	 * Ends the level as lost and opens GameOverActivity with the stats, on the update thread.
	 * isGameOver is set first so that updateScene does not report again on later frames.
	 */
	private void gameOver(final int aliveCitizenPercent, final int deadZombie,
			final int totalZombies, final boolean playerKilled)
	{
		this.isGameOver = true;

		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent i = new Intent(ExterminationGameModeActivity.this,
						GameOverActivity.class);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL_CLEARED, false);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL, level);
				i.putExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT, 0); // Default 0%
				i.putExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT_NEEDED, aliveCitizenPercentNeeded);
				// The duration subtracts both the start time and the total paused time.
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL_DURATION, System.currentTimeMillis()
						- startLevelTime - pauseLevelTime);
				i.putExtra(UIConstants.INTENT_EXTRA_ZOMBIE_KILLED, deadZombie);
				i.putExtra(UIConstants.INTENT_EXTRA_ZOMBIE_TOTAL, totalZombies);
				i.putExtra(UIConstants.INTENT_EXTRA_PLAYER_KILLED, playerKilled);
				i.putExtra(UIConstants.INTENT_EXTRA_IS_USER_LEVEL, isUserLevel);
				i.putExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH,
						getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH));
				i.putExtra(UIConstants.INTENT_EXTRA_USER_GFX_PATH,
						getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_GFX_PATH));
				i.putExtra(UIConstants.INTENT_EXTRA_GAME_MODE, 0);
				i.putExtra(UIConstants.INTENT_EXTRA_GAME_DIFFICULTY, difficulty);
				startActivity(i);
				overridePendingTransition(R.anim.anim_alpha_fade_in,
						R.anim.anim_alpha_fade_out);
				finish();
			}
		});
	}

	/**
	 * Ends the level as won. It sends the same extras as gameOver, but with the real alive
	 * percentage.
	 */
	private void gameWin(final int aliveCitizenPercent, final int deadZombie,
			final int totalZombies)
	{
		this.isGameOver = true;

		runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent i = new Intent(ExterminationGameModeActivity.this,
						GameOverActivity.class);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL_CLEARED, true);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL, level);
				i.putExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT, aliveCitizenPercent);
				i.putExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT_NEEDED, aliveCitizenPercentNeeded);
				i.putExtra(UIConstants.INTENT_EXTRA_ZOMBIE_KILLED, deadZombie);
				i.putExtra(UIConstants.INTENT_EXTRA_ZOMBIE_TOTAL, totalZombies);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL_DURATION, System.currentTimeMillis()
						- startLevelTime - pauseLevelTime);
				i.putExtra(UIConstants.INTENT_EXTRA_PLAYER_KILLED, false);
				i.putExtra(UIConstants.INTENT_EXTRA_IS_USER_LEVEL, isUserLevel);
				i.putExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH,
						getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH));
				i.putExtra(UIConstants.INTENT_EXTRA_USER_GFX_PATH,
						getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_GFX_PATH));
				i.putExtra(UIConstants.INTENT_EXTRA_GAME_MODE, 0);
				i.putExtra(UIConstants.INTENT_EXTRA_GAME_DIFFICULTY, difficulty);
				startActivity(i);
				overridePendingTransition(R.anim.anim_alpha_fade_in,
						R.anim.anim_alpha_fade_out);
				finish();
			}
		});
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public static void playSound(Sound sound, float soundX, float soundY,
			boolean isLooping)
	{
		// Plays a sound from a map point, quieter with distance from the player. The volume is the
		// sound setting minus the distance over SOUND_LISTEN_MAX_DISTANCE, floored at 0. With a
		// setting of 1 and a point half that distance away, it plays at 0.5. The static player
		// must exist.
		float distance = GameConstants.distanceBetweenTwoPoints(soundX, soundY,
				player.getX(), player.getY());
		float volume = Math.max(ExterminationGameModeActivity.volumeSound
				- (distance / GameConstants.SOUND_LISTEN_MAX_DISTANCE), 0);

		if (volume > 0)
		{
			sound.setVolume(volume, volume);
			sound.setLooping(isLooping);
			sound.play();
		}
	}

	/**
	 * Plays a sound at the full sound setting, or not at all when the setting is 0.
	 */
	public static void playSound(Sound sound, boolean isLooping)
	{
		if (ExterminationGameModeActivity.volumeSound > 0)
		{
			sound.setVolume(ExterminationGameModeActivity.volumeSound,
					ExterminationGameModeActivity.volumeSound);
			sound.setLooping(isLooping);
			sound.play();
		}
	}

	/**
	 * Stops the engine while a tutorial dialog is up. OK restarts the engine and, for the opening
	 * tutorial, shows the target toast.
	 */
	public void showTutorialDialog(final String text, final boolean showToast)
	{
		if (this.mEngine != null)
			this.mEngine.stop();

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Dialog dialog = new AlertDialog.Builder(
						ExterminationGameModeActivity.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(
								ExterminationGameModeActivity.this
										.getString(R.string.dialog_tutorial_title))
						.setMessage(text)
						.setCancelable(false)
						.setNeutralButton(android.R.string.ok,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(
											DialogInterface pDialog, int pWhich)
									{
										mEngine.start();
										initAnalogsControls();

										if (showToast)
										{
											if (isUserLevel)
											{
												String path = getIntent()
														.getStringExtra(
																UIConstants.INTENT_EXTRA_USER_LEVEL_PATH);
												path = path.substring(
														path.lastIndexOf("/") + 1,
														path.length() - 4);
												showToast(String
														.format(ExterminationGameModeActivity.this
																.getString(R.string.toast_citizen_save_percent),
																path,
																aliveCitizenPercentNeeded
																		+ "%"));
											} else
											{
												showToast(String
														.format(ExterminationGameModeActivity.this
																.getString(R.string.toast_citizen_save_percent),
																level,
																aliveCitizenPercentNeeded
																		+ "%"));
											}
										}
									}
								}).create();

				dialog.show();
			}
		});
	}

	/**
	 * Shows a long toast on the UI thread with its text centred. The centring expects the toast
	 * view to be a LinearLayout of TextViews; if it is not, the exception is printed and the toast
	 * shows unchanged.
	 */
	public void showToast(final String text)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast t = Toast.makeText(ExterminationGameModeActivity.this, text,
						Toast.LENGTH_LONG);

				try
				{
					LinearLayout linearLayout = (LinearLayout) t.getView();
					for (int i = 0; i < linearLayout.getChildCount(); i++)
					{
						try
						{
							TextView messageTextView = (TextView) linearLayout
									.getChildAt(i);
							messageTextView
									.setGravity(android.view.Gravity.CENTER);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					linearLayout
							.setGravity(android.view.Gravity.CENTER);
					t.setView(linearLayout);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				t.show();
			}
		});
	}

	public void showErrorDialog(final String text)
	{
		// mEngine is still null when this is called from onCreateEngineOptions. OK finishes the
		// activity. The game is over, so a resumed engine no longer updates the scene.
		this.isGameOver = true;
		if (this.mEngine != null)
			this.mEngine.stop();
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Dialog dialog = new AlertDialog.Builder(
						ExterminationGameModeActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(
								ExterminationGameModeActivity.this
										.getString(R.string.dialog_error_title))
						.setMessage(text)
						.setCancelable(false)
						.setNeutralButton(android.R.string.ok,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(
											DialogInterface pDialog, int pWhich)
									{
										finish();
									}
								}).create();

				dialog.show();
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pauses the heartbeat while the player is contaminated, and the background music
		// otherwise. Before the player exists, nothing is paused.
		if (player != null)
		{
			if (player.isContaminated() && this.heartBeatsMusic != null)
				this.heartBeatsMusic.pause();
			else if (this.backgroundMusic != null)
				this.backgroundMusic.pause();
		}
	}

	@Override
	public synchronized void onPauseGame()
	{
		super.onPauseGame();
		// On the first pause this stores the moment of pausing, which onResume then turns into a
		// length.
		this.pauseLevelTime = System.currentTimeMillis() - this.pauseLevelTime;
	}

	@Override
	protected synchronized void onResume()
	{
		super.onResume();
		if (player != null)
		{
			if (player.isContaminated() && this.heartBeatsMusic != null)
				this.heartBeatsMusic.play();
			else if (this.backgroundMusic != null)
				this.backgroundMusic.play();
		}

		// pauseLevelTime holds the moment of pausing less the earlier pauses until here, then the
		// total pause length. Pausing at 100000 ms and resuming at 130000 ms leaves 30000, which
		// the end screens subtract from the level duration.
		if (this.pauseLevelTime != 0)
		{
			this.pauseLevelTime = System.currentTimeMillis() - this.pauseLevelTime;
		}
	}

	@Override
	protected void onStart()
	{
		// Analytics start and stop follow the activity's visible lifetime.
		if (UIConstants.ANALYTICS_ENABLED)
			EasyTracker.getInstance().activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		if (UIConstants.ANALYTICS_ENABLED)
			EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	@Override
	public synchronized void onResumeGame()
	{
		super.onResumeGame();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// When the activity is destroyed, the map's collections are cleared and the scene's
		// children are detached.
		if (this.mTMXTiledMap != null)
		{
			this.mTMXTiledMap.getTMXTileSets().clear();
			this.mTMXTiledMap.getTMXTiledMapProperties().clear();
			this.mTMXTiledMap.getTMXLayers().clear();
			this.mTMXTiledMap.getTMXObjectGroups().clear();
		}

		this.gameScene.clearEntityModifiers();
		this.gameScene.detachChildren();
	}

	@Override
	protected void onSetContentView()
	{
		// Replaces the default content view with a full-screen FrameLayout that holds the render
		// surface.
		final FrameLayout frameLayout = new FrameLayout(this);
		final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		this.mRenderSurfaceView = new RenderSurfaceView(this);

		this.mRenderSurfaceView.setRenderer(this.mEngine, this);
		this.mRenderSurfaceView.setBackgroundColor(android.R.color.black);

		frameLayout.addView(this.mRenderSurfaceView, SimpleBaseGameActivity
				.createSurfaceViewLayoutParams());

		this.setContentView(frameLayout, frameLayoutLayoutParams);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Empty, so the back key does nothing. Leaving the level goes through the pause dialog.
	 */
	@Override
	public void onBackPressed()
	{

	}

	/**
	 * Stops the engine and shows a pause dialog. Resume restarts the engine; restart launches this
	 * activity again with the same intent and finishes this one; exit finishes the activity.
	 */
	public void pauseMenu()
	{
		this.mEngine.stop();

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Dialog dialog = new AlertDialog.Builder(
						ExterminationGameModeActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(
								ExterminationGameModeActivity.this
										.getString(R.string.dialog_pause_title))
						.setMessage(
								ExterminationGameModeActivity.this
										.getString(R.string.dialog_pause_game))
						.setCancelable(false)
						.setPositiveButton(
								ExterminationGameModeActivity.this
										.getString(R.string.dialog_button_back_game),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(
											DialogInterface pDialog, int pWhich)
									{
										mEngine.start();
									}
								})
						.setNeutralButton(
								ExterminationGameModeActivity.this
										.getString(R.string.dialog_button_restart_game),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(
											DialogInterface pDialog, int pWhich)
									{
										startActivity(ExterminationGameModeActivity.this
												.getIntent());
										overridePendingTransition(
												R.anim.anim_alpha_fade_in,
												R.anim.anim_alpha_fade_out);
										finish();
									}
								})
						.setNegativeButton(
								ExterminationGameModeActivity.this
										.getString(R.string.dialog_button_exit_game),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(
											DialogInterface pDialog, int pWhich)
									{
										finish();
									}
								}).create();

				dialog.show();
			}
		});
	}
}
