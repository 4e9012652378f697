// Stand-in for AndEngine's Box2D extension: makes libGDX bodies from shapes given in pixels. See README.
package org.andengine.extension.physics.box2d;

import org.andengine.entity.shape.IAreaShape;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

public class PhysicsFactory {

	public static FixtureDef createFixtureDef(final float pDensity, final float pElasticity, final float pFriction) {
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = pDensity;
		fixtureDef.restitution = pElasticity;
		fixtureDef.friction = pFriction;
		return fixtureDef;
	}

	/** A box the size of the shape, centred on the shape's centre and turned by the shape's rotation. */
	public static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final IAreaShape pAreaShape, final BodyType pBodyType, final FixtureDef pFixtureDef) {
		final float halfWidth = pAreaShape.getWidth() / 2;
		final float halfHeight = pAreaShape.getHeight() / 2;

		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = pBodyType;
		// Centre comes from the shape's own position and ignores any parent's transform;
		// AndEngine's factory takes the shape's centre in scene coordinates.
		bodyDef.position.set((pAreaShape.getX() + halfWidth) / PhysicsWorld.PIXEL_TO_METER_RATIO, (pAreaShape.getY() + halfHeight) / PhysicsWorld.PIXEL_TO_METER_RATIO);
		bodyDef.angle = (float) Math.toRadians(pAreaShape.getRotation());
		final Body body = pPhysicsWorld.createBody(bodyDef);

		final PolygonShape boxShape = new PolygonShape();
		boxShape.setAsBox(halfWidth / PhysicsWorld.PIXEL_TO_METER_RATIO, halfHeight / PhysicsWorld.PIXEL_TO_METER_RATIO);
		pFixtureDef.shape = boxShape;
		body.createFixture(pFixtureDef);
		boxShape.dispose();
		return body;
	}

	/** A circle centred on the given point; centre and radius in pixels. */
	public static Body createCircleBody(final PhysicsWorld pPhysicsWorld, final float pCenterX, final float pCenterY, final float pRadius, final BodyType pBodyType, final FixtureDef pFixtureDef) {
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = pBodyType;
		bodyDef.position.set(pCenterX / PhysicsWorld.PIXEL_TO_METER_RATIO, pCenterY / PhysicsWorld.PIXEL_TO_METER_RATIO);
		final Body body = pPhysicsWorld.createBody(bodyDef);

		final CircleShape circleShape = new CircleShape();
		circleShape.setRadius(pRadius / PhysicsWorld.PIXEL_TO_METER_RATIO);
		pFixtureDef.shape = circleShape;
		body.createFixture(pFixtureDef);
		circleShape.dispose();
		return body;
	}
}
