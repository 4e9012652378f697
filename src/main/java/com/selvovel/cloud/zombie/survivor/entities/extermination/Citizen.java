/*
 * Drives one non-player citizen each frame. While healthy it scans the shared zombie list one
 * entry per update to track the nearest zombie inside an awareness radius, flees it, and queues a
 * shot when armed and off cooldown; with no zombie tracked it wanders in a random direction. Once
 * contaminated it stands still for a fixed time, then wanders at a slower contaminated speed. The
 * hit overloads lower health, report a death once through the activity's dead list and push the
 * body away from the attacker.
 */
package com.selvovel.cloud.zombie.survivor.entities.extermination;

import android.util.FloatMath;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.selvovel.cloud.zombie.survivor.activities.game.ExterminationGameModeActivity;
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

public class Citizen extends GeneralEntities {
	
	/**
	 * Index in zombiesArray of the zombie being fled, or -1 when none is tracked.
	 */
	private int nearZombieIndex = -1;
	private boolean isDead = false;
	/**
	 * Scan cursor over zombiesArray; it advances by one each update, so the distance check costs
	 * one zombie per frame.
	 */
	private int watchingZombieIndex = -1;
	/**
	 * Velocity reapplied every frame while wandering; null forces a new random direction on the
	 * next walking update.
	 */
	private Vector2 walkingDirection = null;
	
	private int remainingBullets = 0;
	private int health = GameConstants.CITIZEN_HEALTH;
	
	private Bullet.BulletType weaponType;
	/**
	 * Time in milliseconds of the last shot allowed by canFire, compared against the weapon's fire
	 * rate.
	 */
	private long lastFireTime;
	
