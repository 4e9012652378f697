/*
 * Builds a fired bullet as a colored rectangle with a dynamic Box2D box body in the bullets
 * collision category, turned to the firing angle and launched at a speed scaled by
 * GameConstants.BULLET_SPEED. The bullet type picks the color, and the body's EntitiesData holds
 * its index and BULLET_ID for contact handling. citizenIndex and playerNb stay -1 until set, and
 * the physics connector is stored only through its setter.
 */
package com.selvovel.cloud.zombie.survivor.entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.selvovel.cloud.zombie.survivor.constants.GameConstants;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.math.MathUtils;

public class Bullet extends Rectangle {
	//========================================================================
		/* CONSTANTS */
		public static enum BulletType {
		    PISTOL,
		    SMG,
		    NONE
		}
	//========================================================================
	/* OBJECTS AND VARIABLES */
	private FixtureDef boxFixtureDef;
	private Body body;
	private PhysicsConnector physicsConnector;
	private BulletType bulletType;
	private int citizenIndex = -1;
	private int playerNb = -1;
	
	public Bullet(final float pX, final float pY, final float pXplayer, final float pYplayer, final float pRotationInRad, final VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld physicsWorld, BulletType pBulletType, int index) {
		super(pX, pY, GameConstants.BULLET_WIDTH, GameConstants.BULLET_HEIGHT, pVertexBufferObjectManager);
		bulletType = pBulletType;
		// Density 0.5, elasticity 0 and friction 1, in the order PhysicsFactory.createFixtureDef
		// takes them; a fresh definition per bullet keeps the filter bits below private to this
		// body.
		boxFixtureDef = PhysicsFactory.createFixtureDef(0.5f, 0.0f, 1.0f);
		boxFixtureDef.filter.categoryBits = GameConstants.CATEGORYBIT_BULLETS;
        boxFixtureDef.filter.maskBits = GameConstants.MASKBITS_BULLETS;
		body = PhysicsFactory.createBoxBody(physicsWorld, this, BodyDef.BodyType.DynamicBody, boxFixtureDef);
		// Keeps the body's world center and sets only its angle, in radians, so the physics shape
		// lines up with the drawn rotation set below.
		this.body.setTransform(this.body.getWorldCenter(), pRotationInRad);
		body.setUserData(new EntitiesData(index, GameConstants.BULLET_ID)); //using user data to ease the handling of contacts
	    switch (bulletType) {
		case PISTOL:
			this.setColor(GameConstants.BULLET_PISTOL_COLOR);
			break;
		case SMG:
			this.setColor(GameConstants.BULLET_SMG_COLOR);
			break;
		// NONE falls through to here and keeps the rectangle's default color.
		default:
			break;
		}
	    
	    // Entity rotation is in degrees while the body angle is in radians; for example π/2
	    // becomes 90.
	    this.setRotation(MathUtils.radToDeg(pRotationInRad));
		
		// The values passed as pXplayer and pYplayer act as a direction scaled by BULLET_SPEED, so
		// (1, 0) gives a velocity of (BULLET_SPEED, 0); the speed equals BULLET_SPEED only when
		// that pair has length 1.
		Vector2 bulletVelocity = Vector2Pool.obtain(pXplayer * GameConstants.BULLET_SPEED, 
                pYplayer * GameConstants.BULLET_SPEED);
		body.setLinearVelocity(bulletVelocity);
        // setLinearVelocity reads the x and y values, so the pooled vector can go back to
        // Vector2Pool right after.
        Vector2Pool.recycle(bulletVelocity);
		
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
	public BulletType getBulletType() {
		return bulletType;
	}
	public void setBulletType(BulletType bulletType) {
		this.bulletType = bulletType;
	}
	public int getCitizenIndex() {
		return citizenIndex;
	}
	public void setCitizenIndex(int citizenIndex) {
		this.citizenIndex = citizenIndex;
	}
	public int getPlayerNb() {
		return playerNb;
	}
	public void setPlayerNb(int playerNb) {
		this.playerNb = playerNb;
	}
	
	
}
