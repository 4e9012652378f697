/*
 * Runs one level of the evacuation mode on AndEngine with Box2D: the player leads citizens into
 * the evacuation area while zombies spawn and bite. onCreateEngineOptions, onCreateResources and
 * onCreateScene set up the camera, the assets, the physics world and the map, in that order. After
 * that, updateScene runs every frame: it reads the controller, checks for a win or loss, fires
 * queued bullets, advances contamination, clears dead entities and spawns zombies. Box2D contacts
 * go to physicsContact, which dispatches on the EntitiesData id stored on each body. Entities live
 * in public static SparseArrays keyed by index, and each add or remove of an entity is posted to
 * the update thread.
 */
package com.selvovel.cloud.zombie.survivor.activities.game;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.google.analytics.tracking.android.EasyTracker;
import com.selvovel.cloud.zombie.outbreak.R;
import com.selvovel.cloud.zombie.survivor.activities.ui.GameOverActivity;
import com.selvovel.cloud.zombie.survivor.constants.GameConstants;
import com.selvovel.cloud.zombie.survivor.constants.UIConstants;
import com.selvovel.cloud.zombie.survivor.entities.Antidote;
import com.selvovel.cloud.zombie.survivor.entities.Bullet;
import com.selvovel.cloud.zombie.survivor.entities.Bullet.BulletType;
import com.selvovel.cloud.zombie.survivor.entities.EntitiesData;
import com.selvovel.cloud.zombie.survivor.entities.Weapon;
import com.selvovel.cloud.zombie.survivor.entities.evacuation.Citizen;
import com.selvovel.cloud.zombie.survivor.entities.evacuation.Player;
import com.selvovel.cloud.zombie.survivor.entities.evacuation.Zombie;
import com.selvovel.cloud.zombie.survivor.utils.ActionButton;
import com.selvovel.cloud.zombie.survivor.utils.ActionButton.ActionButtonType;
import com.selvovel.cloud.zombie.survivor.utils.ProgressBar;
import com.selvovel.cloud.zombie.survivor.utils.ShakeCamera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.Engine;
import org.andengine.engine.Engine.EngineLock;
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

/**
 * Game state is split between instance fields and public static collections. onCreateResources
 * recreates the static collections, so each launch of this activity starts with empty entity
 * stores even though they outlive the instance.
 */
public class EvacuationGameModeActivity extends SimpleBaseGameActivity {

	// ===========================================================
	// Fields
	// ===========================================================
	
	private Scene gameScene;
	
	/**
	 * Three draw layers are attached to the scene in this order. Map ground, weapons, antidotes
	 * and blood go in backgroundLayer, the characters and bullets in objectsLayer, and map layers
	 * tagged top or buildings in topLayer, which covers both.
	 */
	private Entity backgroundLayer;
	private Entity objectsLayer;
	private Entity topLayer;
	
	private Sound pistolShotSound;
	private Sound smgShotSound;
	private Sound ammoSound;
	
	private Sound zombieBiteSound;
	private Sound zombieMoan1Sound;
	private Sound zombieMoan2Sound;
	
	
	/**
	 * heartBeatsMusic plays in place of backgroundMusic while the player is contaminated.
	 * contaminatePlayer, uncontaminatePlayer, onPause and onResume swap or pause the two.
	 */
	private Music backgroundMusic;
	private Music heartBeatsMusic;
	private float volumeMusic;
	/**
	 * Static because the static playSound overloads read it. It is loaded from preferences in
	 * onCreateResources and is also used as the heartbeat loop's volume.
	 */
	private static float volumeSound;
	private boolean vibrate;
	
	/**
	 * Level number from the intent, default 1. It selects the built-in map asset, the required
	 * saved percent (table entry level-1) and the background music track.
	 */
	private int level;
	private boolean isUserLevel;
	private boolean hasSeenTutorialBeginning;
	private boolean hasSeenTutorialWeapon;
	private boolean hasSeenTutorialEnergy;
	private boolean hasSeenTutorialAntidote;
	/**
	 * True while the right stick is past its dead zone and the player has bullets.
	 * updateControllerAxis calls movePlayer before updating it, so each movePlayer call sees the
	 * value set on the previous frame.
	 */
	private boolean isPlayerInManualRotation;
	
	private ShakeCamera gameCamera;

	private HUD hud;
	private PhysicsWorld mPhysicsWorld;

	private ITextureRegion mOnScreenControlBaseTextureRegion;
	private ITextureRegion mOnScreenControlKnobTextureRegion;
	private TiledTextureRegion mOnScreenActionButtonTextureRegion;
	private TiledTextureRegion weaponIconTexture;
	private TiledSprite weaponInventory;
	private Sprite antidoteInventory;
	private Text remainingBulletsText;
	private Text remainingAntidotesText;
	
	/**
	 * HUD arrow at the bottom centre that turns toward the citizen keyed by lastCitizenIndex;
	 * updateHUDElements hides it while that index is -1.
	 */
	private Sprite lastCitizenArrow;
	
	private ActionButton actionButton;
	private ProgressBar energyBar;
	private Text fpsText;
	private Text zombieText;
	private Text citizenText;
	private Text contaminatedText;
	private Font mFont;
	private String displayedFPS;
	private Random randomGenerator;
	/**
	 * Percent of all citizens that must be saved to win. It comes from the level table or the
	 * user-level default, and a civilians property on the player spawn object overrides it.
	 */
	private int savedCitizenPercentNeeded;
	
	/**
	 * Centres of the map's zombie spawn objects. updateInteractions picks one at random for each
	 * spawn, so a map without spawn objects never spawns zombies.
	 */
	public static ArrayList<Point> zombieSpawnPoint;
	/**
	 * Time of the last spawn attempt in ms. Because it starts at 0, the first attempt passes the
	 * spawn-rate check on the first frame.
	 */
	private long lastZombieSpawn;
	
	private TMXTiledMap mTMXTiledMap;
	private TiledTextureRegion playerTexture;
	private TiledTextureRegion zombie1Texture;
	private TiledTextureRegion zombie2Texture;
	private TiledTextureRegion zombie3Texture;
	private TiledTextureRegion citizen1Texture;
	private TiledTextureRegion citizen2Texture;
	private TiledTextureRegion citizen3Texture;
	private ITextureRegion weaponPistolTextureRegion;
	private ITextureRegion weaponSMGTextureRegion;
	private ITextureRegion antidoteTextureRegion;
	private ITextureRegion bloodBiteTextureRegion;
	private ITextureRegion bloodDeath1TextureRegion;
	private ITextureRegion bloodDeath2TextureRegion;
	private ITextureRegion antidoteIconTextureRegion;
	
	private ITextureRegion lastCitizenArrowTextureRegion;
	/**
	 * Rectangle of the last evacuation object read from the map. Only the Box2D body built from it
	 * is used; the rectangle itself is never attached to the scene.
	 */
	public static Rectangle evacuationArea;

	/**
	 * Static so the static playSound and the entity code can reach the player. It stays null until
	 * initPlayer's runnable runs, which is why chooseCitizenArrow, onPause and onResume check it
	 * first.
	 */
	public static Player player;
	/**
	 * Entity stores keyed by the index each entity was created with. The remove methods in this
	 * class store null under the key instead of deleting it. As a result, size() counts every
	 * entity ever added, and addPlayerBullet, addCitizenBullet, addWeapon and addAntidote use it
	 * as the next free key.
	 */
	public static SparseArray<Zombie> zombiesArray;
	public static SparseArray<Citizen> citizensArray;
	public static SparseArray<Bullet> bullets;
	public static SparseArray<Weapon> weapons;
	public static SparseArray<Antidote> antidotes;
	
	/**
	 * Keys of citizens waiting to fire. updateBullets turns each one into a bullet and empties the
	 * list on every frame.
	 */
	public static ArrayList<Integer> citizenShootIndexArray;
	public static ArrayList<Integer> contaminatedCitizenIndexArray; // index des des
																// citizens qui
																// sont
																// contaminés
	public static ArrayList<Integer> deadZombiesIndexArray; // index des des
																// zombies qui
																// sont mort
	public static ArrayList<Integer> deadContaminatedIndexArray; // index des
															// citizens
															// contaminés
															// morts
	public static ArrayList<Integer> deadCitizenIndexArray; // index des
																// citizens morts
	public static ArrayList<Integer> savedCitizenIndexArray; // index des citizens sauvés

