/*
 * Reads the unlock flag from the purchase preferences file. It is false until a purchase stores
 * it, so the demo level cap applies.
 */
package com.selvovel.cloud.zombie.survivor.utils;

import android.content.Context;

import com.selvovel.cloud.zombie.survivor.constants.UIConstants;

/**
 * Reads the full-game unlock that a purchase on the purchase screen stores.
 */
public class OuyaUtils {

	public static boolean checkGameUnlock(Context context) {
		return context.getSharedPreferences("Zombdroid", Context.MODE_PRIVATE)
				.getBoolean(UIConstants.OUYA_GAME_DATA_NAME, false);
	}
}
