/*
 * Shows the end-of-level screen. It reads the run's results from the launching Intent and fills in
 * a headline and a statistics line. It wires Replay, Continue and Facebook share buttons that
 * start a game activity or post to the feed. When a campaign level is cleared, it raises that
 * mode's highest-level record in shared preferences and enables Continue unless the level is the
 * last in that mode's table. The time and statistics strings built in onCreate are kept in fields
 * so the share button and the posting thread can reuse them. Posting first checks a stored
 * Facebook session; without one it runs authorization, saves the token and then calls
 * publishOnFacebook again.
 */
package com.selvovel.cloud.zombie.survivor.activities.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.selvovel.cloud.zombie.outbreak.R;
import com.selvovel.cloud.zombie.survivor.activities.game.EvacuationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.activities.game.ExterminationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.activities.game.MultiExterminationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.constants.GameConstants;
import com.selvovel.cloud.zombie.survivor.constants.UIConstants;
import com.selvovel.cloud.zombie.survivor.utils.OuyaUtils;

public class GameOverActivity extends Activity {

	/**
	 * Shared by the share flow, onActivityResult and onResume; authorize() only delivers its
	 * result once authorizeCallback has been passed the login activity's result.
	 */
	private Facebook facebook;
	/**
	 * Used only for the share button's press event, and only when analytics is enabled.
	 */
	private Tracker tracker;

	/**
	 * Non-cancelable loading indicator shown while the feed post runs on a background thread; both
	 * the success path and the failure path dismiss it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Minutes and seconds of the run, built in onCreate; embedded in statistics and passed to the
	 * share flow.
	 */
	private String time;
	/**
	 * Built in onCreate from the mode's template; stays null when gameMode is not 0, 1 or 2, and
	 * the posting thread formats it into the message.
	 */
	private String statistics;

