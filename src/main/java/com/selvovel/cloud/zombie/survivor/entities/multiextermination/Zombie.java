/*
 * Drives one zombie in the multi-player extermination mode. Each frame it picks a target: the
 * nearest uncontaminated player within the aware radius, or a citizen found by checking one
 * citizen per frame. It then steers its Box2D circle body toward that target, or wanders when it
 * has none. It reads and writes shared static state in MultiExterminationGameModeActivity, namely
 * players, citizensArray and deadZombiesIndexArray. Damage from hitByPlayer or hit lowers health,
 * tints the sprite and records the zombie's index once at death. setContaminating starts a timed
 * animation that pauses all target logic until it expires.
 */
package com.selvovel.cloud.zombie.survivor.entities.multiextermination;

import android.util.FloatMath;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.selvovel.cloud.zombie.survivor.activities.game.MultiExterminationGameModeActivity;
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

public class Zombie extends GeneralEntities{
	
	/**
	 * Index into the players array of the locked player target; -1 means no player is locked.
	 */
	private int playerNbTarget=-1;
	private boolean isDead=false;
	private Vector2 walkingDirection=null;
	/**
	 * Index into citizensArray of the citizen being chased; -1 means none.
	 */
	private int citizenTargetIndex=-1;
	/**
	 * Round-robin cursor: each update examines only the citizen at this index and then advances
	 * it.
	 */
	private int watchingCitizenIndex=0;
	private boolean contaminating=false;
	/**
	 * Wall-clock start of the contamination animation, set by setContaminating and compared in
	 * onManagedUpdate.
	 */
	private long contaminationAnimationTime;
	/**
	 * Set from the difficulty in the constructor; any difficulty other than 1 to 3 leaves it at 0.
	 */
	private int health;
	private int difficulty;
	private Sound zombieSound;
	
	/**
	 * zombiesNb is stored as the body's user-data index, and that index is what gets added to
	 * deadZombiesIndexArray on death.
	 */
	public Zombie(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld _physicsWorld, int zombiesNb, int gameDifficulty){	
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager, _physicsWorld);
		contaminated=true;
		// Density 0.5, elasticity 0, friction 1, so the zombie does not bounce off what it hits.
		this.boxFixtureDef = PhysicsFactory.createFixtureDef(0.5f, 0, 1);
		// Category and mask bits from GameConstants decide which other fixtures this zombie
		// collides with.
		boxFixtureDef.filter.categoryBits=GameConstants.CATEGORYBIT_ZOMBIE;
		boxFixtureDef.filter.maskBits=GameConstants.MASKBITS_ZOMBIE;
		// circle radius is three quarters of a fixed half size of 15
		body = PhysicsFactory.createCircleBody(_physicsWorld, this.getX(), this.getY(), 0.75f*15, BodyDef.BodyType.DynamicBody, boxFixtureDef);
		
