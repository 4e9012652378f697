/*
 * Places an antidote pickup as a sprite on a dynamic Box2D box body. The body uses the weapons
 * collision category and mask, is heavily damped so it settles almost at once, and carries an
 * EntitiesData tag with its index and ANTIDOTE_ID for contact handling. The physics connector is
 * not made here; callers store it through setPhysicsConnector.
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

public class Antidote extends Sprite {
	//========================================================================
	/* OBJECTS AND VARIABLES */
	private FixtureDef boxFixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 1.0f);;
	private Body body;
	private PhysicsConnector physicsConnector;
	
	public Antidote(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld physicsWorld, int index) {
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
		// Filter bits must be set before createBoxBody, because the fixture is built from this
		// definition at that call; each Antidote has its own FixtureDef, so these bits do not
		// reach other instances.
		boxFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_WEAPONS;
        boxFixtureDef.filter.maskBits = GameConstants.MASKBITS_WEAPONS;
		this.body = PhysicsFactory.createBoxBody(physicsWorld, this, BodyDef.BodyType.DynamicBody, boxFixtureDef);
		// Damping of 100 makes velocity from collisions die out within a few steps, so the pickup
		// stays near where it was placed.
		this.body.setLinearDamping(100f);
		this.body.setAngularDamping(100f);
		body.setUserData(new EntitiesData(index, GameConstants.ANTIDOTE_ID)); //using user data to ease the handling of contacts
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
}
