/*
 * Runs one zombie per frame. It chooses between the player and a citizen from the activity's
 * shared list, steers its Box2D body toward that target or wanders, and keeps sprite rotation and
 * walk animation in step with body velocity. Citizens are examined one per frame through a
 * rotating cursor rather than the whole list, so a target switch can take several frames. While
 * contaminating is set, steering pauses and a two-frame animation plays until
 * CONTAMINATION_ANIMATION_TIME passes. hit applies bullet damage, retargets, tints the sprite by
 * difficulty, and queues the zombie's index for removal once.
 */
package com.selvovel.cloud.zombie.survivor.entities.evacuation;

import android.util.FloatMath;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.selvovel.cloud.zombie.survivor.activities.game.EvacuationGameModeActivity;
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

	/**
	 * Once set, this stays true after the player leaves ZOMBIE_AWARE_RADIUS. Only taking a citizen
	 * target or the player becoming contaminated clears it.
	 */
	private boolean isPlayerTarget = false;
	private boolean isDead = false;
	private Vector2 walkingDirection = null;
	/**
	 * -1 means no citizen target; otherwise this is an index into
	 * EvacuationGameModeActivity.citizensArray.
	 */
	private int citizenTargetIndex = -1;
	/**
	 * Cursor for the one-citizen-per-frame scan in onManagedUpdate.
	 */
	private int watchingCitizenIndex = 0;
	private Sound zombieSound;
	private boolean contaminating = false;
	/**
	 * Millisecond start of the contaminating animation, stamped by setContaminating.
	 */
	private long contaminationAnimationTime;
	private int health;
	/**
	 * Values 1, 2 and 3 choose the starting health and the hit tint rates; any other value leaves
	 * health at 0.
	 */
	private int difficulty;

	public Zombie(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager,
			PhysicsWorld world, int index, int difficulty) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager, world);

		contaminated = true;

		// collision filter: own category bit and the categories this body collides with
		boxFixtureDef = PhysicsFactory.createFixtureDef(0.5f, 0f, 1f);
		boxFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_ZOMBIE;
		boxFixtureDef.filter.maskBits = GameConstants.MASKBITS_ZOMBIE;

		final int sideHalf = 15;
		// Unlike the player, the body sits at the sprite position itself, with radius 0.75 * 15 =
		// 11.25.
		body = PhysicsFactory.createCircleBody(world, getX(), getY(), 0.75f * sideHalf, BodyDef.BodyType.DynamicBody, boxFixtureDef);
		body.setLinearDamping(10);
		body.setAngularDamping(10);

		// The index stored here is what hit reads back to report a death.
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
		// While the contaminating animation runs, all targeting and steering are skipped.
		if (!contaminating) {
			final float player_x = EvacuationGameModeActivity.player.getX();
			final float player_y = EvacuationGameModeActivity.player.getY();
			final float playerDistance = GameConstants.distanceBetweenTwoPoints(player_x, player_y, getX(), getY());
			boolean isCitizenTargetExisting = false;
			// A citizen target counts only while its entry exists and it is neither contaminated
			// nor safe.
			if (EvacuationGameModeActivity.citizensArray.size() > 0 && citizenTargetIndex >= 0
					&& EvacuationGameModeActivity.citizensArray.get(citizenTargetIndex) != null
					&& !EvacuationGameModeActivity.citizensArray.get(citizenTargetIndex).isContaminated()
					&& !EvacuationGameModeActivity.citizensArray.get(citizenTargetIndex).isSafe())
				isCitizenTargetExisting = true;
			// Left at 0 without a valid target; it is only compared when a target exists.
			float citizenTargetDistance = 0;
			if (isCitizenTargetExisting)
				citizenTargetDistance = GameConstants.distanceBetweenTwoPoints(EvacuationGameModeActivity.citizensArray.get(citizenTargetIndex).getX(),
						EvacuationGameModeActivity.citizensArray.get(citizenTargetIndex).getY(), getX(), getY());

			// A healthy player inside the aware radius wins only if closer than the current
			// citizen target, or if there is none. E.g. player 40 away and citizen 60 away means
			// the player is chased. The sound plays only on the switch.
			if (playerDistance < GameConstants.ZOMBIE_AWARE_RADIUS && !EvacuationGameModeActivity.player.isContaminated()) {
				if (isCitizenTargetExisting) {
					if (playerDistance < citizenTargetDistance && !isPlayerTarget) {
						isPlayerTarget = true;
						citizenTargetIndex = -1;
						if (zombieSound != null)
							EvacuationGameModeActivity.playSound(zombieSound, getX(), getY(), false);
					}
				} else if (!isPlayerTarget) {
					isPlayerTarget = true;
					citizenTargetIndex = -1;
					if (zombieSound != null)
						EvacuationGameModeActivity.playSound(zombieSound, getX(), getY(), false);
				}
			} else {
				// With a valid target, the watched citizen replaces it only if it is both nearer
				// and inside the aware radius. The cursor then wraps modulo the list size.
				if (isCitizenTargetExisting) {
					if (citizenTargetIndex != watchingCitizenIndex && watchingCitizenIndex >= 0
							&& EvacuationGameModeActivity.citizensArray.get(watchingCitizenIndex) != null) {
						final float citizen_distance = GameConstants.distanceBetweenTwoPoints(EvacuationGameModeActivity.citizensArray.get(watchingCitizenIndex).getX(),
								EvacuationGameModeActivity.citizensArray.get(watchingCitizenIndex).getY(), getX(), getY());
						if (citizen_distance < citizenTargetDistance && citizen_distance < GameConstants.ZOMBIE_AWARE_RADIUS) {
							isPlayerTarget = false;
							citizenTargetIndex = watchingCitizenIndex;
						}
					}
					watchingCitizenIndex = (watchingCitizenIndex + 1) % EvacuationGameModeActivity.citizensArray.size();
				} else {
					// Without a valid target, a healthy watched citizen inside the aware radius
					// becomes the new target.
					citizenTargetIndex = -1;
					if (EvacuationGameModeActivity.citizensArray.size() > 0 && watchingCitizenIndex >= 0
							&& EvacuationGameModeActivity.citizensArray.get(watchingCitizenIndex) != null
							&& !EvacuationGameModeActivity.citizensArray.get(watchingCitizenIndex).isContaminated()) {
						if (GameConstants.distanceBetweenTwoPoints(EvacuationGameModeActivity.citizensArray.get(watchingCitizenIndex).getX(),
								EvacuationGameModeActivity.citizensArray.get(watchingCitizenIndex).getY(), getX(), getY()) < GameConstants.ZOMBIE_AWARE_RADIUS) {
							isPlayerTarget = false;
							citizenTargetIndex = watchingCitizenIndex;
						}
						watchingCitizenIndex++;
					} else if (watchingCitizenIndex < EvacuationGameModeActivity.citizensArray.size()) {
						watchingCitizenIndex++;
					} else
						watchingCitizenIndex = 0;
				}

				// A contaminated player is never chased.
				if (EvacuationGameModeActivity.player.isContaminated()) {
					isPlayerTarget = false;
				}

			}

			// The offset is normalised and scaled by ZOMBIE_SPEED_FOLLOWING, e.g. offset (30, 40)
			// has length 50, giving direction (0.6, 0.8). Clearing walkingDirection makes
			// wandering pick a fresh direction later.
			if (isPlayerTarget && !EvacuationGameModeActivity.player.isContaminated()) {
				walkingDirection = null;
				float velocity_x = EvacuationGameModeActivity.player.getX() - getX();
				float velocity_y = EvacuationGameModeActivity.player.getY() - getY();
				final float divider = FloatMath.sqrt(velocity_x * velocity_x + velocity_y * velocity_y);
				velocity_x = velocity_x / divider;
				velocity_y = velocity_y / divider;
				final Vector2 velocity = Vector2Pool.obtain(GameConstants.ZOMBIE_SPEED_FOLLOWING * velocity_x, GameConstants.ZOMBIE_SPEED_FOLLOWING * velocity_y);
				body.setLinearVelocity(velocity);
				Vector2Pool.recycle(velocity);
			} else if (EvacuationGameModeActivity.citizensArray.size() > 0 && citizenTargetIndex >= 0
					&& EvacuationGameModeActivity.citizensArray.get(citizenTargetIndex) != null) {
				walkingDirection = null;
				float velocity_x = EvacuationGameModeActivity.citizensArray.get(citizenTargetIndex).getX() - getX();
				float velocity_y = EvacuationGameModeActivity.citizensArray.get(citizenTargetIndex).getY() - getY();
				final float divider = FloatMath.sqrt(velocity_x * velocity_x + velocity_y * velocity_y);
				velocity_x = velocity_x / divider;
				velocity_y = velocity_y / divider;
				final Vector2 velocity = Vector2Pool.obtain(GameConstants.ZOMBIE_SPEED_FOLLOWING * velocity_x, GameConstants.ZOMBIE_SPEED_FOLLOWING * velocity_y);
				body.setLinearVelocity(velocity);
				Vector2Pool.recycle(velocity);
			} else {
				// Wandering picks a new random direction when there is none or when the body has
				// nearly stopped (speed below 0.1), as when blocked.
				if (walkingDirection == null || body.getLinearVelocity().len() < 0.1f)
					walkingDirection = GameConstants.generateNewWalkDirection(GameConstants.ZOMBIE_SPEED_WALKING);
				body.setLinearVelocity(walkingDirection);

				// About a 0.0004 chance per frame of a random groan while wandering.
				if (Math.random() < 0.0004) {
					if (zombieSound != null)
						EvacuationGameModeActivity.playSound(zombieSound, getX(), getY(), false);
				}
			}

			// Speeds between 0.05 and 0.3 keep the previous heading. Near standstill, the heading
			// follows the small residual velocity, and a zero vector gives angle 0.
			if (body.getLinearVelocity().len() > 0.3 || body.getLinearVelocity().len() < 0.05) {
				final float rotationInRad = (float) Math.atan2(-body.getLinearVelocity().x, body.getLinearVelocity().y);
				body.setTransform(body.getWorldCenter(), rotationInRad);

				this.setRotation(MathUtils.radToDeg(rotationInRad));
			}

			if (body.getLinearVelocity().len() > 0.3) {
				if (!isAnimationRunning()) {
					// Frame time shrinks with speed: speed 2 gives 200 - 100 = 100 ms per frame.
					final long animationSpeed = (long) (200 - body.getLinearVelocity().len() * 50);
					final long[] frameDurations = new long[] { animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed };
					final int[] frames = new int[] { 0, 1, 2, 3, 4, 5 };
					animate(frameDurations, frames, false);
				}
			} else if (this.isAnimationRunning()) {
				this.stopAnimation();
				this.setCurrentTileIndex(0);
			}
		} else {
			// When the time is up, the zombie returns to frame 0 and resumes AI. Until then it
			// alternates frame 0 and the last tile every 300 ms.
			if (System.currentTimeMillis() - contaminationAnimationTime > GameConstants.CONTAMINATION_ANIMATION_TIME) {
				this.stopAnimation();
				this.setCurrentTileIndex(0);
				contaminating = false;
			} else if (!isAnimationRunning()) {
				final long animationSpeed = 300;
				final long[] frameDurations = new long[] { animationSpeed, animationSpeed };
				final int[] frames = new int[] { 0, getTileCount() - 1 };
				animate(frameDurations, frames, false);
			}

		}

		// The superclass update runs after steering here, whereas Player calls it first.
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
	 * Health drops even after death, but the isDead guard records the index in
	 * deadZombiesIndexArray only once. Any hit forces the player as target. The tint lowers green
	 * and blue, floored at 0.5; e.g. easy difficulty with power 10 removes 0.12.
	 */
	public void hit(final int bulletPower) {
		health -= bulletPower;

		if (!isPlayerTarget) {
			isPlayerTarget = true;
			citizenTargetIndex = -1;
			if (zombieSound != null)
				EvacuationGameModeActivity.playSound(zombieSound, getX(), getY(), false);
		}

		if (!isDead) {

			if (health <= 0) {
				isDead = true;

				EvacuationGameModeActivity.deadZombiesIndexArray.add(((EntitiesData) body.getUserData()).getIndex());
			} else {
				switch (this.difficulty) {
					case 1:
						double tempColor = bulletPower * 0.012;
						this.setColor(1f, (float) Math.max(getGreen() - tempColor, 0.5f), (float) Math.max(getBlue() - tempColor, 0.5f));
						break;
	
					case 2:
						tempColor = bulletPower * 0.009;
						this.setColor(1f, (float) Math.max(getGreen() - tempColor, 0.5f), (float) Math.max(getBlue() - tempColor, 0.5f));
						break;
	
					case 3:
						tempColor = bulletPower * 0.007;
						this.setColor(1f, (float) Math.max(getGreen() - tempColor, 0.5f), (float) Math.max(getBlue() - tempColor, 0.5f));
						break;
				}
			}

		}
	}

	/**
	 * A hit credited to a citizen makes that citizen the target, with no sound and slightly
	 * different tint rates per difficulty.
	 */
	public void hit(final int bulletPower, final int citizenIndex) {
		health -= bulletPower;

		isPlayerTarget = false;
		citizenTargetIndex = citizenIndex;

		if (!isDead) {

			if (health <= 0) {
				isDead = true;

				EvacuationGameModeActivity.deadZombiesIndexArray.add(((EntitiesData) body.getUserData()).getIndex());
			} else {
				switch (this.difficulty) {
					case 1:
						double tempColor = bulletPower * 0.01;
						this.setColor(1f, (float) Math.max(getGreen() - tempColor, 0.5f), (float) Math.max(getBlue() - tempColor, 0.5f));
						break;
	
					case 2:
						tempColor = bulletPower * 0.008;
						this.setColor(1f, (float) Math.max(getGreen() - tempColor, 0.5f), (float) Math.max(getBlue() - tempColor, 0.5f));
						break;
	
					case 3:
						tempColor = bulletPower * 0.007;
						this.setColor(1f, (float) Math.max(getGreen() - tempColor, 0.5f), (float) Math.max(getBlue() - tempColor, 0.5f));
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
	 * The start time is stamped on every call, including when the flag is cleared.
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
