/*
 * Drives a civilian in the multi-player extermination mode: a Box2D circle body whose velocity and
 * facing are recomputed on every engine update. While healthy, each update checks one more entry
 * of the shared zombiesArray, flees the closest zombie within range, and queues its own index for
 * a shot when armed; otherwise it wanders. Once contaminated, it freezes on a fixed tile for
 * CONTAMINATION_ANIMATION_TIME and then wanders at the contaminated speed. Hits reduce health,
 * push the body away from the shooter, and queue the citizen's index in deadCitizenIndexArray the
 * first time health reaches zero.
 */
package com.selvovel.cloud.zombie.survivor.entities.multiextermination;

import android.util.FloatMath;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.selvovel.cloud.zombie.survivor.activities.game.MultiExterminationGameModeActivity;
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

public class Citizen extends GeneralEntities
{
	/**
	 * Index into zombiesArray of the zombie being fled; -1 means none, and it is reset to -1 once
	 * that zombie is farther than CITIZEN_SECURE_RADIUS.
	 */
	private int nearZombieIndex = -1;
	private long lastFireTime;
	private boolean isDead = false;
	/**
	 * Scan cursor into zombiesArray, moved by one per update, so at most one zombie is compared
	 * per frame; -1 becomes 0 on the next increment.
	 */
	private int watchingZombieIndex = -1;
	/**
	 * Velocity reused on every wandering frame; null makes the next wandering frame pick a new
	 * random direction.
	 */
	private Vector2 walkingDirection = null;
	/**
	 * Only stored and read here: a positive count selects the odd armed tiles, turns the citizen
	 * toward the zombie it flees and is required by canFire.
	 */
	private int remainingBullets = 0;
	
	private int health = GameConstants.CITIZEN_HEALTH;
	
	/**
	 * Starts as NONE, which canFire never accepts, so the citizen cannot shoot until setWeaponType
	 * is called.
	 */
	private Bullet.BulletType weaponType;
	
	public Citizen(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld pPhysicsWorld, int pIndex)
	{
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager, pPhysicsWorld);
		contaminated = false;

		boxFixtureDef = PhysicsFactory.createFixtureDef( 0.5f, 0.0f, 1f );
		boxFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_CITIZEN;
		boxFixtureDef.filter.maskBits = GameConstants.MASKBITS_CITIZEN;
		
		// The body is a radius-8 circle placed 15 units right of and below the sprite position,
		// independent of pWidth and pHeight.
		body = PhysicsFactory.createCircleBody(pPhysicsWorld, 15+this.getX(), 15+this.getY(), 8, BodyDef.BodyType.DynamicBody, boxFixtureDef);
		// Heavy damping soon stops the body unless the velocity is set again, which is why every
		// branch below sets it on each frame.
		body.setLinearDamping(10.0f);
		body.setAngularDamping(10.0f);
		// The index stored here is the value later pushed into citizenShootIndexArray and
		// deadCitizenIndexArray.
		body.setUserData(new EntitiesData(pIndex,GameConstants.CITIZEN_ID));
		
