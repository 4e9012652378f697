/*
 * Places a weapon pickup as a sprite on a dynamic, heavily damped Box2D box body in the weapons
 * collision category, tagged with EntitiesData holding its index and WEAPON_ID for contact
 * handling. It records which bullet type the weapon fires, a bullet count that is 0 until
 * setBullets is called, whether it came from a map spawn, and one flag per player in
 * playersRemainings. isPlayerRemaining reports whether any of those flags is still true.
 */
package com.selvovel.cloud.zombie.survivor.entities;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.selvovel.cloud.zombie.survivor.constants.GameConstants;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Weapon extends Sprite {
	//========================================================================
	/* OBJECTS AND VARIABLES */
	private FixtureDef boxFixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 1.0f);;
	private Body body;
	private PhysicsConnector physicsConnector;
	private Bullet.BulletType bulletType;
	private int bullets;
	/**
	 * Public, so entries can be changed directly from other classes; isPlayerRemaining reads it.
	 */
	public boolean[] playersRemainings;
	private boolean mapSpawn;
	
	public Weapon(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld physicsWorld, Bullet.BulletType pBulletType, int index, int numberPlayers, boolean mapSpawn) {
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
		// Set before createBoxBody because the fixture is built from this definition at that call;
		// each Weapon has its own FixtureDef, so these bits do not touch other instances.
		boxFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_WEAPONS;
        boxFixtureDef.filter.maskBits = GameConstants.MASKBITS_WEAPONS;
		this.body = PhysicsFactory.createBoxBody(physicsWorld, this, BodyDef.BodyType.DynamicBody, boxFixtureDef);
		this.bulletType = pBulletType;
		this.body.setLinearDamping(100f);
		this.body.setAngularDamping(100f);
		body.setUserData(new EntitiesData(index, GameConstants.WEAPON_ID)); //using user data to ease the handling of contacts
		// A numberPlayers of 0 leaves the array empty, so isPlayerRemaining returns false at once;
		// a negative count throws NegativeArraySizeException.
		playersRemainings = new boolean[numberPlayers];
		for(int i = 0; i < playersRemainings.length; i++) {
			playersRemainings[i] = true;
		}
		this.mapSpawn = mapSpawn;
	}
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
	}
	//========================================================================
	/* METHODS */
	public Body getBody() {
		return body;
	}
	public void setBody(Body body) {
		this.body = body;
	}
	public PhysicsConnector getPhysicsConnector() {
		return physicsConnector;
	}
	public void setPhysicsConnector(PhysicsConnector physicsConnector) {
		this.physicsConnector = physicsConnector;
	}
	public Bullet.BulletType getBulletType() {
		return bulletType;
	}
	public void setBulletType(Bullet.BulletType bulletType) {
		this.bulletType = bulletType;
	}
	public int getBullets() {
		return bullets;
	}
	public void setBullets(int bullets) {
		this.bullets = bullets;
	}
	/**
	 * Returns true as soon as any player's flag is true, e.g. {false, true} gives true and {false,
	 * false} gives false.
	 */
	public boolean isPlayerRemaining() {
		for(int i = 0; i < playersRemainings.length; i++) {
			if(playersRemainings[i]) return true;
		}
		return false;
	}
	public boolean isMapSpawn() {
		return mapSpawn;
	}
	public void setMapSpawn(boolean mapSpawn) {
		this.mapSpawn = mapSpawn;
	}
}
