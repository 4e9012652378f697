/*
 * Holds UI-side settings as static constants: the controller mode, social and analytics values,
 * SharedPreferences key names and defaults, store purchase data, and the keys for Intent extras.
 * Screens that write and read the same preference or Intent extra must use the same key from here,
 * so renaming a value changes what stored data or received Intents are matched.
 */
package com.selvovel.cloud.zombie.survivor.constants;

import java.util.Arrays;
import java.util.List;

import tv.ouya.console.api.Purchasable;

/**
 * Holds only static members; no instance state is used.
 */
public class UIConstants {

	/**
	 * To hold the current controller mode
	 */
	public static final CONTROLLER_TYPE CONTROLLER = CONTROLLER_TYPE.OUYA;
	
	/**
	 * Facebook values
	 */
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String FACEBOOK_PICTURE_URL = "http://images.example/picture.png";
	public static final String FACEBOOK_URL = "https://social.example/pages/sample-page";
	public static final String FACEBOOK_APP_URL = "https://social.example/pages/sample-page";
	public static final String TWITTER_URL = "http://microblog.example/sample_account";
	public static final String CONTACT_MAIL = "contact@mail.example";
	
	// Analytics
	public static final Boolean ANALYTICS_ENABLED = true;
	public static final String ANALYTICS_CATEGORY_UI = "ui_action";
	public static final String ANALYTICS_ACTION_BUTTON_PRESSED = "button_press";
	public static final String ANALYTICS_ID = "UA-XXXXXXXX-X";
	
	

	// Shared Preferences
	public static final String SHARED_PREFERENCES_NAME = "Zombdroid";

	/**
	 * The key strings that follow are names inside the preferences file named above; a renamed key
	 * no longer finds previously saved values.
	 */
	public static final String SHARED_PREFERENCES_ELEMENT_EXTERMINATION_LAST_LEVEL = "ExterminationLastLevel";
	public static final String SHARED_PREFERENCES_ELEMENT_EVACUATION_LAST_LEVEL = "EvacuationLastLevel";
	public static final String SHARED_PREFERENCES_ELEMENT_MULTI_EXTERMINATION_LAST_LEVEL = "MultiExterminationLastLevel";
	public static final String SHARED_PREFERENCES_ELEMENT_SOUND_VOLUME = "soundVolume";
	public static final String SHARED_PREFERENCES_ELEMENT_MUSIC_VOLUME = "musicVolume";
	public static final String SHARED_PREFERENCES_ELEMENT_DIFFICULTY = "Difficulty";
	public static final String SHARED_PREFERENCES_ELEMENT_VIBRATE = "vibrate";
	public static final String SHARED_PREFERENCES_SHARE_EXTERMINATION_MAPS = "share_extermination_maps";
	public static final String SHARED_PREFERENCES_SHARE_EVACUATION_MAPS = "share_evacuation_maps";

	public static final String SHARED_PREFERENCES_ELEMENT_EXTERMINATION_TUTORIAL_BEGINNING = "tutorial_extermination_beginning";
	public static final String SHARED_PREFERENCES_ELEMENT_EVACUATION_TUTORIAL_BEGINNING = "tutorial_evacuation_beginning";
	public static final String SHARED_PREFERENCES_ELEMENT_TUTORIAL_ANTIDOTE = "tutorial_antidote";
	public static final String SHARED_PREFERENCES_ELEMENT_TUTORIAL_WEAPON = "tutorial_weapon";
	public static final String SHARED_PREFERENCES_ELEMENT_TUTORIAL_ENERGY = "tutorial_energy";

	public static final String SHARED_PREFERENCES_FACEBOOK_ACCESS_EXPIRES = "access_expires";
	public static final String SHARED_PREFERENCES_FACEBOOK_ACCESS_TOKEN = "access_token";

	/**
	 * Default volumes: sound at half and music at full on a 0 to 1 scale.
	 */
	public static final float SOUND_DEFAULT_VOLUME = 0.5f;
	public static final float MUSIC_DEFAULT_VOLUME = 1.0f;

	public static final long SPLASH_SCREEN_DURATION = 2000;

	/**
	 * Ouya specific items
	 */
	public static final String OUYA_DEV_ID = "00000000-0000-0000-0000-000000000000";

	/**
	 * The same identifier backs the single Purchasable in the product list below.
	 */
	public static final String OUYA_PURCHASE_IDENTIFIER = "zombie_outbreak_unlock";
	public static final String OUYA_GAME_DATA_NAME = "unlock_status";

	/**
	 * Arrays.asList returns a fixed-size list, so add or remove on it throws
	 * UnsupportedOperationException.
	 */
	public static final List<Purchasable> OUYA_PRODUCT_IDENTIFIER_LIST = Arrays
			.asList(new Purchasable(OUYA_PURCHASE_IDENTIFIER));

	public static final int OUYA_DEMO_LEVEL_NUM = 2;

	/**
	 * Lists the two input modes CONTROLLER can take.
	 */
	public static enum CONTROLLER_TYPE {
		TOUCH_SCREEN, OUYA
	}

	/**
	 * Different Intent name
	 */
	public static final String INTENT_EXTRA_GAME_DIFFICULTY = "gameDifficulty";
	public static final String INTENT_EXTRA_USER_LEVEL_PATH = "userLevelPath";
	public static final String INTENT_EXTRA_USER_GFX_PATH = "userGfxPath";
	public static final String INTENT_EXTRA_IS_USER_LEVEL = "isUserLevel";
	public static final String INTENT_EXTRA_PLAYER_NUM = "playerNum";
	public static final String INTENT_EXTRA_LEVEL = "level";
	public static final String INTENT_EXTRA_GAME_MODE = "gameMode";
	public static final String INTENT_EXTRA_LEVEL_CLEARED = "isLevelCleared";
	public static final String INTENT_EXTRA_ZOMBIE_KILLED = "zombieKilled";
	public static final String INTENT_EXTRA_ZOMBIE_TOTAL = "zombieTotal";
	public static final String INTENT_EXTRA_CITIZEN_PERCENT = "citizenPercent";
	public static final String INTENT_EXTRA_LEVEL_DURATION = "levelDuration";
	public static final String INTENT_EXTRA_CITIZEN_PERCENT_NEEDED = "citizenPercentNeeded";
	public static final String INTENT_EXTRA_PLAYER_KILLED = "playerKilled";

}