	/**
	 * Once true, updateScene does nothing more. gameOver, gameWin and showErrorDialog set it, so a
	 * result already reached is not evaluated again on later frames.
	 */
	private boolean isGameOver = false;
	private boolean isPlayerShooting = false;
	/**
	 * Wall-clock start of the level in ms, set in onGameCreated and used with pauseLevelTime to
	 * compute the duration sent to GameOverActivity.
	 */
	private long startLevelTime = 0;
	/**
	 * Paused time in ms, subtracted from the level duration. onPauseGame and onResume switch it
	 * between a timestamp and a running total.
	 */
	private long pauseLevelTime = 0;
	/**
	 * Next free key for zombiesArray. It only increases, so keys from removed zombies, which hold
	 * null, are never reused.
	 */
	private int zombieIndex = 0;
	/**
	 * Key of the nearest citizen still to rescue, chosen by chooseCitizenArrow, or -1 when no
	 * arrow should be shown.
	 */
	private int lastCitizenIndex = -1;
	private int citizenIndex = 0;
	/**
	 * Counts of citizens and zombies removed as dead. The array sizes still include removed
	 * entries, so the win check and the HUD subtract these counts to get the number still alive.
	 */
	private int deadCitizen = 0;
	private int deadZombie = 0;
	/**
	 * 1 easy, 2 medium, 3 hard, read from preferences with a default of 2. It scales bullet counts
	 * from the map, sets the zombie cap and decides when the citizen arrow appears.
	 */
	private int difficulty;
	
	
	@Override
	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		// A LimitedFPSEngine caps the engine's update rate at GameConstants.TARGET_FPS, so the
		// per-frame logic in updateScene runs at most that often.
		return new LimitedFPSEngine(pEngineOptions, GameConstants.TARGET_FPS);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@SuppressWarnings("deprecation")
	@Override
	public EngineOptions onCreateEngineOptions() {
		//On récupere les infos passées avec l'intent
		this.level = this.getIntent().getIntExtra(UIConstants.INTENT_EXTRA_LEVEL, 1);
		
		//On récupère les informations des préférences
		SharedPreferences sharedPref = getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Difficulty defaults to medium and every tutorial flag to false, so a first run shows
		// each tutorial once; each flag is written back to the same preferences when its dialog is
		// shown.
		this.difficulty = sharedPref.getInt(UIConstants.SHARED_PREFERENCES_ELEMENT_DIFFICULTY, 2);
		this.hasSeenTutorialBeginning = sharedPref.getBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_EVACUATION_TUTORIAL_BEGINNING, false);
		this.hasSeenTutorialWeapon = sharedPref.getBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_WEAPON, false);
		this.hasSeenTutorialEnergy=sharedPref.getBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_ENERGY, false);
		this.hasSeenTutorialAntidote=sharedPref.getBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_ANTIDOTE, false);
		
		// On adapte la camera en fonction de la resolution de l'écran
		Display display = getWindowManager().getDefaultDisplay();
		Point displayResolution = new Point();
		// Display.getSize is available from API 13; older devices fall back to the deprecated
		// width and height getters.
		if(Build.VERSION.SDK_INT > 12){
			display.getSize(displayResolution);

		}else{
			displayResolution.x = display.getWidth();
			displayResolution.y = display.getHeight();

		}
		// Keeps the fixed camera width and derives the height from the screen's aspect ratio. For
		// example, a camera width of 800 on a 1280 by 720 screen gives 800 * 720 / 1280 = 450. The
		// static field is written here, and initHUD reads it later to place HUD elements.
		GameConstants.CAMERA_HEIGHT = (int) (GameConstants.CAMERA_WIDTH * ((float) displayResolution.y / (float) displayResolution.x));
		
		// The camera starts at the map centre with the opening zoom; initPlayer later moves it
		// onto the player, eases the zoom to CAMERA_ZOOM and makes it follow the player.
		this.gameCamera = new ShakeCamera(GameConstants.MAP_WIDTH/2, GameConstants.MAP_HEIGHT/2, GameConstants.CAMERA_WIDTH, GameConstants.CAMERA_HEIGHT, GameConstants.CAMERA_SPEED, GameConstants.CAMERA_SPEED, 0.5f);
		this.gameCamera.setZoomFactorDirect(GameConstants.CAMERA_ZOOM_BEGINING);
		
		final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(GameConstants.CAMERA_WIDTH, GameConstants.CAMERA_HEIGHT), this.gameCamera);
		// Multi-touch is requested so that more than one finger on the screen can be tracked at
		// the same time.
		engineOptions.getTouchOptions().setNeedsMultiTouch(true);


		//On active la musique et le son
		engineOptions.getAudioOptions().setNeedsSound(true);
		engineOptions.getAudioOptions().setNeedsMusic(true);
		
		//On vérifie que le device et compatible avec le multi touch
		if(MultiTouch.isSupported(this)) {
			if(MultiTouch.isSupportedDistinct(this) == false) {
				this.showErrorDialog(getString(R.string.error_multitouch));
			}
		} else {
			this.showErrorDialog(getString(R.string.error_multitouch));
		}
		
		return engineOptions;
	}

	@Override
	public void onCreateResources() {
		
		// On recupere les préférence de l'utilisateur
		SharedPreferences sharedPref = getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Volumes and the vibrate flag are read here, before any sound is created. volumeSound
		// must be set before the first playSound call, and it also sets the heartbeat loop's
		// volume.
		volumeMusic = sharedPref.getFloat(UIConstants.SHARED_PREFERENCES_ELEMENT_MUSIC_VOLUME, UIConstants.MUSIC_DEFAULT_VOLUME);
		volumeSound = sharedPref.getFloat(UIConstants.SHARED_PREFERENCES_ELEMENT_SOUND_VOLUME, UIConstants.SOUND_DEFAULT_VOLUME);
		vibrate = sharedPref.getBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_VIBRATE, false);
		
		
		
		/* Textures. */
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath(GameConstants.TEXTURE_PATH);
		
		//ATLAS DU JEU
		BuildableBitmapTextureAtlas mBitmapTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The column and row counts give the frame grid of each sprite sheet, for example 6 by 3
		// frames for the player and 1 by 7 for each zombie. The builder packs all the regions into
		// one 512 by 512 atlas.
		this.playerTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, EvacuationGameModeActivity.this, "char_player_tiled.png", 6, 3);
		this.zombie1Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, EvacuationGameModeActivity.this, "char_zombie1_tiled.png", 1, 7);
		this.zombie2Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, EvacuationGameModeActivity.this, "char_zombie2_tiled.png", 1, 7);
		this.zombie3Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, EvacuationGameModeActivity.this, "char_zombie3_tiled.png", 1, 7);
		this.citizen1Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, EvacuationGameModeActivity.this, "char_citizen1_tiled.png", 2, 7);
		this.citizen2Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, EvacuationGameModeActivity.this, "char_citizen2_tiled.png", 2, 7);
		this.citizen3Texture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, EvacuationGameModeActivity.this, "char_citizen3_tiled.png", 2, 7);

		this.mOnScreenActionButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "button_action.png", 1, 3);
		this.weaponIconTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBitmapTextureAtlas, this, "icon_weapons.png", 1, 2);

		try {
			// The atlas has to be built before it is loaded. Any failure, such as regions that do
			// not fit in the atlas, is only logged, and the game continues.
			mBitmapTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 1));
			mBitmapTextureAtlas.load();
		} catch (final Exception e) {
			Debug.e(e);
		}
		
		
		//CONTROL ANALOGIQUE
		BitmapTextureAtlas mOnScreenControlTexture = new BitmapTextureAtlas(getTextureManager(), 256, 128, TextureOptions.BILINEAR);
		// Fixed positions in a 256 by 128 atlas: the control base at x 0 and the knob at x 128.
		// initHUD uses the base height to place the action button.
		this.mOnScreenControlBaseTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mOnScreenControlTexture, this, "onscreen_control_base.png", 0, 0);
		this.mOnScreenControlKnobTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mOnScreenControlTexture, this, "onscreen_control_knob.png", 128, 0);
		mOnScreenControlTexture.load();
		
		
		//ATLAS POUR LES OBJECTS
		BitmapTextureAtlas objectsTexture = new BitmapTextureAtlas(getTextureManager(), 96, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Three 32 pixel slots side by side in a 96 by 32 atlas. The blood atlas uses the same
		// layout, and the icon atlas uses two slots of a 64 by 32 atlas.
		this.weaponPistolTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(objectsTexture, this, "object_weapon_pistol.png", 0, 0);
		this.weaponSMGTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(objectsTexture, this, "object_weapon_smg.png", 32, 0);
		this.antidoteTextureRegion =BitmapTextureAtlasTextureRegionFactory.createFromAsset(objectsTexture, this, "object_antidote.png", 64, 0);
		objectsTexture.load();
		
		
		//ATLAS POUR LES BLOODS
		BitmapTextureAtlas bloodTexture = new BitmapTextureAtlas(getTextureManager(), 96, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.bloodBiteTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bloodTexture, this, "blood_bite.png", 0, 0);
		this.bloodDeath1TextureRegion =BitmapTextureAtlasTextureRegionFactory.createFromAsset(bloodTexture, this, "blood_death1.png", 32, 0);
		this.bloodDeath2TextureRegion =BitmapTextureAtlasTextureRegionFactory.createFromAsset(bloodTexture, this, "blood_death2.png", 64, 0);
		bloodTexture.load();
		
		//ATLAS POUR LES ICONES
		BitmapTextureAtlas iconTexture = new BitmapTextureAtlas(getTextureManager(), 64, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.antidoteIconTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(iconTexture, this, "icon_antidote.png", 0, 0);
		this.lastCitizenArrowTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(iconTexture, this, "arrow_last_zombie.png", 32, 0);
		iconTexture.load();
		
		
		//ARRAY DATA
		zombiesArray = new SparseArray<Zombie>();
		citizensArray = new SparseArray<Citizen>();
		bullets = new SparseArray<Bullet>();
		weapons = new SparseArray<Weapon>();
		antidotes = new SparseArray<Antidote>();
		contaminatedCitizenIndexArray = new ArrayList<Integer>();
		deadZombiesIndexArray = new ArrayList<Integer>();
		deadContaminatedIndexArray = new ArrayList<Integer>();
		deadCitizenIndexArray = new ArrayList<Integer>();
		savedCitizenIndexArray = new ArrayList<Integer>();
		citizenShootIndexArray = new ArrayList<Integer>();
		this.randomGenerator = new Random();
		
		/* Load Sound. */
		SoundFactory.setAssetBasePath(GameConstants.SOUND_PATH);
		MusicFactory.setAssetBasePath(GameConstants.SOUND_PATH);
		
        try {
        	
        	// All sounds and music load inside one try. An IOException leaves the remaining fields
        	// unassigned and is only logged.
        	this.pistolShotSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), EvacuationGameModeActivity.this, "sound_pistol_shot.ogg");
        	this.smgShotSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), EvacuationGameModeActivity.this, "sound_smg_shot.ogg");
        	this.ammoSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), EvacuationGameModeActivity.this, "sound_weapon_reload.ogg");
        	
        	this.zombieBiteSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), EvacuationGameModeActivity.this, "sound_zombie_bite.ogg");
        	this.zombieMoan1Sound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), EvacuationGameModeActivity.this, "sound_zombie_moan_1.ogg");
        	this.zombieMoan2Sound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), EvacuationGameModeActivity.this, "sound_zombie_moan_2.ogg");
        	// The heartbeat is a looping track played at the sound-effect volume, not the music
        	// volume, while the player is contaminated.
        	this.heartBeatsMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), EvacuationGameModeActivity.this, "sound_heart_beats.ogg");
        	this.heartBeatsMusic.setVolume(volumeSound);
        	this.heartBeatsMusic.setLooping(true);
    		
    		// Background music cycles with the level number: multiples of 3 take music_1, other
    		// even levels music_2, and the rest music_3. For example, level 1 plays music_3, 2
    		// plays music_2, 3 plays music_1 and 4 plays music_2.
    		if(this.level%3 ==0) {
    			this.backgroundMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), EvacuationGameModeActivity.this, "music_1.ogg");
    		} else if (this.level%2 ==0){
    			this.backgroundMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), EvacuationGameModeActivity.this, "music_2.ogg");
    		}else {
    			this.backgroundMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), EvacuationGameModeActivity.this, "music_3.ogg");
    		}
    		this.backgroundMusic .setVolume(volumeMusic);
    		this.backgroundMusic .setLooping(true);
        } catch (final IOException e) {
                Debug.e(e);
        }
		
		
		
		// FONT
		final BitmapTextureAtlas mFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		// One white font at TEXT_FONT_SIZE is used for every HUD text; initHUD places the texts
		// using this size.
		this.mFont = new Font(this.getFontManager(), mFontTexture, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), GameConstants.TEXT_FONT_SIZE, true, Color.WHITE);
		this.mFont.load();

	}

	@Override
	public Scene onCreateScene() {

		this.mEngine.registerUpdateHandler(new FPSLogger() {
			@Override
			protected void onLogFPS() {
				// Average frames per second since the last log, formatted with two decimals and
				// stored in displayedFPS.
				EvacuationGameModeActivity.this.displayedFPS = String.format("%.2f", this.mFrames / this.mSecondsElapsed);
				super.onLogFPS();
			}
		});
		// The vibrator has to be enabled here before mEngine.vibrate is used for shots, bites and
		// pickups when the vibrate preference is on.
		this.mEngine.enableVibrator(this);
		
		this.gameScene = new Scene() {
		};
		
		// The controller library is initialised before any key or motion event is forwarded to it
		// from onKeyDown, onKeyUp and onGenericMotionEvent.
		OuyaController.init(this);
		
		this.backgroundLayer = new Entity();
		this.objectsLayer = new Entity();
		this.topLayer = new Entity();
		
		// Attach order sets draw order: the background layer is drawn first, then the objects
		// layer, then the top layer.
		this.gameScene.attachChild(this.backgroundLayer);
		this.gameScene.attachChild(this.objectsLayer);
		this.gameScene.attachChild(this.topLayer);
		
		// 60 fixed steps per second with zero gravity, since the map is seen from above; the last
		// argument sets whether bodies may sleep.
		this.mPhysicsWorld = new FixedStepPhysicsWorld(60, new Vector2(0, 0), false);
		this.mPhysicsWorld.setContactListener(new ContactListener() {
			@Override
			public void preSolve(final Contact pContact,
					final Manifold pOldManifold) {

			}

			@Override
			public void postSolve(final Contact pContact,
					final ContactImpulse pImpulse) {

			}

			@Override
			public void endContact(final Contact pContact) {

			}

			@Override
			public void beginContact(final Contact pContact) {

				// Only the start of a contact is acted on. Box2D does not allow bodies to be
				// destroyed while it is reporting contacts, so the handlers that remove entities
				// post that work to the update thread.
				EvacuationGameModeActivity.this.physicsContact(pContact);

			}
		});
		
		//LOAD MAP
		this.initMap();
		
		this.gameScene.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(final float pSecondsElapsed) {
				// All per-frame game logic runs from here; it is registered before the physics
				// world's own update handler.
				EvacuationGameModeActivity.this.updateScene();
			}
		});
	
		this.gameScene.setBackground(new Background(0.0f, 0.0f, 0.0f));
		this.initAnalogsControls();
		
		// The physics world steps as a scene update handler, and each step moves the sprites bound
		// to bodies through their physics connectors.
		this.gameScene.registerUpdateHandler(this.mPhysicsWorld);
		this.backgroundMusic.play();
		this.initHUD();
		return gameScene;

	}
	
	@Override
	public void onGameCreated() {
		super.onGameCreated();
		// Start of the level clock. gameOver and gameWin measure the duration from this point,
		// minus pauseLevelTime.
		this.startLevelTime = System.currentTimeMillis();
	}


	// ===========================================================
	// Methods
	// ===========================================================

	private void initMap() {
		//On initialise les points d'apparaition des zombies
		zombieSpawnPoint = new ArrayList<Point>();
		
		// Any exception from loading or parsing, including a non-numeric property value, goes to
		// the outer catch and shows the map error dialog.
		try {
	    	
	                final TMXLoader loader = new TMXLoader(this.getAssets(), this.mEngine.getTextureManager(), TextureOptions.BILINEAR_PREMULTIPLYALPHA, this.getVertexBufferObjectManager());
	                String userLevelPath = this.getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH);
	                // A non-empty user level path from the intent loads that file and uses the
	                // default required percent; otherwise the built-in asset for this level is
	                // loaded.
	                if(userLevelPath != null && userLevelPath.length()>0) {
	                	this.isUserLevel = true;
	                	this.savedCitizenPercentNeeded = GameConstants.EVACUATION_MODE_ALIVE_CITIZEN_PERCENT_DEFAULT;

	            		File tmxFile = new File(userLevelPath);
	            		// The stream is closed automatically. If the file is missing, only the
	            		// stack trace is printed and mTMXTiledMap stays unset, so the layer loop
	            		// then throws into the outer catch and shows the error dialog.
	            		try (FileInputStream fis = new FileInputStream(tmxFile)) {
	            			this.mTMXTiledMap = loader.load(fis);
	            		} catch (FileNotFoundException e) {
	            			e.printStackTrace();
	            		}
	            		
	            		
	                } else {
	                	this.isUserLevel = false;
		                // The table is indexed from 0, so level 1 reads entry 0. The asset name is
		                // the evacuation level path followed by the number and .tmx.
		                this.savedCitizenPercentNeeded = GameConstants.EVACUATION_MODE_ALIVE_CITIZEN_PERCENT[this.level-1];
		                this.mTMXTiledMap = loader.loadFromAsset(GameConstants.EVACUATION_LEVEL_PATH + this.level + ".tmx");
	                }
					
					//On charge chaque layer
	                for (int i = 0; i < this.mTMXTiledMap.getTMXLayers().size(); i++) {
	                	final TMXLayer tmxLayer = this.mTMXTiledMap.getTMXLayers().get(i);
	                	
	                	//On met les surface, murs , ect .. au premier plan
	                	if (tmxLayer.getTMXLayerProperties().containsTMXProperty("top", "true") || tmxLayer.getTMXLayerProperties().containsTMXProperty("buildings", "true")) {
	                		this.topLayer.attachChild(tmxLayer);
	                		
	                		
	                	} else{
	                		this.backgroundLayer.attachChild(tmxLayer);
	                	}
	                }
	                
	                //On charge les objets
	                for(final TMXObjectGroup group: this.mTMXTiledMap.getTMXObjectGroups()) {
	                	//On charge les murs
	                	if(group.getTMXObjectGroupProperties().containsTMXProperty("walls", "true")) {
	                		for(final TMXObject object : group.getTMXObjects()) {
	                			this.addWall(object.getX(), object.getY(), object.getWidth(), object.getHeight(), false, this.getVertexBufferObjectManager());
	                		}
	                	//On charge les murs d'eau
	                	} else if(group.getTMXObjectGroupProperties().containsTMXProperty("water", "true")) {
	                		for(final TMXObject object : group.getTMXObjects()) {
	                			this.addWall(object.getX(), object.getY(), object.getWidth(), object.getHeight(), true, this.getVertexBufferObjectManager());
	                		}
	                	//On charge la zone d'évacuation
	                	} else if(group.getTMXObjectGroupProperties().containsTMXProperty("evacuation", "true")) {
	                		for(final TMXObject object : group.getTMXObjects()) {
	                			this.addEvacuationArea(object.getX(), object.getY(), object.getWidth(), object.getHeight(), this.getVertexBufferObjectManager());
	                		}
	                	//On charge les objets (armes, medicaments)	
	                	} else if(group.getTMXObjectGroupProperties().containsTMXProperty("objects", "true")) {
	                		for(final TMXObject object : group.getTMXObjects()) {
	                			// On charge les armes
	                			if(object.getTMXObjectProperties().containsTMXProperty("weapon", Integer.toString(Bullet.BulletType.PISTOL.ordinal()))) {
	                				int bullets = 0;
	                				for(int i=0; i<object.getTMXObjectProperties().size(); i++) {
	                					if(object.getTMXObjectProperties().get(i).getName().equals("bullets")){
	                						switch(this.difficulty) {
	                						case 1:
	                							bullets = (int)(Float.parseFloat(object.getTMXObjectProperties().get(i).getValue())*GameConstants.EASY_BULLETS_MULTIPLIER);
	                							break;
	                						case 2:
	                							bullets = Integer.parseInt(object.getTMXObjectProperties().get(i).getValue());
	                							break;
	                						case 3:
	                							bullets = (int)(Float.parseFloat(object.getTMXObjectProperties().get(i).getValue())*GameConstants.HARD_BULLETS_MULTIPLIER);
	                							break;
	                						}
	                					}
	                				}
	                				// Items are placed at the centre of their map object;
	                				// addWeapon then moves the weapon 10 pixels up and to the
	                				// left.
	                				this.addWeapon(object.getX()+(object.getWidth()/2), object.getY()+(object.getHeight()/2), BulletType.PISTOL, bullets);
	                			} else if(object.getTMXObjectProperties().containsTMXProperty("weapon", Integer.toString(Bullet.BulletType.SMG.ordinal()))) {
	                				int bullets = 0;
	                				for(int i=0; i<object.getTMXObjectProperties().size(); i++) {
	                					if(object.getTMXObjectProperties().get(i).getName().equals("bullets")){
	                						switch(this.difficulty) {
	                						case 1:
	                							bullets = (int)(Float.parseFloat(object.getTMXObjectProperties().get(i).getValue())*GameConstants.EASY_BULLETS_MULTIPLIER);
	                							break;
	                						case 2:
	                							bullets = Integer.parseInt(object.getTMXObjectProperties().get(i).getValue());
	                							break;
	                						case 3:
	                							bullets = (int)(Float.parseFloat(object.getTMXObjectProperties().get(i).getValue())*GameConstants.HARD_BULLETS_MULTIPLIER);
	                							break;
	                						}
	                					}
	                				}
	                				this.addWeapon(object.getX()+(object.getWidth()/2), object.getY()+(object.getHeight()/2), BulletType.SMG, bullets);
	                			} else if(object.getTMXObjectProperties().containsTMXProperty("antidote", "true")) {
	                				this.addAntidote(object.getX()+(object.getWidth()/2), object.getY()+(object.getHeight()/2));
	                			}
	                		}
	                	//On charge les spawns d'entité
	                	} else if(group.getTMXObjectGroupProperties().containsTMXProperty("entities", "true")) {
	                		for(final TMXObject object : group.getTMXObjects()) {
	                			// On charge les spawns player
	                			if(object.getTMXObjectProperties().containsTMXProperty("entity", Integer.toString(GameConstants.PLAYER_ID))) {
	                				for(int i=0; i<object.getTMXObjectProperties().size(); i++) {
	                					if(object.getTMXObjectProperties().get(i).getName().equals("civilians")){
	                						this.savedCitizenPercentNeeded = Integer.parseInt(object.getTMXObjectProperties().get(i).getValue());
	                					}
	                				}
	                				this.initPlayer(object.getX()+(object.getWidth()/2), object.getY()+(object.getHeight()/2));
	                				// On charge les spawns zombies
	                			} else if(object.getTMXObjectProperties().containsTMXProperty("entity", Integer.toString(GameConstants.ZOMBIE_ID))) {
	                				// Spawn points only record the object centre; zombies appear
	                				// there later, one per spawn interval, up to the difficulty
	                				// cap.
	                				final Point point = new Point(object.getX()+(object.getWidth()/2), object.getY()+(object.getHeight()/2));
	                				zombieSpawnPoint.add(point);
	                				// On charge les spawns citizens
	                			} else if(object.getTMXObjectProperties().containsTMXProperty("entity", Integer.toString(GameConstants.CITIZEN_ID))) {
	                				// A citizen spawn without a number property adds no citizens;
	                				// with number 3, three citizens start at the same centre
	                				// point.
	                				int number = 0;
	                				for(int i=0; i<object.getTMXObjectProperties().size(); i++) {
	                					if(object.getTMXObjectProperties().get(i).getName().equals("number")){
	                						number = Integer.parseInt(object.getTMXObjectProperties().get(i).getValue());
	                					}
	                				}
	                				for(int i=0; i<number; i++) {
		                				this.addCitizen(object.getX()+(object.getWidth()/2), object.getY()+(object.getHeight()/2));
	                				}
	                				// On charge les spawns citizens avec arme
	                			} else if(object.getTMXObjectProperties().containsTMXProperty("entity", Integer.toString(GameConstants.CITIZEN_WITH_WEAPON_ID))) {
	                				// Armed citizen spawns read number and bullets. The weapon
	                				// property picks the type, and an object whose weapon matches
	                				// neither pistol nor SMG adds no citizen.
	                				int number = 0;
	                				int bullets = 0;
	                				for(int i=0; i<object.getTMXObjectProperties().size(); i++) {
	                					if(object.getTMXObjectProperties().get(i).getName().equals("number")){
	                						number = Integer.parseInt(object.getTMXObjectProperties().get(i).getValue());
	                					}else if(object.getTMXObjectProperties().get(i).getName().equals("bullets")){
	                						bullets = Integer.parseInt(object.getTMXObjectProperties().get(i).getValue());
	                					}
	                				}
	                				for(int i=0; i<number; i++) {
	                					if(object.getTMXObjectProperties().containsTMXProperty("weapon", Integer.toString(BulletType.PISTOL.ordinal()))) {
	        		                		this.addCitizenWithWeapon(object.getX()+(object.getWidth()/2), object.getY()+(object.getHeight()/2), bullets, Bullet.BulletType.PISTOL);
	        		                	} else if(object.getTMXObjectProperties().containsTMXProperty("weapon", Integer.toString(BulletType.SMG.ordinal()))) {
	        		                		this.addCitizenWithWeapon(object.getX()+(object.getWidth()/2), object.getY()+(object.getHeight()/2), bullets, Bullet.BulletType.SMG);
	        		                	}
	                				}
	                			} 
	                		}
	                	}
	                }
	        } catch (final Exception e) {
	        	e.printStackTrace();
	                // showErrorDialog stops the engine and sets isGameOver, so a map that fails to
	                // load never starts play.
	                this.showErrorDialog(this.getString(R.string.error_map_parser));
	        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The menu key opens the pause dialog. The key still goes on to the controller library,
		// and any key it reports as handled is consumed.
		case KeyEvent.KEYCODE_MENU:
			this.pauseMenu();
			break;
		}
		
		boolean handled = OuyaController.onKeyDown(keyCode, event);
		if(handled){
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Key releases go to the controller library first so its button state stays current for
		// updateControllerButtons.
		boolean handled = OuyaController.onKeyUp(keyCode, event);
		if(handled){
			return true;
		}
		return super.onKeyUp(keyCode, event);
		
	}
	
	@Override
    public boolean onGenericMotionEvent(final MotionEvent event)
    {
		// Joystick axis events are forwarded so that getAxisValue returns the latest stick
		// positions on the next frame.
		boolean handled = OuyaController.onGenericMotionEvent(event); 
		if(handled){
			return true;
		}
		return super.onGenericMotionEvent(event);
        
    }
	
	private void updateController() {
		//Here is how you get the controller for a player
		OuyaController controller = OuyaController.getControllerByPlayer(0);
		// Only player 0's controller is read, once per frame from updateScene. Nothing happens
		// when no controller is connected, which leaves touch as the only input.
		if (controller != null) {

			// L'analogique de gauche controle le mouvement
			updateControllerAxis(controller);

			// Les boutons déclechent les actions
			updateControllerButtons(controller);
		}

	}

	private void updateControllerAxis(OuyaController controller) {
		
		//POSITION
		float x = controller.getAxisValue(OuyaController.AXIS_LS_X);
		// The axis values are stick deflections, read as they arrive and then run through the dead
		// zone check that follows.
		float y = controller.getAxisValue(OuyaController.AXIS_LS_Y);
		
		//On recalcule les valeurs de l'analogique si elles sont inférieur à un certain seuil
		float threshold = 0.25f;
		// Dead zone on the squared length, to avoid a square root. The threshold 0.25 squared is
		// 0.0625: a stick at (0.2, 0.1) gives 0.05 and reads as centred, while (0.2, 0.2) gives
		// 0.08 and is kept.
		float magnitudeSquared = x * x + y * y;
		float threshold2 = threshold * threshold;
		
		if (magnitudeSquared < threshold2) {
			
			x = 0;
			y = 0;
			
		}
		// Movement uses the left stick after the dead zone, together with the rotation flag left
		// from the previous frame.
		this.player.movePlayer(x, y, this.isPlayerInManualRotation);
		
		// ROTATION
		float x1 = controller.getAxisValue(OuyaController.AXIS_RS_X);
		float y1 = controller.getAxisValue(OuyaController.AXIS_RS_Y);
		
		//On recalcule les valeurs de l'analogique si elles sont inférieur à un certain seuil
		float threshold1 = 0.25f;
		float magnitudeSquared1 = x1 * x1 + y1 * y1;
		float threshold12 = threshold1 * threshold1;
		
		if (magnitudeSquared1 < threshold12) {
			
			x1 = 0;
			y1 = 0;
		}
		// Aiming needs bullets. With none left, the right stick is ignored and the manual rotation
		// flag is cleared.
		if ((x1 != 0 || y1 != 0) && (this.player.getRemainingBullets() > 0)) {

			this.isPlayerInManualRotation = true;

			// Converts the right stick into a body angle. For example, the stick pushed fully
			// right (1, 0) gives atan2(-1, 0), which is -90 degrees, and fully down (0, 1) gives
			// 0.
			float angle1 = (float) Math.atan2(-x1, y1);

			// The body and the sprite are both turned, because the player's physics connector
			// copies position only and not rotation.
			this.player.getBody().setTransform(this.player.getBody().getWorldCenter(), angle1);
			this.player.setRotation(MathUtils.radToDeg(angle1));

			// A shot is only requested while canFire allows it. updateBullets reads
			// isPlayerShooting on the same frame, clears it and posts exactly one bullet.
			if (this.player.canFire()) {

				this.player.setBulletRotation(angle1);
				// on autorise le joueur a tirer
				this.isPlayerShooting = true;

			}

		} else {

			this.isPlayerInManualRotation = false;

		}
	}
	
	
	
    private void updateControllerButtons(OuyaController controller) {
    	// Any of the A, Y, O, U, L1 or R1 buttons works like a press of the action button, with
    	// the same per-type effects as its touch handler. Afterwards the button is hidden,
    	// unregistered and reset to NONE even if no action applied.
    	if (controller.getButton(OuyaController.BUTTON_A) || controller.getButton(OuyaController.BUTTON_Y) || controller.getButton(OuyaController.BUTTON_O)
    		 || controller.getButton(OuyaController.BUTTON_U) || controller.getButton(OuyaController.BUTTON_L1) || controller.getButton(OuyaController.BUTTON_R1)) {
    		switch (this.actionButton.getButtonType()) {
				case ANTIDOTE:
					if (EvacuationGameModeActivity.player.isContaminated()){
						
						this.uncontaminatePlayer();
						
					}
					break;
							
				case SHARE_ANTIDOTE :
		    		// Sharing an antidote needs a current interaction target that is contaminated
		    		// and at least one antidote in stock.
		    		if (EvacuationGameModeActivity.player.getInteractCitizenIndex() >= 0 && 
		    				citizensArray.get(EvacuationGameModeActivity.player.getInteractCitizenIndex()).isContaminated() && 
		    				EvacuationGameModeActivity.player.getRemainingAntidotes() > 0){
		    			
		    			this.uncontaminateCitizen(EvacuationGameModeActivity.player.getInteractCitizenIndex());
		    			citizensArray.get(EvacuationGameModeActivity.player.getInteractCitizenIndex()).setColor(1, 1, 1, 1);
		    			// The antidote is taken from the player's stock here; uncontaminateCitizen
		    			// itself only clears the citizen's state and list entry.
		    			EvacuationGameModeActivity.player.setRemainingAntidotes(EvacuationGameModeActivity.player.getRemainingAntidotes() - 1);
		    			
		    		}
		    		break;
		    		
		    	case SHARE_AMMO :
		        	if (EvacuationGameModeActivity.player.getInteractCitizenIndex() >= 0) {
		        		
		        		// Ammunition is split evenly and the odd bullet is dropped by integer
		        		// division. For example, a citizen with 7 and a player with 4 both end up
		        		// with 11 / 2 = 5.
		        		int totalBullets = (citizensArray.get(EvacuationGameModeActivity.player.getInteractCitizenIndex()).getRemainingBullets() + EvacuationGameModeActivity.player.getRemainingBullets())/2;
		        		citizensArray.get(EvacuationGameModeActivity.player.getInteractCitizenIndex()).setRemainingBullets(totalBullets);
		        		EvacuationGameModeActivity.player.setRemainingBullets(totalBullets);
		        		
		        		EvacuationGameModeActivity.playSound(this.ammoSound, false);
		        	}
		        	break;
		        	
		    	case FOLLOW :
		    		if (EvacuationGameModeActivity.player.getInteractCitizenIndex() >= 0) {
		    			// Following citizens are skipped by chooseCitizenArrow, so the arrow is
		    			// picked again once this one starts following.
		    			citizensArray.get(EvacuationGameModeActivity.player.getInteractCitizenIndex()).setFollowingPlayer(true);
						this.chooseCitizenArrow();
		    		}
		    		break;
		    	default:
		    		break;
				}
    		this.actionButton.setVisible(false);
			this.hud.unregisterTouchArea(this.actionButton);
			this.actionButton.setButtonType(ActionButtonType.NONE);
    		
    	}
    }
	

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void initAnalogsControls() {

	}

	private void initHUD() {
		float actionButtonX;
        float actionButtonY;
		this.hud = new HUD();
		
		

		// ACTION BUTTON
		actionButtonX = GameConstants.CAMERA_WIDTH - this.mOnScreenActionButtonTextureRegion.getWidth() - GameConstants.CONTROLS_SCREEN_SPACE;
        // The action button sits at the right edge, above the space the control base takes at the
        // bottom plus two margins.
        actionButtonY = GameConstants.CAMERA_HEIGHT - this.mOnScreenControlBaseTextureRegion.getHeight() - this.mOnScreenActionButtonTextureRegion.getHeight() - GameConstants.CONTROLS_SCREEN_SPACE*2;
		// The action is taken on touch-down only, and the handler returns true for every event, so
		// touches on the button never reach the scene.
		this.actionButton = new ActionButton(actionButtonX, actionButtonY, this.mOnScreenActionButtonTextureRegion, this.getVertexBufferObjectManager()) {
			
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if (pSceneTouchEvent.isActionDown()) {
					switch (EvacuationGameModeActivity.this.actionButton.getButtonType()) {
					case ANTIDOTE:
						if (EvacuationGameModeActivity.player.isContaminated()){
							
							EvacuationGameModeActivity.this.uncontaminatePlayer();
							
						}
						break;
								
					case SHARE_ANTIDOTE :
			    		if (EvacuationGameModeActivity.player.getInteractCitizenIndex() >= 0 && 
			    				citizensArray.get(EvacuationGameModeActivity.player.getInteractCitizenIndex()).isContaminated() && 
			    				EvacuationGameModeActivity.player.getRemainingAntidotes() > 0){
			    			
			    			EvacuationGameModeActivity.this.uncontaminateCitizen(EvacuationGameModeActivity.player.getInteractCitizenIndex());
			    			citizensArray.get(EvacuationGameModeActivity.player.getInteractCitizenIndex()).setColor(1, 1, 1, 1);
			    			EvacuationGameModeActivity.player.setRemainingAntidotes(EvacuationGameModeActivity.player.getRemainingAntidotes() - 1);
			    			
			    		}
			    		break;
			    		
			    	case SHARE_AMMO :
			        	if (EvacuationGameModeActivity.player.getInteractCitizenIndex() >= 0) {
			        		
			        		int totalBullets = (citizensArray.get(EvacuationGameModeActivity.player.getInteractCitizenIndex()).getRemainingBullets() + EvacuationGameModeActivity.player.getRemainingBullets())/2;
			        		citizensArray.get(EvacuationGameModeActivity.player.getInteractCitizenIndex()).setRemainingBullets(totalBullets);
			        		EvacuationGameModeActivity.player.setRemainingBullets(totalBullets);
			        		
			        		EvacuationGameModeActivity.playSound(EvacuationGameModeActivity.this.ammoSound, false);
			        	}
			        	break;
			        	
			    	case FOLLOW :
			    		if (EvacuationGameModeActivity.player.getInteractCitizenIndex() >= 0) {
			    			citizensArray.get(EvacuationGameModeActivity.player.getInteractCitizenIndex()).setFollowingPlayer(true);
							EvacuationGameModeActivity.this.chooseCitizenArrow();
			    		}
			    		break;
			    	default:
			    		break;
					}
		    		EvacuationGameModeActivity.this.actionButton.setVisible(false);
					EvacuationGameModeActivity.this.hud.unregisterTouchArea(EvacuationGameModeActivity.this.actionButton);
					EvacuationGameModeActivity.this.actionButton.setButtonType(ActionButtonType.NONE);
				}
				
				return true;
			}
		};
		// The button starts hidden and not registered. contaminatePlayer, giveAntidoteToPlayer and
		// contactBetweenPlayerAndCitizen register it and set its type when an action becomes
		// available.
		this.actionButton.setVisible(false);
		this.hud.unregisterTouchArea(this.actionButton);
		
		// ICON INVENTORY
		this.weaponInventory = new TiledSprite(GameConstants.CONTROLS_SCREEN_SPACE, GameConstants.CONTROLS_SCREEN_SPACE, this.weaponIconTexture, this.getVertexBufferObjectManager());
		this.weaponInventory.setVisible(false);
		
		// The antidote icon at the top right has no hide call and stays visible with its count
		// from the start.
		this.antidoteInventory = new Sprite(GameConstants.CAMERA_WIDTH - GameConstants.CONTROLS_SCREEN_SPACE - this.antidoteIconTextureRegion.getWidth(), GameConstants.CONTROLS_SCREEN_SPACE, this.antidoteIconTextureRegion, this.getVertexBufferObjectManager());
		
		
		
		// The arrow sits at the bottom centre, raised by the margin and by the ads height so it
		// stays clear of an ad strip.
		final float citizenArrowY = GameConstants.CAMERA_HEIGHT - this.lastCitizenArrowTextureRegion.getHeight() - GameConstants.CONTROLS_SCREEN_SPACE - GameConstants.getAdsHeight();		
		this.lastCitizenArrow = new Sprite(GameConstants.CAMERA_WIDTH*0.5f - this.lastCitizenArrowTextureRegion.getWidth()*0.5f, citizenArrowY, this.lastCitizenArrowTextureRegion, this.getVertexBufferObjectManager());
		this.lastCitizenArrow.setVisible(false);

		this.hud.attachChild(this.actionButton);
		
		// Each Text's capacity comes from its placeholder string: four characters for the bullet
		// count and one for the antidote count.
		this.remainingBulletsText = new Text(GameConstants.CONTROLS_SCREEN_SPACE + 1, GameConstants.CONTROLS_SCREEN_SPACE + this.weaponInventory.getHeight() - GameConstants.TEXT_FONT_SIZE - 1, this.mFont, "", "XXXX".length(), this.getVertexBufferObjectManager());
		this.remainingAntidotesText = new Text(GameConstants.CAMERA_WIDTH - GameConstants.CONTROLS_SCREEN_SPACE -6 - 1, GameConstants.CONTROLS_SCREEN_SPACE + this.antidoteInventory.getHeight() - GameConstants.TEXT_FONT_SIZE - 1, this.mFont, "", "X".length(), this.getVertexBufferObjectManager());
		this.remainingBulletsText.setVisible(false);
		
		this.hud.attachChild(this.weaponInventory);
		this.hud.attachChild(this.antidoteInventory);
		
		this.hud.attachChild(this.lastCitizenArrow);
		this.hud.attachChild(this.remainingBulletsText);
		this.hud.attachChild(this.remainingAntidotesText);
		
		// ENERGY BAR
		this.energyBar = new ProgressBar(this.gameCamera, GameConstants.CAMERA_WIDTH/2 - 50 , GameConstants.CONTROLS_SCREEN_SPACE, GameConstants.ENERGY_BAR_WIDTH, GameConstants.ENERGY_BAR_HEIGHT, this.getVertexBufferObjectManager());
		this.hud.attachChild(this.energyBar);
		
		// Attaching the HUD to the camera keeps these elements fixed on screen while the camera
		// follows the player.
		this.gameCamera.setHUD(hud);
	}

	private void initPlayer(final int x, final int y) {

		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {

				// The player is created on the update thread like every other entity. Until this
				// runs, the static player stays null.
				EvacuationGameModeActivity.player = new Player(x, y, GameConstants.PLAYER_SIZE, GameConstants.PLAYER_SIZE, EvacuationGameModeActivity.this.playerTexture, EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld);
				
				// The connector copies position only, so rotation is set by hand from the right
				// stick in updateControllerAxis.
				EvacuationGameModeActivity.player.setPhysicsConnector(new PhysicsConnector(EvacuationGameModeActivity.player, EvacuationGameModeActivity.player.getBody(), true, false));
				EvacuationGameModeActivity.this.mPhysicsWorld.registerPhysicsConnector(EvacuationGameModeActivity.player.getPhysicsConnector());
				
				// The camera jumps straight to the spawn point, then eases from the opening zoom
				// to CAMERA_ZOOM while following the player.
				EvacuationGameModeActivity.this.gameCamera.setCenterDirect(x, y);
				EvacuationGameModeActivity.this.gameCamera.setZoomFactor(GameConstants.CAMERA_ZOOM);
				EvacuationGameModeActivity.this.gameCamera.setChaseEntity(EvacuationGameModeActivity.player);
				EvacuationGameModeActivity.this.objectsLayer.attachChild(EvacuationGameModeActivity.player);
				
				// Citizens added before the player could not pick an arrow target because player
				// was still null, so the choice is made now.
				EvacuationGameModeActivity.this.chooseCitizenArrow();
				
				// On montre le tutoriel de debut de jeu
				if(!EvacuationGameModeActivity.this.hasSeenTutorialBeginning && mEngine.isRunning()) {
					EvacuationGameModeActivity.this.hasSeenTutorialBeginning = true;
					
					//On sauvegarde les infos pour que le dialog n'apparaisse qu'une fois
					final SharedPreferences sharedPref = EvacuationGameModeActivity.this.getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
					final SharedPreferences.Editor edit = sharedPref.edit();
					edit.putBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_EVACUATION_TUTORIAL_BEGINNING, EvacuationGameModeActivity.this.hasSeenTutorialBeginning);
					edit.commit();
					
					EvacuationGameModeActivity.this.showTutorialDialog(getString(R.string.tutorial_evacuation_beginning), true);
				} else if(EvacuationGameModeActivity.this.isUserLevel) {
					String levelName = EvacuationGameModeActivity.this.getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH);
					// Takes the user level's file name without its folder and its last four
					// characters; for example, levels/park.tmx becomes park.
					levelName = levelName.substring(levelName.lastIndexOf("/") + 1, levelName.length() - 4);
					
					EvacuationGameModeActivity.this.showToast(String.format(getString(R.string.toast_citizen_save_percent), levelName, EvacuationGameModeActivity.this.savedCitizenPercentNeeded+"%"));
				} else {
					EvacuationGameModeActivity.this.showToast(String.format(getString(R.string.toast_citizen_save_percent), EvacuationGameModeActivity.this.level, EvacuationGameModeActivity.this.savedCitizenPercentNeeded+"%"));
				}
			}
		});
		
	}

	private void addZombie(final float pX, final float pY) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Zombie zombie;
				// The texture cycles with the store's size. Sizes 0 to 6 give zombie textures 1,
				// 3, 2, 1, 2, 3, 1, and textures 2 and 3 share the second moan.
				if(zombiesArray.size()%3==0) {
					zombie = new Zombie(pX, pY, GameConstants.ZOMBIE_SIZE, GameConstants.ZOMBIE_SIZE, EvacuationGameModeActivity.this.zombie1Texture, EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld, zombiesArray.size(), EvacuationGameModeActivity.this.difficulty);
					zombie.setZombieSound(zombieMoan1Sound);
				} else if (zombiesArray.size()%2==0){
					zombie = new Zombie(pX, pY, GameConstants.ZOMBIE_SIZE, GameConstants.ZOMBIE_SIZE, EvacuationGameModeActivity.this.zombie2Texture, EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld, zombiesArray.size(), EvacuationGameModeActivity.this.difficulty);
					zombie.setZombieSound(zombieMoan2Sound);
				} else {
					zombie = new Zombie(pX, pY, GameConstants.ZOMBIE_SIZE, GameConstants.ZOMBIE_SIZE, EvacuationGameModeActivity.this.zombie3Texture, EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld, zombiesArray.size(), EvacuationGameModeActivity.this.difficulty);
					zombie.setZombieSound(zombieMoan2Sound);
				}
				
				// Zombies sync both position and rotation from their bodies. The size passed to
				// the constructor equals zombieIndex because every zombie is stored under a new
				// key.
				zombie.setPhysicsConnector(new PhysicsConnector(zombie, zombie.getBody(), true, true));
				
				// The key is taken from zombieIndex, which keeps increasing, so a zombie added
				// after a removal never lands on a key holding null.
				zombiesArray.put(EvacuationGameModeActivity.this.zombieIndex, zombie);
				EvacuationGameModeActivity.this.zombieIndex++;

				EvacuationGameModeActivity.this.mPhysicsWorld.registerPhysicsConnector(zombie.getPhysicsConnector());
				EvacuationGameModeActivity.this.objectsLayer.attachChild(zombie);
				
			}
		});
	}
	
	private void removeZombie(final int zombieIndex) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the update thread because removal can be requested from a contact
				// callback. The null check turns a second request for the same key into a no-op.
				// The connector is unregistered before the body is destroyed, and null is stored
				// under the key instead of deleting it.
				if (zombiesArray.get(zombieIndex) != null) {
					final EngineLock engineLock = EvacuationGameModeActivity.this.mEngine.getEngineLock();
					engineLock.lock();

					final Zombie zombie = zombiesArray.get(zombieIndex);
					EvacuationGameModeActivity.this.mPhysicsWorld.unregisterPhysicsConnector(zombie.getPhysicsConnector());
		            EvacuationGameModeActivity.this.mPhysicsWorld.destroyBody(zombie.getBody());
		            EvacuationGameModeActivity.this.objectsLayer.detachChild(zombie);
		            zombie.dispose();
					zombiesArray.put(zombieIndex, null);
					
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
				// Citizens use the same texture cycle as zombies: sizes 0 to 6 give citizen
				// textures 1, 3, 2, 1, 2, 3, 1.
				if(citizensArray.size()%3==0) {
					citizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, EvacuationGameModeActivity.this.citizen1Texture, EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld, citizensArray.size());
				} else if (citizensArray.size()%2==0){
					citizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, EvacuationGameModeActivity.this.citizen2Texture, EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld, citizensArray.size());
				} else {
					citizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, EvacuationGameModeActivity.this.citizen3Texture, EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld, citizensArray.size());
				}
				
				citizen.setPhysicsConnector(new PhysicsConnector(citizen, citizen.getBody(), true, true));
				
				// citizenIndex supplies the key; because it only grows and removals store null,
				// keys stay 0, 1, 2 and so on without gaps.
				citizensArray.put(EvacuationGameModeActivity.this.citizenIndex, citizen);
				EvacuationGameModeActivity.this.citizenIndex++;
				
				EvacuationGameModeActivity.this.mPhysicsWorld.registerPhysicsConnector(citizen.getPhysicsConnector());
				EvacuationGameModeActivity.this.objectsLayer.attachChild(citizen);
				// Each new citizen can be nearer than the current arrow target, so the choice is
				// made again.
				EvacuationGameModeActivity.this.chooseCitizenArrow();
			}
		});
	}
	
	private void addCitizenWithWeapon(final float pX, final float pY, final int bullets, final Bullet.BulletType weaponType) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Citizen citizen;
                // Armed citizens test divisibility by 2 first, so sizes 0 to 5 give citizen
                // textures 1, 3, 1, 2, 1, 3.
                if (citizensArray.size() % 2 == 0) {
                        citizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, EvacuationGameModeActivity.this.citizen1Texture, EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld, citizensArray.size());
                } else if (citizensArray.size() % 3 == 0) {
                        citizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, EvacuationGameModeActivity.this.citizen2Texture, EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld, citizensArray.size());
                } else {
                        citizen = new Citizen(pX, pY, GameConstants.CITIZEN_SIZE, GameConstants.CITIZEN_SIZE, EvacuationGameModeActivity.this.citizen3Texture, EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld, citizensArray.size());
                }
                
                citizen.setPhysicsConnector(new PhysicsConnector(citizen, citizen.getBody(), true, true));
                
                citizensArray.put(EvacuationGameModeActivity.this.citizenIndex, citizen);
                // The bullet count and weapon type are set on the stored citizen; a citizen with
                // bullets above 0 drops them as a weapon when it dies or turns.
                citizensArray.get(EvacuationGameModeActivity.this.citizenIndex).setRemainingBullets(bullets);
                citizensArray.get(EvacuationGameModeActivity.this.citizenIndex).setWeaponType(weaponType);
                EvacuationGameModeActivity.this.citizenIndex++;
                
                EvacuationGameModeActivity.this.mPhysicsWorld.registerPhysicsConnector(citizen.getPhysicsConnector());
                EvacuationGameModeActivity.this.objectsLayer.attachChild(citizen);
                EvacuationGameModeActivity.this.chooseCitizenArrow();
			}
		});
	}
	
	private void removeCitizen(final int citizenIndex) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Same removal order as removeZombie. A contaminated citizen is also taken out of
				// contaminatedCitizenIndexArray; the Integer entry is unboxed for the comparison,
				// and the removal is by position.
				if (citizensArray.get(citizenIndex) != null) {
					final EngineLock engineLock = EvacuationGameModeActivity.this.mEngine.getEngineLock();
					engineLock.lock();
					
					final Citizen citizen = citizensArray.get(citizenIndex);
					
					if (citizen.isContaminated()) {
						for (int i=0; i<contaminatedCitizenIndexArray.size(); i++) {
							if(contaminatedCitizenIndexArray.get(i) == citizenIndex) {
		                		contaminatedCitizenIndexArray.remove(i);
		                	}
						}
					}
					
					EvacuationGameModeActivity.this.mPhysicsWorld.unregisterPhysicsConnector(citizen.getPhysicsConnector());
		            EvacuationGameModeActivity.this.mPhysicsWorld.destroyBody(citizen.getBody());
		            EvacuationGameModeActivity.this.objectsLayer.detachChild(citizen);
		            citizen.dispose();
					citizensArray.put(citizenIndex, null);
					// Removing a citizen can remove the arrow target, so the nearest citizen is
					// chosen again while the lock is still held.
					EvacuationGameModeActivity.this.chooseCitizenArrow();
					
					engineLock.unlock();
				}
			}
		});
	}
	
	private void addPlayerBullet() {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				//POINT DE DEPART DE LA BALLE
        		final float cos = FloatMath.cos((float) (EvacuationGameModeActivity.player.getBulletRotation() + (Math.PI / 2)));
        		final float sin = FloatMath.sin((float) (EvacuationGameModeActivity.player.getBulletRotation() + (Math.PI / 2)));
        		final float delta = 15.5f;
        		
        		Bullet bullet = new Bullet(EvacuationGameModeActivity.player.getX() + delta + (cos*delta), EvacuationGameModeActivity.player.getY() + delta + (sin*delta), cos, sin, EvacuationGameModeActivity.player.getBulletRotation(), EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld, EvacuationGameModeActivity.player.getWeaponType(), bullets.size());
				bullet.setPhysicsConnector(new PhysicsConnector(bullet, bullet.getBody(), true, false));
				// The key is the store's size, which is free because removals store null instead
				// of shrinking the store.
				bullets.put(bullets.size(), bullet);
				// One bullet is spent per shot. The HUD count follows on the next
				// updateHUDElements call.
				EvacuationGameModeActivity.player.setRemainingBullets(EvacuationGameModeActivity.player.getRemainingBullets() - 1);
				
				EvacuationGameModeActivity.this.mPhysicsWorld.registerPhysicsConnector(bullet.getPhysicsConnector());
				EvacuationGameModeActivity.this.objectsLayer.attachChild(bullet);
				
				//SONS
				switch(bullet.getBulletType()) {
				case PISTOL:
					EvacuationGameModeActivity.playSound(EvacuationGameModeActivity.this.pistolShotSound, false);
					break;
				case SMG:
					EvacuationGameModeActivity.playSound(EvacuationGameModeActivity.this.smgShotSound, false);
					break;
				default:
					EvacuationGameModeActivity.playSound(EvacuationGameModeActivity.this.pistolShotSound, false);
					break;
				}

				// A 5 ms pulse per shot when vibration is on; bites use 2000 ms and pickups 50 ms.
				if (EvacuationGameModeActivity.this.vibrate) {

					EvacuationGameModeActivity.this.mEngine.vibrate(5);

				}
			}
		});
	}

	private void addCitizenBullet(final int citizenIndex) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Citizen citizen = citizensArray.get(citizenIndex);
				// The citizen may have been removed between being queued and this runnable
				// running, so a missing citizen fires nothing.
				if(citizen != null) {
					citizen.setRemainingBullets(citizen.getRemainingBullets() - 1);
					final float cos = FloatMath.cos((float) (citizen.getBulletRotation() + (Math.PI / 2)));
		    		final float sin = FloatMath.sin((float) (citizen.getBulletRotation() + (Math.PI / 2)));
		    		final float delta = 15.5f;
		    		
		    		// A citizen's bullet starts CITIZEN_SIZE away in its firing direction, where
		    		// the player's starts 15.5 away. Its sound is scaled by its distance to the
		    		// player.
		    		Bullet bullet = new Bullet(citizen.getX() + delta + (cos*GameConstants.CITIZEN_SIZE), citizen.getY() + delta + (sin*GameConstants.CITIZEN_SIZE), cos, sin, citizen.getBulletRotation(), EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld, citizen.getWeaponType(), bullets.size());
					bullet.setPhysicsConnector(new PhysicsConnector(bullet, bullet.getBody(), true, false));
					// The shooter's key is stored on the bullet. The hit handlers treat any value
					// above -1 as a citizen shot and pass it on to hit.
					bullet.setCitizenIndex(citizenIndex);
					bullets.put(bullets.size(), bullet);
					
					EvacuationGameModeActivity.this.mPhysicsWorld.registerPhysicsConnector(bullet.getPhysicsConnector());
					EvacuationGameModeActivity.this.objectsLayer.attachChild(bullet);
					
					//BULLET SOUND
					switch(bullet.getBulletType()) {
					case PISTOL:
						EvacuationGameModeActivity.playSound(EvacuationGameModeActivity.this.pistolShotSound, bullet.getX(), bullet.getY(), false);
						break;
					case SMG:
						EvacuationGameModeActivity.playSound(EvacuationGameModeActivity.this.smgShotSound, bullet.getX(), bullet.getY(), false);
						break;
					default:
						EvacuationGameModeActivity.playSound(EvacuationGameModeActivity.this.pistolShotSound, bullet.getX(), bullet.getY(), false);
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
				// Both sides of a contact may ask to remove the same bullet; the null check makes
				// the second request do nothing.
				if (bullets.get(bulletIndex) != null) {
					final EngineLock engineLock = EvacuationGameModeActivity.this.mEngine.getEngineLock();
					engineLock.lock();

					final Bullet bullet = bullets.get(bulletIndex);

					EvacuationGameModeActivity.this.mPhysicsWorld.unregisterPhysicsConnector(bullet.getPhysicsConnector());
		            EvacuationGameModeActivity.this.mPhysicsWorld.destroyBody(bullet.getBody());
		            EvacuationGameModeActivity.this.objectsLayer.detachChild(bullet);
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

				Antidote antidote = new Antidote(pX, pY, GameConstants.ANTIDOTE_SIZE, GameConstants.ANTIDOTE_SIZE, EvacuationGameModeActivity.this.antidoteTextureRegion, EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld, antidotes.size());
				antidote.setPhysicsConnector(new PhysicsConnector(antidote, antidote.getBody(), true, true));
				// append with the current size as key adds a new highest key, the same as put
				// would here; antidotes are drawn on the background layer.
				antidotes.append(antidotes.size(), antidote);
				
				EvacuationGameModeActivity.this.mPhysicsWorld.registerPhysicsConnector(antidote.getPhysicsConnector());
				EvacuationGameModeActivity.this.backgroundLayer.attachChild(antidote);
			}
		});
	}
	
	private void removeAntidote(final int antidoteIndex) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Same removal steps as the other stores, detaching from the background layer
				// where antidotes are drawn.
				if (antidotes.get(antidoteIndex) != null) {
					final EngineLock engineLock = EvacuationGameModeActivity.this.mEngine.getEngineLock();
					engineLock.lock();

					final Antidote antidote = antidotes.get(antidoteIndex);
					EvacuationGameModeActivity.this.mPhysicsWorld.unregisterPhysicsConnector(antidote.getPhysicsConnector());
		            EvacuationGameModeActivity.this.mPhysicsWorld.destroyBody(antidote.getBody());
		            EvacuationGameModeActivity.this.backgroundLayer.detachChild(antidote);
		            antidote.dispose();
					antidotes.put(antidoteIndex, null);
					
					engineLock.unlock();
				}
			}
		});
	}
	
	private void addWeapon(final float pX, final float pY, final Bullet.BulletType weaponType, final int bullets) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Weapon weapon;
				// Both weapon types go through the same steps and differ only in the texture
				// region; the position is shifted 10 pixels up and to the left of the given point.
				if(weaponType == Bullet.BulletType.PISTOL) {
					weapon = new Weapon(pX-10, pY-10, GameConstants.WEAPON_SIZE, GameConstants.WEAPON_SIZE, EvacuationGameModeActivity.this.weaponPistolTextureRegion, EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld, weaponType, weapons.size(), 1, true);
				} else {
					weapon = new Weapon(pX-10, pY-10, GameConstants.WEAPON_SIZE, GameConstants.WEAPON_SIZE, EvacuationGameModeActivity.this.weaponSMGTextureRegion, EvacuationGameModeActivity.this.getVertexBufferObjectManager(), EvacuationGameModeActivity.this.mPhysicsWorld, weaponType, weapons.size(), 1, true);
				}
				weapon.setPhysicsConnector(new PhysicsConnector(weapon, weapon.getBody(), true, true));
				// The bullet count is stored on the weapon and handed over to the player by
				// giveWeaponToPlayer.
				weapon.setBullets(bullets);
				weapons.append(weapons.size(), weapon);
				EvacuationGameModeActivity.this.mPhysicsWorld.registerPhysicsConnector(weapon.getPhysicsConnector());
				EvacuationGameModeActivity.this.backgroundLayer.attachChild(weapon);
			}
		});
	}
	
	private void removeWeapon(final int weaponIndex) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Weapons taken by the player or otherwise removed leave null under their key,
				// like the other stores.
				if (weapons.get(weaponIndex) != null) {
					final EngineLock engineLock = EvacuationGameModeActivity.this.mEngine.getEngineLock();
					engineLock.lock();

					final Weapon weapon = weapons.get(weaponIndex);
					EvacuationGameModeActivity.this.mPhysicsWorld.unregisterPhysicsConnector(weapon.getPhysicsConnector());
		            EvacuationGameModeActivity.this.mPhysicsWorld.destroyBody(weapon.getBody());
		            EvacuationGameModeActivity.this.backgroundLayer.detachChild(weapon);
		            weapon.dispose();
					weapons.put(weaponIndex, null);
					
					engineLock.unlock();
				}
			}
		});
	}
	
	private void addEvacuationArea(final int x, final int y, final int width, final int height, final VertexBufferObjectManager vertexBufferObjectManager) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Each evacuation object gets its own static body, but the field keeps only the
				// last rectangle. The body's EntitiesData index is 0 with EVACUATION_AREA_ID,
				// which physicsContact dispatches on.
				EvacuationGameModeActivity.evacuationArea = new Rectangle(x,y, width, height, vertexBufferObjectManager);

				// Zero density, zero elasticity and friction 1. The category and mask bits decide
				// which bodies the area collides with and reports contacts for.
				final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 1);
				wallFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_EVACUATION_AREA;
				wallFixtureDef.filter.maskBits = GameConstants.MASKBITS_EVACUATION_AREA;
				
				PhysicsFactory.createBoxBody(EvacuationGameModeActivity.this.mPhysicsWorld, EvacuationGameModeActivity.evacuationArea, BodyType.StaticBody, wallFixtureDef).setUserData(new EntitiesData(0, GameConstants.EVACUATION_AREA_ID));

			}
		});
	}
	
	private void addWall(final int x, final int y, final int width, final int height, final boolean isWater, final VertexBufferObjectManager vertexBufferObjectManager) {
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// The rectangle only gives the body its size and position; it is never attached to
				// the scene.
				final Rectangle wall = new Rectangle(x,y, width, height, vertexBufferObjectManager);

				final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 1);
				// Water and walls get different collision filters from GameConstants, and both
				// carry WALL_ID, so contact handling treats them the same.
				if (isWater){
					wallFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_WATER;
					wallFixtureDef.filter.maskBits = GameConstants.MASKBITS_WATER;
				} else {
					wallFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_WALL;
					wallFixtureDef.filter.maskBits = GameConstants.MASKBITS_WALL;
				}

				PhysicsFactory.createBoxBody(EvacuationGameModeActivity.this.mPhysicsWorld, wall, BodyType.StaticBody, wallFixtureDef).setUserData(new EntitiesData(0, GameConstants.WALL_ID));

			}
		});
	}
	
	private void contaminatePlayer(final int zombieIndex) {
		// A bite only counts if the zombie still exists, is not already flagged as contaminating,
		// and the player is not already contaminated; this keeps the effects below from repeating
		// on every contact.
		if (zombiesArray.get(zombieIndex) != null && !zombiesArray.get(zombieIndex).isContaminating() && !EvacuationGameModeActivity.player.isContaminated()) {
			
			this.gameCamera.shake(2);

			if (EvacuationGameModeActivity.this.vibrate) {

				EvacuationGameModeActivity.this.mEngine.vibrate(2000);

			}

			// The zoom change, a two-second vibration and the swap to the heartbeat track mark the
			// start of contamination. Only uncontaminatePlayer reverses them.
			this.gameCamera.setZoomFactor(GameConstants.CAMERA_ZOOM_CONTAMINATED);
			EvacuationGameModeActivity.this.backgroundMusic.pause();
			EvacuationGameModeActivity.this.heartBeatsMusic.play();
			
			final Sprite blood = new Sprite(EvacuationGameModeActivity.player.getX(), EvacuationGameModeActivity.player.getY(), this.bloodBiteTextureRegion, this.getVertexBufferObjectManager());
			blood.setRotation(EvacuationGameModeActivity.player.getRotation());
			this.backgroundLayer.attachChild(blood);
			
			// The zombie is flagged as contaminating, so contaminatePlayer and contaminateCitizen
			// both ignore it from now on.
			zombiesArray.get(zombieIndex).setContaminating(true);
			
			// The antidote button is offered only when the player already holds one;
			// giveAntidoteToPlayer offers it on a later pickup.
			if(EvacuationGameModeActivity.player.getRemainingAntidotes() > 0){
				this.actionButton.setButtonType(ActionButtonType.ANTIDOTE);
				this.actionButton.setVisible(true);
				this.hud.registerTouchArea(this.actionButton);
			}
			
			EvacuationGameModeActivity.playSound(zombieBiteSound, false);
			
			this.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					// The flag is set on the update thread. updateWinConditions and
					// updateContamination read it there, along with getContaminationTime.
					EvacuationGameModeActivity.player.setContaminated(true);
				}
			});
		}
	}

	private void uncontaminatePlayer(){
		// Does nothing unless the player is contaminated. The camera and music are restored, one
		// antidote is used, and the flag and colour are cleared on the update thread.
		if(EvacuationGameModeActivity.player.isContaminated()){
			this.gameCamera.unshake();
			this.gameCamera.setZoomFactor(GameConstants.CAMERA_ZOOM);
			EvacuationGameModeActivity.this.heartBeatsMusic.pause();
			EvacuationGameModeActivity.this.backgroundMusic.play();
			
			EvacuationGameModeActivity.player.setRemainingAntidotes(EvacuationGameModeActivity.player.getRemainingAntidotes() - 1);
			
			this.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					EvacuationGameModeActivity.player.setContaminated(false);
					EvacuationGameModeActivity.player.setColor(1, 1, 1, 1);
				}
			});
			
		}
	}

	private void giveWeaponToPlayer(final int weaponIndex) {
		final Weapon weapon = weapons.get(weaponIndex);
		
		// If the player still has bullets for a different weapon type, that weapon is dropped
		// behind the player's motion. Moving right gives atan2(-vx, -0) = -90 degrees, so sin is
		// -1 and the weapon lands 35.5 pixels left of the player's centre.
		if(EvacuationGameModeActivity.player.getRemainingBullets()>0 && EvacuationGameModeActivity.player.getWeaponType() != weapon.getBulletType()) {
			final float playerHalfSize = 15.5f;
			final float angle = (float) Math.atan2(-EvacuationGameModeActivity.player.getBody().getLinearVelocity().x, -EvacuationGameModeActivity.player.getBody().getLinearVelocity().y);
			final float cos = FloatMath.cos((angle)) * (playerHalfSize + 20);
    		final float sin = FloatMath.sin((angle)) * (playerHalfSize + 20);
			
			this.addWeapon(EvacuationGameModeActivity.player.getX() + playerHalfSize + sin, EvacuationGameModeActivity.player.getY() + playerHalfSize + cos, EvacuationGameModeActivity.player.getWeaponType(), EvacuationGameModeActivity.player.getRemainingBullets());
			// After a drop the stock is emptied, so the new total is just the picked-up weapon's
			// bullets.
			EvacuationGameModeActivity.player.setRemainingBullets(0);
		}
		
		// For the same weapon type the bullets add up: 10 held and 12 picked up gives 22. The type
		// is then replaced by the weapon's type.
		EvacuationGameModeActivity.player.setRemainingBullets(weapon.getBullets()+EvacuationGameModeActivity.player.getRemainingBullets());
		EvacuationGameModeActivity.player.setWeaponType(weapon.getBulletType());
		
		// Tile 0 of the weapon icon is the pistol and tile 1 the SMG.
		if(weapon.getBulletType() == Bullet.BulletType.PISTOL) {
			this.weaponInventory.setCurrentTileIndex(0);
		} else {
			this.weaponInventory.setCurrentTileIndex(1);
		}
		
		this.weaponInventory.setVisible(true);
		this.remainingBulletsText.setVisible(true);

		EvacuationGameModeActivity.playSound(ammoSound, false);
		
		
		// The weapon is read before being removed, because removeWeapon runs later on the update
		// thread and stores null under its key.
		this.removeWeapon(weaponIndex);
		
		if (EvacuationGameModeActivity.this.vibrate) {

			EvacuationGameModeActivity.this.mEngine.vibrate(50);

		}
		
		//SI c'est la premiere fois que le joueur récupére une arme, alors on lui affiche le dialogue
		if(!this.hasSeenTutorialWeapon) {
			this.hasSeenTutorialWeapon = true;
			
			//On sauvegarde les infos pour que le dialog n'apparaisse qu'une fois
			final SharedPreferences sharedPref = EvacuationGameModeActivity.this.getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			final SharedPreferences.Editor edit = sharedPref.edit();
			edit.putBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_WEAPON, this.hasSeenTutorialWeapon);
			edit.commit();
			
			this.showTutorialDialog(getString(R.string.tutorial_weapon), false);
		}
	}
	
	private void giveAntidoteToPlayer(final int antidoteIndex) {
		
		// The antidote is added to the player's stock.
		EvacuationGameModeActivity.player.setRemainingAntidotes(EvacuationGameModeActivity.player.getRemainingAntidotes() + 1);
		
		// If the player is already contaminated, the new antidote makes the action button
		// available at once.
		if(EvacuationGameModeActivity.player.isContaminated()) {
			this.actionButton.setVisible(true);
			this.actionButton.setButtonType(ActionButtonType.ANTIDOTE);
			this.hud.registerTouchArea(this.actionButton);
		}
		
		this.removeAntidote(antidoteIndex);
		
		if (EvacuationGameModeActivity.this.vibrate) {

			EvacuationGameModeActivity.this.mEngine.vibrate(50);

		}
		
		//SI c'est la premiere fois que le joueur récupére un médicament, alors on lui affiche le dialogue
		if(!this.hasSeenTutorialAntidote) {
			this.hasSeenTutorialAntidote = true;
			
			//On sauvegarde les infos pour que le dialog n'apparaisse qu'une fois
			final SharedPreferences sharedPref = EvacuationGameModeActivity.this.getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			final SharedPreferences.Editor edit = sharedPref.edit();
			edit.putBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_ANTIDOTE, this.hasSeenTutorialAntidote);
			edit.commit();
			
			this.showTutorialDialog(getString(R.string.tutorial_antidote), false);
		}
		
	}
	
	private void contaminateCitizen(final int citizenIndex, final int zombieIndex) {
		// A zombie already flagged as contaminating bites no one, and a citizen who is already
		// contaminated is not bitten again.
		if(zombiesArray.get(zombieIndex) != null && !zombiesArray.get(zombieIndex).isContaminating()) {
			final Citizen citizen = citizensArray.get(citizenIndex);
			if(!citizen.isContaminated()) {
				citizen.setContaminated(true);
				// The key added here is what updateContamination watches to turn the citizen into
				// a zombie once CONTAMINATION_TIME has passed.
				contaminatedCitizenIndexArray.add(citizenIndex);
				zombiesArray.get(zombieIndex).setContaminating(true);
				
				EvacuationGameModeActivity.playSound(zombieBiteSound, citizen.getX(), citizen.getY(), false);
				
				final Sprite blood = new Sprite(citizensArray.get(citizenIndex).getX(), citizensArray.get(citizenIndex).getY(), this.bloodBiteTextureRegion, this.getVertexBufferObjectManager());
				blood.setRotation(citizensArray.get(citizenIndex).getRotation());
				this.backgroundLayer.attachChild(blood);
			}
		}
	}
	
	private void uncontaminateCitizen(final int citizenIndex){
		final Citizen citizen = citizensArray.get(citizenIndex);
		
		// remove gets the position that indexOf returns, because that value is an int, rather than
		// removing by value.
		if(citizen.isContaminated()){
			// On enleve le citizen de la liste des citizen contaminés
			contaminatedCitizenIndexArray.remove(contaminatedCitizenIndexArray.indexOf(citizenIndex));
			citizen.setContaminated(false);
		}
	}
	
	public static void playSound(final Sound sound, final float soundX, final float soundY, final boolean isLooping) {
		// Volume falls linearly with distance from the player and stops at 0. With volumeSound 1,
		// a sound half of SOUND_LISTEN_MAX_DISTANCE away plays at 0.5, and one at or beyond that
		// distance is not played at all. This needs player to be set.
		final float distance = GameConstants.distanceBetweenTwoPoints(soundX, soundY, player.getX(), player.getY());
		final float volume = Math.max(EvacuationGameModeActivity.volumeSound-(distance/GameConstants.SOUND_LISTEN_MAX_DISTANCE), 0);
		
		if(volume > 0) {
			sound.setVolume(volume, volume);
			sound.setLooping(isLooping);
			sound.play();
		}
	}
	
	//Joue le son par defaut si le son du jeu n'est pas au 0
	public static void playSound(final Sound sound, final boolean isLooping) {
		
		// Plays at the full sound-effect volume, whatever the distance, and only when that volume
		// is above 0.
		if(EvacuationGameModeActivity.volumeSound > 0) {
			sound.setVolume(EvacuationGameModeActivity.volumeSound, EvacuationGameModeActivity.volumeSound);
			sound.setLooping(isLooping);
			sound.play();
		}
	}
	
	private void turnContaminatedIntoZombie(final int contaminatedIndex) {

		final Citizen contaminated = citizensArray.get(contaminatedIndex);
		
		// The new zombie appears at the citizen's position. Both calls are deferred to the update
		// thread, so the citizen's coordinates are read now, before its removal runs.
		this.addZombie(contaminated.getX(), contaminated.getY());
		
		// An armed citizen leaves its remaining bullets behind as a weapon, offset by half a body
		// size.
		if(contaminated.getRemainingBullets() > 0) {
			final float delta = 15.5f;
			this.addWeapon(contaminated.getX() + delta, contaminated.getY() + delta, contaminated.getWeaponType(), contaminated.getRemainingBullets());
			contaminated.setRemainingBullets(0);
		}
		
		this.removeCitizen(contaminatedIndex);
		
		// A turned citizen counts as dead for the percentages, just like one removed through
		// deadCitizenIndexArray.
		this.deadCitizen++;
		
		
	}
	
	private void chooseCitizenArrow() {
		if(player != null) {
			// Easy always shows the arrow. Medium shows it once no more than half the citizens
			// remain; for example, with 10 citizens, 3 dead and 2 saved, 5 remain and 5 <= 10 / 2.
			// Hard shows it only when exactly one remains.
			if(this.difficulty == 1 ||
				(this.difficulty == 2 && (citizensArray.size() - this.deadCitizen - savedCitizenIndexArray.size()) <= citizensArray.size()/2) ||
				(this.difficulty == 3 && (citizensArray.size() - this.deadCitizen - savedCitizenIndexArray.size()) == 1)) {

				float distance = 0;
				int key;
				// Keys are visited through keyAt so that null entries from removed citizens can be
				// skipped.
				for(int z = 0; z<citizensArray.size(); z++) {
					key = citizensArray.keyAt(z);

					if(citizensArray.get(key) != null && !citizensArray.get(key).isSafe() && !citizensArray.get(key).isFollowingPlayer()) {
						float tempDistance = GameConstants.distanceBetweenTwoPoints(citizensArray.get(key).getX(), citizensArray.get(key).getY(), player.getX(), player.getY());
						// A distance of 0 also means nothing has been found yet, so the first
						// match is always taken and any nearer one replaces it.
						if(distance == 0 || tempDistance < distance) {
							this.lastCitizenIndex = key;
							distance = tempDistance;
						}
					}
				}
				
				// If no citizen qualified, distance is still 0 and the arrow is turned off with
				// -1.
				if(distance == 0) {
					this.lastCitizenIndex = -1;
				}
			} else {
				this.lastCitizenIndex = -1;
			}
		}
	}

	private void updateScene() {
		// The steps run in a fixed order: input, HUD, result check, bullets, contamination, dead
		// bodies, then interactions and spawns. A result reached here still lets the rest of this
		// frame run.
		if(!this.isGameOver) {
			
			this.updateController();
			
			//WIN LOSE CONDITION
			int aliveCitizenPercent = 0;
			int savedCitizenPercent = 0;
			if(citizensArray.size() > 0) {
				// Integer percentages of all citizens ever added. With 10 citizens, 2 dead and 8
				// saved, alive is 80 and saved is 80. Both stay 0 while there are no citizens.
				aliveCitizenPercent = (((citizensArray.size()-deadCitizen)*100)/citizensArray.size());
				savedCitizenPercent = (savedCitizenIndexArray.size()*100)/citizensArray.size();
			}
			// zombiesArray.size() counts every zombie ever added, and deadZombie counts those
			// removed, so the difference is the number still on the map.
			final int aliveZombies = (zombiesArray.size()-deadZombie);
			
			this.updateHUDElements(savedCitizenPercent, aliveZombies);
			
			// The total number of zombies passed to the result screen is every zombie spawned
			// during the level.
			this.updateWinConditions(aliveCitizenPercent, savedCitizenPercent, zombiesArray.size());
			
			//On update les balles
			this.updateBullets();
			
			//On update les contaminations
			this.updateContamination();
			
			//Gestion des corps des morts
			this.updateDeadEntities();
			
			//Gestion des differents actions possible
			this.updateInteractions(aliveZombies);
		}
	}

	private void updateHUDElements(final int savedCitizenPercent, final int remainingZombies) {
		
		// The counts are written every frame from the player's stock.
		this.remainingBulletsText.setText(Integer.toString(player.getRemainingBullets()));
		this.remainingAntidotesText.setText(Integer.toString(player.getRemainingAntidotes()));
		
		// The bar takes the player's energy as its progress every frame.
		this.energyBar.setProgress(EvacuationGameModeActivity.player.getEnergy());
		
		//Flèche vers le citizen le plus proche
		if(this.lastCitizenIndex != -1) {
			this.lastCitizenArrow.setVisible(true);
		} else {
			this.lastCitizenArrow.setVisible(false);
		}

		// valueAt takes a position, which matches the key here because citizen keys run from 0
		// upward without gaps. The angle is that of the vector from the citizen to the player:
		// with the citizen directly to the player's right, atan2(0, -1) gives 180 degrees.
		if(this.lastCitizenIndex != -1 && citizensArray.valueAt(this.lastCitizenIndex) != null && this.lastCitizenIndex != -1) {
			final float velocity_x = EvacuationGameModeActivity.player.getX() - citizensArray.valueAt(this.lastCitizenIndex).getX();
			final float velocity_y = EvacuationGameModeActivity.player.getY() - citizensArray.valueAt(this.lastCitizenIndex).getY();
			final float divider = FloatMath.sqrt(velocity_x * velocity_x + velocity_y * velocity_y);
			final float vX = velocity_x / divider;
			final float vY = velocity_y / divider;
			final float radians = (float) Math.atan2(vY, vX);
			
			this.lastCitizenArrow.setRotation(MathUtils.radToDeg(radians));
		}
		
		// On montre le tutoriel lorsque le joueur a totallement perdu son energie
		if(EvacuationGameModeActivity.player.getEnergy() == 0.0f && !this.hasSeenTutorialEnergy) {
			this.hasSeenTutorialEnergy = true;
			
			//On sauvegarde les infos pour que le dialog n'apparaisse qu'une fois
			final SharedPreferences sharedPref = EvacuationGameModeActivity.this.getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			final SharedPreferences.Editor edit = sharedPref.edit();
			edit.putBoolean(UIConstants.SHARED_PREFERENCES_ELEMENT_TUTORIAL_ENERGY, this.hasSeenTutorialEnergy);
			edit.commit();
			
			this.showTutorialDialog(getString(R.string.tutorial_energy), false);
		}
	}

	private void updateWinConditions(final int aliveCitizenPercent, final int savedCitizenPercent, final int totalZombies) {
		
		//On vérifie en premier si le joueur n'est pas contaminé depuis + de 25 secondes, si c'est le cas, il meurt
		if(EvacuationGameModeActivity.player.isContaminated() && (System.currentTimeMillis() - EvacuationGameModeActivity.player.getContaminationTime() > GameConstants.CONTAMINATION_TIME)) {
			gameOver(aliveCitizenPercent, deadZombie, totalZombies, true);
		//Puis on vérifie si y'a encore des citizen à vivant sinon c'est qu'ils sont tous sauvés ou morts, le joueur peut gagner ou perdre.
		} else if (savedCitizenPercent == aliveCitizenPercent) {
			//Le joueur doit avoir sauvé au moins le pourcentage de citizens requis pour pouvoir gagner le niveau
			if (savedCitizenPercent >= this.savedCitizenPercentNeeded) {
				// Equal alive and saved percentages are taken to mean that no living citizen is
				// left to rescue. With 10 citizens, 2 dead and 8 saved (80 and 80), the level is
				// won if 80 is at least the required percent, and lost otherwise.
				gameWin(aliveCitizenPercent, deadZombie, totalZombies);
			} else {
				gameOver(aliveCitizenPercent, deadZombie, totalZombies, false);
			}
			
		}
	}

	private void updateBullets() {
		
		//BULLET JOUEUR
		if(this.isPlayerShooting) {
			
			this.isPlayerShooting = false;
			this.addPlayerBullet();
		
		}

		// BULLET CITIZEN
		if(citizenShootIndexArray.size()>0) {
			
			// Every queued citizen gets one bullet per frame, and the queue is cleared afterwards;
			// the bullets themselves are created later on the update thread.
			for(int i=0; i<citizenShootIndexArray.size(); i++) {
	
				this.addCitizenBullet(citizenShootIndexArray.get(i));
				
			}
			citizenShootIndexArray.clear();
		}
	}

	private void updateContamination() {
		// on change gradient de la coleur que si la contamination a commencé mais que le joueur n'est pas encore mort
		if(EvacuationGameModeActivity.player.isContaminated() && (System.currentTimeMillis() - EvacuationGameModeActivity.player.getContaminationTime() < GameConstants.CONTAMINATION_TIME)) {
			// The red channel fades from 1 to 0 over the countdown: halfway through
			// CONTAMINATION_TIME it is 0.5. Green and blue stay at the constants.
			final float colorIntensity = 1 - ((float)(System.currentTimeMillis() - EvacuationGameModeActivity.player.getContaminationTime()) / GameConstants.CONTAMINATION_TIME);
			EvacuationGameModeActivity.player.setColor(colorIntensity, GameConstants.CONTAMINATE_GREEN_COLOR, GameConstants.CONTAMINATE_BLUE_COLOR);
		}
		
		// CITIZEN CONTAMINATED
		if(contaminatedCitizenIndexArray.size()>0) {
			// Iterates over a copy, because turning a citizen removes its entry from the real list
			// during the loop.
			final ArrayList<Integer> copyList = new ArrayList<Integer>(contaminatedCitizenIndexArray);
			for(int i=0; i<copyList.size(); i++) {
				
				if(citizensArray.get(copyList.get(i)) != null) {
					if(System.currentTimeMillis() - citizensArray.get(copyList.get(i)).getContaminationTime() > GameConstants.CONTAMINATION_TIME){
						
						this.turnContaminatedIntoZombie(copyList.get(i));
						// The Integer argument selects remove by value, so the entry is dropped
						// now; the removeCitizen posted by turnContaminatedIntoZombie no longer
						// finds it.
						contaminatedCitizenIndexArray.remove(copyList.get(i));
					} else {
						final float colorIntensity = 1 - ((float)(System.currentTimeMillis() - citizensArray.get(copyList.get(i)).getContaminationTime()) / GameConstants.CONTAMINATION_TIME);
						citizensArray.get(copyList.get(i)).setColor(colorIntensity, GameConstants.CONTAMINATE_GREEN_COLOR, GameConstants.CONTAMINATE_BLUE_COLOR);
					}
				}
			}
			
		}
	}
	
	private void updateDeadEntities() {
		//ZOMBIES LES CADAVRES
		int i;
		
		if(deadZombiesIndexArray.size()>0) {
			for(i=0; i<deadZombiesIndexArray.size(); i++) {
				Sprite blood;
				// Even zombie keys leave the first death splash and odd keys the second, drawn at
				// the zombie's rotation.
				if(deadZombiesIndexArray.get(i)%2==0) {
					blood = new Sprite(zombiesArray.get(deadZombiesIndexArray.get(i)).getX(), zombiesArray.get(deadZombiesIndexArray.get(i)).getY(), this.bloodDeath1TextureRegion, this.getVertexBufferObjectManager());
				} else {
					blood = new Sprite(zombiesArray.get(deadZombiesIndexArray.get(i)).getX(), zombiesArray.get(deadZombiesIndexArray.get(i)).getY(), this.bloodDeath2TextureRegion, this.getVertexBufferObjectManager());
				}
				blood.setRotation(zombiesArray.get(deadZombiesIndexArray.get(i)).getRotation());
				this.backgroundLayer.attachChild(blood);
				
				// A single random draw decides both the drop and its size. Below 0.05 an SMG drops
				// with 1000 times the draw in bullets (0.03 gives 30); from 0.05 to below 0.2 a
				// pistol drops with 100 times the draw (0.12 gives 12); from 0.2 on, nothing
				// drops.
				final double weaponProbability = Math.random();
				if(weaponProbability<0.2) {
					final float delta = 15.5f;
					
					if(weaponProbability < 0.05){
						this.addWeapon(zombiesArray.get(deadZombiesIndexArray.get(i)).getX()+delta, zombiesArray.get(deadZombiesIndexArray.get(i)).getY()+delta, Bullet.BulletType.SMG, (int)(1000*weaponProbability));
					} else {
						this.addWeapon(zombiesArray.get(deadZombiesIndexArray.get(i)).getX()+delta, zombiesArray.get(deadZombiesIndexArray.get(i)).getY()+delta, Bullet.BulletType.PISTOL, (int)(100*weaponProbability));
					}
					 
				}
				
				// The zombie is read for blood and drops before removal is posted; removeZombie
				// stores null only later, on the update thread.
				this.removeZombie(deadZombiesIndexArray.get(i));
				
				deadZombie++;
			}
			deadZombiesIndexArray.clear();
		}
		
		if(deadCitizenIndexArray.size()>0) {
			for(i=0; i<deadCitizenIndexArray.size(); i++) {
				Citizen citizen = citizensArray.get(deadCitizenIndexArray.get(i));
				Sprite blood;
				if(deadCitizenIndexArray.get(i)%2==0) {
					blood = new Sprite(citizen.getX(), citizen.getY(), this.bloodDeath1TextureRegion, this.getVertexBufferObjectManager());
				} else {
					blood = new Sprite(citizen.getX(), citizen.getY(), this.bloodDeath2TextureRegion, this.getVertexBufferObjectManager());
				}
				blood.setRotation(citizen.getRotation());
				this.backgroundLayer.attachChild(blood);
				
				// A dead armed citizen drops its remaining bullets as a weapon next to the body.
				if(citizen.getRemainingBullets() > 0) {
					final float delta = 15.5f;
					this.addWeapon(citizen.getX() + delta, citizen.getY() + delta, citizen.getWeaponType(), citizen.getRemainingBullets());
					citizen.setRemainingBullets(0);
				}
				
				this.removeCitizen(deadCitizenIndexArray.get(i));
				
				// deadCitizen grows once per processed entry, and the win check uses it to compute
				// the alive percentage.
				deadCitizen++;
			}
			deadCitizenIndexArray.clear();
		}
	}
	
	private void updateInteractions(final int remainingZombies) {
		//Si le joueur n'interagit plus avec un citizen, on cache le bouton d'action
		if(this.actionButton.isVisible() && EvacuationGameModeActivity.player.getInteractCitizenIndex() < 0) {
			if(this.actionButton.getButtonType() == ActionButtonType.SHARE_AMMO || this.actionButton.getButtonType() == ActionButtonType.SHARE_ANTIDOTE || this.actionButton.getButtonType() == ActionButtonType.FOLLOW) {
					this.actionButton.setVisible(false);
					this.actionButton.setButtonType(ActionButtonType.NONE);
					this.hud.unregisterTouchArea(this.actionButton);
			} 
		}
		
		//Spawn des zombies
		if(EvacuationGameModeActivity.zombieSpawnPoint != null && !EvacuationGameModeActivity.zombieSpawnPoint.isEmpty() && System.currentTimeMillis() - this.lastZombieSpawn > GameConstants.EVACUATION_MODE_ZOMBIE_SPAWN_RATE) {
			Point point;
			int index;
			this.lastZombieSpawn = System.currentTimeMillis();
			switch(this.difficulty) {
			case 1:
				if(remainingZombies < GameConstants.EASY_ZOMBIES_MAX_NUMBER) {
					// Each difficulty has its own cap on living zombies; the spawn point is chosen
					// uniformly from the map's zombie spawn objects.
					index = this.randomGenerator.nextInt(EvacuationGameModeActivity.zombieSpawnPoint.size());
					point = EvacuationGameModeActivity.zombieSpawnPoint.get(index);
					this.addZombie(point.x, point.y);
				}
				break;
			case 2:
				if(remainingZombies < GameConstants.MEDIUM_ZOMBIES_MAX_NUMBER) {
					index = this.randomGenerator.nextInt(EvacuationGameModeActivity.zombieSpawnPoint.size());
					point = EvacuationGameModeActivity.zombieSpawnPoint.get(index);
					this.addZombie(point.x, point.y);
				}
				break;
			case 3:
				if(remainingZombies < GameConstants.HARD_ZOMBIES_MAX_NUMBER) {
					index = this.randomGenerator.nextInt(EvacuationGameModeActivity.zombieSpawnPoint.size());
					point = EvacuationGameModeActivity.zombieSpawnPoint.get(index);
					this.addZombie(point.x, point.y);
				}
				break;
			}
		}
	}

	// ===========================================================
	// CONTACT LISTENER
	// ===========================================================

	private void physicsContact(final Contact contact) {

		// CONTACT PLAYER = 0
		// CONTACT ZOMBIE = 1
		// CONTACT CITIZEN = 2

		// CONTACT BULLET = 5
		// CONTACT WEAPON = 6
		try {
			// Every body built in this class carries EntitiesData with an id and an index. A body
			// without it fails here, and the catch below only prints the trace.
			EntitiesData contactA = ((EntitiesData) contact.getFixtureA().getBody().getUserData() );
			EntitiesData contactB = ((EntitiesData) contact.getFixtureB().getBody().getUserData() );

			
			// Box2D reports the two fixtures in either order, so each pair is matched from both
			// sides and handed to the same handler with the arguments in a fixed order.
			switch (contactA.getId()) {
			case GameConstants.PLAYER_ID: // PLAYER
				if (contactB.getId() == GameConstants.ZOMBIE_ID) {// ZOMBIE
					this.contactBetweenPlayerAndZombie(contactB.getIndex());
				}
				else if (contactB.getId() == GameConstants.CITIZEN_ID) {// CITIZEN
					this.contactBetweenPlayerAndCitizen(contactB.getIndex());
				}
				else if (contactB.getId() == GameConstants.BULLET_ID) {// BULLET
					this.contactBetweenPlayerAndBullet(contactB.getIndex());
				}
				else if (contactB.getId() == GameConstants.WEAPON_ID) {// WEAPON
					this.contactBetweenPlayerAndWeapon(contactB.getIndex());
				}
				else if (contactB.getId() == GameConstants.ANTIDOTE_ID) {// ANTIDOTE
					this.contactBetweenPlayerAndAntidote(contactB.getIndex());
				}
				break;
				
			case GameConstants.ZOMBIE_ID: // ZOMBIE
				if (contactB.getId() == GameConstants.PLAYER_ID) {// PLAYER
					this.contactBetweenPlayerAndZombie(contactA.getIndex());
				}
				else if (contactB.getId() == GameConstants.CITIZEN_ID) {// CITIZEN
					this.contactBetweenCitizenAndZombie(contactB.getIndex(), contactA.getIndex());
				}
				else if (contactB.getId() == GameConstants.WALL_ID) {// WALL
					this.contactBetweenZombieAndWall(contactA.getIndex());
				}
				else if (contactB.getId() == GameConstants.BULLET_ID) {// BULLET
					this.contactBetweenZombieAndBullet(contactA.getIndex(), contactB.getIndex());
				}
				break;
			case GameConstants.CITIZEN_ID: // CITIZEN
				if (contactB.getId() == GameConstants.PLAYER_ID) {// PLAYER
					this.contactBetweenPlayerAndCitizen(contactA.getIndex());
				}
				else if (contactB.getId() == GameConstants.ZOMBIE_ID) {// ZOMBIE
					this.contactBetweenCitizenAndZombie(contactA.getIndex(), contactB.getIndex());
				}
				else if (contactB.getId() == GameConstants.WALL_ID) {// WALL
					this.contactBetweenCitizenAndWall(contactA.getIndex());
				}
				else if (contactB.getId() == GameConstants.BULLET_ID) {// BULLET
					this.contactBetweenCitizenAndBullet(contactA.getIndex(), contactB.getIndex());
				}
				else if (contactB.getId() == GameConstants.EVACUATION_AREA_ID) {// EVACUATION_AREA
					// The citizen's own fixture is passed on so its collision filter can be
					// changed; the evacuation-first branch passes fixture B for the same reason.
					this.contactBetweenCitizenAndEvacuationArea(contactA.getIndex(), contact.getFixtureA());
				}
				break;
			case GameConstants.WALL_ID: // WALL
				 if (contactB.getId() == GameConstants.ZOMBIE_ID) {// ZOMBIE
					this.contactBetweenZombieAndWall(contactB.getIndex());
				}
				else if (contactB.getId() == GameConstants.CITIZEN_ID) {// CITIZEN
					this.contactBetweenCitizenAndWall(contactB.getIndex());
				}
				else if (contactB.getId() == GameConstants.BULLET_ID) {// BULLET
					this.contactBetweenWallAndBullet(contactB.getIndex());
				}
				break;
			case GameConstants.BULLET_ID:
				if (contactB.getId() == GameConstants.PLAYER_ID) {// PLAYER
					this.contactBetweenPlayerAndBullet(contactA.getIndex());
				}
				else if (contactB.getId() == GameConstants.ZOMBIE_ID) {// ZOMBIE
					this.contactBetweenZombieAndBullet(contactB.getIndex(), contactA.getIndex());
				}
				else if (contactB.getId() == GameConstants.CITIZEN_ID) {// CITIZEN
					this.contactBetweenCitizenAndBullet(contactB.getIndex(), contactA.getIndex());
				}
				else if (contactB.getId() == GameConstants.WALL_ID) {// WALL
					this.contactBetweenWallAndBullet(contactA.getIndex());
				}
				else if (contactB.getId() == GameConstants.BULLET_ID) {// BULLET
					this.contactBetweenBulletAndBullet(contactA.getIndex(), contactB.getIndex());
				}
				break;
			case GameConstants.WEAPON_ID:
				if (contactB.getId() == GameConstants.PLAYER_ID) {// PLAYER
					this.contactBetweenPlayerAndWeapon(contactA.getIndex());
				}
				break;
			case GameConstants.ANTIDOTE_ID:
				if (contactB.getId() == GameConstants.PLAYER_ID) {// PLAYER
					this.contactBetweenPlayerAndAntidote(contactA.getIndex());
				}
				break;
			case GameConstants.EVACUATION_AREA_ID:
				if (contactB.getId() == GameConstants.CITIZEN_ID) {// CITIZEN
					this.contactBetweenCitizenAndEvacuationArea(contactB.getIndex(), contact.getFixtureB());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void contactBetweenPlayerAndZombie(final int zombieIndex) {
		// Touching a zombie can contaminate the player; contaminatePlayer decides whether this
		// contact counts.
		this.contaminatePlayer(zombieIndex);
	}
	
	private void contactBetweenPlayerAndCitizen(final int citizenIndex) {
		// A contaminated player gets no citizen actions. The first matching case wins: share
		// antidote, then follow, then share ammo when both hold the same weapon type and it is not
		// NONE.
		if (!EvacuationGameModeActivity.player.isContaminated()) {
			if (citizensArray.get(citizenIndex).isContaminated() && EvacuationGameModeActivity.player.getRemainingAntidotes() > 0) {
				
				this.actionButton.setVisible(true);
				this.actionButton.setButtonType(ActionButtonType.SHARE_ANTIDOTE);
				this.hud.registerTouchArea(this.actionButton);
				EvacuationGameModeActivity.player.setInteractCitizenIndex(citizenIndex);
	
				
			} 
			else if (!citizensArray.get(citizenIndex).isFollowingPlayer()) {
			
				this.actionButton.setVisible(true);
				this.actionButton.setButtonType(ActionButtonType.FOLLOW);
				this.hud.registerTouchArea(this.actionButton);
				EvacuationGameModeActivity.player.setInteractCitizenIndex(citizenIndex);
			
			} else if (citizensArray.get(citizenIndex).getWeaponType() == EvacuationGameModeActivity.player.getWeaponType() && EvacuationGameModeActivity.player.getWeaponType() != Bullet.BulletType.NONE) {
			
				this.actionButton.setVisible(true);
				this.actionButton.setButtonType(ActionButtonType.SHARE_AMMO);
				this.hud.registerTouchArea(this.actionButton);
				EvacuationGameModeActivity.player.setInteractCitizenIndex(citizenIndex);
		
			}
		}
	}
	
	private void contactBetweenPlayerAndBullet(final int bulletIndex) {
		// A bullet touching the player is removed without any damage to the player.
		this.removeBullet(bulletIndex);
	}
	
	private void contactBetweenPlayerAndWeapon(final int weaponIndex) {
		// Picking up a weapon happens on contact and handles a weapon type change and ammo
		// merging.
		this.giveWeaponToPlayer(weaponIndex);
	}
	
	private void contactBetweenPlayerAndAntidote(final int antidoteIndex) {
		// Picking up an antidote happens on contact and may make the antidote button available if
		// the player is contaminated.
		this.giveAntidoteToPlayer(antidoteIndex);
	}
	
	private void contactBetweenCitizenAndEvacuationArea(final int citizenIndex, Fixture fixture) {
		
		// The filter is changed right away, inside the contact callback, so the citizen collides
		// by the safe-citizen mask from then on. Marking it safe is posted to the update thread
		// and done under the engine lock.
		Filter filter = fixture.getFilterData();
		filter.categoryBits = GameConstants.CATEGORYBIT_CITIZEN;
		filter.maskBits = GameConstants.MASKBITS_SAFE_CITIZEN;
		fixture.setFilterData(filter);
		
		
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				
				if(citizensArray.get(citizenIndex) != null) {
					final EngineLock engineLock = EvacuationGameModeActivity.this.mEngine.getEngineLock();
					engineLock.lock();

					citizensArray.get(citizenIndex).setSafe(true);
					
					engineLock.unlock();
					
					// A citizen marked safe no longer qualifies for the arrow, so the nearest
					// citizen is chosen again.
					chooseCitizenArrow();
				}
			}
		});
		
		
	}
	
	private void contactBetweenCitizenAndZombie(final int citizenIndex, final int zombieIndex) {
		this.contaminateCitizen(citizenIndex, zombieIndex);
	}
	
	private void contactBetweenCitizenAndWall(final int citizenIndex) {
		// Hitting a wall clears the citizen's walking direction; the citizen code chooses the next
		// direction.
		citizensArray.get(citizenIndex).setWalkingDirection(null);
	}
	
	private void contactBetweenZombieAndWall(final int zombieIndex) {
		// Hitting a wall clears the zombie's walking direction in the same way.
		zombiesArray.get(zombieIndex).setWalkingDirection(null);
	}
	
	private void contactBetweenCitizenAndBullet(final int citizenIndex, final int bulletIndex) {
		// Damage depends on the bullet type. A citizen-fired bullet also passes the shooter's key
		// to hit. Any other bullet type does no damage, but the bullet is still removed.
		if(bullets.get(bulletIndex).getBulletType() == Bullet.BulletType.PISTOL) {
			if(bullets.get(bulletIndex).getCitizenIndex() > -1) {
				citizensArray.get(citizenIndex).hit(GameConstants.BULLET_PISTOL_POWER, bullets.get(bulletIndex).getCitizenIndex());
			} else {
				citizensArray.get(citizenIndex).hit(GameConstants.BULLET_PISTOL_POWER);
			}
		} else if (bullets.get(bulletIndex).getBulletType() == Bullet.BulletType.SMG) {
			if(bullets.get(bulletIndex).getCitizenIndex() > -1) {
				citizensArray.get(citizenIndex).hit(GameConstants.BULLET_SMG_POWER, bullets.get(bulletIndex).getCitizenIndex());
			} else {
				citizensArray.get(citizenIndex).hit(GameConstants.BULLET_SMG_POWER);
			}
		}
		this.removeBullet(bulletIndex);
		
		// A shot citizen may die, which changes which citizen is nearest, so the arrow target is
		// picked again.
		this.chooseCitizenArrow();
	}
	
	private void contactBetweenZombieAndBullet(final int zombiendex, final int bulletIndex) {
		// Same damage rule as for citizens, applied to the zombie; the bullet is removed
		// afterwards in every case.
		if(bullets.get(bulletIndex).getBulletType() == Bullet.BulletType.PISTOL) {
			if(bullets.get(bulletIndex).getCitizenIndex() > -1) {
				zombiesArray.get(zombiendex).hit(GameConstants.BULLET_PISTOL_POWER, bullets.get(bulletIndex).getCitizenIndex());
			} else {
				zombiesArray.get(zombiendex).hit(GameConstants.BULLET_PISTOL_POWER);
			}
		} else if (bullets.get(bulletIndex).getBulletType() == Bullet.BulletType.SMG) {
			if(bullets.get(bulletIndex).getCitizenIndex() > -1) {
				zombiesArray.get(zombiendex).hit(GameConstants.BULLET_SMG_POWER, bullets.get(bulletIndex).getCitizenIndex());
			} else {
				zombiesArray.get(zombiendex).hit(GameConstants.BULLET_SMG_POWER);
			}
		}
		this.removeBullet(bulletIndex);
	}
	
	private void contactBetweenWallAndBullet(final int bulletIndex) {
		
		// Walls and water absorb bullets; the bullet is removed on its first contact with them.
		this.removeBullet(bulletIndex);
	}
	
	private void contactBetweenBulletAndBullet(final int bulletIndex1, final int bulletIndex2) {
		
		// Two bullets that meet remove each other.
		this.removeBullet(bulletIndex1);
		this.removeBullet(bulletIndex2);
	}
	
	// ===========================================================
	// GAME RESULT
	// ===========================================================
	
	private void gameOver(final int aliveCitizenPercent, final int deadZombie, final int totalZombies, final boolean isPlayerDead) {
		// Set before posting so that later frames stop evaluating the result while the result
		// screen is being started.
		this.isGameOver = true;
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {

				Intent i = new Intent(EvacuationGameModeActivity.this, GameOverActivity.class);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL_CLEARED, false);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL, EvacuationGameModeActivity.this.level);
				// A loss always reports 0 percent of citizens, whatever the alive percentage was.
				i.putExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT, 0);
				i.putExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT_NEEDED, EvacuationGameModeActivity.this.savedCitizenPercentNeeded);
				// Wall-clock time since the level started, minus the total paused time.
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL_DURATION, System.currentTimeMillis() - EvacuationGameModeActivity.this.startLevelTime - EvacuationGameModeActivity.this.pauseLevelTime);
				i.putExtra(UIConstants.INTENT_EXTRA_ZOMBIE_KILLED, deadZombie);
				i.putExtra(UIConstants.INTENT_EXTRA_ZOMBIE_TOTAL, totalZombies);
				i.putExtra(UIConstants.INTENT_EXTRA_PLAYER_KILLED, isPlayerDead);
				i.putExtra(UIConstants.INTENT_EXTRA_IS_USER_LEVEL, EvacuationGameModeActivity.this.isUserLevel);
				i.putExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH, EvacuationGameModeActivity.this.getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH));
				i.putExtra(UIConstants.INTENT_EXTRA_USER_GFX_PATH, EvacuationGameModeActivity.this.getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_GFX_PATH));
				// Game mode 1 tells the result screen which mode the level came from; gameWin
				// sends the same value.
				i.putExtra(UIConstants.INTENT_EXTRA_GAME_MODE, 1);
				i.putExtra(UIConstants.INTENT_EXTRA_GAME_DIFFICULTY, EvacuationGameModeActivity.this.difficulty);
				
				EvacuationGameModeActivity.this.startActivity(i);
				EvacuationGameModeActivity.this.overridePendingTransition(R.anim.anim_alpha_fade_in, R.anim.anim_alpha_fade_out);
				EvacuationGameModeActivity.this.finish();
			}
		});
    }
	
	private void gameWin(final int aliveCitizenPercent, final int deadZombie, final int totalZombies) {
		// Mirrors gameOver, but marks the level cleared and reports the alive percentage.
		this.isGameOver = true;
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {

				Intent i = new Intent(EvacuationGameModeActivity.this, GameOverActivity.class);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL_CLEARED, true);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL, EvacuationGameModeActivity.this.level);
				i.putExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT, aliveCitizenPercent);
				i.putExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT_NEEDED, EvacuationGameModeActivity.this.savedCitizenPercentNeeded);
				i.putExtra(UIConstants.INTENT_EXTRA_ZOMBIE_KILLED, deadZombie);
				i.putExtra(UIConstants.INTENT_EXTRA_ZOMBIE_TOTAL, totalZombies);
				i.putExtra(UIConstants.INTENT_EXTRA_LEVEL_DURATION, System.currentTimeMillis() - EvacuationGameModeActivity.this.startLevelTime - EvacuationGameModeActivity.this.pauseLevelTime);
				i.putExtra(UIConstants.INTENT_EXTRA_PLAYER_KILLED, false);
				i.putExtra(UIConstants.INTENT_EXTRA_IS_USER_LEVEL, EvacuationGameModeActivity.this.isUserLevel);
				i.putExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH, EvacuationGameModeActivity.this.getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH));
				i.putExtra(UIConstants.INTENT_EXTRA_USER_GFX_PATH, EvacuationGameModeActivity.this.getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_GFX_PATH));
				i.putExtra(UIConstants.INTENT_EXTRA_GAME_MODE, 1);
				i.putExtra(UIConstants.INTENT_EXTRA_GAME_DIFFICULTY, EvacuationGameModeActivity.this.difficulty);
				
				EvacuationGameModeActivity.this.startActivity(i);
				EvacuationGameModeActivity.this.overridePendingTransition(R.anim.anim_alpha_fade_in, R.anim.anim_alpha_fade_out);
				EvacuationGameModeActivity.this.finish();
			}
		});
    }
	
	public void showTutorialDialog(final String text, final boolean showToast) {
		if(this.mEngine != null) {
			// The engine is stopped so no frames run while the dialog is open; the dialog cannot
			// be cancelled, so only OK resumes play.
			this.mEngine.stop();
		}
		
		runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override 
			public void run() {
				
				Dialog dialog = new AlertDialog.Builder(EvacuationGameModeActivity.this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(getString(R.string.dialog_tutorial_title))
				.setMessage(text)
				.setCancelable(false)
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						// OK restarts the engine. When showToast is set, the required-percent
						// toast that initPlayer would otherwise have shown appears now.
						EvacuationGameModeActivity.this.mEngine.start();
						EvacuationGameModeActivity.this.initAnalogsControls();
						if(showToast) {
							if(EvacuationGameModeActivity.this.isUserLevel) {
								String levelName = EvacuationGameModeActivity.this.getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH);
								// Same name extraction as in initPlayer: the file name after the
								// last slash, without its last four characters.
								levelName = levelName.substring(levelName.lastIndexOf("/") + 1, levelName.length() - 4);
								
								EvacuationGameModeActivity.this.showToast(String.format(getString(R.string.toast_citizen_save_percent), levelName, EvacuationGameModeActivity.this.savedCitizenPercentNeeded+"%"));
							} else {
								EvacuationGameModeActivity.this.showToast(String.format(getString(R.string.toast_citizen_save_percent), EvacuationGameModeActivity.this.level, EvacuationGameModeActivity.this.savedCitizenPercentNeeded+"%"));
							}
						}
					}
				})
				.create();
				
				dialog.show();
			}
		});
	}
	
	public void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				// Centres the text of the toast's default layout. If the view is not laid out as
				// expected, the casts fail, the exceptions are caught, and the toast still shows
				// with its default look.
				Toast t = Toast.makeText(EvacuationGameModeActivity.this, text, Toast.LENGTH_LONG);
				
				try {
					LinearLayout view = (LinearLayout)t.getView();
					for (int i=0; i< view.getChildCount(); i++) {
						try {  
					        TextView textView = (TextView)view.getChildAt(i);  
					        textView.setGravity(Gravity.CENTER);
					    } catch (Exception ex) {
					    	ex.printStackTrace();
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

	public void showErrorDialog(final String text) {
		// Sets isGameOver so updateScene stops, and stops the engine. Because the dialog cannot be
		// cancelled, OK, which finishes the activity, is the only way out.
		this.isGameOver = true;
		if(this.mEngine != null) {
			this.mEngine.stop();
		}
		
		runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override 
			public void run() {
				
				Dialog dialog = new AlertDialog.Builder(EvacuationGameModeActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.dialog_error_title))
				.setMessage(text)
				.setCancelable(false)
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						
						finish();
					}
				})
				.create();
				
				dialog.show();
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Only the track that is playing is paused: the heartbeat if the player is contaminated,
		// otherwise the background music.
		super.onPause();
		
		if(player != null) {
			if(player.isContaminated() && this.heartBeatsMusic != null) {
				this.heartBeatsMusic.pause();
			} else if(this.backgroundMusic != null) {
				this.backgroundMusic.pause();
			}
		}
	}

	@Override
	public synchronized void onPauseGame() {
		super.onPauseGame();
		// Store the moment of the pause less the earlier pauses; onResume turns it into the total
		// paused duration.
		this.pauseLevelTime = System.currentTimeMillis() - this.pauseLevelTime;
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		
		if(player != null) {
			// Resumes the same track that onPause paused, using the player's current contamination
			// state.
			if(player.isContaminated() && this.heartBeatsMusic != null) {
				this.heartBeatsMusic.play();
			} else if(this.backgroundMusic != null) {
				this.backgroundMusic.play();
			}
		}
		
		if(this.pauseLevelTime != 0) {
			// Between onPauseGame and here this field holds the pause timestamp less the earlier
			// pauses; from here on it holds the total paused duration. gameOver and gameWin
			// subtract it from the level time.
			// Example: paused at 100000 ms and resumed at 130000 ms leaves 30000.
			this.pauseLevelTime = System.currentTimeMillis() - this.pauseLevelTime;
		}
	}
	
	@Override
	protected void onStart() {
		// Analytics tracking wraps the activity's visible lifetime, starting here and stopping in
		// onStop, when enabled.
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
		super.onResumeGame();
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		// Clears the loaded map's tile sets, properties, layers and object groups so nothing from
		// the map is kept after destruction.
		if (this.mTMXTiledMap != null) {
			this.mTMXTiledMap.getTMXTileSets().clear();
			this.mTMXTiledMap.getTMXTiledMapProperties().clear();
			this.mTMXTiledMap.getTMXLayers().clear();
			this.mTMXTiledMap.getTMXObjectGroups().clear();
		}
		
		//Force detach child scene
		this.gameScene.clearEntityModifiers();
		// Entity modifiers are cleared and every child, including the three layers, is detached
		// from the scene.
		this.gameScene.detachChildren();
	}

	@Override
	protected void onSetContentView() {
		
		// A FrameLayout filling the screen holds the render view, using the engine's own layout
		// params for the surface.
		final FrameLayout frameLayout = new FrameLayout(this);
		final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		
		this.mRenderSurfaceView = new RenderSurfaceView(this);
		// The engine is set as the renderer of the surface; the surface background is set to
		// black.
		this.mRenderSurfaceView.setRenderer(this.mEngine, this);
		this.mRenderSurfaceView.setBackgroundColor(android.R.color.black);
		
		
		frameLayout.addView(this.mRenderSurfaceView, createSurfaceViewLayoutParams());

		this.setContentView(frameLayout, frameLayoutLayoutParams);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The back key does nothing; leaving goes through the pause menu that the menu key opens.
	 */
	@Override
	public void onBackPressed() {

	}

	public void pauseMenu() {
		// The engine is stopped while the pause dialog is open. Back to game restarts it, restart
		// relaunches this activity with the same intent and finishes this one, and exit just
		// finishes.
		this.mEngine.stop();
		this.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				Dialog dialog = new AlertDialog.Builder(EvacuationGameModeActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.dialog_pause_title))
				.setMessage(getString(R.string.dialog_pause_game))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.dialog_button_back_game), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						
						EvacuationGameModeActivity.this.mEngine.start();
					}
				})
				.setNeutralButton(getString(R.string.dialog_button_restart_game), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
				        EvacuationGameModeActivity.this.startActivity(EvacuationGameModeActivity.this.getIntent());
				        EvacuationGameModeActivity.this.overridePendingTransition(R.anim.anim_alpha_fade_in, R.anim.anim_alpha_fade_out);
				        EvacuationGameModeActivity.this.finish();
					}
				}).setNegativeButton(getString(R.string.dialog_button_exit_game), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						
						EvacuationGameModeActivity.this.finish();
					}
				})
				.create();
				
				dialog.show();
			}
		});
	}
}