		weaponType = Bullet.BulletType.NONE;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		if (!isContaminated())
		{
			// The nearest zombie counts only if the list is non-empty, an index is set and that
			// slot is not null.
			boolean isNearZombieExisting = (MultiExterminationGameModeActivity.zombiesArray.size()>0 && nearZombieIndex>=0 && MultiExterminationGameModeActivity.zombiesArray.get(nearZombieIndex)!=null);
			
			float tmpMinDst = 0;
			if (isNearZombieExisting) {
				tmpMinDst = GameConstants.distanceBetweenTwoPoints(MultiExterminationGameModeActivity.zombiesArray.get(nearZombieIndex).getX(), MultiExterminationGameModeActivity.zombiesArray.get(nearZombieIndex).getY(), this.getX(), this.getY());
			}
			// When the cursor is on the zombie already fled, there is nothing to compare, so it
			// just moves on.
			if (watchingZombieIndex != nearZombieIndex)
			{
				if (MultiExterminationGameModeActivity.zombiesArray.size()>0 && watchingZombieIndex>=0 && MultiExterminationGameModeActivity.zombiesArray.get(watchingZombieIndex)!=null )
				{
					float tmpX = MultiExterminationGameModeActivity.zombiesArray.get(watchingZombieIndex).getX();
					float tmpY = MultiExterminationGameModeActivity.zombiesArray.get(watchingZombieIndex).getY();
					float dst = GameConstants.distanceBetweenTwoPoints(tmpX, tmpY, this.getX(), this.getY());
					// A watched zombie inside the aware radius replaces the current one only if it
					// is closer: current at 80 and watched at 50 switches nearZombieIndex and sets
					// tmpMinDst to 50.
					if (dst <GameConstants.CITIZEN_AWARE_RADIUS)
					{
						if (isNearZombieExisting)
						{
							if (dst < tmpMinDst)
							{
								tmpMinDst = dst;
								nearZombieIndex = watchingZombieIndex;
							}
						}
						else
						{
							tmpMinDst = dst;
							nearZombieIndex = watchingZombieIndex;
							isNearZombieExisting = true;
						}
					}
					watchingZombieIndex++;
				}
				else if (watchingZombieIndex < MultiExterminationGameModeActivity.zombiesArray.size())
				{
					watchingZombieIndex++;
				}
				else
				{
					// Past the end of the list the cursor goes back to -1, so the scan starts
					// again from index 0.
					watchingZombieIndex=-1;
				}
			}
			else
			{
				watchingZombieIndex++;
			}
			
			float tmpDirectionX = 0;
			float tmpDirectionY = 0;
	
			if (isNearZombieExisting)
			{
				walkingDirection = null;
				// The flight direction is the unit vector from the zombie to the citizen: citizen
				// at (10,0) and zombie at (0,0) give (1,0), so the velocity becomes
				// (CITIZEN_SPEED_ESCAPING, 0).
				float tmpDirX = this.getX()-MultiExterminationGameModeActivity.zombiesArray.get(nearZombieIndex).getX();
				float tmpDirY = this.getY()-MultiExterminationGameModeActivity.zombiesArray.get(nearZombieIndex).getY();
				float tmpMagnitude = FloatMath.sqrt(tmpDirX*tmpDirX+tmpDirY*tmpDirY);
				tmpDirectionX = tmpDirX/tmpMagnitude;
				tmpDirectionY = tmpDirY/tmpMagnitude;
				
				Vector2 tmpSpeed = Vector2Pool.obtain(tmpDirectionX*GameConstants.CITIZEN_SPEED_ESCAPING,tmpDirectionY*GameConstants.CITIZEN_SPEED_ESCAPING);
				body.setLinearVelocity(tmpSpeed);
				Vector2Pool.recycle(tmpSpeed);
				
				// Uses the distance found on this frame; once it is past the secure radius the
				// zombie is dropped, and next frame the citizen wanders unless the scan finds
				// another.
				if (tmpMinDst > GameConstants.CITIZEN_SECURE_RADIUS)
				{
					nearZombieIndex = -1;
				}
				// canFire records lastFireTime when it returns true, so calling it counts as
				// taking the shot; this method only queues the index.
				if (canFire())
				{
					MultiExterminationGameModeActivity.citizenShootIndexArray.add(((EntitiesData)body.getUserData()).getIndex());
				}
			}
			else
			{
				// A new direction is drawn when there is none or when the speed has fallen below
				// 0.1, for example when the body is pressed against an obstacle.
				if (walkingDirection == null || body.getLinearVelocity().len() < 0.1f)
				{
					walkingDirection = GameConstants.generateNewWalkDirection(GameConstants.CITIZEN_SPEED_WALKING);
				}
				body.setLinearVelocity(walkingDirection);
			}
			
			if (remainingBullets>0 && (tmpDirectionX != 0 || tmpDirectionY != 0))
			{
				// Here the angle is atan2(dx, -dy), while movement facing uses atan2(-vx, vy).
				// Those differ by 180°, so an armed citizen faces the zombie while running from
				// it. Both components stay 0 unless the citizen flees this frame.
				float faceDirection=(float) Math.atan2(tmpDirectionX,-tmpDirectionY);
				body.setTransform(body.getWorldCenter(), faceDirection);
				this.setRotation(MathUtils.radToDeg(faceDirection));
			}
			else if ((body.getLinearVelocity().len()>0.3 || body.getLinearVelocity().len()<0.05) && !this.isContaminated())
			{
				float faceDirection=(float) Math.atan2(-body.getLinearVelocity().x,body.getLinearVelocity().y);
				body.setTransform(body.getWorldCenter(), faceDirection);
				this.setRotation(MathUtils.radToDeg(faceDirection));
			}
			
			if (body.getLinearVelocity().len()>0.3)
			{
				if (!this.isAnimationRunning())
				{
					// Each frame lasts 200 - 50 × speed ms, so a speed of 2 gives 100 ms; the
					// animation does not loop, so it restarts on a later frame with the updated
					// speed.
					long speed = (long)(200 - (body.getLinearVelocity().len()*50));
					if (getRemainingBullets()>0)
					{
						this.animate(new long[]{speed, speed, speed, speed, speed, speed}, new int[]{1,3,5,7,9,11}, false); // set animation speed
					}
					else
					{
						this.animate(new long[]{speed, speed, speed, speed, speed, speed}, new int[]{0,2,4,6,8,10}, false); // set animation speed
					}
				}
			}
			else if (this.isAnimationRunning())
			{
				// The idle tile is the first tile of the walking cycle: 1 when armed, 0 when
				// unarmed.
				this.stopAnimation();
				if (getRemainingBullets()>0)
				{
					this.setCurrentTileIndex(1);
				}
				else
				{
					this.setCurrentTileIndex(0);
				}
			}
		}
		else if (System.currentTimeMillis() - contaminationTime > GameConstants.CONTAMINATION_ANIMATION_TIME)
		{
			if (walkingDirection == null || body.getLinearVelocity().len() < 0.1f)
			{
				walkingDirection = GameConstants.generateNewWalkDirection(GameConstants.CITIZEN_CONTAMINATED_SPEED_WALKING);
			}
			body.setLinearVelocity(walkingDirection);
			
			float faceDirection=(float) Math.atan2(-body.getLinearVelocity().x,body.getLinearVelocity().y);
			body.setTransform(body.getWorldCenter(), faceDirection);
			this.setRotation(MathUtils.radToDeg(faceDirection));
			
			if (body.getLinearVelocity().len()>0.1f)
			{
				if (!this.isAnimationRunning())
				{
					long speed = (long)(200 - (body.getLinearVelocity().len()*50));
					this.animate(new long[]{speed, speed, speed, speed, speed, speed}, new int[]{0,2,4,6,8,10}, false); // set animation speed
				}
			}
			else if (this.isAnimationRunning())
			{
				this.stopAnimation();
				// Second-to-last tile of the sheet: with 14 tiles this is tile 12.
				this.setCurrentTileIndex(this.getTileCount()-2);
			}
		}
		else
		{
			// No velocity is set here, so damping brings the body to rest during the contamination
			// delay.
			this.stopAnimation();
			this.setCurrentTileIndex(this.getTileCount()-2);
		}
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
	public void setPhysicsConnector(PhysicsConnector pPhysicsConnector) {
		this.physicsConnector = pPhysicsConnector;
	}
	
