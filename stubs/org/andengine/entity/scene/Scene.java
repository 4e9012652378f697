// Stand-in for AndEngine (engine and renderer): keeps the scene graph and runs the game, draws nothing. See README.
package org.andengine.entity.scene;

import java.util.ArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {

	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private Background mBackground;

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	/** An area already registered is not added twice. */
	public void registerTouchArea(final ITouchArea pTouchArea) {
		if (!mTouchAreas.contains(pTouchArea)) {
			mTouchAreas.add(pTouchArea);
		}
	}

	public void unregisterTouchArea(final ITouchArea pTouchArea) {
		mTouchAreas.remove(pTouchArea);
	}

	public void setBackground(final Background pBackground) {
		mBackground = pBackground;
	}

	/**
	 * Offers the touch to the areas under it, last registered first, until one returns true.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		for (int i = mTouchAreas.size() - 1; i >= 0; i--) {
			final ITouchArea area = mTouchAreas.get(i);
			if (area.contains(x, y)) {
				final float[] local = area.convertSceneToLocalCoordinates(x, y);
				if (area.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the update handlers in registration order, then the children. */
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (final IUpdateHandler handler : mUpdateHandlers.toArray(new IUpdateHandler[mUpdateHandlers.size()])) {
			handler.onUpdate(pSecondsElapsed);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
}
