/*
 * Zombie actor for the extermination mode: a dynamic circle physics body whose velocity is set
 * every frame by a small chase-or-wander routine. Each frame it picks a target from the static
 * player and citizens list held by ExterminationGameModeActivity, checking only one citizen per
 * frame through a rotating cursor. It then steers toward the chosen target, or wanders in a random
 * direction, and turns and animates the sprite to match. The hit methods subtract health, redirect
 * the zombie and tint it toward red. On death they push the body's index into the activity's
 * shared dead list. While the contaminating flag is set, all movement logic pauses and a timed
 * two-frame animation plays instead.
 */
package com.selvovel.cloud.zombie.survivor.entities.extermination;

import android.util.FloatMath;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.selvovel.cloud.zombie.survivor.activities.game.ExterminationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.constants.GameConstants;
import com.selvovel.cloud.zombie.survivor.entities.EntitiesData;
import com.selvovel.cloud.zombie.survivor.entities.GeneralEntities;

import org.andengine.audio.sound.Sound;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.math.MathUtils;

public class Zombie extends GeneralEntities {
	private boolean isPlayerTarget = false;
	private boolean isDead = false;
	private Vector2 walkingDirection = null;
	/**
	 * Index into citizensArray of the citizen being chased; -1 means no citizen target.
	 */
	private int citizenTargetIndex = -1;
	/**
	 * Cursor that checks one citizen per frame, so a full scan of N citizens takes N frames.
	 */
	private int watchingCitizenIndex = 0;
	private boolean contaminating = false;
	private long contaminationAnimationTime;
	/**
	 * Set only for difficulties 1 to 3; any other difficulty leaves it at 0, so the first hit
	 * kills.
	 */
	private int health;
	private int difficulty;
	private Sound zombieSound;