	/**
	 * Overwritten from the Intent in onCreate; 0, 1 and 2 select the three game activities and
	 * statistics templates, and each click listener reads the value at click time.
	 */
	private int gameMode = 0;
	private int gameDifficulty = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game_over_activity);

		facebook = new Facebook(UIConstants.FACEBOOK_APP_ID);
		tracker = GoogleAnalytics.getInstance(this).getTracker(UIConstants.ANALYTICS_ID);
		
		progressDialog = new ProgressDialog(this);

		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.dialog_loading));

		boolean isLevelCleared = getIntent().getBooleanExtra(UIConstants.INTENT_EXTRA_LEVEL_CLEARED, false);
		final int level = getIntent().getIntExtra(UIConstants.INTENT_EXTRA_LEVEL, 1);

		// Continue starts disabled and is enabled only when a campaign level is cleared and the
		// mode's table has a further level.
		findViewById(R.id.button_continue).setEnabled(false);

		final SharedPreferences preferences = getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE); 

		int citizenpercent = getIntent().getIntExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT, 0);
		int zombieKilled = getIntent().getIntExtra(UIConstants.INTENT_EXTRA_ZOMBIE_KILLED, 0);
		int zombieTotal = getIntent().getIntExtra(UIConstants.INTENT_EXTRA_ZOMBIE_TOTAL, 0);
		
		long duration =  getIntent().getLongExtra(UIConstants.INTENT_EXTRA_LEVEL_DURATION, 0);
		
		gameMode = getIntent().getIntExtra(UIConstants.INTENT_EXTRA_GAME_MODE, 0);
		gameDifficulty = getIntent().getIntExtra(UIConstants.INTENT_EXTRA_GAME_DIFFICULTY, 1);

		// Duration is in milliseconds: 125000 gives 125000/60000 % 60 = 2 minutes and 125000/1000
		// % 60 = 5 seconds. Minutes are taken modulo 60, so whole hours do not appear.
		time = String.format("%d " + getString(R.string.time_minute) + ", %d " + getString(R.string.time_seconds), 
				(int)(duration / (60 * 1000) % 60),
				(int)(duration / 1000 % 60));

		// User-made levels show the result but record no progress and leave the Facebook share
		// layout hidden.
		if (getIntent().getBooleanExtra(UIConstants.INTENT_EXTRA_IS_USER_LEVEL, false)) {

			if (isLevelCleared) {
				((TextView)findViewById(R.id.text_results)).setText(getString(R.string.game_over_user_level_cleared));
			} else if (getIntent().getBooleanExtra(UIConstants.INTENT_EXTRA_PLAYER_KILLED, false)) {
				((TextView)findViewById(R.id.text_results)).setText(getString(R.string.game_over_player_killed));
			} else {
				((TextView)findViewById(R.id.text_results)).setText(getString(R.string.game_over_level_failed));
			}

			// Replays the same user level by forwarding its level and graphics paths and the
			// player count; no level number is passed, and an unknown mode falls back to the
			// extermination activity.
			findViewById(R.id.button_replay).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i;
					switch(gameMode) {
					case 0:
						i = new Intent(GameOverActivity.this, ExterminationGameModeActivity.class);
						break;
					case 1:
						i = new Intent(GameOverActivity.this, EvacuationGameModeActivity.class);
						break;
					case 2:
						i = new Intent(GameOverActivity.this, MultiExterminationGameModeActivity.class);
						break;
					default:
						i = new Intent(GameOverActivity.this, ExterminationGameModeActivity.class);
						break;
					}
					i.putExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH, getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_LEVEL_PATH));
					i.putExtra(UIConstants.INTENT_EXTRA_USER_GFX_PATH, getIntent().getStringExtra(UIConstants.INTENT_EXTRA_USER_GFX_PATH));
					i.putExtra(UIConstants.INTENT_EXTRA_PLAYER_NUM, getIntent().getIntExtra(UIConstants.INTENT_EXTRA_PLAYER_NUM, 1));
					startActivity(i);
					overridePendingTransition(R.anim.anim_alpha_fade_in, R.anim.anim_alpha_fade_out);
					finish();
				}
			});

		} else {

			if (isLevelCleared) {

				// The share layout is made visible only for cleared campaign levels.
				findViewById(R.id.facebook_share_layout).setVisibility(View.VISIBLE);

				switch(gameMode) {
				case 0:
					// Raises the stored highest cleared level for this mode only when the new
					// level is greater, so replaying an earlier level never lowers it; a missing
					// entry reads as 0.
					if (preferences.getInt(UIConstants.SHARED_PREFERENCES_ELEMENT_EXTERMINATION_LAST_LEVEL, 0) < level) {
						SharedPreferences.Editor edit = preferences.edit();
						edit.putInt(UIConstants.SHARED_PREFERENCES_ELEMENT_EXTERMINATION_LAST_LEVEL, level);
						edit.commit();
					}

					// A level equal to or beyond the length of the mode's table counts as the last
					// one: Continue stays disabled and an informational dialog is shown instead.
					if (level < GameConstants.EXTERMINATION_MODE_ALIVE_CITIZEN_PERCENT.length) {
						((TextView)findViewById(R.id.text_results)).setText(String.format(getString(R.string.game_over_level_cleared), level));
						findViewById(R.id.button_continue).setEnabled(true);
					} else {        			
						((TextView)findViewById(R.id.text_results)).setText(String.format(getString(R.string.game_over_level_cleared), level));
						// The OK handler is empty because AlertDialog buttons dismiss the dialog
						// on their own; setCancelable(false) keeps back presses from closing it.
						Dialog dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(getString(R.string.app_name))
						.setMessage(getString(R.string.game_over_last_level))
						.setCancelable(false)
						.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create();
						dialog.show();
					}

					break;
				case 1:
					// Same record-and-continue logic as case 0, using the evacuation preference
					// key and table.
					if (preferences.getInt(UIConstants.SHARED_PREFERENCES_ELEMENT_EVACUATION_LAST_LEVEL, 0) < level) {
						SharedPreferences.Editor edit = preferences.edit();
						edit.putInt(UIConstants.SHARED_PREFERENCES_ELEMENT_EVACUATION_LAST_LEVEL, level);
						edit.commit();
					}

					if (level < GameConstants.EVACUATION_MODE_ALIVE_CITIZEN_PERCENT.length) {
						((TextView)findViewById(R.id.text_results)).setText(String.format(getString(R.string.game_over_level_cleared), level));
						findViewById(R.id.button_continue).setEnabled(true);
					} else {        			
						((TextView)findViewById(R.id.text_results)).setText(String.format(getString(R.string.game_over_level_cleared), level));
						Dialog dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(getString(R.string.app_name))
						.setMessage(getString(R.string.game_over_last_level))
						.setCancelable(false)
						.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create();
						dialog.show();
					}
					break;
				case 2:

					// Same logic again, using the multi-extermination key and table.
					if (preferences.getInt(UIConstants.SHARED_PREFERENCES_ELEMENT_MULTI_EXTERMINATION_LAST_LEVEL, 0) < level) {
						SharedPreferences.Editor edit = preferences.edit();
						edit.putInt(UIConstants.SHARED_PREFERENCES_ELEMENT_MULTI_EXTERMINATION_LAST_LEVEL, level);
						edit.commit();
					}

					if (level < GameConstants.MULTI_EXTERMINATION_MODE_ALIVE_CITIZEN_PERCENT.length) {
						((TextView)findViewById(R.id.text_results)).setText(String.format(getString(R.string.game_over_level_cleared), level));
						findViewById(R.id.button_continue).setEnabled(true);
					} else {        			
						((TextView)findViewById(R.id.text_results)).setText(String.format(getString(R.string.game_over_level_cleared), level));
						Dialog dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(getString(R.string.app_name))
						.setMessage(getString(R.string.game_over_last_level))
						.setCancelable(false)
						.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create();
						dialog.show();
					}
					break;
				}
			} else if (getIntent().getBooleanExtra(UIConstants.INTENT_EXTRA_PLAYER_KILLED, false)) {
				((TextView)findViewById(R.id.text_results)).setText(getString(R.string.game_over_player_killed));
			} else {
				((TextView)findViewById(R.id.text_results)).setText(getString(R.string.game_over_level_failed));
			}

			// Campaign replay restarts the same level number in the current mode's activity and
			// carries the player count; finishing here keeps this screen off the back stack.
			findViewById(R.id.button_replay).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i;
					switch(gameMode) {
					case 0:
						i = new Intent(GameOverActivity.this, ExterminationGameModeActivity.class);
						break;
					case 1:
						i = new Intent(GameOverActivity.this, EvacuationGameModeActivity.class);
						break;
					case 2:
						i = new Intent(GameOverActivity.this, MultiExterminationGameModeActivity.class);
						break;
					default:
						i = new Intent(GameOverActivity.this, ExterminationGameModeActivity.class);
						break;
					}
					i.putExtra(UIConstants.INTENT_EXTRA_LEVEL, level);
					i.putExtra(UIConstants.INTENT_EXTRA_PLAYER_NUM, getIntent().getIntExtra(UIConstants.INTENT_EXTRA_PLAYER_NUM, 1));
					startActivity(i);
					overridePendingTransition(R.anim.anim_alpha_fade_in, R.anim.anim_alpha_fade_out);
					finish();
				}
			});
		}

		// Each template receives the citizen percentage reached, the percentage needed (from the
		// Intent, else the mode's default), zombies killed, the zombie total and the time string;
		// modes 0 and 2 share the extermination template.
		switch(gameMode) {
		case 0:
			statistics = String.format(getString(R.string.game_over_extermination_statistics),
					citizenpercent+"%", getIntent().getIntExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT_NEEDED, GameConstants.EXTERMINATION_MODE_ALIVE_CITIZEN_PERCENT_DEFAULT)+"%", zombieKilled, zombieTotal, time);
			break;
		case 1:
		    statistics = String.format(getString(R.string.game_over_evacuation_statistics),
					citizenpercent+"%", getIntent().getIntExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT_NEEDED, GameConstants.EVACUATION_MODE_ALIVE_CITIZEN_PERCENT_DEFAULT)+"%", zombieKilled, zombieTotal, time);
			break;
		case 2:

			statistics = String.format(getString(R.string.game_over_extermination_statistics),
					citizenpercent+"%", getIntent().getIntExtra(UIConstants.INTENT_EXTRA_CITIZEN_PERCENT_NEEDED, GameConstants.MULTI_EXTERMINATION_MODE_ALIVE_CITIZEN_PERCENT_DEFAULT)+"%", zombieKilled, zombieTotal, time);
			break;
		}

		((TextView)findViewById(R.id.text_statistics)).setText(statistics);

		// Advancing is free while level + 1 <= 2, so only from level 1 or lower; beyond that
		// checkGameUnlock must return true. Otherwise Continue is relabeled and opens the purchase
		// screen without finishing this one.
		if (OuyaUtils.checkGameUnlock(this) || level + 1 <= 2) {
			findViewById(R.id.button_continue).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i;
					switch(gameMode) {
					case 0:
						i = new Intent(GameOverActivity.this, ExterminationGameModeActivity.class);
						break;
					case 1:
						i = new Intent(GameOverActivity.this, EvacuationGameModeActivity.class);
						break;
					case 2:
						i = new Intent(GameOverActivity.this, MultiExterminationGameModeActivity.class);
						break;
					default:
						i = new Intent(GameOverActivity.this, ExterminationGameModeActivity.class);
						break;
					}
					// The next level is level + 1, and the player count from the incoming Intent
					// is carried over.
					i.putExtra(UIConstants.INTENT_EXTRA_LEVEL, level + 1);
					i.putExtra(UIConstants.INTENT_EXTRA_PLAYER_NUM, getIntent().getIntExtra(UIConstants.INTENT_EXTRA_PLAYER_NUM, 1));
					startActivity(i);
					overridePendingTransition(R.anim.anim_alpha_fade_in, R.anim.anim_alpha_fade_out);
					finish();
				}
			});
		} else {
			findViewById(R.id.button_continue).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(GameOverActivity.this, OuyaPurchaseActivity.class);
					startActivity(i);
				}
			});
			((Button)findViewById(R.id.button_continue)).setText(getString(R.string.purchase_unlock_full_game_button));
		}

		// Logs the press when analytics is enabled and maps gameMode and gameDifficulty to display
		// strings. It then starts the share flow with the level read again from the Intent,
		// defaulting to 1.
		findViewById(R.id.button_facebook).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (UIConstants.ANALYTICS_ENABLED) {
					tracker.sendEvent(UIConstants.ANALYTICS_CATEGORY_UI, UIConstants.ANALYTICS_ACTION_BUTTON_PRESSED, "facebook_share_button", null);
				}

				String mode;
				switch(gameMode) {
				case 0:
					mode = getString(R.string.main_menu_game_mode_1);
					break;
				case 1:
					mode = getString(R.string.main_menu_game_mode_2);
					break;
				case 2:
					mode = getString(R.string.main_menu_game_mode_3);
					break;
				default:
					mode = getString(R.string.main_menu_game_mode_1);
					break;
				}

				String difficulty;
				// Difficulty 1 maps to easy, 2 to medium, and 3 or any other value to hard.
				switch(gameDifficulty) {
				case 1:
					difficulty = getString(R.string.difficulty_easy);
					break;
				case 2:
					difficulty = getString(R.string.difficulty_medium);
					break;
				case 3:
				default:
					difficulty = getString(R.string.difficulty_hard);
					break;
				}

				publishOnFacebook(time, Integer.toString(getIntent().getIntExtra(UIConstants.INTENT_EXTRA_LEVEL, 1)), mode, difficulty);
			}
		});
	}

	/**
	 * Requests publish permission. On success it stores the token and expiry in shared
	 * preferences, where checkFacebookPermission can restore them, then retries publishOnFacebook,
	 * which now finds a valid session. Errors and cancel end the flow silently.
	 */
	private void authorizeFacebookApp(final String timeSpent, final String level, final String mode, final String difficulty) {
		facebook.authorize(this, new String[] { "publish_stream" }, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				SharedPreferences preferences = getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(UIConstants.SHARED_PREFERENCES_FACEBOOK_ACCESS_TOKEN, facebook.getAccessToken());
				editor.putLong(UIConstants.SHARED_PREFERENCES_FACEBOOK_ACCESS_EXPIRES, facebook.getAccessExpires());
				editor.commit();
				publishOnFacebook(timeSpent, level, mode, difficulty);
			}

			@Override
			public void onFacebookError(FacebookError e) {
			}
			@Override
			public void onError(DialogError e) {
			}
			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Loads any saved token, and the expiry only when it is nonzero, into the Facebook object
	 * before asking whether the session is valid.
	 */
	private boolean checkFacebookPermission() {
		SharedPreferences preferences = getSharedPreferences(UIConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		String access_token = preferences.getString(UIConstants.SHARED_PREFERENCES_FACEBOOK_ACCESS_TOKEN, null);
		long expires = preferences.getLong(UIConstants.SHARED_PREFERENCES_FACEBOOK_ACCESS_EXPIRES, 0);
		if(access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if(expires != 0) {
			facebook.setAccessExpires(expires);
		}
		return facebook.isSessionValid(); 
	}

	/**
	 * With a valid session the post runs on a new thread, keeping the network call off the UI
	 * thread; without one it hands off to authorization, which calls back into this method on
	 * success.
	 */
	public void publishOnFacebook(final String timeSpent, final String level, final String mode, final String difficulty) {
		if (checkFacebookPermission()) {
			progressDialog.show();
			new Thread() {
				@Override
				public void run() {

					// The message combines the level, mode and difficulty strings with the
					// statistics field built in onCreate.
					final String message = String.format(getResources().getString(R.string.facebook_title), 
							level, mode, difficulty, statistics);

					Bundle b = new Bundle();
					b.putString("picture", "http://lh5.ggpht.com/bQYVzFZv_MkRpGMkf5YxQ-v3hGJzuassnWk1NA76-c7grzzvVkQkpyCnqHYYIfcDwpbP=w124");
					b.putString("message", message);
					b.putString("description", getResources().getString(R.string.facebook_description));
					b.putString("name", getResources().getString(R.string.app_name));
					b.putString("link", "https://www.facebook.example/pages/game-page");
					try {
						facebook.request("/me/feed", b , "POST");

						// Toast and dialog calls must run on the UI thread, so the background
						// thread posts them through runOnUiThread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(GameOverActivity.this, getResources().getString(R.string.facebook_post_submitted), Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
						// the loading dialog is not cancelable, so close it on failure too
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
							}
						});
					}
				}
			}.start();
		} else {
			authorizeFacebookApp(timeSpent, level, mode, difficulty);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the login activity's result so the DialogListener in authorizeFacebookApp is
		// called.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the library refresh the session's token when it judges it necessary; the null
		// listener means the outcome is ignored.
		facebook.extendAccessTokenIfNeeded(this, null);
	}
	
	 @Override
	 protected void onStart() {
	   // Analytics session start here and stop in onStop are paired under the same flag.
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
}