	public Citizen(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion entityTextureRegion, VertexBufferObjectManager vertexBufferObjectManager, PhysicsWorld physicsWorld, int citizenIndex) {
		super(pX, pY, pWidth, pHeight, entityTextureRegion, vertexBufferObjectManager, physicsWorld);
		
		contaminated = false;
		
		boxFixtureDef = PhysicsFactory.createFixtureDef(0.5f, 0f, 1f);
        boxFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_CITIZEN;
        boxFixtureDef.filter.maskBits = GameConstants.MASKBITS_CITIZEN;
        // Circle of radius 8 offset by 15 from the sprite's position, with collision category and
        // mask from the game constants; the user data carries this citizen's index, which the
        // shoot and dead lists use.
        body = PhysicsFactory.createCircleBody(physicsWorld, 15 + this.getX(), 15 + this.getY(), 8, BodyDef.BodyType.DynamicBody, boxFixtureDef);
        // High damping makes the body stop quickly once its velocity is no longer set each frame.
        body.setLinearDamping(10.0f);
        body.setAngularDamping(10.0f);
        body.setUserData(new EntitiesData(citizenIndex, GameConstants.CITIZEN_ID));
        
        // With NONE, canFire falls to its default case and returns false until a weapon is
        // assigned.
        weaponType = Bullet.BulletType.NONE;
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if(!isContaminated()) {
			float dx = 0f, dy = 0f;
			
			// A previously tracked zombie counts only if the index is set and its slot is not
			// null; its distance is then measured afresh as this frame's baseline.
			boolean nearZombieFound = (ExterminationGameModeActivity.zombiesArray.size() > 0 && nearZombieIndex >= 0 && ExterminationGameModeActivity.zombiesArray.get(nearZombieIndex) != null);
			float nearZombieDistance = 0f;
			
			if(nearZombieFound) {
				nearZombieDistance = GameConstants.distanceBetweenTwoPoints(ExterminationGameModeActivity.zombiesArray.get(nearZombieIndex).getX(), ExterminationGameModeActivity.zombiesArray.get(nearZombieIndex).getY(), getX(), getY());
			}
			
			// Checks one zombie per update, keeping the closest one in range
			if(watchingZombieIndex != nearZombieIndex) {
				// The watched zombie replaces the tracked one only when it is inside
				// CITIZEN_AWARE_RADIUS and closer; for example a tracked zombie at 80 is replaced
				// by a watched one at 50, but not by one at 90.
				if(ExterminationGameModeActivity.zombiesArray.size() > 0 && watchingZombieIndex >= 0 && ExterminationGameModeActivity.zombiesArray.get(watchingZombieIndex) != null) {
					float zombieX = ExterminationGameModeActivity.zombiesArray.get(watchingZombieIndex).getX();
					float zombieY = ExterminationGameModeActivity.zombiesArray.get(watchingZombieIndex).getY();
					float distance = GameConstants.distanceBetweenTwoPoints(zombieX, zombieY, getX(), getY());
					
					if(distance < GameConstants.CITIZEN_AWARE_RADIUS) {
						if(nearZombieFound) {
							if(distance < nearZombieDistance) {
								nearZombieIndex = watchingZombieIndex;
								nearZombieDistance = distance;
							}
						} else {
							nearZombieIndex = watchingZombieIndex;
							nearZombieDistance = distance;
							nearZombieFound = true;
						}
					}
					
					watchingZombieIndex = watchingZombieIndex + 1;
				} else if(watchingZombieIndex < ExterminationGameModeActivity.zombiesArray.size()) {
					watchingZombieIndex = watchingZombieIndex + 1;
				} else {
					watchingZombieIndex = -1;
				}
			} else {
				// The watched zombie is already the tracked one, so its distance is known and the
				// cursor just moves on.
				watchingZombieIndex = watchingZombieIndex + 1;
			}
			
			if(nearZombieFound) {
				walkingDirection = null;
				
		        // Unit vector from the zombie to the citizen, scaled by the escape speed, so the
		        // citizen runs directly away at the same speed whatever the distance.
		        dx = getX() - ExterminationGameModeActivity.zombiesArray.get(nearZombieIndex).getX();
		        dy = getY() - ExterminationGameModeActivity.zombiesArray.get(nearZombieIndex).getY();
				float d = FloatMath.sqrt(dx * dx + dy * dy);

		        dx /= d;
		        dy /= d;
		        
		        Vector2 linearVelocity = Vector2Pool.obtain(dx * GameConstants.CITIZEN_SPEED_ESCAPING, dy * GameConstants.CITIZEN_SPEED_ESCAPING);
				body.setLinearVelocity(linearVelocity);
				// The pooled vector can go back right away because setLinearVelocity takes only
				// its components.
				Vector2Pool.recycle(linearVelocity);
				
				// Distance was measured before this frame's move; beyond CITIZEN_SECURE_RADIUS the
				// zombie is dropped, though the citizen still flees it this frame.
				if(nearZombieDistance > GameConstants.CITIZEN_SECURE_RADIUS) {
					nearZombieIndex = -1;
				}
				
				// canFire stamps lastFireTime when it returns true, so the check itself starts the
				// cooldown; the citizen's body index is then queued in citizenShootIndexArray.
				if(canFire()) {
					ExterminationGameModeActivity.citizenShootIndexArray.add(((EntitiesData) body.getUserData()).getIndex());
				}
			} else {
				// A fresh direction is drawn when none is set or the body has nearly stopped, such
				// as when something blocks it; otherwise the same velocity is reapplied each frame
				// against the damping.
				if(walkingDirection == null || body.getLinearVelocity().len() < 0.1f) {
					walkingDirection = GameConstants.generateNewWalkDirection(GameConstants.CITIZEN_SPEED_WALKING);
				}
				body.setLinearVelocity(walkingDirection);
			}
			
			// dx and dy stay 0 unless the citizen flees this frame. atan2(dx, -dy) points
			// back toward the zombie, so an armed citizen faces the zombie while it backs away. An
			// unarmed one falls through to face its direction of motion.
			if(remainingBullets > 0 && (dx != 0 || dy != 0)) {
				float rotation = (float) Math.atan2(dx, -dy);
		        body.setTransform(body.getWorldCenter(), rotation);
		        setRotation(MathUtils.radToDeg(rotation));
			} else if((body.getLinearVelocity().len() > 0.3 || body.getLinearVelocity().len() < 0.05) && !isContaminated()) {
				float rotation = (float) Math.atan2(-body.getLinearVelocity().x, body.getLinearVelocity().y);
		        body.setTransform(body.getWorldCenter(), rotation);
		        setRotation(MathUtils.radToDeg(rotation));
			}
			
			if(body.getLinearVelocity().len() > 0.3) {
				if(!isAnimationRunning()) {
					// Frame time shrinks as speed rises: at speed 2 each of the six frames lasts
					// 200 - 2 * 50 = 100 ms.
					long duration = (long) (200 - body.getLinearVelocity().len() * 50);
					
					if(getRemainingBullets() > 0) {
						// Odd tiles are the armed walk cycle, even tiles the unarmed one; the same
						// split picks the standing tile below.
						animate(new long[] { duration, duration, duration, duration, duration, duration },
								new int[] { 1, 3, 5, 7, 9, 11 },
								false);
					} else {
						animate(new long[] { duration, duration, duration, duration, duration, duration },
								new int[] { 0, 2, 4, 6, 8, 10 },
								false);
					}
				}
			} else {
				if(isAnimationRunning()) {
					stopAnimation();
					
					if(getRemainingBullets() > 0) {
						setCurrentTileIndex(1);
					} else {
						setCurrentTileIndex(0);
					}
				}
			}
			
		} else {
			// For CONTAMINATION_ANIMATION_TIME after contamination the citizen is frozen on the
			// tile second from last; afterwards it wanders at the contaminated speed and always
			// faces its motion.
			if(System.currentTimeMillis() - contaminationTime > GameConstants.CONTAMINATION_ANIMATION_TIME) {
				if(walkingDirection == null || body.getLinearVelocity().len() < 0.1f) {
					walkingDirection = GameConstants.generateNewWalkDirection(GameConstants.CITIZEN_CONTAMINATED_SPEED_WALKING);
				}
				body.setLinearVelocity(walkingDirection);
				
				float rotation = (float) Math.atan2(-body.getLinearVelocity().x, body.getLinearVelocity().y);
		        body.setTransform(body.getWorldCenter(), rotation);
		        setRotation(MathUtils.radToDeg(rotation));
				
				if(body.getLinearVelocity().len() > 0.1f) {
					if(!isAnimationRunning()) {
						long duration = (long) (200 - body.getLinearVelocity().len() * 50);
						animate(new long[] { duration, duration, duration, duration, duration, duration },
								new int[] { 0, 2, 4, 6, 8, 10 },
								false);
					}
				} else {
					if(isAnimationRunning()) {
						stopAnimation();
						setCurrentTileIndex(getTileCount() - 2);
					}
				}
			} else {
				stopAnimation();
				setCurrentTileIndex(getTileCount() - 2);
			}
		}
		
		// The base update runs after this frame's velocity, rotation and tiles are set.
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
	
	public void setLastFireTime(long lastFireTime) {
		this.lastFireTime = lastFireTime;
	}
	
	public long getLastFireTime() {
		return lastFireTime;
	}
	
	/**
	 * Uses the same atan2(dx, -dy) as the armed facing in onManagedUpdate, so a shot goes toward
	 * the tracked zombie; returns 0 when that slot is null. Expects nearZombieIndex to be a valid
	 * index.
	 */
	public float getBulletRotation() {
		float shootRotation = 0.0f;
		
		if(ExterminationGameModeActivity.zombiesArray.get(nearZombieIndex) != null) {
	        float dx = getX() - ExterminationGameModeActivity.zombiesArray.get(nearZombieIndex).getX();
	        float dy = getY() - ExterminationGameModeActivity.zombiesArray.get(nearZombieIndex).getY();
			float d = FloatMath.sqrt(dx * dx + dy * dy);
	        dx /= d;
	        dy /= d;
	        
			shootRotation = (float) Math.atan2(dx, -dy);
		}
		
		return shootRotation;
	}
	
	public int getRemainingBullets() {
        return remainingBullets;
    }

    public void setRemainingBullets(int remainingBullets) {
        // Negative counts are clamped, so setting -3 stores 0.
        this.remainingBullets = Math.max(remainingBullets, 0);
    }

    /**
     * Returns true at most once per fire-rate interval for PISTOL or SMG, and only while holding
     * bullets and not contaminated; a true result also records the current time as lastFireTime.
     * It does not decrement remainingBullets.
     */
    public boolean canFire() {
        boolean fireable = false;

        switch(weaponType) {
            case PISTOL:
                if(System.currentTimeMillis() - lastFireTime > GameConstants.BULLET_PISTOL_FIRE_RATE && remainingBullets > 0 && !isContaminated()) {
                    lastFireTime = System.currentTimeMillis();

                    fireable = true;
                }

                break;

            case SMG:
                if(System.currentTimeMillis() - lastFireTime > GameConstants.BULLET_SMG_FIRE_RATE && remainingBullets > 0 && !isContaminated()) {
                    lastFireTime = System.currentTimeMillis();

                    fireable = true;
                }

                break;

            default:
                fireable = false;

                break;
        }

        return fireable;
    }
    
    public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

    
    /**
     * Lowers health and adds this citizen's index to deadCitizenIndexArray once, guarded by
     * isDead. The knockback runs even on death: a 2.3-speed push away from the player becomes
     * walkingDirection, so unless fleeing the citizen keeps walking that way until slowed below
     * 0.1.
     */
    public void hit(int damage) {
		health = health - damage;

		if(health <= 0 && !isDead) {
			isDead = true;
			ExterminationGameModeActivity.deadCitizenIndexArray.add(((EntitiesData)body.getUserData()).getIndex());
		}

		float dx = getX() - ExterminationGameModeActivity.player.getX();
        float dy = getY() - ExterminationGameModeActivity.player.getY();
		float d = FloatMath.sqrt(dx * dx + dy * dy);
        dx /= d;
        dy /= d;
        walkingDirection = Vector2Pool.obtain(dx * 2.3f, dy * 2.3f);
		body.setLinearVelocity(walkingDirection);
	}
    
    /**
     * Same damage and single death report as hit(int), but the push is away from the citizen at
     * citizenIndex in citizensArray and is applied only while this citizen survives.
     */
    public void hit(int damage, int citizenIndex) {
		health = health - damage;

		if(health <= 0 && !isDead) {
			isDead = true;
			ExterminationGameModeActivity.deadCitizenIndexArray.add(((EntitiesData)body.getUserData()).getIndex());
		} else {
			float dx = getX() - ExterminationGameModeActivity.citizensArray.get(citizenIndex).getX();
	        float dy = getY() - ExterminationGameModeActivity.citizensArray.get(citizenIndex).getY();
			float distances = FloatMath.sqrt(dx * dx + dy * dy);
	        dx /= distances;
	        dy /= distances;
	        walkingDirection = Vector2Pool.obtain(dx * 2.3f, dy * 2.3f);
			body.setLinearVelocity(walkingDirection);
		}
	}

	public Vector2 getWalkingDirection() {
		return walkingDirection;
	}

	public void setWalkingDirection(Vector2 walkingDirection) {
		this.walkingDirection = walkingDirection;
	}
	
	@Override
	public void setContaminated(boolean pContaminated) {
		contaminated = pContaminated;
		walkingDirection = null;
		
		if(contaminated) {
			health = GameConstants.CONTAMINATED_HEALTH;
			contaminationTime = System.currentTimeMillis();
		} else {
			health = GameConstants.CITIZEN_HEALTH;
		}
	}

	public Bullet.BulletType getWeaponType() {
        return weaponType;
    }

    public void setWeaponType(Bullet.BulletType weaponType) {
        this.weaponType = weaponType;
    }
}
