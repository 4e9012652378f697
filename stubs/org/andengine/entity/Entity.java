// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.entity;

import java.util.ArrayList;

import org.andengine.util.color.Color;

/**
 * Position is the top-left corner relative to the parent, y down; rotation in degrees.
 */
public class Entity implements IEntity {

	protected float mX;
	protected float mY;
	protected float mRotation;
	private float mRed = 1;
	private float mGreen = 1;
	private float mBlue = 1;
	private float mAlpha = 1;
	private boolean mVisible = true;
	private boolean mIgnoreUpdate;
	private IEntity mParent;
	private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setX(final float pX) {
		mX = pX;
	}

	public void setY(final float pY) {
		mY = pY;
	}

	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public float getRotation() {
		return mRotation;
	}

	public void setRotation(final float pRotation) {
		mRotation = pRotation;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		setColor(pRed, pGreen, pBlue, mAlpha);
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
		mAlpha = pAlpha;
	}

	public void setColor(final Color pColor) {
		setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha());
	}

	public float getRed() {
		return mRed;
	}

	public float getGreen() {
		return mGreen;
	}

	public float getBlue() {
		return mBlue;
	}

	public float getAlpha() {
		return mAlpha;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(final boolean pVisible) {
		mVisible = pVisible;
	}

	public void setIgnoreUpdate(final boolean pIgnoreUpdate) {
		mIgnoreUpdate = pIgnoreUpdate;
	}

	public void setParent(final IEntity pParent) {
		mParent = pParent;
	}

	public void attachChild(final IEntity pEntity) {
		// There is no check that pEntity is unattached; AndEngine throws IllegalStateException for
		// an entity that already has a parent, while here the entity just gets a new parent and
		// stays in the old parent's list too.
		pEntity.setParent(this);
		mChildren.add(pEntity);
	}

	public boolean detachChild(final IEntity pEntity) {
		if (!mChildren.remove(pEntity)) {
			return false;
		}
		pEntity.setParent(null);
		return true;
	}

	public void detachChildren() {
		for (final IEntity child : mChildren) {
			child.setParent(null);
		}
		mChildren.clear();
	}

	public int getChildCount() {
		return mChildren.size();
	}

	/** Nothing is drawn, so there is nothing to free. */
	public void dispose() {
	}

	/** No entity modifiers are kept. */
	public void clearEntityModifiers() {
	}

	/** Makes a recycled entity visible, updated, unrotated and white again. */
	public void reset() {
		// Children are left as they are, unlike AndEngine, which resets each child as well.
		mVisible = true;
		mIgnoreUpdate = false;
		mRotation = 0;
		setColor(1, 1, 1, 1);
	}

	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		// Only positions are added up the parent chain; rotation is ignored, unlike AndEngine,
		// which applies each ancestor's full transformation.
		final float x = mX + pX;
		final float y = mY + pY;
		if (mParent == null) {
			return new float[] { x, y };
		}
		return mParent.convertLocalToSceneCoordinates(x, y);
	}

	public float[] getSceneCenterCoordinates() {
		return convertLocalToSceneCoordinates(0, 0);
	}

	public void onUpdate(final float pSecondsElapsed) {
		if (!mIgnoreUpdate) {
			onManagedUpdate(pSecondsElapsed);
		}
	}

	/** Updates the children; children attached or detached meanwhile take effect next tick. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (final IEntity child : mChildren.toArray(new IEntity[mChildren.size()])) {
			child.onUpdate(pSecondsElapsed);
		}
	}
}