		// Heavy damping makes the body slow down quickly whenever its velocity is not set again.
		body.setLinearDamping(10f);
		body.setAngularDamping(10f);
		// The user data lets code that only has the Body, such as the death handling below,
		// recover this zombie's index and entity type.
		body.setUserData(new EntitiesData(zombiesNb, GameConstants.ZOMBIE_ID));
		this.difficulty=gameDifficulty;
		switch (difficulty) {
		case 1:
			health=GameConstants.ZOMBIE_EASY_HEALTH;
			break;
		case 2:
			health=GameConstants.ZOMBIE_MEDIUM_HEALTH;
			break;
		case 3:
			health=GameConstants.ZOMBIE_HARD_HEALTH;
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if(!contaminating){
			// A distance of 0 acts as "not yet set", so the first player checked always seeds the
			// minimum.
			float closest_player_distance=0;
			int closest_player_index=0;
			for(int i=0;i<MultiExterminationGameModeActivity.players.length;i++){
				float pPlayerPositionX=MultiExterminationGameModeActivity.getPlayer(i).getX();
				float pPlayerPositionY=MultiExterminationGameModeActivity.getPlayer(i).getY();
				if(closest_player_distance==0){
					closest_player_distance=GameConstants.distanceBetweenTwoPoints(pPlayerPositionX, pPlayerPositionY, this.getX(), this.getY());
					closest_player_index=i;
				}else{
					float tmpDistance=GameConstants.distanceBetweenTwoPoints(pPlayerPositionX, pPlayerPositionY, this.getX(), this.getY());
					if(tmpDistance<closest_player_distance){
						closest_player_distance=tmpDistance;
						closest_player_index=i;
					}
				}
			}
			boolean citizenTargetExist=false;
			// A citizen target counts only if the list is non-empty, the index is non-negative and
			// the entry exists and is still uncontaminated.
			if(MultiExterminationGameModeActivity.citizensArray.size()>0 && citizenTargetIndex>=0 && MultiExterminationGameModeActivity.citizensArray.get(citizenTargetIndex)!=null && !MultiExterminationGameModeActivity.citizensArray.get(citizenTargetIndex).isContaminated()){
				citizenTargetExist=true;
			}
			float citizenTargetDistance=0;
			if(citizenTargetExist){
				citizenTargetDistance=GameConstants.distanceBetweenTwoPoints(MultiExterminationGameModeActivity.citizensArray.get(citizenTargetIndex).getX(), MultiExterminationGameModeActivity.citizensArray.get(citizenTargetIndex).getY(), this.getX(), this.getY());
			}
			// A near, uncontaminated player is adopted only when no player is locked yet, so an
			// existing player lock is never swapped for a nearer player here; the sound plays
			// once, on acquisition.
			if(closest_player_distance < GameConstants.ZOMBIE_AWARE_RADIUS && !MultiExterminationGameModeActivity.getPlayer(closest_player_index).isContaminated()){
				if(citizenTargetExist){
					// While chasing a citizen, the player wins only if it is closer than that
					// citizen.
					if(closest_player_distance<citizenTargetDistance && playerNbTarget==-1){
						playerNbTarget=closest_player_index;
						citizenTargetIndex=-1;
						if(zombieSound!=null){
							MultiExterminationGameModeActivity.playSound(zombieSound, this.getX(), this.getY(), false, 0);
						}
					}
				}else{
					if(playerNbTarget==-1){
						playerNbTarget=closest_player_index;
						citizenTargetIndex=-1;
						if(zombieSound!=null){
							MultiExterminationGameModeActivity.playSound(zombieSound, this.getX(), this.getY(), false, 0);
						}
					}
				}				
			}else{
				if(citizenTargetExist){
					// Switches to the watched citizen if it is both closer than the current
					// citizen target and within the aware radius.
					if(citizenTargetIndex!=watchingCitizenIndex && watchingCitizenIndex>=0 && MultiExterminationGameModeActivity.citizensArray.get(watchingCitizenIndex)!=null){
						float citizen_distance=GameConstants.distanceBetweenTwoPoints(MultiExterminationGameModeActivity.citizensArray.get(watchingCitizenIndex).getX(), MultiExterminationGameModeActivity.citizensArray.get(watchingCitizenIndex).getY(), this.getX(), this.getY());
						if(citizen_distance<citizenTargetDistance && citizen_distance<GameConstants.ZOMBIE_AWARE_RADIUS){
							playerNbTarget=-1;
							citizenTargetIndex=watchingCitizenIndex;
						}
					}
					// Wraps the cursor; for example, with 4 citizens, index 3 becomes 0.
					watchingCitizenIndex=(watchingCitizenIndex+1)%MultiExterminationGameModeActivity.citizensArray.size();
				}else{
					// With no valid citizen target, the watched citizen is adopted if within the
					// radius. The cursor steps forward, and resets to 0 once it is no longer below
					// the list size.
					citizenTargetIndex=-1;
					if(MultiExterminationGameModeActivity.citizensArray.size()>0 && watchingCitizenIndex>=0 && MultiExterminationGameModeActivity.citizensArray.get(watchingCitizenIndex)!=null && !MultiExterminationGameModeActivity.citizensArray.get(watchingCitizenIndex).isContaminated()){
						float citizen_distance=GameConstants.distanceBetweenTwoPoints(MultiExterminationGameModeActivity.citizensArray.get(watchingCitizenIndex).getX(), MultiExterminationGameModeActivity.citizensArray.get(watchingCitizenIndex).getY(), this.getX(), this.getY());
						if(citizen_distance<GameConstants.ZOMBIE_AWARE_RADIUS){
							playerNbTarget=-1;
							citizenTargetIndex=watchingCitizenIndex;
						}
						watchingCitizenIndex++;
					}else if(watchingCitizenIndex<MultiExterminationGameModeActivity.citizensArray.size()){
						watchingCitizenIndex++;
					}else{
						watchingCitizenIndex=0;
					}
				}
				// Drops the player lock once that player has become contaminated.
				if(playerNbTarget!=-1){
					if(MultiExterminationGameModeActivity.getPlayer(playerNbTarget).isContaminated()){
						playerNbTarget=-1;
					}
				}				
			}						
			if(playerNbTarget!=-1 && !MultiExterminationGameModeActivity.players[playerNbTarget].isContaminated()){
				walkingDirection=null;
				// Normalises the offset to the target and scales it to the following speed; for
				// example, an offset of (3, 4) has divider 5 and unit direction (0.6, 0.8).
				float velocity_x = MultiExterminationGameModeActivity.players[playerNbTarget].getX() - this.getX();
	    			float velocity_y = MultiExterminationGameModeActivity.players[playerNbTarget].getY() - this.getY();
	    			final float divider = FloatMath.sqrt(velocity_x * velocity_x + velocity_y * velocity_y);
	    			final float vX=velocity_x / divider;
	    			final float vY=velocity_y / divider;
	    			final Vector2 velocity = Vector2Pool.obtain(vX*GameConstants.ZOMBIE_SPEED_FOLLOWING, vY*GameConstants.ZOMBIE_SPEED_FOLLOWING);
				body.setLinearVelocity(velocity);
				// The pooled vector goes back to the pool as soon as setLinearVelocity has read
				// it, which avoids allocating a new vector every frame.
				Vector2Pool.recycle(velocity);
			}else if(MultiExterminationGameModeActivity.citizensArray.size()>0 && citizenTargetIndex>=0 && MultiExterminationGameModeActivity.citizensArray.get(citizenTargetIndex)!=null){
				walkingDirection=null;
				float velocity_x = MultiExterminationGameModeActivity.citizensArray.get(citizenTargetIndex).getX() - this.getX();
	    			float velocity_y = MultiExterminationGameModeActivity.citizensArray.get(citizenTargetIndex).getY() - this.getY();
	    			final float divider = FloatMath.sqrt(velocity_x * velocity_x + velocity_y * velocity_y);
	    			final float vX=velocity_x / divider;
	    			final float vY=velocity_y / divider;
	    			final Vector2 velocity = Vector2Pool.obtain(vX*GameConstants.ZOMBIE_SPEED_FOLLOWING, vY*GameConstants.ZOMBIE_SPEED_FOLLOWING);
				body.setLinearVelocity(velocity);
				Vector2Pool.recycle(velocity);
			}else{
				// A new random wander direction is chosen when none exists or when the body has
				// nearly stopped (speed below 0.1).
				if(walkingDirection==null || body.getLinearVelocity().len()<0.1f){
					walkingDirection=GameConstants.generateNewWalkDirection(GameConstants.ZOMBIE_SPEED_WALKING);
				}
				body.setLinearVelocity(walkingDirection);
				// Gives a 0.0004 chance per update of an idle groan while wandering.
				if(Math.random() < 0.0004){
					if(zombieSound!=null){
						MultiExterminationGameModeActivity.playSound(zombieSound, this.getX(), this.getY(), false, 0);
					}
				}
			}
			
			// Rotation is updated only above 0.3 or below 0.05 speed. atan2(-vx, vy) makes +y
			// equal 0 rad; for example, velocity (-1, 0) gives π/2, which is 90 degrees.
			if(body.getLinearVelocity().len() > 0.3 || body.getLinearVelocity().len() < 0.05){
				final float rotationInRad = (float)Math.atan2(-body.getLinearVelocity().x, body.getLinearVelocity().y);
				body.setTransform(body.getWorldCenter(), rotationInRad);
				this.setRotation(MathUtils.radToDeg(rotationInRad));
			}
			if(body.getLinearVelocity().len() > 0.3){
				if(!this.isAnimationRunning()){
					// Frame time shrinks with speed: at speed 2, each frame lasts 200 - 100 = 100
					// ms.
					final long animationSpeed=(long)(200 - (body.getLinearVelocity().len()*50));
					// Plays frames 0 to 5 once without looping; the check above restarts it when
					// it ends, so the walk cycle repeats at the current speed.
					this.animate(new long[]{animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed, animationSpeed}, new int[]{0, 1, 2, 3, 4, 5}, false);
				}
			}else{
				// Below the speed threshold, the sprite stops on tile 0.
				if(this.isAnimationRunning()){
					this.stopAnimation();
					this.setCurrentTileIndex(0);
				}					
			}
		}else{
			// Alternates the first and last tile every 300 ms until CONTAMINATION_ANIMATION_TIME
			// has passed since setContaminating, then returns to normal behaviour.
			if(System.currentTimeMillis()-contaminationAnimationTime > GameConstants.CONTAMINATION_ANIMATION_TIME){
				this.stopAnimation();
				this.setCurrentTileIndex(0);
				contaminating=false;
			}else if(!this.isAnimationRunning()){
				final long animationSpeed=300;
				this.animate(new long[]{animationSpeed, animationSpeed}, new int[]{0, this.getTileCount()-1}, false);
			}
		}
		// The base update runs after this logic every frame, whether or not the zombie is
		// contaminating.
		super.onManagedUpdate(pSecondsElapsed);
	}
	
