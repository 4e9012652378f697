/*
 * Serves as the shared base for animated entities, holding a Box2D body, its fixture definition, a
 * physics connector, a contamination flag and a long contamination time. Subclasses and callers
 * read and write these through accessors or the protected fields. The constructor only sets up the
 * sprite: body, boxFixtureDef and physicsConnector stay null until a subclass or setter assigns
 * them.
 */
package com.selvovel.cloud.zombie.survivor.entities;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class GeneralEntities extends AnimatedSprite {
	//========================================================================
	/* OBJECTS AND VARIABLES */
	protected FixtureDef boxFixtureDef;
	protected Body body;
	/**
	 * Starts false and changes only through setContaminated or a subclass; contaminationTime is
	 * stored separately and is not updated when this flag changes.
	 */
	protected boolean contaminated = false;
	protected long contaminationTime;
	protected PhysicsConnector physicsConnector;
	
	public GeneralEntities(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, PhysicsWorld physicsWorld) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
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
	
	public boolean isContaminated() {
		return contaminated;
	}
	public void setContaminated(boolean contaminated) {
		this.contaminated = contaminated;
	}
	public long getContaminationTime() {
		return contaminationTime;
	}
	public void setContaminationTime(long contaminationTime) {
		this.contaminationTime = contaminationTime;
	}
	public FixtureDef getBoxFixtureDef() {
		return boxFixtureDef;
	}
	
}