	public Zombie(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld world, int index, int difficulty) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager, world);
		// Inherited flag, set so the zombie itself counts as contaminated from the start.
		contaminated = true;
		boxFixtureDef = PhysicsFactory.createFixtureDef(0.5f, 0f, 1f);
		boxFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_ZOMBIE;
		boxFixtureDef.filter.maskBits = GameConstants.MASKBITS_ZOMBIE;

		// Radius is 15 * 0.75 = 11.25, placed at the sprite's current position.
		body = PhysicsFactory.createCircleBody(world, getX(), getY(), 15 * 0.75f, BodyDef.BodyType.DynamicBody, boxFixtureDef);
		body.setLinearDamping(10.0f);
		body.setAngularDamping(10.0f);
		// The index stored here is read back by hit() to report which zombie died.
		body.setUserData(new EntitiesData(index, GameConstants.ZOMBIE_ID));
		this.difficulty = difficulty;
		switch (this.difficulty) {
		case 1:
			health = GameConstants.ZOMBIE_EASY_HEALTH;
			break;
		case 2:
			health = GameConstants.ZOMBIE_MEDIUM_HEALTH;
			break;
		case 3:
			health = GameConstants.ZOMBIE_HARD_HEALTH;
			break;
		}
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		// While the contamination animation runs, no targeting or steering happens; the body keeps
		// whatever velocity it had.
		if (!contaminating) {
			float playerDistance;
			float citizenTargetDistance = 0;
			boolean isCitizenTargetExisting;
			float player_x = ExterminationGameModeActivity.player.getX();
			float player_y = ExterminationGameModeActivity.player.getY();

			playerDistance = GameConstants.distanceBetweenTwoPoints(player_x, player_y, getX(), getY());

			// A citizen target counts only while its index is set and that citizen is still
			// uncontaminated, so an infected target is dropped.
			if ((ExterminationGameModeActivity.citizensArray.size() > 0) && (citizenTargetIndex >= 0) && (ExterminationGameModeActivity.citizensArray.get(citizenTargetIndex) != null) && (!ExterminationGameModeActivity.citizensArray.get(citizenTargetIndex).isContaminated())) {
				isCitizenTargetExisting = true;
			} else {
				isCitizenTargetExisting = false;
			}

			if (isCitizenTargetExisting) {
				citizenTargetDistance = GameConstants.distanceBetweenTwoPoints(ExterminationGameModeActivity.citizensArray.get(citizenTargetIndex).getX(), ExterminationGameModeActivity.citizensArray.get(citizenTargetIndex).getY(), getX(), getY());
			}

			// The uncontaminated player within the aware radius wins when there is no citizen
			// target or the player is nearer than that target.
			if ((playerDistance < GameConstants.ZOMBIE_AWARE_RADIUS) && (!ExterminationGameModeActivity.player.isContaminated())) {
				if (isCitizenTargetExisting) {
					if (playerDistance < citizenTargetDistance) {
						// The sound plays only on the switch to the player, not on every frame
						// spent chasing.
						if (!isPlayerTarget) {
							isPlayerTarget = true;
							citizenTargetIndex = -1;
							if (zombieSound != null) {
								ExterminationGameModeActivity.playSound(zombieSound, getX(), getY(), false);
							}
						}
					}
				} else {
					if (!isPlayerTarget) {
						isPlayerTarget = true;
						citizenTargetIndex = -1;
						if (zombieSound != null) {
							ExterminationGameModeActivity.playSound(zombieSound, getX(), getY(), false);
						}
					}
				}
			} else {
				if (isCitizenTargetExisting) {

					// Compares the one watched citizen with the current target and switches if it
					// is both nearer and within the aware radius.
					if ((citizenTargetIndex != watchingCitizenIndex) && (watchingCitizenIndex >= 0) && (ExterminationGameModeActivity.citizensArray.get(watchingCitizenIndex) != null)) {
						float citizen_distance = GameConstants.distanceBetweenTwoPoints(ExterminationGameModeActivity.citizensArray.get(watchingCitizenIndex).getX(), ExterminationGameModeActivity.citizensArray.get(watchingCitizenIndex).getY(), getX(), getY());
						if ((citizen_distance < citizenTargetDistance) && (citizen_distance < GameConstants.ZOMBIE_AWARE_RADIUS)) {
							isPlayerTarget = false;
							citizenTargetIndex = watchingCitizenIndex;
						}
					}
					// Wraps the cursor, e.g. with 4 citizens, index 3 becomes 0.
					watchingCitizenIndex = (watchingCitizenIndex + 1) % ExterminationGameModeActivity.citizensArray.size();
				} else {
					// With no live citizen target, the zombie drops its index and tests only the
					// watched citizen for being close enough to adopt.
					citizenTargetIndex = -1;
					if ((ExterminationGameModeActivity.citizensArray.size() > 0) && (watchingCitizenIndex >= 0) && (ExterminationGameModeActivity.citizensArray.get(watchingCitizenIndex) != null) && (!ExterminationGameModeActivity.citizensArray.get(watchingCitizenIndex).isContaminated())) {
						if (GameConstants.distanceBetweenTwoPoints(ExterminationGameModeActivity.citizensArray.get(watchingCitizenIndex).getX(), ExterminationGameModeActivity.citizensArray.get(watchingCitizenIndex).getY(), getX(), getY()) < GameConstants.ZOMBIE_AWARE_RADIUS) {
							isPlayerTarget = false;
							citizenTargetIndex = watchingCitizenIndex;
						}

						watchingCitizenIndex++;
					} else if (watchingCitizenIndex < ExterminationGameModeActivity.citizensArray.size()) {
						watchingCitizenIndex++;
					} else {
						watchingCitizenIndex = 0;
					}
				}
				// A contaminated player is never chased.
				if (ExterminationGameModeActivity.player.isContaminated()) {
					isPlayerTarget = false;
				}
			}

			// The offset is normalised before scaling, so speed does not depend on distance:
			// offset (30, 40) has length 50, giving direction (0.6, 0.8) times
			// ZOMBIE_SPEED_FOLLOWING.
			if ((isPlayerTarget) && (!ExterminationGameModeActivity.player.isContaminated())) {
				walkingDirection = null;
				float velocity_x = ExterminationGameModeActivity.player.getX() - getX();
				float velocity_y = ExterminationGameModeActivity.player.getY() - getY();
				float divider = FloatMath.sqrt((velocity_x * velocity_x) + (velocity_y * velocity_y));
				float vX = velocity_x / divider;
				float vY = velocity_y / divider;

				// The pooled vector goes back to the pool right after use, avoiding a new
				// allocation every frame.
				Vector2 velocity = Vector2Pool.obtain(vX * GameConstants.ZOMBIE_SPEED_FOLLOWING, vY * GameConstants.ZOMBIE_SPEED_FOLLOWING);
				body.setLinearVelocity(velocity);
				Vector2Pool.recycle(velocity);

			} else if ((ExterminationGameModeActivity.citizensArray.size() > 0) && (citizenTargetIndex >= 0) && (ExterminationGameModeActivity.citizensArray.get(citizenTargetIndex) != null)) {
				walkingDirection = null;
				float velocity_x = ExterminationGameModeActivity.citizensArray.get(citizenTargetIndex).getX() - getX();
				float velocity_y = ExterminationGameModeActivity.citizensArray.get(citizenTargetIndex).getY() - getY();
				float divider = FloatMath.sqrt((velocity_x * velocity_x) + (velocity_y * velocity_y));
				float vX = velocity_x / divider;
				float vY = velocity_y / divider;

				Vector2 velocity = Vector2Pool.obtain(vX * GameConstants.ZOMBIE_SPEED_FOLLOWING, vY * GameConstants.ZOMBIE_SPEED_FOLLOWING);
				body.setLinearVelocity(velocity);
				Vector2Pool.recycle(velocity);

			} else {

				// A new random wander direction is drawn only when none exists or the body has
				// almost stopped, e.g. against a wall; otherwise the same vector is reapplied each
				// frame.
				if ((walkingDirection == null) || (body.getLinearVelocity().len() < 0.1f)) {

					walkingDirection = GameConstants.generateNewWalkDirection(GameConstants.ZOMBIE_SPEED_WALKING);
				}
				body.setLinearVelocity(walkingDirection);
				// Gives a chance of 0.0004 per frame of an idle groan.
				if (Math.random() < 0.0004) {
					if (zombieSound != null) {
						ExterminationGameModeActivity.playSound(zombieSound, getX(), getY(), false);
					}
				}
			}

			// turn the body and sprite towards the current velocity
			if ((body.getLinearVelocity().len() > 0.3) || (body.getLinearVelocity().len() < 0.05)) {
				// atan2(-vx, vy) makes movement along +y zero rotation; velocity (1, 0) gives -90
				// degrees. Speeds between 0.05 and 0.3 keep the previous facing.
				float rotationInRad = (float) Math.atan2(-body.getLinearVelocity().x, body.getLinearVelocity().y);

				body.setTransform(body.getWorldCenter(), rotationInRad);

				setRotation(MathUtils.radToDeg(rotationInRad));
			}

			if (body.getLinearVelocity().len() > 0.3) {
				if (!isAnimationRunning()) {
					// Frame time shrinks as speed grows: at speed 2 each frame lasts 200 - 100 =
					// 100 ms. The animation does not loop and is restarted once it ends.
					long animationSpeed = (long) (200 - (body.getLinearVelocity().len() * 50));
					animate(new long[] { animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed }, new int[] { 0, 1, 2, 3, 4, 5 }, false);
				}
			} else if (isAnimationRunning()) {
				// Below the walking threshold the sprite rests on tile 0.
				stopAnimation();
				this.setCurrentTileIndex(0);
			}

		} else {
			// CONTAMINATION_ANIMATION_TIME milliseconds after setContaminating, normal behaviour
			// resumes.
			if ((System.currentTimeMillis() - contaminationAnimationTime) > GameConstants.CONTAMINATION_ANIMATION_TIME) {
				stopAnimation();
				this.setCurrentTileIndex(0);
				contaminating = false;
			} else if (!isAnimationRunning()) {
				long animationSpeed = 300;

				// Alternates the first and last tiles at 300 ms each, restarted whenever it
				// finishes.
				animate(new long[] { animationSpeed, animationSpeed }, new int[] { 0, this.getTileCount() - 1 }, false);
			}
		}
		// Runs on both branches, so base-class updates happen every frame.
		super.onManagedUpdate(pSecondsElapsed);
	}

	@Override
	public Body getBody() {
		return body;
	}

	@Override
	public PhysicsConnector getPhysicsConnector() {
		return physicsConnector;
	}

	@Override
	public void setPhysicsConnector(PhysicsConnector physicsConnector) {
		this.physicsConnector = physicsConnector;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	/**
	 * A player's bullet makes the zombie chase the player at once. isDead ensures the index is
	 * queued only once, even if later hits push health further below zero.
	 */
	public void hit(int bulletPower) {
		health -= bulletPower;
		if (!isPlayerTarget) {
			isPlayerTarget = true;
			citizenTargetIndex = -1;
			if (zombieSound != null) {
				ExterminationGameModeActivity.playSound(zombieSound, getX(), getY(), false);
			}
		}
		double tempColor = 0;
		if (!isDead) {
			if (health <= 0) {
				isDead = true;
				ExterminationGameModeActivity.deadZombiesIndexArray.add(((EntitiesData) body.getUserData()).getIndex());

			} else {
				switch (difficulty) {
				case 1:
					// Green and blue drop by bulletPower times a per-difficulty factor, floored at
					// 0.5: power 25 on easy takes 0.3, so 1.0 becomes 0.7.
					tempColor = bulletPower * 0.012;
					this.setColor(1f, (float) (Math.max((getGreen() - tempColor), 0.5f)), (float) (Math.max((getBlue() - tempColor), 0.5f)));
					break;
				case 2:
					tempColor = bulletPower * 0.009;
					this.setColor(1f, (float) (Math.max((getGreen() - tempColor), 0.5f)), (float) (Math.max((getBlue() - tempColor), 0.5f)));
					break;
				case 3:
					tempColor = bulletPower * 0.007;
					this.setColor(1f, (float) (Math.max((getGreen() - tempColor), 0.5f)), (float) (Math.max((getBlue() - tempColor), 0.5f)));
					break;
				}
			}
		}
	}

	/**
	 * A hit credited to a citizen sends the zombie after that citizen without a sound, using
	 * slightly smaller tint factors on easy and medium.
	 */
	public void hit(int bulletPower, int citizenIndex) {
		health -= bulletPower;
		isPlayerTarget = false;
		citizenTargetIndex = citizenIndex;
		double tempColor = 0;
		if (!isDead) {
			if (health <= 0) {
				isDead = true;
				ExterminationGameModeActivity.deadZombiesIndexArray.add(((EntitiesData) body.getUserData()).getIndex());

			} else {
				switch (difficulty) {
				case 1:
					tempColor = bulletPower * 0.01;
					this.setColor(1f, (float) (Math.max((getGreen() - tempColor), 0.5f)), (float) (Math.max((getBlue() - tempColor), 0.5f)));
					break;
				case 2:
					tempColor = bulletPower * 0.008;
					this.setColor(1f, (float) (Math.max((getGreen() - tempColor), 0.5f)), (float) (Math.max((getBlue() - tempColor), 0.5f)));
					break;
				case 3:
					tempColor = bulletPower * 0.007;
					this.setColor(1f, (float) (Math.max((getGreen() - tempColor), 0.5f)), (float) (Math.max((getBlue() - tempColor), 0.5f)));
					break;
				}
			}
		}
	}

	public Vector2 getWalkingDirection() {
		return walkingDirection;
	}

	public void setWalkingDirection(Vector2 walkingDirection) {
		this.walkingDirection = walkingDirection;
	}

	public boolean isContaminating() {
		return contaminating;
	}

	/**
	 * The timestamp restarts on every call, including when the flag is cleared.
	 */
	public void setContaminating(boolean contaminating) {
		this.contaminating = contaminating;
		contaminationAnimationTime = System.currentTimeMillis();
	}

	public Sound getZombieSound() {
		return zombieSound;
	}

	public void setZombieSound(Sound zombieSound) {
		this.zombieSound = zombieSound;
	}
}