	@Override
	public Body getBody(){
		return body;
	}
	
	@Override
	public PhysicsConnector getPhysicsConnector(){
		return physicsConnector;
	}
	
	@Override
	public void setPhysicsConnector(PhysicsConnector physicsConnector){
		this.physicsConnector=physicsConnector;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}
	
	/**
	 * Damage from a player. The zombie locks onto the shooter only if it has no player lock, and
	 * this also clears any citizen target.
	 */
	public void hitByPlayer(int bulletPower, int playerNb){
		health-=bulletPower;
		if(playerNbTarget==-1){
			playerNbTarget=playerNb;
			citizenTargetIndex=-1;
			if(zombieSound!=null){
				MultiExterminationGameModeActivity.playSound(zombieSound, this.getX(), this.getY(), false, 0);
			}
		}		
		// isDead ensures the index is added to deadZombiesIndexArray only once, even if hits
		// continue after health reaches zero.
		if(!isDead){
			if(health<=0){
				isDead=true;
				MultiExterminationGameModeActivity.deadZombiesIndexArray.add(((EntitiesData)body.getUserData()).getIndex());
			}else{
				switch (difficulty) {
				case 1:
					// Green and blue drop by power times a per-difficulty factor, floored at 0.5
					// with red at 1, so the zombie reddens. For example, power 10 on easy removes
					// 0.12 per hit.
					final double tempColor1=(bulletPower*0.012);
					this.setColor(1, (float)Math.max(this.getGreen()-tempColor1, 0.5f), (float)Math.max(this.getBlue()-tempColor1, 0.5f));
					break;
				case 2:
					final double tempColor2=(bulletPower*0.009);
					this.setColor(1, (float)Math.max(this.getGreen()-tempColor2, 0.5f), (float)Math.max(this.getBlue()-tempColor2, 0.5f));
					break;
				case 3:
					final double tempColor3=(bulletPower*0.007);
					this.setColor(1, (float)Math.max(this.getGreen()-tempColor3, 0.5f), (float)Math.max(this.getBlue()-tempColor3, 0.5f));
					break;
				default:
					break;
				}				
			}
		}
	}
	
