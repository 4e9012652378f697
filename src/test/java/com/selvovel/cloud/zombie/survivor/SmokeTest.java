package com.selvovel.cloud.zombie.survivor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import com.selvovel.cloud.zombie.survivor.activities.game.ExterminationGameModeActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void exterminationStarts() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
		ExterminationGameModeActivity a = Robolectric.buildActivity(ExterminationGameModeActivity.class, new Intent().putExtra("level", 1)).setup().get();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertNotNull(ExterminationGameModeActivity.player);
		System.out.println("player at " + ExterminationGameModeActivity.player.getX() + "," + ExterminationGameModeActivity.player.getY() + " zombies " + ExterminationGameModeActivity.zombiesArray.size());
	}
}