	public void setLastFireTime(long pTime)
	{
		this.lastFireTime=pTime;
	}
	
	public long getLastFireTime()
	{
		return lastFireTime;
	}
	
	/**
	 * Uses the same angle formula as the armed facing in onManagedUpdate, so the bullet points
	 * from the citizen toward the zombie; it returns 0 if that slot is null and expects
	 * nearZombieIndex to be a valid index.
	 */
	public float getBulletRotation()
	{
		float bulletRotation = 0;
		if (MultiExterminationGameModeActivity.zombiesArray.get(nearZombieIndex)!=null)
		{
			float tmpDirX = this.getX()-MultiExterminationGameModeActivity.zombiesArray.get(nearZombieIndex).getX();
			float tmpDirY = this.getY()-MultiExterminationGameModeActivity.zombiesArray.get(nearZombieIndex).getY();
			float tmpMagnitude = FloatMath.sqrt(tmpDirX*tmpDirX+tmpDirY*tmpDirY);
			float tmpDirectionX = tmpDirX/tmpMagnitude;
			float tmpDirectionY = tmpDirY/tmpMagnitude;
			bulletRotation = (float) Math.atan2(tmpDirectionX,-tmpDirectionY);
		}
		return bulletRotation;
	}
	
	public int getRemainingBullets() {
		return remainingBullets;
	}

