/*
 * Player entity for the multi-player extermination mode: it owns a Box2D circle body and tracks
 * energy, contamination, ammunition, weapon type and the indices of the citizen or player it can
 * interact with. Each frame, onManagedUpdate clears those interaction indices when the target is
 * gone or farther than INTERACTION_MAX_DISTANCE, reading the shared static state of
 * MultiExterminationGameModeActivity. movePlayer turns an input direction into body velocity using
 * getSpeed, picks the tile animation from ammo and contamination, drains or restores energy, and
 * turns body and sprite toward the movement. canFire both checks and records the fire time, so
 * each successful call uses up the cooldown.
 */
package com.selvovel.cloud.zombie.survivor.entities.multiextermination;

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

public class Player extends GeneralEntities{

	/**
	 * Starts full and stays within 0 to ENERGY_MAX, because drainEnergy and addEnergy clamp every
	 * change.
	 */
	private float energy = GameConstants.ENERGY_MAX;
	private boolean dead = false;

	//TODO enum types?
	private int remainingAntidotes = 0;
	/**
	 * Never negative through the setter; a positive count also selects the armed tile rows in
	 * movePlayer.
	 */
	private int remainingBullets = 0;
	/**
	 * Millisecond timestamp written by canFire on success; it starts at 0, so the first shot
	 * always passes the cooldown.
	 */
	private long lastFireTime;

	//index of citizen to be able to interact
	private int interactCitizenIndex = -1;

	//index of player to be able to interact
	private int interactPlayerIndex = -1;
	/**
	 * NONE, the initial value, falls into canFire's default branch, so the player cannot fire
	 * until a weapon is set.
	 */
	private Bullet.BulletType weaponType;
	
	//bullet rotation
	private float bulletRotation;

