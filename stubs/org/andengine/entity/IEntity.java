// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.entity;

public interface IEntity {

	float getX();

	float getY();

	void setPosition(float pX, float pY);

	float getRotation();

	void setRotation(float pRotation);

	void attachChild(IEntity pEntity);

	void setParent(IEntity pParent);

	/** Called by the parent (or the engine) once a tick; runs onManagedUpdate unless updates are ignored. */
	void onUpdate(float pSecondsElapsed);

	float[] convertLocalToSceneCoordinates(float pX, float pY);

	float[] getSceneCenterCoordinates();
}