	public void setRemainingBullets(int remainingBullets) {
		// Negative counts are clamped: -3 is stored as 0.
		this.remainingBullets = Math.max(remainingBullets,0);
	}
	
	/**
	 * Only PISTOL and SMG can fire, each with its own rate, and only while bullets remain and the
	 * citizen is not contaminated; a true result stamps lastFireTime, so a second call at once
	 * returns false.
	 */
	public boolean canFire()
	{
		boolean canFire = false;
		switch (weaponType){
		case PISTOL:
			if (System.currentTimeMillis() - lastFireTime > GameConstants.BULLET_PISTOL_FIRE_RATE && remainingBullets > 0 && !isContaminated())
			{
				lastFireTime = System.currentTimeMillis();
				canFire = true;
			}
			break;
		case SMG:
			if (System.currentTimeMillis() - lastFireTime > GameConstants.BULLET_SMG_FIRE_RATE && remainingBullets > 0 && !isContaminated())
			{
				lastFireTime = System.currentTimeMillis();
				canFire = true;
			}
			break;
		default:
			break;
		}
		return canFire;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}
	
	/**
	 * The dead index is queued only once because of isDead, but the 2.3 push away from the player
	 * is applied even when the hit kills.
	 */
	public void hitByPlayer(int pDamage, int pPlayerNumber)
	{
		this.health-=pDamage;
		if (this.health <= 0 && !isDead)
		{
			isDead = true;
			MultiExterminationGameModeActivity.deadCitizenIndexArray.add(((EntitiesData)body.getUserData()).getIndex());
		}
		float tmpDirX = this.getX()-MultiExterminationGameModeActivity.getPlayer(pPlayerNumber).getX();
		float tmpDirY = this.getY()-MultiExterminationGameModeActivity.getPlayer(pPlayerNumber).getY();
		float tmpMagnitude = FloatMath.sqrt(tmpDirX*tmpDirX+tmpDirY*tmpDirY);
		float tmpDirectionX = tmpDirX/tmpMagnitude;
		float tmpDirectionY = tmpDirY/tmpMagnitude;
		// The push becomes walkingDirection, so the wandering branch keeps moving that way until
		// the speed falls below 0.1.
		walkingDirection = Vector2Pool.obtain(tmpDirectionX*2.3f,tmpDirectionY*2.3f);
		body.setLinearVelocity(walkingDirection);
	}
	
	/**
	 * Unlike hitByPlayer, the push away from the other citizen is skipped on the killing hit; it
	 * still happens on later hits, once isDead is already set.
	 */
	public void hit(int pDamage, int pCitizenIndex)
	{
		this.health-=pDamage;
		if (this.health <= 0 && !isDead)
		{
			isDead = true;
			MultiExterminationGameModeActivity.deadCitizenIndexArray.add(((EntitiesData)body.getUserData()).getIndex());
		}
		else
		{
			float tmpDirX = this.getX()-MultiExterminationGameModeActivity.citizensArray.get(pCitizenIndex).getX();
			float tmpDirY = this.getY()-MultiExterminationGameModeActivity.citizensArray.get(pCitizenIndex).getY();
			float tmpMagnitude = FloatMath.sqrt(tmpDirX*tmpDirX+tmpDirY*tmpDirY);
			float tmpDirectionX = tmpDirX/tmpMagnitude;
			float tmpDirectionY = tmpDirY/tmpMagnitude;
			walkingDirection = Vector2Pool.obtain(tmpDirectionX*2.3f,tmpDirectionY*2.3f);
			body.setLinearVelocity(walkingDirection);
		}
	}

	public Vector2 getWalkingDirection() {
		return walkingDirection;
	}

	public void setWalkingDirection(Vector2 walkingDirection) {
		this.walkingDirection = walkingDirection;
	}
	
	/**
	 * Clearing walkingDirection makes the next wandering frame draw a direction at the speed for
	 * the new state; contaminationTime starts the delay that onManagedUpdate checks.
	 */
	@Override
	public void setContaminated(boolean pContaminated)
	{
		contaminated = pContaminated;
		walkingDirection = null;
		if (contaminated)
		{
			health = GameConstants.CONTAMINATED_HEALTH;
			contaminationTime = System.currentTimeMillis();
		}
		else
		{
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