	public Player(final float pX, final float pY, final float pWidth, final float pHeight, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final PhysicsWorld world, int playerNb) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion,pVertexBufferObjectManager,world);

		//init data
		this.contaminated = false;

		// Density 0.5, elasticity 0 and friction 1, so the player does not bounce off what it
		// hits.
		this.boxFixtureDef = PhysicsFactory.createFixtureDef(0.5f, 0f, 1f);
		// Category and mask bits decide which other fixtures this body collides with.
		this.boxFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_PLAYER;
		this.boxFixtureDef.filter.maskBits = GameConstants.MASKBITS_PLAYER;

		final int offset = 15;
		// Radius-8 circle whose centre sits 15 units right of and below the sprite position.
		body = PhysicsFactory.createCircleBody(world, offset + this.getX(), offset + this.getY(), 8, BodyDef.BodyType.DynamicBody, boxFixtureDef);
		// Heavy damping makes the body stop quickly once movePlayer no longer sets a velocity.
		body.setLinearDamping(10f);
		body.setAngularDamping(10f);

		// Maps playerNb 0 to 3 onto PLAYER_1_ID to PLAYER_4_ID, so playerNb 2 gives PLAYER_3_ID;
		// any other number falls back to PLAYER_1_ID.
		switch (playerNb) {
			case 0:
				body.setUserData(new EntitiesData(0,GameConstants.PLAYER_1_ID));
				break;
			case 1:
				body.setUserData(new EntitiesData(0,GameConstants.PLAYER_2_ID));
				break;
			case 2:
				body.setUserData(new EntitiesData(0,GameConstants.PLAYER_3_ID));
				break;
			case 3:
				body.setUserData(new EntitiesData(0,GameConstants.PLAYER_4_ID));
				break;
			default:
				body.setUserData(new EntitiesData(0,GameConstants.PLAYER_1_ID));
				break;
		}
		this.weaponType = Bullet.BulletType.NONE;
	}
	
	@Override
    protected void onManagedUpdate(final float pSecondsElapsed) {
	
		super.onManagedUpdate(pSecondsElapsed);
		
		//check if the citizen is interactable
		if ( interactCitizenIndex >=0 ) {
			// Range check before get, so an index left over after the list shrinks resets to -1
			// instead of throwing.
			boolean isInteractCitizenExisting = (MultiExterminationGameModeActivity.citizensArray.size() > 0 && interactCitizenIndex >= 0 && interactCitizenIndex < MultiExterminationGameModeActivity.citizensArray.size() && MultiExterminationGameModeActivity.citizensArray.get(interactCitizenIndex) != null);
			if (isInteractCitizenExisting) {
				final float distance = GameConstants.distanceBetweenTwoPoints(MultiExterminationGameModeActivity.citizensArray.get(interactCitizenIndex).getX(), MultiExterminationGameModeActivity.citizensArray.get(interactCitizenIndex).getY(), this.getX(), this.getY());
				//drop the interaction when the citizen is too far away
				if (distance > GameConstants.INTERACTION_MAX_DISTANCE) {
					interactCitizenIndex = -1;
				}
			}
			//not existing
			else {
				interactCitizenIndex = -1;
			}
		}
		
		//check if the player is interactable
		if ( interactPlayerIndex >=0 ) {
			// A null from getPlayer drops the interaction in the same way as a missing citizen.
			boolean isInteractPlayerExisting = (MultiExterminationGameModeActivity.getPlayer(interactPlayerIndex) != null);
			if (isInteractPlayerExisting) {
				final float distance = GameConstants.distanceBetweenTwoPoints(MultiExterminationGameModeActivity.getPlayer(interactPlayerIndex).getX(), MultiExterminationGameModeActivity.getPlayer(interactPlayerIndex).getY(), this.getX(), this.getY());
				//drop the interaction when the player is too far away
				if (distance > GameConstants.INTERACTION_MAX_DISTANCE) {
					interactPlayerIndex = -1;
				}
			}
			//not existing
			else {
				interactPlayerIndex = -1;
			}
		}
	}
	
	public Body getBody(){
		return body;
	}
	
	public PhysicsConnector getPhysicsConnector( ){
		return physicsConnector;
	}
	
	public void setPhysicsConnector(PhysicsConnector physicsConnector){
		this.physicsConnector = physicsConnector;
	}

	public void drainEnergy(){
		// With energy 1 and a drain rate of 3, the result is clamped to 0, not -2.
		this.energy = Math.max(0, this.energy - GameConstants.ENERGY_DRAINED_RATE);
	}

	public void addEnergy(){
		this.energy = Math.min(GameConstants.ENERGY_MAX, this.energy + GameConstants.ENERGY_RECUP_RATE);
	}

	public float getEnergy(){
		return this.energy;
	}

	public float getSpeed(){
		float speed = 0;

		// At zero energy the tired speed applies whether or not the player is contaminated.
		if(this.energy > 0){
			//immobile at the beginning of the contamination, then slowed
			if (this.contaminated){
				// For CONTAMINATION_ANIMATION_TIME after contamination the speed stays 0 and the
				// frame is forced to tile 0, so this getter changes the sprite.
				if(System.currentTimeMillis() - this.contaminationTime < GameConstants.CONTAMINATION_ANIMATION_TIME ) {
					this.setCurrentTileIndex(0);
				}
				else{
					speed = GameConstants.PLAYER_MAX_SPEED_CONTAMINATED;
				}
			}
			else{
				speed = GameConstants.PLAYER_MAX_SPEED_NORMAL;
			}
		}
		else{
			speed = GameConstants.PLAYER_MAX_SPEED_TIRED;
		}

		return speed;
	}
	
	public boolean isContaminated() 
	{
		return contaminated;
	}
	public void setContaminated(boolean contaminated) 
	{
		this.contaminated = contaminated;
		if( contaminated )
		{
			// Only stamped when set to true; setting false keeps the old timestamp.
			this.contaminationTime = System.currentTimeMillis();
		}
	}
	
	public long getContaminationTime() 
	{
		return this.contaminationTime;
	}
	public void setContaminationTime(long contaminationTime) 
	{
		this.contaminationTime = contaminationTime;
	}

	public void setBulletRotation(float bulletRotation)
	{
		this.bulletRotation = bulletRotation;
	}
	
	public void setLastFireTime(long lastFireTime) 
	{
		this.lastFireTime = lastFireTime;
	}
	
	public long getLastFireTime() 
	{
		return this.lastFireTime;
	}
	
	public float getBulletRotation() 
	{
		return this.bulletRotation;
	}
	
	public int getRemainingBullets() {
		return remainingBullets;
	}

	public void setRemainingBullets(int remainingBullets) {
		// Negative counts become 0, so a caller can subtract without checking first.
		this.remainingBullets = Math.max(remainingBullets, 0);
	}
	
	/**
	 * Returns true only for PISTOL or SMG with ammo left and strictly more than the weapon's fire
	 * rate elapsed since lastFireTime; on success it stamps the current time, so calling it
	 * without then firing still starts a new cooldown.
	 */
	public boolean canFire() {
		boolean fireable = false;
		switch (weaponType) {
			case PISTOL:
				if( (System.currentTimeMillis() - this.lastFireTime) > GameConstants.BULLET_PISTOL_FIRE_RATE && remainingBullets > 0) {
					this.lastFireTime = System.currentTimeMillis();
					fireable = true;
				}
				break;
			case SMG:
				if( (System.currentTimeMillis() - this.lastFireTime) > GameConstants.BULLET_SMG_FIRE_RATE && remainingBullets > 0) {
					this.lastFireTime = System.currentTimeMillis();
					fireable = true;
				}
				break;
			default:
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
	
	public int getInteractPlayerIndex() {
		return interactPlayerIndex;
	}

	public void setInteractPlayerIndex(int interactPlayerIndex) {
		this.interactPlayerIndex = interactPlayerIndex;
	}
	
	public boolean isDead() {
		return dead;
	}

	public void setDead(boolean dead) {
		this.dead = dead;
	}


	public void movePlayer(float x, float y, boolean isPlayerInManualRotation) {
		//check if stop or not
		if(x == 0 && y == 0)
		{
			// Idle frame: tile 6 when armed, tile 12 when armed and contaminated, otherwise tile
			// 0.
			this.stopAnimation();
			if(this.getRemainingBullets()>0 && !this.isContaminated()){
				this.setCurrentTileIndex(6);
			}
			else if(this.getRemainingBullets()>0 && this.isContaminated()){
				this.setCurrentTileIndex(12);
			}
			else{
				this.setCurrentTileIndex(0);
			}
			// Standing still restores energy on every call.
			this.addEnergy();
		}
		//move
		else {
			// Pooled vector, given back at the end of this branch after its last use.
			final Vector2 velocity = Vector2Pool.obtain( this.getSpeed() * x, this.getSpeed() * y );

			this.getBody().setLinearVelocity(velocity);

			// A new animation starts only when none is running; it plays the six frames once
			// without looping, and a later call starts it again.
			if( !this.isAnimationRunning() && velocity.len() > 0)
			{
				// Faster movement gives shorter frames: a speed of 4 gives 200 - 4 × 25 = 100 ms
				// per frame.
				final long duration = (long) (200f - velocity.len() * 25f);
				final long[] durationAnimation = {duration,duration,duration,duration,duration,duration};
				if(this.getRemainingBullets()>0){
					if(this.isContaminated()){
						final int[] tileAnimation = {12, 13, 14, 15, 16, 17};
						this.animate(durationAnimation,tileAnimation, false);
					}
					else {
						final int[] tileAnimation = {6, 7, 8, 9, 10, 11};
						this.animate(durationAnimation,tileAnimation, false);
					}
				}
				else {
					final int[] tileAnimation = {0, 1, 2, 3, 4, 5};
					this.animate(durationAnimation, tileAnimation, false);
				}
			}
			
			//remove energy or add it
			if( this.getBody().getLinearVelocity().len() > GameConstants.PLAYER_DRAINED_ENERGY_SPEED)
			{
				this.drainEnergy();
			}
			else
			{
				//if moving very slowly, recover energy
				final Vector2 normalised = Vector2Pool.obtain(x, y);
				// A partly tilted input such as (0.5, 0), with length 0.5, counts as slow and
				// recovers energy.
				if( normalised.len() <= 0.9f )
				{
					this.addEnergy();
				}
				Vector2Pool.recycle(normalised);
			}
			//rotate when no manual rotation and is moving
			if (!isPlayerInManualRotation && velocity.len() > 0) {
				// atan2(-x, y) makes up (0, 1) an angle of 0 and right (1, 0) an angle of -π/2,
				// which is -90 degrees for the sprite.
				final float newRad = (float)Math.atan2(-x, y);
				// Only the angle changes; the body keeps its world centre.
				getBody().setTransform(getBody().getWorldCenter(), newRad);
				//set rotation of sprite in degree
				this.setRotation(MathUtils.radToDeg(newRad));
			}			
			Vector2Pool.recycle(velocity);
		}	
	}
}
