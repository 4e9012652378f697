/*
 * Models the player-controlled survivor as an animated sprite backed by a circular Box2D body,
 * tying together movement, stamina, weapon cooldown and contamination state. movePlayer turns an
 * input vector into body velocity, using getSpeed for the speed cap that energy and contamination
 * allow. It also picks the walking frame set from ammo and contamination, and drains or restores
 * energy. canFire both checks the cooldown and records the fire time, so a successful call counts
 * as a shot. onManagedUpdate drops the remembered interaction citizen once it is gone from the
 * activity's shared static citizen list or out of reach.
 */
package com.selvovel.cloud.zombie.survivor.entities.evacuation;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.selvovel.cloud.zombie.survivor.activities.game.EvacuationGameModeActivity;
import com.selvovel.cloud.zombie.survivor.constants.GameConstants;
import com.selvovel.cloud.zombie.survivor.entities.Bullet;
import com.selvovel.cloud.zombie.survivor.entities.EntitiesData;
import com.selvovel.cloud.zombie.survivor.entities.GeneralEntities;

import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.math.MathUtils;

public class Player extends GeneralEntities {

	/**
	 * Starts full and is kept within 0..ENERGY_MAX by drainEnergy and addEnergy.
	 */
	private float energy = GameConstants.ENERGY_MAX;
	private int remainingAntidotes = 0;
	private int remainingBullets = 0;
	private Bullet.BulletType weaponType;
	private long lastFireTime;
	private float bulletRotation;
	/**
	 * -1 means no citizen is selected; otherwise this is an index into
	 * EvacuationGameModeActivity.citizensArray.
	 */
	private int interactCitizenIndex = -1;


