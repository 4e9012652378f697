/*
 * Holds the player-controlled body: movePlayer turns a movement input into velocity, walk
 * animation, facing and energy drain or recovery, with getSpeed choosing the top speed from energy
 * and contamination. Energy stays between 0 and ENERGY_MAX, and running out caps speed at the
 * tired value. Each update the stored interaction citizen index is cleared once that citizen is
 * gone or out of range. canFire enforces the weapon cooldown by stamping lastFireTime whenever it
 * allows a shot.
 */
package com.selvovel.cloud.zombie.survivor.entities.extermination;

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

public class Player extends GeneralEntities {

	/**
	 * Kept between 0 and ENERGY_MAX by drainEnergy and addEnergy.
	 */
	private float energy;
	private float bulletRotation;
	private int remainingAntidotes;
	private int remainingBullets;
    private Bullet.BulletType weaponType;
    
	private long lastFireTime;
    /**
     * Index into citizensArray of the citizen the player can interact with, or -1 for none.
     */
    private int interactCitizenIndex;
	
	public Player(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion entityTextureRegion, VertexBufferObjectManager vertexBufferObjectManager, PhysicsWorld physicsWorld) {
		super(pX, pY, pWidth, pHeight, entityTextureRegion, vertexBufferObjectManager, physicsWorld);
		
		energy = GameConstants.ENERGY_MAX;
		remainingAntidotes = 0;
		remainingBullets = 0;
		interactCitizenIndex = -1;
		
		contaminated = false;
		
		boxFixtureDef = PhysicsFactory.createFixtureDef(0.5f, 0f, 1f);
        boxFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_PLAYER;
        boxFixtureDef.filter.maskBits = GameConstants.MASKBITS_PLAYER;
        body = PhysicsFactory.createCircleBody(physicsWorld, 15 + this.getX(), 15 + this.getY(), 8, BodyDef.BodyType.DynamicBody, boxFixtureDef);
        body.setLinearDamping(10.0f);
        body.setAngularDamping(10.0f);
        // The user data index is always 0 here; the PLAYER_ID type tag is what separates it from
        // citizen data.
        body.setUserData(new EntitiesData(0, GameConstants.PLAYER_ID));
        
        weaponType = Bullet.BulletType.NONE;
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// The base update runs first here, then the interaction target is revalidated.
		super.onManagedUpdate(pSecondsElapsed);
		
		if(interactCitizenIndex >= 0) {
			boolean citizenExist = (ExterminationGameModeActivity.citizensArray.size() > 0 && interactCitizenIndex >= 0 && ExterminationGameModeActivity.citizensArray.get(interactCitizenIndex) != null);
			
			if(citizenExist) {
				// Clears the target once it is farther than INTERACTION_MAX_DISTANCE or its slot
				// is null, so getInteractCitizenIndex returns -1 rather than a stale citizen.
				if(GameConstants.distanceBetweenTwoPoints(ExterminationGameModeActivity.citizensArray.get(interactCitizenIndex).getX(), ExterminationGameModeActivity.citizensArray.get(interactCitizenIndex).getY(), getX(), getY()) > GameConstants.INTERACTION_MAX_DISTANCE) {
		        	interactCitizenIndex = -1;
		        }
			} else {
				interactCitizenIndex = -1;
			}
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
		energy = Math.max(0, energy - GameConstants.ENERGY_DRAINED_RATE);
	}
	
	public void addEnergy() {
		energy = Math.min(GameConstants.ENERGY_MAX, energy + GameConstants.ENERGY_RECUP_RATE);
	}
	
	public float getEnergy() {
		return energy;
	}
	
	/**
	 * Running out of energy gives the tired speed even when contaminated. While contaminated with
	 * energy left, speed is 0 for CONTAMINATION_ANIMATION_TIME and the first tile is shown as a
	 * side effect; after that the contaminated speed applies.
	 */
	public float getSpeed() {
		float speed = 0f;
		
		if(energy > 0) {
			if(contaminated) {
				if((System.currentTimeMillis() - contaminationTime) < GameConstants.CONTAMINATION_ANIMATION_TIME) {
					setCurrentTileIndex(0);
				} else {
					speed = GameConstants.PLAYER_MAX_SPEED_CONTAMINATED;
				}
			} else {
				speed = GameConstants.PLAYER_MAX_SPEED_NORMAL;
			}
		} else {
			speed = GameConstants.PLAYER_MAX_SPEED_TIRED;
		}
		
		return speed;
	}

	@Override
	public boolean isContaminated() {
		return contaminated;
	}

	@Override
	public void setContaminated(boolean pContaminated) {
		// Only marking contamination stamps the time; clearing it leaves contaminationTime as it
		// was, and health is not touched.
		contaminated = pContaminated;
		
		if(contaminated) {
			contaminationTime = System.currentTimeMillis();
		}
	}
	
	@Override
	public long getContaminationTime() {
		return contaminationTime;
	}

	@Override
	public void setContaminationTime(long pContaminationTime) {
		contaminationTime = pContaminationTime;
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
        this.remainingBullets = Math.max(remainingBullets, 0);
    }
    
    /**
     * Same cooldown rule as the citizen's canFire but without the contamination check; a true
     * result records the current time as lastFireTime, and bullets are not decremented here.
     */
    public boolean canFire() {
		boolean fireable = false;
		
		switch(weaponType) {
			case PISTOL:
				if(System.currentTimeMillis() - lastFireTime > GameConstants.BULLET_PISTOL_FIRE_RATE && remainingBullets > 0) {
					lastFireTime = System.currentTimeMillis();
					
					fireable = true;
				}
				
				break;
				
			case SMG:
				if(System.currentTimeMillis() - lastFireTime > GameConstants.BULLET_SMG_FIRE_RATE && remainingBullets > 0) {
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
	 * pX and pY are the movement input; zero input stops the animation, shows the idle tile for
	 * the state (6 armed, 12 armed and contaminated, 0 otherwise) and restores energy.
	 */
	public void movePlayer(float pX, float pY, boolean isPlayerInManualRotation) {
		if(pX == 0 && pY == 0) {
			stopAnimation();
			
			if(getRemainingBullets() > 0 && !isContaminated()) {
				setCurrentTileIndex(6);
			} else if(getRemainingBullets() > 0 && isContaminated()) {
				setCurrentTileIndex(12);
			} else {
				setCurrentTileIndex(0);
			}
			
			addEnergy();
		} else {
			// Velocity is the input scaled by getSpeed, so it is zero during the contamination
			// standstill.
			Vector2 linearVelocity = Vector2Pool.obtain(getSpeed() * pX, getSpeed() * pY);
			getBody().setLinearVelocity(linearVelocity);
			
			if(!isAnimationRunning() && linearVelocity.len() > 0) {
				// At a velocity length of 4 each frame lasts 200 - 4 * 25 = 100 ms. Tiles 12 to 17
				// are the armed contaminated cycle, 6 to 11 the armed one, and 0 to 5 serve an
				// unarmed player in either state.
				long duration = (long) (200 - linearVelocity.len() * 25);
				
				if(getRemainingBullets() > 0) {
					if(isContaminated()) {
						animate(new long[] { duration, duration, duration, duration, duration, duration },
								new int[] { 12, 13, 14, 15, 16, 17 },
								false);
					} else {
						animate(new long[] { duration, duration, duration, duration, duration, duration },
								new int[] { 6, 7, 8, 9, 10, 11 },
								false);
					}
				} else {
					animate(new long[] { duration, duration, duration, duration, duration, duration },
							new int[] { 0, 1, 2, 3, 4, 5 },
							false);
				}
			}
			
			// Fast movement drains energy; slower movement recovers it only when the input length
			// is at most 0.9, so a slow move with a full-length input neither drains nor recovers.
			if(getBody().getLinearVelocity().len() > GameConstants.PLAYER_DRAINED_ENERGY_SPEED) {
				drainEnergy();
			} else {
				Vector2 input = Vector2Pool.obtain(pX, pY);
				if(input.len() <= 0.9f){
					addEnergy();
				}
				Vector2Pool.recycle(input);
			}
			
			// In manual rotation the facing is left to the caller; otherwise atan2(-pX, pY) turns
			// the body and sprite toward the input direction.
			if(!isPlayerInManualRotation && linearVelocity.len() > 0) {
				float rotation = (float) Math.atan2(-pX, pY);
				getBody().setTransform(getBody().getWorldCenter(), rotation);
				
				setRotation(MathUtils.radToDeg(rotation));
			}
			// Recycled last because linearVelocity is still read by the animation and rotation
			// checks above.
			Vector2Pool.recycle(linearVelocity);
		}
	}
}