	/**
	 * Damage from a citizen. This always retargets the zombie to that citizen, clears any player
	 * lock, and plays no sound.
	 */
	public void hit(int bulletPower, int citizenIndex){
		health-=bulletPower;
		playerNbTarget=-1;
		citizenTargetIndex=citizenIndex;
		if(!isDead){
			if(health<=0){
				isDead=true;
				MultiExterminationGameModeActivity.deadZombiesIndexArray.add(((EntitiesData)body.getUserData()).getIndex());
			}else{
				switch (difficulty) {
					case 1:
						// Uses the same reddening rule as hitByPlayer but with its own factors;
						// for example, power 10 on easy removes 0.1.
						final double tempColor1=(bulletPower*0.01);
						this.setColor(1, (float)Math.max(this.getGreen()-tempColor1, 0.5f), (float)Math.max(this.getBlue()-tempColor1, 0.5f));
						break;
					case 2:
						final double tempColor2=(bulletPower*0.008);
						this.setColor(1, (float)Math.max(this.getGreen()-tempColor2, 0.5f), (float)Math.max(this.getBlue()-tempColor2, 0.5f));
						break;
					case 3:
						final double tempColor3=(bulletPower*0.007);
						this.setColor(1, (float)Math.max(this.getGreen()-tempColor3, 0.5f), (float)Math.max(this.getBlue()-tempColor3, 0.5f));
						break;
					default:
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
	 * The timestamp is reset on every call, including setContaminating(false).
	 */
	public void setContaminating(boolean contaminating) {
		this.contaminating = contaminating;
		contaminationAnimationTime=System.currentTimeMillis();
	}
	
	public Sound getZombieSound() {
		return zombieSound;
	}
	
	/**
	 * The sound may stay null; every playback above checks for that first.
	 */
	public void setZombieSound(Sound pZombieSound) {
		this.zombieSound = pZombieSound;
	}
}