	public Player(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager,
			PhysicsWorld world) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager, world);

		contaminated = false;

		// collision filter: own category bit and the categories this body collides with
		boxFixtureDef = PhysicsFactory.createFixtureDef(0.5f, 0f, 1f);
		boxFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_PLAYER;
		boxFixtureDef.filter.maskBits = GameConstants.MASKBITS_PLAYER;

		final int sideHalf = 15;
		// The body is centred 15 units right and down from the sprite position, with radius 8. The
		// filter bits above must already be on the fixture def when this body is created.
		body = PhysicsFactory.createCircleBody(world, getX() + sideHalf, getY() + sideHalf, 8, BodyDef.BodyType.DynamicBody, boxFixtureDef);
		// Zero input in movePlayer never sets velocity, so this damping is what brings the body to
		// rest.
		body.setLinearDamping(10);
		body.setAngularDamping(10);

		// Tags the body with index 0 and PLAYER_ID so code reading Box2D user data can recognise
		// the player.
		body.setUserData(new EntitiesData(0, GameConstants.PLAYER_ID));

		weaponType = Bullet.BulletType.NONE;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		// A missing entry, or a distance beyond INTERACTION_MAX_DISTANCE, resets the selection to
		// -1. getInteractCitizenIndex therefore reports only a citizen that was in reach at the
		// last update.
		if (interactCitizenIndex >= 0) {
			boolean isInteractCitizenExisting = false;
			if (EvacuationGameModeActivity.citizensArray.size() > 0 && interactCitizenIndex >= 0
					&& EvacuationGameModeActivity.citizensArray.get(interactCitizenIndex) != null)
				isInteractCitizenExisting = true;

			if (isInteractCitizenExisting) {
				if (GameConstants.distanceBetweenTwoPoints(EvacuationGameModeActivity.citizensArray.get(interactCitizenIndex).getX(),
						EvacuationGameModeActivity.citizensArray.get(interactCitizenIndex).getY(), getX(), getY()) > GameConstants.INTERACTION_MAX_DISTANCE) {
					interactCitizenIndex = -1;
				}
			} else
				interactCitizenIndex = -1;
		}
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

	public void drainEnergy() {
		// Clamped at zero; getSpeed switches to the tired speed once energy reaches 0.
		energy = Math.max(0.0f, energy - GameConstants.ENERGY_DRAINED_RATE);
	}

	public void addEnergy() {
		energy = Math.min(GameConstants.ENERGY_MAX, energy + GameConstants.ENERGY_RECUP_RATE);
	}

	public float getEnergy() {
		return energy;
	}

	/**
	 * Lack of energy takes priority: a tired player moves at PLAYER_MAX_SPEED_TIRED even when
	 * contaminated. While contaminated and within CONTAMINATION_ANIMATION_TIME ms of
	 * contamination, the speed is 0 and the frame is forced to 0 as a side effect.
	 */
	public float getSpeed() {
		float speed = 0;
		if (energy > 0) {
			if (contaminated) {
				if (System.currentTimeMillis() - contaminationTime < GameConstants.CONTAMINATION_ANIMATION_TIME)
					setCurrentTileIndex(0);
				else
					speed = GameConstants.PLAYER_MAX_SPEED_CONTAMINATED;
			} else
				speed = GameConstants.PLAYER_MAX_SPEED_NORMAL;
		} else
			speed = GameConstants.PLAYER_MAX_SPEED_TIRED;

		return speed;
	}
	
	@Override
	public boolean isContaminated() {
		return contaminated;
	}

	@Override
	public void setContaminated(boolean contaminated) {
		this.contaminated = contaminated;
		// Only a switch to true stamps the time; clearing the flag keeps the old timestamp.
		if (contaminated) {
			contaminationTime = System.currentTimeMillis();
		}
	}

	@Override
	public long getContaminationTime() {
		return contaminationTime;
	}

	@Override
	public void setContaminationTime(long contaminationTime) {
		this.contaminationTime = contaminationTime;
	}

	public void setBulletRotation(float bulletRotation) {
		this.bulletRotation = bulletRotation;
	}

	public void setLastFireTime(long lastFireTime) {
		this.lastFireTime = lastFireTime;
	}

	public long getLastFireTime() {
		return lastFireTime;
	}

	public float getBulletRotation() {
		return bulletRotation;
	}

	public int getRemainingBullets() {
		return remainingBullets;
	}

	public void setRemainingBullets(int remainingBullets) {
		// Negative counts clamp to zero, e.g. -3 becomes 0.
		this.remainingBullets = Math.max(remainingBullets, 0);
	}

	/**
	 * Returns true only for PISTOL or SMG, when more than that weapon's fire-rate ms have passed
	 * and bullets remain. Success stamps lastFireTime, so a second call inside the rate fails. The
	 * bullet count is not decremented here.
	 */
	public boolean canFire() {
		boolean result = true;
		switch (weaponType) {
			case PISTOL:
				if (System.currentTimeMillis() - lastFireTime > GameConstants.BULLET_PISTOL_FIRE_RATE && remainingBullets > 0)
					lastFireTime = System.currentTimeMillis();
				else
					result = false;
				break;
	
			case SMG:
				if (System.currentTimeMillis() - lastFireTime > GameConstants.BULLET_SMG_FIRE_RATE && remainingBullets > 0)
					lastFireTime = System.currentTimeMillis();
				else
					result = false;
				break;
	
			default:
				result = false;
				break;
		}
	
		return result;
	}
	
	public Bullet.BulletType getWeaponType() {
		return weaponType;
	}

	public void setWeaponType(Bullet.BulletType weaponType) {
		this.weaponType = weaponType;
	}

	public int getRemainingAntidotes() {
		return remainingAntidotes;
	}

	public void setRemainingAntidotes(int remainingAntidotes) {
		this.remainingAntidotes = remainingAntidotes;
	}

	public int getInteractCitizenIndex() {
		return interactCitizenIndex;
	}

	public void setInteractCitizenIndex(int interactCitizenIndex) {
		this.interactCitizenIndex = interactCitizenIndex;
	}
	
	/**
	 * Zero input idles the sprite on frame 6 when armed, 12 when armed and contaminated, otherwise
	 * 0, and regains energy.
	 */
	public void movePlayer(final float x, final float y, final boolean isPlayerInManualRotation) {
		if (x == 0 && y == 0) {
			stopAnimation();
			if (getRemainingBullets() > 0 && !isContaminated())
				setCurrentTileIndex(6);
			else if (getRemainingBullets() > 0 && isContaminated())
				setCurrentTileIndex(12);
			else {
				setCurrentTileIndex(0);
			}
			addEnergy();

		} else {
			// Input components are scaled by the current speed cap; the pooled vector is recycled
			// at the end of this branch.
			final Vector2 velocity = Vector2Pool.obtain(this.getSpeed() * x, this.getSpeed() * y);
			this.getBody().setLinearVelocity(velocity);

			// The animation is not looping, so it restarts whenever the previous run ends. Frame
			// time shrinks with speed: length 4 gives 200 - 100 = 100 ms. Frames 0-5 are unarmed,
			// 6-11 armed, 12-17 armed and contaminated.
			if (!isAnimationRunning() && velocity.len() > 0) {
				final long animationSpeed = (long) (200 - velocity.len() * 25);

				if (getRemainingBullets() > 0) {
					if (isContaminated()) {
						final long[] frameDurations = new long[] { animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed,
								animationSpeed };
						final int[] frames = new int[] { 12, 13, 14, 15, 16, 17 };
						animate(frameDurations, frames, false);
					} else {
						final long[] frameDurations = new long[] { animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed,
								animationSpeed };
						final int[] frames = new int[] { 6, 7, 8, 9, 10, 11 };
						animate(frameDurations, frames, false);
					}
				} else {
					final long[] frameDurations = new long[] { animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed,
							animationSpeed };
					final int[] frames = new int[] { 0, 1, 2, 3, 4, 5 };
					animate(frameDurations, frames, false);
				}
			}

			// Fast movement drains energy. Otherwise energy returns only when the input magnitude
			// is at most 0.9, e.g. (0.6, 0.6) has length about 0.85 and regains.
			if (this.getBody().getLinearVelocity().len() > GameConstants.PLAYER_DRAINED_ENERGY_SPEED)
				drainEnergy();
			else {
				final Vector2 unitVelocity = Vector2Pool.obtain(x, y);
				if (unitVelocity.len() <= 0.9f)
					addEnergy();
				Vector2Pool.recycle(unitVelocity);
			}

			if (!isPlayerInManualRotation && velocity.len() > 0) {
				// atan2(-x, y) gives 0 for straight +y input; input (1, 0) gives -π/2, i.e. -90
				// degrees. Body and sprite are both set so they stay aligned.
				final float rotationInRad = (float) Math.atan2(-x, y);
				this.getBody().setTransform(this.getBody().getWorldCenter(), rotationInRad);

				this.setRotation(MathUtils.radToDeg(rotationInRad));
			}
			Vector2Pool.recycle(velocity);
		}
	}

}
